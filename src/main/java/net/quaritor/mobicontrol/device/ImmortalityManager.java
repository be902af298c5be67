package net.quaritor.mobicontrol.device;

import android.content.Context;

import com.google.common.io.ByteStreams;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.quaritor.mobicontrol.command.PrivilegedCommandService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileCopier;
import net.quaritor.mobicontrol.util.FileSystem;

/**
 * Makes the agent persistent by placing its package files in the AirBeam folders.
 */
public class ImmortalityManager {

    /**
     * Filled with the package name and a counter from 0 up to MAX_NUMBER_TO_GIVE_UP - 1, for
     * example "/data/app/<package>-1.apk".
     */
    private static final String APK_FILE_PATH_TEMPLATE = "/data/app/%s-%s.apk";
    private static final String AIRBEAM_INSTALL_PATH = "/enterprise/airbeam/install/";
    private static final String AIRBEAM_PKG_PATH = "/enterprise/airbeam/pkg/";
    private static final String APD_FILE_NAME = "MobiControl.apd";
    private static final String APK_FILE_NAME = "MobiControl.apk";
    private static final String INSTALL_FILE_NAME = "MobiControl.install";
    private static final String REMOVE_CMD = "rm %s";
    private static final String SHELL_MKDIR_CMD = "mkdir %s";
    private static final String SHELL_MV_CMD = "mv %s %s";
    private static final String SHELL_CHOWN_CMD = "chown system.system %s";
    private final Logger logger;
    private final Context context;
    private final Environment environment;
    private final PrivilegedCommandService privilegedCommandService;
    private final FileSystem fileSystem;

    /**
     * Upper bound on the apk suffix counter. The search stops at 9999.
     */
    private static final int MAX_NUMBER_TO_GIVE_UP = 10000;

    @Inject
    public ImmortalityManager(final Context context, final Logger logger, final Environment environment,
                              final PrivilegedCommandService privilegedCommandService, final FileSystem fileSystem) {
        this.logger = logger;
        this.context = context;
        this.environment = environment;
        this.privilegedCommandService = privilegedCommandService;
        this.fileSystem = fileSystem;
    }

    /**
     * The install folder is created before any file moves into it. If no apk is found, the apd and
     * install files stay in place but nothing is chown'ed.
     */
    public void setImmortality() throws IOException {
        copyAssetsFileWithRootPermissions(APD_FILE_NAME, AIRBEAM_PKG_PATH);

        String command = String.format(SHELL_MKDIR_CMD, AIRBEAM_INSTALL_PATH);
        privilegedCommandService.execute(command);
        logger.debug("[ImmortalityManager] airbeam/install folder has been created");

        copyAssetsFileWithRootPermissions(INSTALL_FILE_NAME, AIRBEAM_INSTALL_PATH);

        final String packageName = context.getPackageName();
        File apkFile = getApkFile(packageName);
        if (apkFile == null) {
            logger.error("[ImmortalityManager] Cannot gain persistency as the apk file is missing in /data/app");
        } else {
            logger.debug("[ImmortalityManager] Got apk file name: %s", apkFile.getName());

            // Like the asset files, the apk goes to the app data folder first and is then placed
            // with a privileged mv.
            String tempApkPath = environment.getAppDataFolder() + APK_FILE_NAME;

            FileCopier copier = new FileCopier(apkFile.getAbsolutePath(), tempApkPath, fileSystem);
            copier.copy();
            logger.debug("[ImmortalityManager] copied apk to tmp");

            String destinationApkPath = AIRBEAM_INSTALL_PATH + APK_FILE_NAME;
            moveFileToAirbeam(tempApkPath, destinationApkPath);
            logger.debug("[ImmortalityManager] moved apk to airbeam");
            // Each placed file, and the install folder itself, is given system.system ownership.
            privilegedCommandService.execute(String.format(SHELL_CHOWN_CMD, AIRBEAM_PKG_PATH + APD_FILE_NAME));
            logger.debug("[ImmortalityManager] set ownership for the apd file");

            privilegedCommandService.execute(String.format(SHELL_CHOWN_CMD, AIRBEAM_INSTALL_PATH));
            privilegedCommandService.execute(String.format(SHELL_CHOWN_CMD, AIRBEAM_INSTALL_PATH + APK_FILE_NAME));
            privilegedCommandService.execute(String.format(SHELL_CHOWN_CMD, AIRBEAM_INSTALL_PATH + INSTALL_FILE_NAME));
            logger.debug("[ImmortalityManager] set ownership for airbeam/install folder");
        }
    }

    /**
     * Removes the three placed files. The install folder itself is left.
     */
    public void resetImmortality() {
        logger.debug("[ImmortalityManager] reset immortality");
        privilegedCommandService.execute(String.format(REMOVE_CMD, AIRBEAM_INSTALL_PATH + APK_FILE_NAME));
        privilegedCommandService.execute(String.format(REMOVE_CMD, AIRBEAM_INSTALL_PATH + INSTALL_FILE_NAME));
        privilegedCommandService.execute(String.format(REMOVE_CMD, AIRBEAM_PKG_PATH + APD_FILE_NAME));
    }

    /**
     * Copies an asset into the app data folder under the same name and returns its absolute path.
     * An existing file is overwritten. If the file still does not exist, nothing is written, but
     * the path is returned anyway.
     */
    private String copyAssetsFileToTmp(final String assetsFileName) throws IOException {
        final InputStream apdStream = context.getAssets().open(assetsFileName);
        File file = new File(environment.getAppDataFolder() + assetsFileName);
        if (!file.createNewFile()) {
            logger.debug("[ImmortalityManager] Could not create file %s", assetsFileName);
        }
        OutputStream outputStream = null;
        try {
            if (file.exists()) {
                outputStream = new FileOutputStream(file);
                ByteStreams.copy(apdStream, outputStream);
            }
        } finally {
            apdStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Both paths go unquoted into one shell command, so they must not contain spaces.
     */
    private void moveFileToAirbeam(final String sourcePath, final String destinationPath) {
        String command = String.format(SHELL_MV_CMD, sourcePath, destinationPath);
        privilegedCommandService.execute(command);
    }

    private void copyAssetsFileWithRootPermissions(final String fileName, final String destinationFolderPath) throws IOException {
        final String tmpPath = copyAssetsFileToTmp(fileName);
        logger.debug("[ImmortalityManager] Copied %s to tmp", fileName);

        String destinationPath = destinationFolderPath + fileName;
        moveFileToAirbeam(tmpPath, destinationPath);
        logger.debug("[ImmortalityManager] Moved %s to %s", fileName, destinationFolderPath);
    }

    /**
     * Returns the first existing apk among suffixes 0 to 9999, or null if none exists.
     */
    private File getApkFile(final String packageName) {
        for (int i = 0; i < MAX_NUMBER_TO_GIVE_UP; i++) {
            final String filePath = String.format(APK_FILE_PATH_TEMPLATE, packageName, i);
            File file = new File(filePath);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }
}
