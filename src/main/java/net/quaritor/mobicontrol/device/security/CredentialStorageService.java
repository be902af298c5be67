/*
 * Reports whether the platform credential storage is usable and opens the system unlock screen
 * when it is locked. getCredentialStatus reads KeyStore by reflection, using a numeric test() or,
 * where that method does not exist, a string state(), and maps either result onto
 * CredentialStorageStatus. When a password-set or user-present message arrives on API 14 and up,
 * receive waits three seconds on a one-shot Timer and then unlocks only if the status is
 * REQUIRE_STORAGE_PASSWORD.
 */
package net.quaritor.mobicontrol.device.security;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.security.KeyStore;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.cert.CredentialStorageStatus;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

/**
 * Subscribing to these two destinations routes messages into receive, and receive checks the same
 * two names again.
 */
@SuppressWarnings("UnusedDeclaration")
@Singleton
@SubscribeTo(destinations = { "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET", "net.quaritor.mobicontrol.USER_PRESENT" })
public class CredentialStorageService implements MessageListener {
    // API levels: HONEYCOMB picks the unlock intent action, and ICS gates the delayed check in
    // receive.
    private static final int HONEYCOMB = 11;
    private static final int ICS = 14;
    // Milliseconds, as passed to Timer.schedule, between a received message and the keystore
    // check.
    private static final int KEYSTORE_INTEGRITY_CHECK_DELAY = 3000;

    private final Context context;

    @Inject
    public CredentialStorageService(final Context context) {
        this.context = context;
    }

    /**
     * Gets the {@link CredentialStorageStatus} by reflection on {@link android.security.KeyStore} class.
     *
     * @return {@link CredentialStorageStatus#USABLE} / {@link CredentialStorageStatus#REQUIRE_DEVICE_PASSWORD} /
     * {@link CredentialStorageStatus#REQUIRE_STORAGE_PASSWORD} or {@link CredentialStorageStatus#UNKNOWN}.
     */
    public CredentialStorageStatus getCredentialStatus() {
        // Stays UNKNOWN if test() throws or is inaccessible, or if the state() fallback fails in
        // any way.
        CredentialStorageStatus status = CredentialStorageStatus.UNKNOWN;
        try {
            status = readFromTestMethod();
        } catch (InvocationTargetException e) {
            Log.e("devagent", "[getCredentialStatus] Failed, err=" + e);
        } catch (NoSuchMethodException e) {
            // Reached only when KeyStore has no public test(); any exception from state(),
            // including a null result failing in toString, is logged here.
            try {
                status = readFromStateMethod();
            } catch (Exception e1) {
                Log.e("devagent", "[getCredentialStatus] Failed, err=" + e1);
            }
        } catch (IllegalAccessException e) {
            Log.e("devagent", "[getCredentialStatus] Failed, err=" + e);
        }

        return status;
    }

    /**
     * Unlock Credential Storage
     */
    public void unlockCredentialStorage() {
        try {
            // Below API 11 the older action name is used, so SDK 10 gives
            // android.credentials.UNLOCK.
            String action = (Build.VERSION.SDK_INT < HONEYCOMB) ? "android.credentials.UNLOCK" : "com.android.credentials.UNLOCK";
            Intent intent = new Intent(action);
            // NEW_TASK lets the activity start from a Context that is not an Activity, and
            // SINGLE_TOP avoids stacking a second copy if one is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // A missing unlock activity is only logged, and the caller gets no signal.
            Log.w("devagent", "[unlockCredentialStorage] Failed, err=" + e);
        }
    }

    private static CredentialStorageStatus readFromTestMethod() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        CredentialStorageStatus status = CredentialStorageStatus.UNKNOWN;
        int result = (int) tryMethod("test");
        // KeyStore.test() result codes: 1 = no error, 2 = locked, 3 = uninitialized
        switch (result) {
            case 1:
                status = CredentialStorageStatus.USABLE;
                break;
            case 2:
                status = CredentialStorageStatus.REQUIRE_STORAGE_PASSWORD;
                break;
            case 3:
                status = CredentialStorageStatus.REQUIRE_DEVICE_PASSWORD;
                break;
            // Any other code, such as 0, leaves UNKNOWN.
            default:
                break;
        }
        return status;
    }

    private static CredentialStorageStatus readFromStateMethod() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        String resp = tryMethod("state").toString();
        // Compares the string form of state(), so "LOCKED" gives REQUIRE_STORAGE_PASSWORD and any
        // unmatched text gives UNKNOWN.
        return "UNLOCKED".equals(resp) ? CredentialStorageStatus.USABLE
                : "LOCKED".equals(resp) ? CredentialStorageStatus.REQUIRE_STORAGE_PASSWORD
                : "UNINITIALIZED".equals(resp) ? CredentialStorageStatus.REQUIRE_DEVICE_PASSWORD
                : CredentialStorageStatus.UNKNOWN;
    }

    private static Object tryMethod(final String methodName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final Class<?> clazz = KeyStore.getInstance().getClass();

        // getMethod finds only public methods, so a missing name raises NoSuchMethodException,
        // which getCredentialStatus uses to choose the fallback.
        final Method testMethod = clazz.getMethod(methodName);
        testMethod.setAccessible(true);
        return testMethod.invoke(KeyStore.getInstance());
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        if ((message.isSameDestination("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET") || message.isSameDestination("net.quaritor.mobicontrol.USER_PRESENT"))
                && Build.VERSION.SDK_INT >= ICS) {

            // Each message creates its own Timer, so each message schedules its own one-shot check
            // on its own thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // On API 14, after USER_PRESENT, a test() result of 2 becomes
                    // REQUIRE_STORAGE_PASSWORD three seconds later and opens the unlock screen;
                    // other statuses do nothing.
                    if (getCredentialStatus() == CredentialStorageStatus.REQUIRE_STORAGE_PASSWORD) {
                        unlockCredentialStorage();
                    }
                    // Cancelling after the single run lets the Timer thread end.
                    timer.cancel();
                }
            }, KEYSTORE_INTEGRITY_CHECK_DELAY);
        }
    }

}
