/*
 * Hands out one SettingsObserver per settings group, creating each on first request and keeping it
 * for later calls, so registering and unregistering through the same provider reach the same
 * observer object. A new observer is bound to the system or secure content URI and at once loads
 * that provider's current values as its baseline, which its change handling compares against.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class SettingsObserverProvider {
    private final Context context;
    private SettingsObserver systemSettingsObserver;
    private SettingsObserver secureSettingsObserver;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public SettingsObserverProvider(Context context, MessageBus messageBus, Logger logger) {
        this.context = context;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    /**
     * SYSTEM and SECURE each return their cached observer, and the first call for a group also
     * queries that group's whole provider; DEFAULT falls to the default branch and yields null.
     */
    public SettingsObserver getSettingsObserver(SettingsType type) {
        SettingsObserver observer = null;
        switch (type) {
            case SYSTEM:
                if (systemSettingsObserver == null) {
                    systemSettingsObserver = new SettingsObserver(context.getContentResolver(), logger, messageBus, Settings.System.CONTENT_URI);
                    systemSettingsObserver.loadLastConfig();
                }
                observer = systemSettingsObserver;
                break;
            case SECURE:
                if (secureSettingsObserver == null) {
                    secureSettingsObserver = new SettingsObserver(context.getContentResolver(), logger, messageBus, Settings.Secure.CONTENT_URI);
                    secureSettingsObserver.loadLastConfig();
                }
                observer = secureSettingsObserver;
                break;
            default:
                break;
        }
        return observer;
    }

    public static enum SettingsType {
        DEFAULT,
        SYSTEM,
        SECURE
    };
}
