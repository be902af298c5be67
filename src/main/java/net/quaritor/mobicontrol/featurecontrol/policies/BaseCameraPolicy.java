/*
 * Turns the camera on and off as a device feature policy, and leaves the hardware work to
 * subclasses through isCameraEnabled, setCameraState, handleCameraLock and releaseCamera.
 * setFeatureEnabled compares the requested state with the physical state. It then updates the
 * shared cameraParam under its sync lock and calls setCameraState, throwing
 * DeviceFeaturePolicyException on failure. Lock and unlock requests from doLockCamera are posted
 * as messages to a handler on the system handler's looper. That handler starts a new thread that
 * calls handleCameraLock, and a runtime exception there wakes any thread waiting on
 * OLD_METHOD_STATUS_LOCK.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeaturePolicyException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.OsVersion;

/**
 * Base class for Camera device feature policy.
 * Derived classes implement the camera enforcement, this base class contains the camera lock message handling
 * and the settings logic.
 */
public abstract class BaseCameraPolicy implements DeviceFeaturePolicy {
    /**
     * Message codes for cameraLockHandler: the lock code maps to enable=false and the unlock code
     * to enable=true, and the callback rejects any other code.
     */
    protected static final int HANDLE_CAMERA_LOCK = 0xDEADBE01;
    protected static final int HANDLE_CAMERA_UNLOCK = 0xDEADBE02;

    /**
     * The monitor and wait timeout are shared with subclasses; when handleCameraLock throws, the
     * lock runnable calls notifyAll on the monitor, releasing threads waiting on it.
     */
    protected static final int OLD_METHOD_STATUS_LOCK_WAIT_TIMEOUT = 2000;
    protected static final Object OLD_METHOD_STATUS_LOCK = new Object();

    /**
     * setFeatureEnabled calls injectMembers before reading this field, so it is populated on the
     * path that builds the localized error message.
     */
    @Inject
    private Context context;

    private final Logger log;
    /**
     * Holds the settings-enabled, enabled and never-disabled flags, plus the sync lock that
     * setFeatureEnabled holds while changing them.
     */
    private final PolicyParam cameraParam = new PolicyParam(1);
    private final AdminContext adminContext;
    private final Handler cameraLockHandler;

