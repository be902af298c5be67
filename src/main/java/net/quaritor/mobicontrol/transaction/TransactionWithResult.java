package net.quaritor.mobicontrol.transaction;

/**
 * A unit of work that gives a result or fails with E.
 */
public interface TransactionWithResult<V, E extends Throwable> {
    V run() throws E;
}
