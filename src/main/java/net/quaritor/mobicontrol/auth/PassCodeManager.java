package net.quaritor.mobicontrol.auth;

import android.app.KeyguardManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Tells whether the device is protected by a PIN, pattern or password.
 */
public class PassCodeManager {
    private final Context context;

    @Inject
    public PassCodeManager(final Context context) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
    }

    public boolean isPasswordExist() {
        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }
}
