package net.quaritor.mobicontrol.sdcard;

import java.io.File;
import java.util.List;

/**
 * SdCardManagerProvider picks the implementation by SDK level. BaseSdCardManager methods call
 * init() themselves while no mount service is set.
 */
public interface SdCardManager {
    void init() throws SdCardException;

    List<SdCardMount> getMounts() throws SdCardException;

    SdCardMount getDefaultMount() throws SdCardException;

    void addSdCardStateListener(SdCardStateListener listener) throws SdCardException;

    void removeSdCardStateListener(SdCardStateListener listener) throws SdCardException;

    boolean isMountRemovable(File mountPoint) throws SdCardException;

    SdCardState getSdCardState(File mountPoint) throws SdCardException;

    void enableUsbShare() throws SdCardException;

    void disableUsbShare() throws SdCardException;

    boolean isUsbShareEnabled() throws SdCardException;

    boolean isUsbShareConnected() throws SdCardException;

    /**
     * BaseSdCardManager reads the length of the result, so it must not be null; an empty array
     * means no users.
     */
    int[] getStorageUsers(File mountPoint) throws SdCardException;

    /**
     * Stops storage users on a given mount point.
     *
     * @param mountPoint the mount point on which all storage users are to be stopped.
     * @return true if success, false if failure.
     * @throws SdCardException if an error occurs.
     */
    boolean stopStorageUsers(File mountPoint) throws SdCardException;

    void mountAll() throws SdCardException;

    void unmountAll() throws SdCardException;

    void unmount(File mountPoint, boolean force) throws SdCardException;

    SdCardResult format(File mountPoint) throws SdCardException;

    boolean isMountedReadOnly(File mountPoint) throws SdCardException;

    SdCardResult mount(File mountPoint) throws SdCardException;

    boolean hasRemovableStorage() throws SdCardException;
    /**
     * Unlike hasRemovableStorage, this is true even when the removable card is absent.
     */
    boolean hasRemovalMounts() throws SdCardException;
    boolean isStorageEmulated() throws SdCardException;
}
