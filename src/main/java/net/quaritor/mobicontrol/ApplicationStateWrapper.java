package net.quaritor.mobicontrol;

import android.content.Context;
import android.content.res.Configuration;

import com.google.inject.Injector;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.bootstrap.InjectorBootstrapper;
import net.quaritor.mobicontrol.bootstrap.InjectorCallback;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.orientation.OrientationMessage;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Wraps application level settings like injector and context.
 */
public class ApplicationStateWrapper {
    /**
     * Written by the injector callback, which may run on another thread, and read by the lifecycle
     * methods; volatile makes that write visible. Null until the callback runs.
     */
    private volatile MessageBus messageBus;
    private final Context context;
    private final InjectorBootstrapper injectorBootstrapper;
    private final Provider<Injector> injectorProvider;

    /**
     * Creates managed application state wrapper.
     *
     * @param context Application context.
     * @param injectorBootstrapper Injector bootstrapper with cached injector.
     * @param injectorProvider Provider creating the injector.
     */
    public ApplicationStateWrapper(final Context context, final InjectorBootstrapper injectorBootstrapper,
            final Provider<Injector> injectorProvider) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(injectorBootstrapper, "injectorBootstrapper parameter can't be null.");
        Assert.notNull(injectorProvider, "injectorProvider parameter can't be null.");

        this.context = context;
        this.injectorBootstrapper = injectorBootstrapper;
        this.injectorProvider = injectorProvider;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Gets injector synchronously. Blocks until the injector is available. Use peekInjector
     * if you like to avoid blocking until injector creation finish.
     * @return injector.
     */
    public Injector getInjector() {
        return injectorBootstrapper.getInjectorSync();
    }

    /**
     * Check if injector exists and you can retrieve it without blocking.
     * @return true if injector exists.
     */
    public boolean hasInjector() {
        return injectorBootstrapper.isDone();
    }

    /**
     * Get injector if it is already created, null otherwise. Does not block waiting for injector creation,
     * so you need to make sure it was created properly.
     * @return injector if it already created, null otherwise.
     */
    public Injector peekInjector() {
        // Checks isDone first so getInjector returns at once; before creation finishes this gives
        // null instead of blocking.
        return hasInjector() ? getInjector() : null;
    }

    /**
     * Gets injector asynchronously. Injector will be provided in callback.
     * @param injectorCallback callback for dealing with injector.
     */
    public void getInjectorAsync(final InjectorCallback injectorCallback) {
        Assert.notNull(injectorCallback, "injectorCallback parameter can't be null.");

        injectorBootstrapper.getInjectorAsync(injectorCallback);
    }

    public void onCreate() {
        // Injector creation runs asynchronously. The callback stores the message bus first, then
        // sends the three startup messages in order: pre-startup, startup, post-startup.
        injectorBootstrapper.initializeInjectorAsync(injectorProvider, new InjectorCallback() {
            @Override
            public void onInjector(final Injector injector) {
                messageBus = injector.getInstance(MessageBus.class);
                messageBus.sendMessageSilently(Messages.Destinations.LIFECYCLE_PRE_STARTUP);
                messageBus.sendMessageSilently(Messages.Destinations.LIFECYCLE_STARTUP);
                messageBus.sendMessageSilently(Messages.Destinations.LIFECYCLE_POST_STARTUP);
            }
        });
    }

    public void onTerminate() {
        // Fails if called before the startup callback has stored the message bus.
        Assert.state(messageBus != null, "State should be initialized before termination.");

        // Blocks until injector creation has finished; only then are the three shutdown messages
        // sent, in order.
        injectorBootstrapper.waitForInjector();

        messageBus.sendMessageSilently(Messages.Destinations.LIFECYCLE_PRE_SHUTDOWN);
        messageBus.sendMessageSilently(Messages.Destinations.LIFECYCLE_SHUTDOWN);
        messageBus.sendMessageSilently(Messages.Destinations.LIFECYCLE_POST_SHUTDOWN);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        /*
        At this point injector may not be created yet, thus we explicitly check if injector
        is initialized to prevent NPE for messageBus
         */
        if (injectorBootstrapper.isDone()) {
            messageBus.sendMessageSilently(OrientationMessage.fromConfiguration(newConfig));
        }
    }

    /**
     * Sends the rollback request to the feature destination once the injector is available.
     */
    public void onRollback() {
        Assert.state(messageBus != null, "State should be initialized before termination.");

        // Same guard and wait as onTerminate. The rollback is sent to the FEATURE destination with
        // the ROLLBACK action.
        injectorBootstrapper.waitForInjector();

        messageBus.sendMessageSilently(Message.forDestinationAndAction(Messages.Destinations.FEATURE, Messages.Actions.ROLLBACK));
    }
}
