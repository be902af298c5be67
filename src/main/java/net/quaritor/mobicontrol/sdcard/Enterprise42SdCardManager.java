/*
 * Extends the 4.0 manager with volume discovery. init first runs the parent's initialization
 * without building mount points. Then, if that succeeded and mount points were requested, it fills
 * them from IMountService.getVolumeList(). Any failure while listing volumes reaches the caller as
 * SdCardException.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.RemoteException;
import android.os.storage.IMountService;
import android.os.storage.StorageVolume;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.func.collections.FIterable;

public class Enterprise42SdCardManager extends Enterprise40SdCardManager {

    public Enterprise42SdCardManager(ActivityManager activityManager, Logger logger) {
        super(activityManager, logger);
    }

    @Override
    protected boolean init(boolean setMountPoints) throws SdCardException {
        // Passing false keeps the parent from building its own mount list, so the list comes only
        // from getVolumeList below.
        boolean success = super.init(false);

        if (success && setMountPoints) {
            try {
                StorageVolume[] volumeList = this.getMountService().getVolumeList();
                initMountPoints(FIterable.of(volumeList).toList());
            } catch (RemoteException e) {
                throw new SdCardException("Error listing mounts: RemoteException", e);
            } catch (NoSuchMethodError e) {
                // Some IMountService definitions do not have a getVolumeList()
                throw new SdCardException("Error listing mounts: NoSuchMethodError", e);
            } catch (Exception e) {
                // NoSuchMethodError is an Error rather than an Exception, so it needs its own
                // catch above. This catch takes every other exception thrown while listing.
                throw new SdCardException("Error listing mounts: Throwable", e);
            }
        }

        return success;
    }

    /**
     * Narrows the inherited Object return type to IMountService, so getVolumeList can be called
     * without a cast.
     */
    @Override
    protected IMountService getMountService() {
        return (IMountService)super.getMountService();
    }
}
