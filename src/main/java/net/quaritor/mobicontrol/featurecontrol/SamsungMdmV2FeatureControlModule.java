/*
 * Guice module for Samsung MDM v2 devices that adds to the base feature-control bindings a
 * singleton DeviceFeatureManager and a list of Feature bindings. configure keeps the parent's
 * bindings and then binds the manager. configureFeatures overrides a parent hook and appends
 * features after the parent's own. The manager, USB and voice dialer bindings sit in protected
 * methods so subclasses can replace one piece without copying the rest; the MDM v3 module
 * overrides bindDeviceFeatureManager, and the SGH-I717 module calls these hooks from its own
 * configure.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.feature.Feature;
import net.quaritor.mobicontrol.featurecontrol.feature.DisableRemoveAgentFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableAllTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableBackgroundDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableBtTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableUSBTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableUnknownSourcesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableWifiTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtDiscoverableModeFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.DisableBtDataTransferFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.DisableBtDesktopConnectivityFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.DisableBtOutgoingCallsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.DisableBtPairingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.RequireBtPasswordFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableClipboardFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableFactoryResetFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableHomeKeyFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableMockLocationsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableNfcFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableScreenCaptureFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality.DisableUSBMediaPlayerFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.DisableCellularDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.DisableWifiChangesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.DisableWifiProfilesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.DisableWifiPromptForCredentialsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.MinimumCertificateSecurityLevelFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.network.MinimumWifiSecurityLevelFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage.DisableGoogleBackupFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage.DisableKiesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage.DisableMassStorageFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage.DisableSDCardFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage.DisableUSBDebuggingFeature;
import net.quaritor.mobicontrol.featurecontrol.legacy.LegacyMicrophoneDeviceControlFeature;
import net.quaritor.mobicontrol.featurecontrol.legacy.LegacyRoamingPushDeviceControlFeature;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The Class SamsungMdmV2FeatureControlModule.
 * Binds all corresponding Features to Device.
 */
@CompatibleMdm(Mdm.SAMSUNG_MDM2)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("feature-control")
public class SamsungMdmV2FeatureControlModule extends BaseMdmFeatureControlModule {

    @Override
    protected void configure() {
        // Keeps every binding the parent module makes; this class only adds the manager binding on
        // top.
        super.configure();

        // Through this hook a subclass substitutes its own manager.
        bindDeviceFeatureManager();

    }

    /**
     * Guice rejects two bindings for the same key, so a subclass must override this method rather
     * than add a second DeviceFeatureManager binding.
     */
    protected void bindDeviceFeatureManager() {
        // Singleton scope gives every injection point one shared manager.
        bind(DeviceFeatureManager.class).to(MdmV2DeviceFeatureManager.class).in(Singleton.class);
    }

    @Override
    protected void configureFeatures(final Multibinder<Feature> binder) {
        // The parent's features go in first; the injected set iterates in binding order, so moving
        // these lines changes the order of the set.
        super.configureFeatures(binder);
        // The USB and voice dialer features go through their own hooks so a subclass can replace
        // them without touching the rest of the list.
        configureUsbFeatures(binder);
        configureVoiceDialerFeatures(binder);
        // Legacy microphone and roaming-push controls join the same set as the newer features.
        binder.addBinding().to(LegacyMicrophoneDeviceControlFeature.class);
        binder.addBinding().to(LegacyRoamingPushDeviceControlFeature.class);
        // Device functionality restrictions: factory reset, clipboard, home key, mock locations,
        // NFC and screen capture.
        binder.addBinding().to(DisableFactoryResetFeature.class);
        binder.addBinding().to(DisableClipboardFeature.class);
        binder.addBinding().to(DisableHomeKeyFeature.class);
        binder.addBinding().to(DisableMockLocationsFeature.class);
        binder.addBinding().to(DisableNfcFeature.class);
        binder.addBinding().to(DisableScreenCaptureFeature.class);
        // Sync and storage restrictions: Google backup, mass storage, SD card and USB debugging.
        binder.addBinding().to(DisableGoogleBackupFeature.class);
        binder.addBinding().to(DisableMassStorageFeature.class);
        binder.addBinding().to(DisableSDCardFeature.class);
        binder.addBinding().to(DisableUSBDebuggingFeature.class);
        binder.addBinding().to(DisableBackgroundDataFeature.class);
        binder.addBinding().to(DisableUnknownSourcesFeature.class);
        // Bluetooth controls, each bound as a separate Feature so each keeps its own setting.
        binder.addBinding().to(DisableBtDataTransferFeature.class);
        binder.addBinding().to(DisableBtDesktopConnectivityFeature.class);
        binder.addBinding().to(BtDiscoverableModeFeature.class);
        binder.addBinding().to(DisableBtOutgoingCallsFeature.class);
        binder.addBinding().to(DisableBtPairingFeature.class);
        binder.addBinding().to(RequireBtPasswordFeature.class);
        // Wi-Fi and network security controls, including minimum security levels for Wi-Fi and
        // certificates.
        binder.addBinding().to(DisableWifiChangesFeature.class);
        binder.addBinding().to(DisableWifiProfilesFeature.class);
        binder.addBinding().to(DisableWifiPromptForCredentialsFeature.class);
        binder.addBinding().to(MinimumWifiSecurityLevelFeature.class);
        binder.addBinding().to(DisableCellularDataFeature.class);
        binder.addBinding().to(MinimumCertificateSecurityLevelFeature.class);
        // The all-tethering feature and the per-channel tethering features are bound separately,
        // so each keeps its own setting.
        binder.addBinding().to(DisableAllTetheringFeature.class);
        binder.addBinding().to(DisableWifiTetheringFeature.class);
        binder.addBinding().to(DisableUSBTetheringFeature.class);
        binder.addBinding().to(DisableBtTetheringFeature.class);
        // Restriction on removing the agent, bound last in this list.
        binder.addBinding().to(DisableRemoveAgentFeature.class);
    }

    /**
     * Binds the media player and Kies features as two separate entries in the feature set.
     */
    protected void configureUsbFeatures(final Multibinder<Feature> binder) {
        binder.addBinding().to(DisableUSBMediaPlayerFeature.class);
        binder.addBinding().to(DisableKiesFeature.class);
    }

    /**
     * Kept apart so a model without voice dialer support can bind nothing here.
     */
    protected void configureVoiceDialerFeatures(final Multibinder<Feature> binder){
        binder.addBinding().to(DisableVoiceDialerFeature.class);
    }
}
