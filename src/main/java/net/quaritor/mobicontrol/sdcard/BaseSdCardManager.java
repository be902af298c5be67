/*
 * Base class for the SD card managers. It holds a list of SdCardMount objects and a mount service
 * object that subclasses fill in, and it implements the operations that walk that list. Each
 * public method defined here first calls init() while the mount service is still null, so the
 * first use fills in the service and the mounts. Subclasses supply init, per-path state queries,
 * USB sharing, storage-user lookup and package stopping. To stop storage users, the class
 * repeatedly lists the other processes using a mount point and stops their packages. It ends when
 * none remain or when a pass changes nothing.
 */
package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

public abstract class BaseSdCardManager implements SdCardManager {
    /**
     * Raw state strings that getSdCardState(String) treats as a removed card, alongside
     * Environment.MEDIA_REMOVED.
     */
    protected static final String CARD_EJECTED = "eject";
    protected static final String CARD_BAD_REMOVAL = "bad_removal";

    private final ActivityManager activityManager;
    /**
     * Stays null until a subclass's init sets it. A non-null value is the check every public
     * method uses to skip initialization. It is typed as Object so each subclass can cast it to
     * its own service interface.
     */
    private Object mountService;
    /**
     * Order matters: mountAll walks this list forward and unmountAll walks it backward.
     */
    private final List<SdCardMount> mountPoints;
    private final Logger logger;

    protected BaseSdCardManager(ActivityManager activityManager, Logger logger) {
        this.activityManager = activityManager;
        this.logger = logger;
        this.mountPoints = new LinkedList<>();
    }

    /**
     * Matches with File.equals, which compares path names, so the spelling must be identical.
     * Returns null when no mount matches.
     */
    protected SdCardMount findMount(File mountPoint) {
        for (SdCardMount mount : getMountPoints()) {
            if (mount.getMountPoint().equals(mountPoint)) {
                return mount;
            }
        }
        return null;
    }

    @Override
    public List<SdCardMount> getMounts() throws SdCardException {
        if (this.getMountService() == null) {
            this.init();
        }
        // Returns a copy, so adding or removing entries in the result leaves this list unchanged.
        // The SdCardMount objects themselves are shared.
        return new LinkedList<SdCardMount>(getMountPoints());
    }

    @Override
    public SdCardMount getDefaultMount() throws SdCardException {
        if (this.getMountService() == null) {
            this.init();
        }
        // Null when the primary external storage directory is not one of the known mount points.
        return findMount(Environment.getExternalStorageDirectory());
    }

    protected void updateListeners() {
        for (SdCardMount mount : getMountPoints()) {
            mount.updateListeners();
        }
    }

    @Override
    public void addSdCardStateListener(SdCardStateListener listener) throws SdCardException {
        if (this.getMountService() == null) {
            this.init();
        }
        // The listener is added to each mount that exists at this moment, and removal below walks
        // the same list.
        for (SdCardMount mount : getMountPoints()) {
            mount.addListener(listener);
        }
    }

    @Override
    public void removeSdCardStateListener(SdCardStateListener listener) throws SdCardException {
        if (this.getMountService() == null) {
            this.init();
        }
        for (SdCardMount mount : getMountPoints()) {
            mount.removeListener(listener);
        }
    }

    /**
     * Implementations may have their own notification system that could be exploited, but to make
     * life simpler, this default implementation will poll the SD card mount state for state changes.
     * <p/>
     * A non-positive {@code waitMillis} waits without a timeout.
     */
    protected boolean waitStateChanged(File mountPoint, SdCardState initState, int waitMillis)
            throws SdCardException {
        // Polls every 50 ms. It returns true once the state differs from initState, and false once
        // more than waitMillis has passed. Example: waitMillis 1000 gives up after roughly 20
        // polls.
        long startTime = SystemClock.elapsedRealtime(), now;
        while (getSdCardState(mountPoint) == initState) {
            if (waitMillis > 0 && (now = SystemClock.elapsedRealtime()) - startTime > waitMillis) {
                return false;
            }
            SystemClock.sleep(50);
        }
        return true;
    }

    /**
     * Read-only mounts count as mounted, and any string not listed gives SD_CARD_UNKNOWN. A null
     * state throws NullPointerException at the first equals call.
     */
    protected static SdCardState getSdCardState(String state) {
        if (state.equals(Environment.MEDIA_REMOVED) || state.equals(CARD_EJECTED)
                || state.equals(CARD_BAD_REMOVAL)) {
            return SdCardState.SD_CARD_REMOVED;
        } else if (state.equals(Environment.MEDIA_UNMOUNTED)) {
            return SdCardState.SD_CARD_UNMOUNTED;
        } else if (state.equals(Environment.MEDIA_MOUNTED)
                || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return SdCardState.SD_CARD_MOUNTED;
        } else if (state.equals(Environment.MEDIA_SHARED)) {
            return SdCardState.SD_CARD_USB_SHARED;
        } else {
            return SdCardState.SD_CARD_UNKNOWN;
        }
    }

