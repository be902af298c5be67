/*
 * Guice binding annotation that marks constructor parameters which should receive the
 * quarantine-specific binding.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Quarantine {
}
