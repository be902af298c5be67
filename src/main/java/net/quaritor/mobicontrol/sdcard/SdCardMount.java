package net.quaritor.mobicontrol.sdcard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * SD Card instance. Maintains internal state for SD card and provides ways to monitor different states.
 */
public class SdCardMount implements Comparable<SdCardMount> {
    /**
     * Identity, hash code and ordering all depend only on the mount point. The manager, the
     * removable flag and the listeners play no part.
     */
    private final SdCardManager sdCardManager;
    private final File mountPoint;
    private final boolean removable;
    private final Logger logger;

    /**
     * Last state that listeners were told about. It starts as unknown, so the first successful
     * read always counts as a change.
     */
    private SdCardState previousState;
    private final List<SdCardStateListener> listeners;

    /**
     * Create SD Card representation with device mount point also assume if card is removable.
     * SD Card state is maintained internally and listeners are notified when state has changed.
     *
     * @param sdCardManager SD Card manager
     * @param mount         file reference to mount point where SD card is mounted to (e.g /sdcard)
     * @param removable     flag if sd card is removable
     * @param logger        logger
     */
    SdCardMount(final SdCardManager sdCardManager, final File mount, final boolean removable, final Logger logger) {
        this.sdCardManager = sdCardManager;
        this.mountPoint = mount;
        this.removable = removable;
        this.logger = logger;

        this.previousState = SdCardState.SD_CARD_UNKNOWN;
        this.listeners = new ArrayList<>();
    }

    /**
     * String representation of instance showing mount point, removable and both old and current states.
     *
     * @return string representation of SD card
     */
    @Override
    public String toString() {
        // Falls back to unknown when the state read fails, so toString never throws.
        SdCardState currentState = SdCardState.SD_CARD_UNKNOWN;
        try {
            currentState = getState();
        } catch (final SdCardException e) {
            logger.warn("SdCardMount: Failed reading state");
        }

        return String.format("SdCardMount: mountPoint=%s, removal=%s, previousState=%s, currentState=%s",
                mountPoint.toString(), removable, previousState, currentState);
    }

    /**
     * Return mount point reference.
     *
     * @return file reference to SD card sys mount point
     */
    public File getMountPoint() {
        return mountPoint;
    }

    /**
     * Asks the manager on every call. The value is never cached and can differ from previousState.
     */
    public SdCardState getState() throws SdCardException {
        return sdCardManager.getSdCardState(mountPoint);
    }

    public SdCardResult mount() throws SdCardException {
        return sdCardManager.mount(mountPoint);
    }

    public void unmount(final boolean force) throws SdCardException {
        sdCardManager.unmount(mountPoint, force);
    }

    public SdCardResult format() throws SdCardException {
        return sdCardManager.format(mountPoint);
    }

    public boolean isRemovable() throws SdCardException {
        return removable;
    }

    public boolean isMountedReadOnly() throws SdCardException {
        return sdCardManager.isMountedReadOnly(mountPoint);
    }

    public int[] getStorageUsers() throws SdCardException {
        return sdCardManager.getStorageUsers(mountPoint);
    }

    public boolean stopStorageUsers() throws SdCardException {
        return sdCardManager.stopStorageUsers(mountPoint);
    }

    /* package */ synchronized void updateListeners() {
        // Listeners hear only real transitions, and they get the old and new state. previousState
        // moves only after every listener has run. If a listener throws, or the state read fails,
        // previousState is left as it was, and the next call compares against it again.
        try {
            final SdCardState currentState = getState();
            if (previousState != currentState) {
                for (final SdCardStateListener stateListener : listeners) {
                    // invoke listener
                    stateListener.onSdCardStateChanged(this, previousState, currentState);
                }

                // set previous state
                previousState = currentState;
            }
        } catch (final SdCardException e) {
            logger.error("Can't get SD card state");
        }
    }

    /**
     * Listen for state changes such as disk insertion and mounts with state changes. Only new state events are listened.
     * State changes before listen is started are ignored.
     *
     * <p>
     * To stop listening use {@link #removeListener(SdCardStateListener)}
     * </p>
     */
    public synchronized void addListener(final SdCardStateListener listener) throws SdCardException {
        // A listener already registered is not added again, so it gets each change only once.
        if (listeners.contains(listener) == false) {
            listeners.add(listener);
        }
    }

    /**
     * Unlisten for state changes.
     *
     * <p>
     * To add listener use {@link #addListener(SdCardStateListener)}
     * </p>
     */
    public synchronized void removeListener(final SdCardStateListener cardStateListener) throws SdCardException {
        listeners.remove(cardStateListener);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since both rely on the mount point alone.
        return getMountPoint().hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        // Two mounts are equal exactly when compareTo finds equal paths.
        return (o instanceof SdCardMount) && (compareTo((SdCardMount) o) == 0);
    }

    @Override
    public int compareTo(final SdCardMount sdCardMount) {
        // File.compareTo compares path strings. The same directory reached by two different path
        // strings therefore counts as two mounts.
        return getMountPoint().compareTo(sdCardMount.getMountPoint());
    }

}
