// Stands in for PlaceHolderView's @Layout annotation (com.mindorks.android:placeholderview, not served here).
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    int value();
}
