/*
 * Chooses, once and inside the constructor, which device-management and remote-control APIs the
 * agent uses. The constructor first checks whether the app matches the system signature. It then
 * picks the remote-control API, taking a saved preference first and otherwise the detector's best
 * for the running SDK. Next it fills vendor, mdm, model and compatibleMdms according to the
 * package suffix and signature, builds the compatible list from those fields, and takes the saved
 * MDM configuration or else one built from the detected fields. enforceMdm and enforceRc only
 * write the "app" preferences that these reads consult, so their effect appears in a manager
 * constructed afterwards.
 */
package net.quaritor.mobicontrol.api.mdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.ApplicationSignature;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.api.ApiConfiguration;
import net.quaritor.mobicontrol.api.EnterpriseAgentSupportedRcDetector;
import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.RcApi;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

@VisibleForTesting
public class DefaultAgentConfigurationManager implements AgentConfigurationManager {
    /**
     * Selects the path that tries every detector; getPackageSuffix also returns it for any package
     * name outside the prefix.
     */
    private static final String DEBUG_AGENT_SUFFIX = "debug";
    @VisibleForTesting
    static final String GENERIC_AGENT_SUFFIX = "";

    @VisibleForTesting
    static final String PACKAGE_NAME_PREFIX = "net.quaritor.mobicontrol";

    /**
     * Name of the SharedPreferences file; the constants below are its keys, while the
     * remote-control choice is stored under the literal key "rc".
     */
    @VisibleForTesting
    static final String PROF_NAME = "app";
    @VisibleForTesting
    static final String MDM_NAME = "mdm";
    @VisibleForTesting
    static final String VENDOR_NAME = "vendor";
    @VisibleForTesting
    static final String PLATFORM_NAME = "platform";
    @VisibleForTesting
    static final String SIGNATURE_NAME = "signature";
    @VisibleForTesting
    static final String MODEL_NAME = "model";

    /**
     * API levels used by convertSdkVersionToMdmVersion, where levels 8 to 15 map to specific
     * enterprise MDMs; FROYO is also the platform value read when none was saved.
     */
    private static final int FROYO = 8;
    private static final int GINGERBREAD = 9;
    private static final int GINGERBREAD_MR1 = 10;
    private static final int HONEYCOMB = 11;
    private static final int HONEYCOMB_MR1 = 12;
    private static final int HONEYCOMB_MR2 = 13;
    private static final int ICE_CREAM_SANDWICH = 14;
    private static final int ICE_CREAM_SANDWICH_MR1 = 15;

    private final Context context;
    private final ApplicationSignature applicationSignature;
    private Model model;
    private Mdm mdm;
    private Vendor vendor;
    private final List<RcApi> supportedRcApiList;
    /**
     * Scanned in list order: getVendorConfigurations uses the first detector whose name matches
     * the suffix, while getModelConfiguration keeps the model of the last one.
     */
    private List<OemMdmDetector> vendorMdmDetectors;
    private final List<ApiConfiguration> compatibleApis;
    private final ApiConfiguration activeMdm;
    private final RcApi activeRc;
    /**
     * Stays null when no path sets it, for example a system-signed build whose suffix matches no
     * detector or whose detector throws; createCompatibleApiList then adds no detected entries.
     */
    private Set<Mdm> compatibleMdms;
    private final boolean properCertificate;

