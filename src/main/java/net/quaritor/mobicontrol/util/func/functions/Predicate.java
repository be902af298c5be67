package net.quaritor.mobicontrol.util.func.functions;

/**
 * Defines a function, which only returns true or false.
 *
 */
public abstract class Predicate<P> extends F<Boolean, P> {
    @Override
    public abstract Boolean f(P param);

    /**
     * Builds a new instance on every call. It rejects every input, null included.
     */
    public static <T> Predicate<T> falsePredicate() {
        return new Predicate<T>() {
            @Override
            public Boolean f(T param) {
                return false;
            }
        };
    }
}