    /**
     * Returns the pids using the mount point, except this process, in ascending order. Sorting
     * lets stopStorageUsers compare two successive lists with equals. Example: users {812, 301,
     * own pid} give [301, 812].
     */
    private List<Integer> getOtherStorageUsers(File mountPoint) throws SdCardException {
        int[] pids = getStorageUsers(mountPoint);
        List<Integer> otherPids = new LinkedList<>();

        int currentProcess = android.os.Process.myPid();

        //if there are pids
        if (pids.length > 0) {
            // Sort the pids
            Arrays.sort(pids);

            // Keep every pid except the current process
            for (int pid : pids) {
                if (pid != currentProcess) {
                    otherPids.add(pid);
                }
            }
        }
        return otherPids;
    }

    /**
     * Stops each package at most once, even when several of the given pids belong to it. The
     * process name is used as the package name, and pids that do not appear among the running
     * processes are skipped.
     */
    protected void stopProcesses(List<Integer> pids) {
        List<String> packages = new LinkedList<>();
        //Get the running processes
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
            if (pids.contains(runningProcess.pid)) {
                String packageName = runningProcess.processName;
                if (!packages.contains(packageName)) {
                    packages.add(packageName);
                    stopPackage(activityManager, packageName);
                }
            }
        }
    }

    @Override
    public boolean stopStorageUsers(File mountPoint) throws SdCardException {
        if (this.getMountService() == null) {
            this.init();
        }

        // Each pass stops the current users and lists them again. If the new list equals the old
        // one, no progress was made, so it returns false instead of looping forever. It returns
        // true once the list is empty.
        List<Integer> pids = getOtherStorageUsers(mountPoint);
        while (!pids.isEmpty()) {
            //Stop specified processes
            stopProcesses(pids);
            //List the rest
            List<Integer> newPids = getOtherStorageUsers(mountPoint);
            if (newPids.equals(pids)) {
                this.getLogger().error("Could not stop some storage users");
                return false;
            }
            pids = newPids;
        }
        return true;
    }

    @Override
    public void mountAll() throws SdCardException {
        if (this.getMountService() == null) {
            this.init();
        }
        // USB sharing is turned off before any mount is touched. Only mounts not already mounted
        // get a mount call.
        if (isUsbShareEnabled()) {
            disableUsbShare();
        }
        for (SdCardMount mount : getMountPoints()) {
            if (mount.getState() != SdCardState.SD_CARD_MOUNTED) {
                mount.mount();
            }
        }
    }

    @Override
    public void unmountAll() throws SdCardException {
        if (this.getMountService() == null) {
            this.init();
        }
        if (isUsbShareEnabled()) {
            disableUsbShare();
        }
        // Walks a reversed copy, so mounts are undone in the opposite order from mountAll. Only
        // mounted entries are unmounted, each with force set to true.
        List<SdCardMount> reversed = new LinkedList<SdCardMount>(getMountPoints());
        Collections.reverse(reversed);
        for (SdCardMount mount : reversed) {
            if (mount.getState() == SdCardState.SD_CARD_MOUNTED) {
                mount.unmount(true);
            }
        }
    }

    @Override
    public boolean isMountRemovable(File mountPoint) throws SdCardException {
        if (this.getMountService() == null) {
            this.init();
        }


        List<SdCardMount> mountList = getMountPoints();
        for (SdCardMount mount : mountList) {
            // Matches on the path string. A mount with the same path that is not removable does
            // not count, and the search goes on.
            if (mount.isRemovable() && mount.getMountPoint().toString().equals(mountPoint.toString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasRemovableStorage() throws SdCardException {
        if (this.getMountService() == null) {
            this.init();
        }
        for (SdCardMount mount : getMountPoints()) {
            // True when some removable mount is in any state except removed, such as unmounted,
            // shared or unknown.
            if (mount.isRemovable() && (mount.getState() != SdCardState.SD_CARD_REMOVED)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasRemovalMounts() throws SdCardException {
        if (this.getMountService() == null) {
            this.init();
        }
        for (SdCardMount mount : getMountPoints()) {
            // Unlike hasRemovableStorage, this counts a removable mount even when its card is
            // removed.
            if (mount.isRemovable()) {
                return true;
            }
        }
        return false;
    }

    protected Logger getLogger() {
        return this.logger;
    }

    protected Object getMountService() {
        return mountService;
    }

    protected void setMountService(Object mountService) {
        this.mountService = mountService;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    protected List<SdCardMount> getMountPoints() {
        return mountPoints;
    }

    /**
     * Tries to stop a running application
     *
     * @param am          activity manager
     * @param packageName name of the package to stop
     */
    protected abstract void stopPackage(ActivityManager am, String packageName);
}
