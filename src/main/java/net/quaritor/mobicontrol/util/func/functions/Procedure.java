package net.quaritor.mobicontrol.util.func.functions;

/**
 * Defines a procedure, which doesn't return anything
 *
 */
public abstract class Procedure<P> extends F<Void, P> {
    /**
     * Implement this instead of f. The base f delegates here and discards any result.
     */
    public abstract void execute(P param);

    @Override
    public Void f(P param) {
        execute(param);
        return null;
    }
}
