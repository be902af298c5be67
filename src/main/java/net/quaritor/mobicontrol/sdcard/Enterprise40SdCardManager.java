/*
 * Unmounts a single volume through IMountService and is the base that Enterprise42SdCardManager
 * extends. A forced unmount first stops the other processes that use the mount point. It then asks
 * the service to unmount and, if the card was mounted, waits up to about one second for the state
 * to change.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.RemoteException;
import android.os.storage.IMountService;

import java.io.File;

import net.quaritor.mobicontrol.logging.Logger;

public class Enterprise40SdCardManager extends Enterprise32SdCardManager {

    public Enterprise40SdCardManager(ActivityManager activityManager, Logger logger) {
        super(activityManager, logger);
    }

    @Override
    public void unmount(File mountPoint, boolean force) throws SdCardException {
        if (this.getMountService40() == null) {
            this.init();
        }

        if (force) {
            stopStorageUsers(mountPoint);
        }

        try {
            SdCardState initState = getSdCardState(mountPoint);
            getMountService40().unmountVolume(mountPoint.getPath(), force, false);
            if (initState == SdCardState.SD_CARD_MOUNTED) {
                // The wait's result is ignored, so unmount returns after at most about one second
                // whether or not the state changed.
                waitStateChanged(mountPoint, initState, 1000);
            }
        } catch (RemoteException e) {
            // Failures from the remote service reach callers as SdCardException.
            throw new SdCardException(e);
        }
    }

    protected IMountService getMountService40() {
        return (IMountService) getMountService();
    }

}
