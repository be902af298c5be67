package net.quaritor.mobicontrol.featurecontrol;

/**
 * Device feature manager of Samsung MDM 3.
 */
public class MdmV3DeviceFeatureManager implements DeviceFeatureManager {
}
