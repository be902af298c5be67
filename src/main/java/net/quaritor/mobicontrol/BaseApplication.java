/*
 * Android Application base that keeps one process-wide ApplicationStateWrapper in a static field.
 * The first onCreate builds it through the subclass factory, under a lock. The static accessors
 * assert that the wrapper exists and then forward to it, so they fail until onCreate has run.
 * onTerminate and onConfigurationChanged are passed to the wrapper. rollbackAndRestart runs
 * rollback, termination and a pause on a new thread, then exits the process.
 */
package net.quaritor.mobicontrol;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.bootstrap.InjectorCallback;
import net.quaritor.mobicontrol.util.Assert;

public abstract class BaseApplication extends Application {

    /**
     * Milliseconds for Thread.sleep: a 2000 ms pause between the shutdown messages and
     * System.exit.
     */
    private static final int PRE_TERMINATE_PROCESS_TIMEOUT = 2000;

    private static ApplicationStateWrapper state;
    private static final Object stateLock = new Object();

    @Deprecated
    public static Context getContext() {
        assertState();
        return getState().getContext();
    }

    /**
     * Gets the application wide Guice injector, blocking until it is available.
     *
     * @return Injector Guice injector
     */
    public static Injector getInjector() {
        assertState();
        return getState().getInjector();
    }

    /**
     * Gets injector if it already exists. If injector does not exist, returns null.
     * @return injector or null.
     */
    public static Injector peekInjector() {
        assertState();
        return getState().peekInjector();
    }

    /**
     * Gets injector asynchronously.
     * @param injectorCallback callback for dealing with injector.
     */
    public static void getInjectorAsync(final InjectorCallback injectorCallback) {
        assertState();
        Assert.notNull(injectorCallback, "injectorCallback parameter can't be null.");

        getState().getInjectorAsync(injectorCallback);
    }

    /**
     * Check if injector were initialized.
     * @return true if injector exists.
     */
    public static boolean hasInjector() {
        assertState();
        return getState().hasInjector();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The lock plus the null check mean the wrapper is created and started once; a later
        // onCreate leaves the existing state untouched.
        synchronized (stateLock) {
            if (state == null) {
                state = createStateWrapper();
                state.onCreate();
            }
        }
    }

    /**
     * Reading under the same lock that guards the write in onCreate makes the wrapper visible to
     * threads other than the one that created it.
     */
    private static ApplicationStateWrapper getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    protected abstract ApplicationStateWrapper createStateWrapper();

    @Override
    public void onTerminate() {
        Log.d("soti", String.format("[%s][onTerminate] - terminating app", getClass()));
        super.onTerminate();
        getState().onTerminate();
        Log.d("soti", String.format("[%s][onTerminate] - terminating app - done", getClass()));
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getState().onConfigurationChanged(newConfig);
    }

    /**
     * Requests a rollback, terminates the application state and exits the process on a background thread.
     */
    public static void rollbackAndRestart() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Both calls wait for the injector and assert that the message bus is set, so
                    // this only works after the state's startup callback has run.
                    getState().onRollback();
                    getState().onTerminate();
                    Thread.sleep(PRE_TERMINATE_PROCESS_TIMEOUT);
                } catch (final InterruptedException e) {
                    Log.e("soti", String.format("[%s] [rollbackAndRestart] - graceful termination failed!", getClass()), e);
                    // Restores the interrupt flag that the caught exception cleared; execution
                    // still falls through to System.exit.
                    Thread.currentThread().interrupt();
                }
                Log.i("soti", String.format("[%s] [rollbackAndRestart] - terminating process now...", getClass()));
                // Reached whether the sleep completes or is interrupted, so the process exits in
                // both cases.
                System.exit(0);
            }
        };

        new Thread(runnable).start();
    }

    private static void assertState() {
        Assert.state(getState() != null, "application state can't be null");
    }
}
