/*
 * Program-control modes, each carrying a fixed integer code; the codes do not follow declaration
 * order.
 */
package net.quaritor.mobicontrol.appcontrol;

public enum ProgramControlMode {
	
	None(0), Blacklist(3), Whitelist(2);
	
	private final int modeValue;
	
	private ProgramControlMode(int modeValue) {
		this.modeValue = modeValue;
	}

	/**
	 * Linear search over the values, so an unknown code such as 1 throws IllegalStateException.
	 */
	public static ProgramControlMode fromInt(int value) {
		for (ProgramControlMode mode : values()) {
			if (mode.getValue() == value) {
				return mode;
			}
		}
		throw new IllegalStateException("Invalid ProgramControlMode int value");
	}
	
	public int getValue() {
		return modeValue;
	}
}
