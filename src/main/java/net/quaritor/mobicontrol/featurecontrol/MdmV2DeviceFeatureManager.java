package net.quaritor.mobicontrol.featurecontrol;

/**
 * Device feature manager of Samsung MDM 2.
 */
public class MdmV2DeviceFeatureManager implements DeviceFeatureManager {
}
