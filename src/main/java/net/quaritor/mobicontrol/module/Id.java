package net.quaritor.mobicontrol.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies {@link AbstractModule} by corresponding value.
 * Required annotation for all modules.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Id {
    /**
     * Module id. ModuleConfigurationReader rejects module classes that lack this annotation.
     */
    String value();
}
