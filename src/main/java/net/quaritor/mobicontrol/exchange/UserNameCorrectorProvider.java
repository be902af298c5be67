/*
 * Chooses which user-name corrector to hand out by deciding whether this device's image needs
 * correction. get() asks isUserNamesCorrectionRequired, which first looks for a stored boolean
 * under a key built from the model and the image build date code; a stored value overrides every
 * other rule. Without one, only SDK levels strictly between Honeycomb MR2 and Jelly Bean go on to
 * compare the current build code against the per-model code in the static table. Nothing is
 * cached, so each get() repeats the settings lookup and the logging.
 */
package net.quaritor.mobicontrol.exchange;

import android.os.Build;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.device.AndroidPlatform;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.platform.SystemImage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.settings.StorageValueOptional;
import net.quaritor.mobicontrol.util.OsVersion;

/**
 * Provides instance of {@link UserNameCorrector} depending on version of Samsung image.
 */
public class UserNameCorrectorProvider implements Provider<UserNameCorrector> {
    private static final String LOG_PREFIX = "[UserNameCorrectorProvider][SamsungEmailUserNameFix] - ";
    /**
     * Settings section for per-device overrides; the key name inside it is model, underscore,
     * build code, for example "GT-I9300_LG5".
     */
    private static final String SECTION_CODE = "SamsungEmailUserNameFix";
    private static final String BUILD_DATE_CODE_WRONG = "ZZZ";
    private static final String BUILD_DATE_CODE_OK = "AAA";
    /**
     * Model number to image build code. BUILD_DATE_CODE_WRONG ("ZZZ") compares above any other
     * three-uppercase-letter code, so those models need correction inside the version
     * window.
     */
    private static final Map<String,String> DEVICE_MODEL_FIXED_BUILD_CODES = new HashMap<String,String>();
    static {
        // Lookups use the exact model string from OsVersion, so each model spelling needs its own
        // entry; "SGH-I747" and "SAMSUNG-SGH-I747" share one code.
        DEVICE_MODEL_FIXED_BUILD_CODES.put("GT-I9300", "LH1");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("SGH-I747", "LH9");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("SAMSUNG-SGH-I747", "LH9");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("SCH-I535",  "LG7");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("SPH-L710",  BUILD_DATE_CODE_WRONG);
        DEVICE_MODEL_FIXED_BUILD_CODES.put("SGH-T999",  "LH2");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("GT-N8013",  "LH2");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("GT-P5100",  "LH3");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("GT-P5113",  "LH3");
        DEVICE_MODEL_FIXED_BUILD_CODES.put("SCH-I705",  BUILD_DATE_CODE_WRONG);
    }

    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    public UserNameCorrectorProvider(SettingsStorage settingsStorage, Logger logger) {
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    @Override
    public UserNameCorrector get() {
        // True picks the broken corrector and false picks the bypass corrector.
        return isUserNamesCorrectionRequired() ? new UserNameBrokenCorrector() : new UserNameBypassCorrector();
    }

    private boolean isUserNamesCorrectionRequired() {
        final String model = OsVersion.getModel();
        final String buildDateCode = SystemImage.getFingerprintReleaseCode(getLogger());
        // The build code is part of the key, so an override stored for one image no longer applies
        // after the image changes.
        final StorageKey key = StorageKey.forSectionAndKey(SECTION_CODE, model + "_" + buildDateCode);
        final StorageValue value = settingsStorage.getValue(key);

        getLogger().debug(LOG_PREFIX + "User name correction was " + (value.isEmpty() ? "NOT " : "") +
                "configured (Model number: " + model + ", build date code: " + buildDateCode + ")");

        boolean correctionRequired;
        if (value.isEmpty()) {
            // At or below Honeycomb MR2 the table is never consulted and correction is off.
            if (Build.VERSION.SDK_INT <= AndroidPlatform.HONEYCOMB_MR2.getSdkVersion()) {
                getLogger().debug(LOG_PREFIX + "SDK_INT=" + Build.VERSION.SDK_INT + " that is HC or lower");
                correctionRequired = false;
            } else if (Build.VERSION.SDK_INT >= AndroidPlatform.JELLY_BEAN.getSdkVersion()) {
                getLogger().debug(LOG_PREFIX + "SDK_INT=" + Build.VERSION.SDK_INT + " that is JB or higher");
                correctionRequired = false;
            } else {
                // Null here means the model is not in the table.
                String buildDateCodeForProperUserNames = DEVICE_MODEL_FIXED_BUILD_CODES.get(model);
                if (buildDateCodeForProperUserNames == null) {
                    getLogger().info(LOG_PREFIX + "Can't detect the date of the build with fix for model '" + model + "'" +
                            ", assuming build doesn't have problem");
                    // Unlisted models fall back to "AAA", so only codes comparing below
                    // "AAA" are corrected.
                    buildDateCodeForProperUserNames = BUILD_DATE_CODE_OK; // NOSONAR
                }
                getLogger().info(LOG_PREFIX + "Model number: '" + model + "', " +
                        "current image build code: '" + buildDateCode + "', " +
                        "username-fixed image build code: '" + buildDateCodeForProperUserNames + "'");
                // Plain string comparison. Current "LG5" against fixed "LH1" gives 'G' < 'H', so
                // correction is required. An equal code already has the fix and is not corrected.
                correctionRequired = (buildDateCode.compareTo(buildDateCodeForProperUserNames) < 0);
            }
        } else {
            // A stored value decides alone, even outside the SDK window, so a stored true forces
            // the broken corrector on Jelly Bean as well.
            try {
                correctionRequired = value.getBoolean().get();
            } catch (StorageValueOptional.NullStateException e) {
                // A key that exists but holds no boolean is treated as no correction.
                correctionRequired = false;
            }
        }
        getLogger().info(LOG_PREFIX + "Correction is " + (correctionRequired ? "" : "not ") + "required");
        return correctionRequired;
    }

    private Logger getLogger() {
        return logger;
    }
}
