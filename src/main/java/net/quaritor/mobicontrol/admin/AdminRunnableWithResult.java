/*
 * An admin action that returns a value and also supplies a fallback value and a description, which
 * AdminContext uses when admin is off.
 */
package net.quaritor.mobicontrol.admin;

import net.quaritor.mobicontrol.transaction.TransactionWithResult;

public interface AdminRunnableWithResult<V, E extends Throwable>
		extends TransactionWithResult<V, E> {
	public V getDefault();

	public String describe();
}
