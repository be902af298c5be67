package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * From 3.2 the mount service lists its volumes; until 4.2 the list comes as parcelables, so it is
 * read by reflection.
 */
public class Enterprise32SdCardManager extends Enterprise31SdCardManager {

    public Enterprise32SdCardManager(ActivityManager activityManager, Logger logger) {
        super(activityManager, logger);
    }

    @Override
    protected boolean init(boolean setMountPoints) throws SdCardException {
        boolean success = super.init(false);
        if (success && setMountPoints) {
            try {
                Method getVolumeList = getMountService().getClass().getMethod("getVolumeList");
                Object[] volumeList = (Object[]) getVolumeList.invoke(getMountService());
                List<StorageVolume> volumes = new ArrayList<>();
                for (Object volume : volumeList) {
                    volumes.add((StorageVolume) volume);
                }
                initMountPoints(volumes);
            } catch (Exception e) {
                throw new SdCardException("Error listing mounts", e);
            }
        }
        return success;
    }

    protected void initMountPoints(List<StorageVolume> volumes) {
        getMountPoints().clear();
        for (StorageVolume volume : volumes) {
            getMountPoints().add(new SdCardMount(this, new File(volume.getPath()), volume.isRemovable(), getLogger()));
        }
    }
}
