// Stands in for PlaceHolderView's @Resolve annotation (com.mindorks.android:placeholderview, not served here).
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Resolve {
}