    protected BaseCameraPolicy(Logger log, AdminContext adminContext, Handler systemHandler) {
        Assert.notNull(log, "log parameter can't be null.");
        Assert.notNull(adminContext, "admin context parameter can't be null.");
        this.log = log;
        this.adminContext = adminContext;

        // The handler runs on the system handler's looper; systemHandler is not checked like the
        // other two arguments, so a null value fails here.
        cameraLockHandler = new Handler(systemHandler.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final boolean enable;
                boolean result = true;

                switch (msg.what) {
                    case HANDLE_CAMERA_LOCK:
                        enable = false;
                        break;
                    case HANDLE_CAMERA_UNLOCK:
                        enable = true;
                        break;
                    // Returning false for an unknown code leaves the message to the Handler's own
                    // handleMessage.
                    default:
                        result = false;
                        return result;
                }

                // The lock / unlock itself runs on a separate thread
                new Thread(getCameraLockRunnable(enable)).start();
                return result;
            }
        });
    }

    /**
     * Wraps handleCameraLock for the worker thread and ignores its boolean result; only a
     * RuntimeException is caught, and it is logged and turned into a notifyAll on
     * OLD_METHOD_STATUS_LOCK.
     */
    private Runnable getCameraLockRunnable(final boolean enable) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    getLog()
                            .debug("[%s] [cameraLockHandler.handleMessage] - enable=%s", getClass(), enable);
                    handleCameraLock(enable);
                } catch (RuntimeException rtex) {
                    getLog()
                            .warn("[%s] [cameraLockHandler.handleMessage] - Failed explicitly locking/unlocking one of the cameras, err=%s", getClass(), rtex);

                    // Notify all waiters we are unlocking
                    synchronized (OLD_METHOD_STATUS_LOCK) {
                        OLD_METHOD_STATUS_LOCK.notifyAll();
                    }
                }
            }
        };
    }

    @Override
    public int getPolicyType() {
        return cameraParam.getType();
    }

    @Override
    public void setFeatureEnabled(final boolean enable) throws DeviceFeaturePolicyException {
        // The physical state is read once, before the sync lock is taken, and every decision below
        // uses that snapshot.
        final boolean isEnabledPhysical = isControlEnabled();
        FeatureUtils.dumpFunctionInput(log, cameraParam, this.getClass(), "setFeatureEnabled", enable, isEnabledPhysical);
        // On a device that matches isMotorolaET1Device at API level HONEYCOMB or lower, a request
        // to disable a camera that is currently on is refused with a localized error, and no flags
        // change.
        if (isMotorolaET1Device() &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB && isEnabledPhysical && !enable) {
            BaseApplication.getInjector().injectMembers(this);
            final String errorMessage = context.getString(R.string.device_control_camera);
            throw new DeviceFeaturePolicyException(errorMessage);
        }

        synchronized (cameraParam.getSyncLock()) {
            // When isInputFlagMatchingRequired holds, the flags are stored first and the hardware
            // is touched only if isCameraUpdateRequired is true. Otherwise setCameraEnabled
            // applies the request directly.
            if (FeatureUtils.isInputFlagMatchingRequired(enable, isEnabledPhysical)) {
                cameraParam.setSettingsEnabled(enable);
                cameraParam.setEnabled(enable);
                if(isCameraUpdateRequired(enable)) {
                    if (!setCameraEnabled(enable)) {
                        throw new DeviceFeaturePolicyException("Failed accessing camera resource");
                    }
                }
            } else {
                if (!setCameraEnabled(enable)) {
                    throw new DeviceFeaturePolicyException("Failed accessing camera resource");
                }
            }
        }
    }

    @Override
    public boolean isFeatureEnabled() {
        return cameraParam.isSettingsEnabled();
    }

    @Override
    public boolean isControlEnabled() {
        // While never-disabled is set, only the hardware state counts; after a disable clears it,
        // the stored enabled flag must also be true, e.g. enabled=false with the hardware on
        // yields false.
        return cameraParam.isNeverDisabled() ? isCameraEnabled() : (cameraParam.isEnabled() && isCameraEnabled());
    }

    @Override
    public void initSettings() {
        // Settings default to enabled, and the enabled flag is seeded from the current control
        // state as computed by isControlEnabled.
        cameraParam.setSettingsEnabled(true);
        cameraParam.setEnabled(isControlEnabled());
    }

    //-----------------------------------------------------------------------------------
    // Camera section
    //-----------------------------------------------------------------------------------

    protected abstract boolean isCameraEnabled();
    protected abstract boolean handleCameraLock(boolean activate);
    protected abstract void releaseCamera();
    protected abstract boolean setCameraState(boolean enabled) throws DeviceFeaturePolicyException;

    /**
     * Flags change only after setCameraState succeeds. A disable clears never-disabled, which
     * makes isControlEnabled also require the stored flag, and an enable also calls releaseCamera.
     * A false result is logged and causes setFeatureEnabled to throw.
     */
    private boolean setCameraEnabled(boolean enable) throws DeviceFeaturePolicyException {
        boolean result = false;
        if (setCameraState(enable)) {
            cameraParam.setSettingsEnabled(enable);
            cameraParam.setEnabled(enable);
            if (!enable && cameraParam.isNeverDisabled()) {
                cameraParam.setNeverDisabled(false);
            }
            if(enable) {
                releaseCamera();
            }
            result = true;
        } else {
            log.error("[%s][setCameraEnabled] - failed", getClass());
        }
        return result;
    }

    protected Logger getLog() {
        return log;
    }

    /**
     * Camera update is required only when disabling while the camera control is currently enabled.
     */
    protected boolean isCameraUpdateRequired(boolean enable) {
        return !enable && isControlEnabled();
    }

    @VisibleForTesting
    protected boolean doLockCamera(boolean activate) {
        // activate=true posts the unlock code and false posts the lock code; the result only says
        // whether the message was queued, not whether the lock succeeded.
        return postCameraMessage(activate ? HANDLE_CAMERA_UNLOCK : HANDLE_CAMERA_LOCK);
    }

    private boolean postCameraMessage(int what) {
        boolean result = false;
        if (cameraLockHandler != null) {
            Message msg = new Message();
            // The policy is attached as msg.obj, though the callback reads only msg.what.
            msg.obj = this;
            msg.what = what;
            result = cameraLockHandler.sendMessage(msg);
        }
        return result;
    }

    protected AdminContext getAdminContext() {
        return adminContext;
    }

    @VisibleForTesting
    protected boolean isMotorolaET1Device() {
        // The manufacturer check is a case-sensitive substring test, while the model must be an
        // exact match.
        return (OsVersion.getManufacturerName().contains("Motorola") && OsVersion.getModel().equals("ET1"));
    }
}
