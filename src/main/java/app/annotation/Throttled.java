/*
 * Declares a marker annotation for types, kept only in source, holding an int count, an int
 * duration and a float factor with defaults 1, 300 and 0.3.
 */
package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE) @Retention(RetentionPolicy.SOURCE)
public @interface Throttled {
    int value() default 1;
    int duration() default 300;
    float factor() default 0.3f;
}
