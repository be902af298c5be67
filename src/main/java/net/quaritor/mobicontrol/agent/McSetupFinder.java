package net.quaritor.mobicontrol.agent;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.jetbrains.annotations.NotNull;

/**
 * Tests whether MobiControl/setup.ini branded setup.ini exists on SD-card
 */
public class McSetupFinder {

    private static final String SETUP_FILE = "setup.ini";

    private final Context context;
    private final Logger logger;
    public final String brandedMcSetupFile;

    @Inject
    public McSetupFinder(@NotNull final Context context, final Logger logger) {
        this.context = context;
        brandedMcSetupFile = context.getResources().getString(R.string.setupfile);
        this.logger = logger;
        logger.debug("[McSetupFinder] branded file:" + brandedMcSetupFile);
    }

    public boolean checkSdCard() {
        final String value = locateSetupSettings(brandedMcSetupFile);
        return !TextUtils.isEmpty(value);
    }

    /**
     * Open setup.ini from res/assets
     *
     * @return InputStream to setup.ini
     */
    private InputStream openMcSetupFromAssets()
            throws IOException {
        return context != null ? context.getAssets().open(SETUP_FILE) : null;
    }

    private static String getEncodingForAssetsMcSetup(final Context context, final String mcSetup)
            throws IOException {
        return FileUtils.determineFileEncoding(context.getAssets().open(mcSetup));
    }

    /**
     * Locate mcsetup.ini on the SD card (top-level or Download), then look for numbered copies of the file (e.g.,
     * MobiControl (1).ini), and finally return the absolute path to the last one found
     */
    private static String locateSetupSettings(final String brandedMcSetupFile) {
        String result = "";
        for (final File path : new File[]{Environment.getExternalStorageDirectory(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}) {
            final StringBuilder buffer = new StringBuilder();
            buffer.append(path.toString()).append('/');
            final String fileName = buffer.toString() + brandedMcSetupFile;
            final boolean isExist = new File(fileName).exists() && new File(fileName).isFile();
            if (!isExist) {
                continue;
            }
            result = fileName;
            final StringBuilder lastName = new StringBuilder();
            for (int i = 1; ; ++i) {
                lastName.append(buffer).append(brandedMcSetupFile.substring(0, brandedMcSetupFile.indexOf(".")))
                        .append(' ').append('(').append(String.valueOf(i)).append(')').append(".ini");
                final boolean alternativeSetupFileExists = new File(lastName.toString()).exists() && new File(lastName.toString()).isFile();
                if (alternativeSetupFileExists) {
                    result = lastName.toString();
                    lastName.setLength(0);
                } else {
                    break;
                }
            }
            break;
        }
        return result;
    }

    /**
     * Read configuration settings from setup.ini stored in asset folde.
     *
     * @return key=value pairs mapping MobiControl configuration settings
     */
    private KeyValueString readFromAssets(final Context context) {
        KeyValueString settingsFromMcSetup;
        try {
            final InputStream fStream = openMcSetupFromAssets();
            final String mcSetupAssetEncoding = getEncodingForAssetsMcSetup(context, SETUP_FILE);
            settingsFromMcSetup = IniFileSettingsReader.createKeyStringFromIniFile(mcSetupAssetEncoding, fStream);

        } catch (IOException e) {
            settingsFromMcSetup = new KeyValueString();
            logger.warn("[McSetupFinder][readFromAssets] error in reading Assets");
        }
        return settingsFromMcSetup;
    }

    /**
     * checks there is $AGENTPATH$/res/assets/setup.ini file
     *
     * @return false if the file doesn't exist or isn't readable
     */
    private boolean isMcSetupPresentInAssets() {
        InputStream fStream = null;
        try {
            fStream = (context != null) ? context.getAssets().open(SETUP_FILE) : null;
        } catch (IOException e) {
            logger.warn("[McSetupFinder][isMcSetupPresentInAssets] error in reading Assets");
        } finally {
            IOUtils.closeQuietly(fStream);
        }
        return fStream != null;
    }

    /**
     * Tests locate branded mcsetup.ini on the SD card (top-level or Download). Returned setup.ini from MobiControl is
     * not empty, if brandedMcSetupFile exists on the SD
     */
    public @NotNull
    KeyValueString getKeyStringFromMcSetup() {
        KeyValueString keyStringFromMcSetup = new KeyValueString();
        try {
            final String mcSetupAbsolutePath = locateSetupSettings(brandedMcSetupFile);
            if (!TextUtils.isEmpty(mcSetupAbsolutePath)) {
                keyStringFromMcSetup = IniFileSettingsReader.readIniFile(mcSetupAbsolutePath);
            }
        } catch (IOException e) {
            throw new IllegalStateException("mcsetup.ini failed", e);
        }
        return keyStringFromMcSetup;
    }

    /**
     * Reads setup.ini file ether from referance/assets folder or from top-level or Download in case Assets folder
     * version is not exist.
     *
     * @return key=value pairs mapping MobiControl configuration settings
     */
    public KeyValueString readMcSetup() {
        KeyValueString settingsFromMcSetup = new KeyValueString();
        if (isMcSetupPresentInAssets()) {
            logger.debug("[McSetupFinder][readMcSetup] Start reading Assets");
            settingsFromMcSetup = readFromAssets(context);
        } else if (checkSdCard()) {
            logger.debug("[McSetupFinder][readMcSetup] Start reading mcSetup.ini file");
            settingsFromMcSetup = getKeyStringFromMcSetup();
        }
        return settingsFromMcSetup;
    }
}
