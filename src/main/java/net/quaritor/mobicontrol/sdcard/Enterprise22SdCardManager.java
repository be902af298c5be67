package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.Environment;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.storage.IMountService;

import java.io.File;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * SD card manager over the platform mount service, with the external storage directory as its one
 * removable mount.
 */
public class Enterprise22SdCardManager extends BaseSdCardManager {
    private static final String MOUNT_SERVICE = "mount";

    public Enterprise22SdCardManager(ActivityManager activityManager, Logger logger) {
        super(activityManager, logger);
    }

    @Override
    public void init() throws SdCardException {
        init(true);
    }

    protected boolean init(boolean setMountPoints) throws SdCardException {
        IMountService service = IMountService.Stub.asInterface(ServiceManager.getService(MOUNT_SERVICE));
        if (service == null) {
            throw new SdCardException("Mount service is not available");
        }
        setMountService(service);
        if (setMountPoints) {
            getMountPoints().clear();
            getMountPoints().add(new SdCardMount(this, Environment.getExternalStorageDirectory(), true, getLogger()));
        }
        return true;
    }

    protected IMountService getMountService22() throws SdCardException {
        if (getMountService() == null) {
            init();
        }
        return (IMountService) getMountService();
    }

    @Override
    public SdCardState getSdCardState(File mountPoint) throws SdCardException {
        try {
            return getSdCardState(getMountService22().getVolumeState(mountPoint.getPath()));
        } catch (RemoteException e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public boolean isMountedReadOnly(File mountPoint) throws SdCardException {
        try {
            return Environment.MEDIA_MOUNTED_READ_ONLY.equals(getMountService22().getVolumeState(mountPoint.getPath()));
        } catch (RemoteException e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public SdCardResult mount(File mountPoint) throws SdCardException {
        try {
            SdCardResult result = SdCardResult.fromCode(getMountService22().mountVolume(mountPoint.getPath()));
            updateListeners();
            return result;
        } catch (RemoteException e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public void unmount(File mountPoint, boolean force) throws SdCardException {
        if (force) {
            stopStorageUsers(mountPoint);
        }
        try {
            getMountService22().unmountVolume(mountPoint.getPath(), force);
            updateListeners();
        } catch (RemoteException e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public SdCardResult format(File mountPoint) throws SdCardException {
        try {
            SdCardResult result = SdCardResult.fromCode(getMountService22().formatVolume(mountPoint.getPath()));
            updateListeners();
            return result;
        } catch (RemoteException e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public void enableUsbShare() throws SdCardException {
        setUsbShare(true);
    }

    @Override
    public void disableUsbShare() throws SdCardException {
        setUsbShare(false);
    }

    private void setUsbShare(boolean enabled) throws SdCardException {
        try {
            getMountService22().setUsbMassStorageEnabled(enabled);
            updateListeners();
        } catch (RemoteException e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public boolean isUsbShareEnabled() throws SdCardException {
        try {
            return getMountService22().isUsbMassStorageEnabled();
        } catch (RemoteException e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public boolean isUsbShareConnected() throws SdCardException {
        try {
            return getMountService22().isUsbMassStorageConnected();
        } catch (RemoteException e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public int[] getStorageUsers(File mountPoint) throws SdCardException {
        try {
            int[] users = getMountService22().getStorageUsers(mountPoint.getPath());
            return users == null ? new int[0] : users;
        } catch (RemoteException e) {
            throw new SdCardException(e);
        }
    }

    @Override
    public boolean isStorageEmulated() throws SdCardException {
        return false;
    }

    @Override
    protected void stopPackage(ActivityManager am, String packageName) {
        getLogger().info("Stopping storage user %s", packageName);
        am.forceStopPackage(packageName);
    }
}
