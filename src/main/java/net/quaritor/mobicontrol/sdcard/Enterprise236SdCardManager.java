package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * For Samsung 2.3.6 firmware, whose mount service lists its volumes as paths: each path is a mount,
 * removable unless it is the external storage directory.
 */
public class Enterprise236SdCardManager extends Enterprise22SdCardManager {

    public Enterprise236SdCardManager(ActivityManager activityManager, Logger logger) {
        super(activityManager, logger);
    }

    @Override
    protected boolean init(boolean setMountPoints) throws SdCardException {
        boolean success = super.init(false);
        if (success && setMountPoints) {
            try {
                Method getVolumeList = getMountService().getClass().getMethod("getVolumeList");
                String[] paths = (String[]) getVolumeList.invoke(getMountService());
                File primary = Environment.getExternalStorageDirectory();
                getMountPoints().clear();
                for (String path : paths) {
                    File mountPoint = new File(path);
                    getMountPoints().add(new SdCardMount(this, mountPoint, !mountPoint.equals(primary), getLogger()));
                }
            } catch (Exception e) {
                throw new SdCardException("Error listing mounts", e);
            }
        }
        return success;
    }
}
