package net.quaritor.mobicontrol.android.mdm.facade;

/**
 * The enterprise device manager of Samsung MDM 2 and later; its application policy is an
 * ApplicationPolicyV2.
 */
public interface EnterpriseDeviceManagerV2 extends EnterpriseDeviceManager {
}
