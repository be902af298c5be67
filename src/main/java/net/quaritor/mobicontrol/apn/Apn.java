/*
 * Guice binding annotation, retained at runtime, that marks an injected parameter so it receives a
 * separately bound value.
 */
package net.quaritor.mobicontrol.apn;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface Apn {
}
