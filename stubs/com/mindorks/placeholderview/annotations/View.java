// Stands in for PlaceHolderView's @View annotation (com.mindorks.android:placeholderview, not served here).
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface View {
    int value();
}