    public DefaultAgentConfigurationManager(Context context, List<OemMdmDetector> vendorMdmDetectors,
                                            ApplicationSignature applicationSignature,
                                            EnterpriseAgentSupportedRcDetector enterpriseAgentSupportedRcDetector) {
        super();
        this.context = context;
        this.vendorMdmDetectors = vendorMdmDetectors;
        this.applicationSignature = applicationSignature;
        properCertificate = detectProperCertSignature(this.applicationSignature);
        // Without the system signature, NONE is the only remote-control option and the saved "rc"
        // preference is not read.
        if (properCertificate) {
            supportedRcApiList = enterpriseAgentSupportedRcDetector.getCompatibleRemoteControlApiList();
            // A value saved by enforceRc overrides detection; a stored name that is not an RcApi
            // constant makes valueOf throw IllegalArgumentException out of the constructor.
            RcApi candidateRc = readRcFromSettings();
            if (candidateRc == null) {
                candidateRc = enterpriseAgentSupportedRcDetector.getBestRemoteControlApi(Build.VERSION.SDK_INT);
            }
            activeRc = candidateRc;
        } else {
            supportedRcApiList = new ArrayList<>();
            supportedRcApiList.add(RcApi.NONE);
            activeRc = RcApi.NONE;
        }
        // Must run before createCompatibleApiList and getApiConfiguration, since both read the
        // vendor, mdm, model and compatibleMdms fields it sets.
        createAgentConfigurations();

        compatibleApis = createCompatibleApiList();
        // Read only after detection because readMdmFromSettings copies the detected model into the
        // saved configuration.
        ApiConfiguration candidate = readMdmFromSettings();
        if (candidate == null) {
            candidate = getApiConfiguration();
        }
        activeMdm = candidate;
    }

    @Override
    public List<ApiConfiguration> getCompatibleApis() {
        return Collections.unmodifiableList(compatibleApis);
    }

    @Override
    public List<RcApi> getCompatibleRemoteControls() {
        return Collections.unmodifiableList(supportedRcApiList);
    }

