/*
 * Two-argument function that can be turned into one-argument functions from F by fixing the first
 * argument.
 */
package net.quaritor.mobicontrol.util.func.functions;

/**
 * Defines a function taking two arguments. This class is also responsible for currying.
 *
 */
public abstract class F2<R, P1, P2> {
    public abstract R f(P1 p1, P2 p2);

    /**
     * Fixes p1 now; each call of the returned function passes p1 and its own argument to f.
     */
    public F<R, P2> apply(final P1 p1) {
        return new F<R, P2>() {
            @Override
            public R f(P2 param) {
                return F2.this.f(p1, param);
            }
        };
    }

    /**
     * Unlike apply, this also defers the first argument: calling f(a) on the result behaves like
     * apply(a).
     */
    public F<F<R, P2>, P1> curry() {
        return new F<F<R, P2>, P1>() {

            @Override
            public F<R, P2> f(final P1 p1) {
                return new F<R, P2>() {
                    @Override
                    public R f(P2 p2) {
                        return F2.this.f(p1, p2);
                    }
                };
            }
        };
    }
}
