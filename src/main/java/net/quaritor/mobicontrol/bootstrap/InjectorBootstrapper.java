package net.quaritor.mobicontrol.bootstrap;

import com.google.inject.Injector;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Builds the agent's injector once, off the calling thread, and hands it to whoever waits for it.
 * The injector counts as done only after the initializing callback has run.
 */
public class InjectorBootstrapper {
    private final Executor executor;
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<InjectorCallback> pendingCallbacks = new ArrayList<InjectorCallback>();
    private volatile Injector injector;
    private volatile RuntimeException failure;

    public InjectorBootstrapper(final Executor executor) {
        this.executor = executor;
    }

    public static InjectorBootstrapper createDefault() {
        return new InjectorBootstrapper(Executors.newSingleThreadExecutor());
    }

    public void initializeInjectorAsync(final Provider<Injector> injectorProvider, final InjectorCallback initializedCallback) {
        Assert.notNull(injectorProvider, "injectorProvider parameter can't be null.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<InjectorCallback> callbacks;
                try {
                    final Injector created = injectorProvider.get();
                    initializedCallback.onInjector(created);
                    injector = created;
                } catch (RuntimeException e) {
                    failure = e;
                    throw e;
                } finally {
                    synchronized (pendingCallbacks) {
                        done.countDown();
                        callbacks = new ArrayList<InjectorCallback>(pendingCallbacks);
                        pendingCallbacks.clear();
                    }
                }
                for (final InjectorCallback callback : callbacks) {
                    callback.onInjector(injector);
                }
            }
        });
    }

    public boolean isDone() {
        return done.getCount() == 0;
    }

    /**
     * Blocks until the injector exists.
     */
    public void waitForInjector() {
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public Injector getInjectorSync() {
        waitForInjector();
        if (failure != null) {
            throw new IllegalStateException("The injector could not be created", failure);
        }
        return injector;
    }

    /**
     * Calls back at once when the injector exists, otherwise on the bootstrap thread as soon as
     * it does.
     */
    public void getInjectorAsync(final InjectorCallback callback) {
        synchronized (pendingCallbacks) {
            if (!isDone()) {
                pendingCallbacks.add(callback);
                return;
            }
        }
        if (injector != null) {
            callback.onInjector(injector);
        }
    }
}