    /**
     * saves MDM configuration to SharedPreferences
     *
     * @param apiConfiguration mdm configuration.
     */
    @Override
    public void enforceMdm(@NotNull ApiConfiguration apiConfiguration) {
        final SharedPreferences pref = context.getSharedPreferences(PROF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        // The model is not stored; readMdmFromSettings fills it from the detection done by
        // whichever instance reads it.
        editor.putString(MDM_NAME, apiConfiguration.getMdm().name());
        editor.putString(VENDOR_NAME, apiConfiguration.getVendor().name());
        editor.putInt(PLATFORM_NAME, apiConfiguration.getSdkVersion());
        editor.putBoolean(SIGNATURE_NAME, apiConfiguration.isSigned());
        // commit writes synchronously, but activeMdm of this instance stays as it was, being
        // final.
        editor.commit();
    }
    
    @Override
    public void enforceRc(@NotNull RcApi remoteControlConfiguration) {
        final SharedPreferences pref = context.getSharedPreferences(PROF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        // Same key that readRcFromSettings reads; activeRc of this instance is not changed.
        editor.putString("rc", remoteControlConfiguration.name());
        editor.commit();
    }

    @Override
    public ApiConfiguration getActive() {
        return activeMdm;
    }

    @Override
    public RcApi getActiveRemoteControl() {
        return activeRc;
    }

    private static boolean detectProperCertSignature(ApplicationSignature applicationSignature) {
        return applicationSignature.matchesSystemSignature();
    }

    /**
     * Resets vendor to GENERIC and mdm to NONE, then runs exactly one path in priority order:
     * debug suffix, release signature, system signature, compatibility. For example, a
     * system-signed, non-release package ending in ".lg" runs the LG detector and then the model
     * scan.
     */
    private void createAgentConfigurations() {
        vendor = Vendor.GENERIC;
        mdm = Mdm.NONE;
        final String packageSuffix = getPackageSuffix(context.getPackageName());

        if (packageSuffix.equals(DEBUG_AGENT_SUFFIX)) {
            getAllPossibleConfigurations();
        } else if (applicationSignature.isSotiReleaseSignature()) {
            getGenericConfigurations();
        } else if (properCertificate) {
            getVendorConfigurations(packageSuffix);
            getModelConfiguration();
        } else {
            getCompatibilityConfiguration();
        }

        Log.d("soti", "[DefaultAgentConfigurationManager] package suffix:" + packageSuffix);

        // Applies to every path that left mdm at NONE; the compatibility path never reaches here
        // with NONE because it sets COMPATIBILITY. Example: a system-signed build on SDK 15 gets
        // ENTERPRISE_40.
        if (mdm == Mdm.NONE && applicationSignature.matchesSystemSignature()) {
            mdm = convertSdkVersionToMdmVersion(Build.VERSION.SDK_INT);
        }
    }

    private void getVendorConfigurations(String packageSuffix) {
        for (OemMdmDetector detector : vendorMdmDetectors) {
            // Case-insensitive match of suffix and detector name; the break stops the scan after
            // the first match, whether or not that detector threw.
            if (packageSuffix.toLowerCase().equals(detector.getVendorName().toLowerCase())) {
                try {
                    // The vendor result is held until getMdm also returns, so an
                    // MdmNotFoundException from either call leaves vendor, mdm and compatibleMdms
                    // at their earlier values.
                    Vendor result = detector.getVendor(properCertificate);
                    mdm = detector.getMdm();
                    vendor = result;
                    compatibleMdms = detector.getSupportedMdms();
                } catch (MdmNotFoundException e) {
                    // no MDM from this OEM: keep the generic defaults
                }
                break;
            }
        }
    }

    private void getModelConfiguration() {
        // Every detector is asked, so a model reported by an earlier detector is overwritten by
        // each later one; detectors that do not override getModel give Model.NONE.
        for (OemMdmDetector detector : vendorMdmDetectors) {
            model = detector.getModel();
        }
    }

    private void getGenericConfigurations() {
        // Release-signed builds offer only NONE from detection; createCompatibleApiList still
        // appends its generic entries.
        compatibleMdms = EnumSet.copyOf(Arrays.asList(Mdm.NONE));
    }

    /**
     * Takes the first detector reporting a non-generic vendor, but only with the system signature;
     * without it the loop only logs each result and leaves the defaults, and the model is not set.
     */
    private void getAllPossibleConfigurations() {
        for (OemMdmDetector detector : vendorMdmDetectors) {
            try {
                Vendor result = detector.getVendor(properCertificate);
                Log.e("soti", "[DefaultAgentConfigurationManager][getAllPossibleConfigurations]" + " - vendor - " + detector.getVendorName() + " result - " + result);
                if (properCertificate && (result != Vendor.GENERIC)) {
                    mdm = detector.getMdm();
                    vendor = result;
                    model = detector.getModel();
                    compatibleMdms = detector.getSupportedMdms();
                    break;
                }
            } catch (MdmNotFoundException e) {
                // try the next detector
            }

        }
    }

    /**
     * Fallback when the build has neither the debug suffix, nor the release signature, nor the
     * system signature.
     */
    public void getCompatibilityConfiguration() {
        compatibleMdms = EnumSet.copyOf(Arrays.asList(Mdm.COMPATIBILITY));
        mdm = Mdm.COMPATIBILITY;
    }

    /**
     * Worked examples with the 20-character prefix: "net.quaritor.mobicontrol.lg" gives "lg", because
     * the +1 skips the dot. "net.quaritor.mobicontrol" gives "". A package outside the prefix gives
     * "debug".
     */
    private String getPackageSuffix(String packageName) {
        Assert.notNull(packageName);
        return !packageName.startsWith(PACKAGE_NAME_PREFIX)
                ? DEBUG_AGENT_SUFFIX
                : packageName.length() > PACKAGE_NAME_PREFIX.length()
                ? packageName.substring(PACKAGE_NAME_PREFIX.length() + 1)
                : GENERIC_AGENT_SUFFIX;
    }

    /**
     * Adds entries in this order: one per detected MDM with the detected vendor and model; then,
     * for system-signed builds, a signed GENERIC entry with the SDK-level enterprise MDM; then an
     * unsigned GENERIC/NONE entry, so the list is never empty.
     */
    private List<ApiConfiguration> createCompatibleApiList() {
        List<ApiConfiguration> result = new ArrayList<>();
        if (compatibleMdms != null) {
            for (Mdm mdm : compatibleMdms) {
                ApiConfiguration apiConfiguration = new ApiConfiguration(vendor, mdm, Build.VERSION.SDK_INT,
                        applicationSignature.matchesSystemSignature(), model);
                result.add(apiConfiguration);
            }
        }
        if (applicationSignature.matchesSystemSignature()) {
            result.add(new ApiConfiguration(Vendor.GENERIC, convertSdkVersionToMdmVersion(Build.VERSION.SDK_INT),
                    Build.VERSION.SDK_INT, true, model));
        }

        result.add(new ApiConfiguration(Vendor.GENERIC, Mdm.NONE, Build.VERSION.SDK_INT, false, model));

        return result;
    }

    /**
     * Examples: SDK 7 gives NONE, 10 gives ENTERPRISE_23, 13 gives ENTERPRISE_30, and any level
     * above 15, such as 19, gives ENTERPRISE_41.
     */
    private Mdm convertSdkVersionToMdmVersion(int sdkInt) {
        Mdm mdm;
        if (sdkInt < FROYO) {
            mdm = Mdm.NONE;
        } else {
            switch (sdkInt) {
                case FROYO:
                    mdm = Mdm.ENTERPRISE_22;
                    break;

                case GINGERBREAD_MR1:
                case GINGERBREAD:
                    mdm = Mdm.ENTERPRISE_23;
                    break;

                case HONEYCOMB_MR2:
                case HONEYCOMB_MR1:
                case HONEYCOMB:
                    mdm = Mdm.ENTERPRISE_30;
                    break;

                case ICE_CREAM_SANDWICH_MR1:
                case ICE_CREAM_SANDWICH:
                    mdm = Mdm.ENTERPRISE_40;
                    break;

                default:
                    mdm = Mdm.ENTERPRISE_41;
                    break;
            }
        }

        return mdm;
    }

    /**
     * reads saved mdm configuration
     *
     * @return the saved configuration, or null if none was saved
     */
    private ApiConfiguration readMdmFromSettings() {
        ApiConfiguration configuration = null;
        final SharedPreferences pref = context.getSharedPreferences(PROF_NAME, Context.MODE_PRIVATE);
        String mdmApi = pref.getString(MDM_NAME, null);
        String vendorPref = pref.getString(VENDOR_NAME, null);
        // A missing platform defaults to level 8 and a missing signature flag to false; only the
        // two names decide whether a saved configuration exists.
        int platformPref = pref.getInt(PLATFORM_NAME, FROYO);
        boolean signaturePref = pref.getBoolean(SIGNATURE_NAME, false);

        // Both names must be present; a stored name that is no longer an enum constant makes
        // valueOf throw IllegalArgumentException from the constructor.
        if (mdmApi != null && vendorPref != null) {
            Vendor vendorE = Vendor.valueOf(vendorPref);
            Mdm mdmApiE = Mdm.valueOf(mdmApi);

            configuration = new ApiConfiguration(vendorE, mdmApiE, platformPref, signaturePref, model);
        }

        return configuration;
    }
    
    private RcApi readRcFromSettings() {
        RcApi result = null;
        final SharedPreferences pref = context.getSharedPreferences(PROF_NAME, Context.MODE_PRIVATE);
        String rcApi = pref.getString("rc", null);
        if (rcApi != null) {
            result = RcApi.valueOf(rcApi);
        }
        return result;
    }

    /**
     * Built fresh from the detected fields on each call; the constructor uses it when no MDM
     * configuration was saved.
     */
    public ApiConfiguration getApiConfiguration() {
        return new ApiConfiguration(vendor, mdm, Build.VERSION.SDK_INT, applicationSignature.matchesSystemSignature(),
                model);
    }
}
