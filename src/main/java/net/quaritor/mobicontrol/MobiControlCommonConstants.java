/*
 * Holds shared string constants: a separator for generated IDs, an intent category, and an action
 * name built on that category.
 */
package net.quaritor.mobicontrol;

public final class MobiControlCommonConstants {
	private MobiControlCommonConstants() {
	}

	/**
	 * Symbols used for programmatic ID Generation
	 */
	public static final String PROGID_SEPARATOR = "@@";
	/**
	 * Also the prefix of the action constant below, so changing it changes that action too.
	 */
	public static final String INTENT_CATEGORY = "net.quaritor.mobicontrol";
	/**
	 * Resolves to "net.quaritor.mobicontrol.password.PASSWORD_OR_POLICY_CHANGED".
	 */
	public static final String NOTIFY_PASSWORD_OR_POLICY_CHANGED_ACTION = INTENT_CATEGORY + ".password.PASSWORD_OR_POLICY_CHANGED";
}
