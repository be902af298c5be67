package net.quaritor.mobicontrol.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CompatiblePlatform {
    // A non-zero value limits the module to that one SDK level; otherwise min and max bound it,
    // 0 meaning no bound on that side.
    int value() default 0;

    int min() default 0;

    int max() default 0;
}
