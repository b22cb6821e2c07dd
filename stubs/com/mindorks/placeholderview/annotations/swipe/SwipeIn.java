// Stands in for PlaceHolderView's @SwipeIn annotation (com.mindorks.android:placeholderview, not served here).
package com.mindorks.placeholderview.annotations.swipe;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SwipeIn {
}
