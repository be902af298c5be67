/*
 * Abstract one-argument function; subclasses implement f to map P to R.
 */
package net.quaritor.mobicontrol.util.func.functions;

public abstract class F<R, P> {
    public abstract R f(P param);
}
