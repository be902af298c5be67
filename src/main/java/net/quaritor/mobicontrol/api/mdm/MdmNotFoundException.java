package net.quaritor.mobicontrol.api.mdm;

/**
 * The device has no MDM API of the vendor a detector looks for.
 */
public class MdmNotFoundException extends Exception {
}
