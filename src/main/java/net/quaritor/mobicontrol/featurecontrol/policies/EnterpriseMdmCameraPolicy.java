package net.quaritor.mobicontrol.featurecontrol.policies;

import android.hardware.Camera;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeaturePolicyException;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Camera policy of any device: the camera is disabled by opening it and holding it, so no other
 * application can open it, and enabled again by releasing it.
 */
public class EnterpriseMdmCameraPolicy extends BaseCameraPolicy {
    private Camera heldCamera;

    @Inject
    public EnterpriseMdmCameraPolicy(final Logger logger, final AdminContext adminContext, final Handler handler) {
        super(logger, adminContext, handler);
    }

    @Override
    protected synchronized boolean isCameraEnabled() {
        return heldCamera == null;
    }

    @Override
    protected boolean handleCameraLock(final boolean activate) {
        synchronized (this) {
            if (activate) {
                releaseCamera();
            } else if (heldCamera == null) {
                heldCamera = Camera.open();
            }
        }
        synchronized (OLD_METHOD_STATUS_LOCK) {
            OLD_METHOD_STATUS_LOCK.notifyAll();
        }
        return isCameraEnabled() == activate;
    }

    @Override
    protected synchronized void releaseCamera() {
        if (heldCamera != null) {
            heldCamera.release();
            heldCamera = null;
        }
    }

    @Override
    protected boolean setCameraState(final boolean enabled) throws DeviceFeaturePolicyException {
        if (isCameraEnabled() == enabled) {
            return true;
        }
        synchronized (OLD_METHOD_STATUS_LOCK) {
            if (!doLockCamera(enabled)) {
                return false;
            }
            try {
                OLD_METHOD_STATUS_LOCK.wait(OLD_METHOD_STATUS_LOCK_WAIT_TIMEOUT);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new DeviceFeaturePolicyException("Interrupted waiting for the camera");
            }
        }
        return isCameraEnabled() == enabled;
    }
}
