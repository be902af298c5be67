/*
 * Stores the fallback value and the description that AdminContext reads when admin is off;
 * subclasses supply only run.
 */
package net.quaritor.mobicontrol.admin;

import net.quaritor.mobicontrol.util.Assert;

public abstract class BaseAdminRunnableWithResult<V, T extends Throwable>
		implements AdminRunnableWithResult<V, T> {
	private final V defaultValue;
	private final String description;

	protected BaseAdminRunnableWithResult(V defaultValue, String description) {
		// The description must be non-empty, while the default may be null. A null default then
		// becomes the result of every call made while admin is off.
		Assert.hasLength(description, "description parameter can't be null or empty.");
		this.defaultValue = defaultValue;
		this.description = description;
	}

	@Override
	public V getDefault() {
		return defaultValue;
	}

	@Override
	public String describe() {
		return description;
	}
}
