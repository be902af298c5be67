package net.quaritor.mobicontrol.api;

/**
 * List of individual devices with special SW/HW capabilities. 
 *
 */
public enum Model {
	NONE,
	SGH_I717,
}
