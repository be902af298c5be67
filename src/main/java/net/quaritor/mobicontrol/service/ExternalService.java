/*
 * Gives subclasses a lazily bound connection to an Android service, typed by getFromBinder. The
 * first getService call starts binding and blocks for up to five seconds until onServiceConnected
 * stores the converted interface and wakes it through serviceLock; with no interface by then it
 * throws RemoteException. Later calls reuse the stored interface, and after a disconnect clears it
 * the next call binds again. A pre_shutdown message on the bus reaches receive, which clears the
 * interface and unbinds.
 */
package net.quaritor.mobicontrol.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

@SubscribeTo(destinations = { "net.quaritor.mobicontrol.lifecycle.pre_shutdown" })
public abstract class ExternalService<T> implements ServiceConnection, MessageListener {

    // Milliseconds bindService waits for the connection callback: 5 * 1000 = 5000, five seconds.
    private static final long SERVICE_BINDING_TIMEOUT = 5 * 1000;

    private T service;
    private boolean bound;
    private final Object serviceLock = new Object();

    private final Context context;
    private final Logger logger;

    @Inject
    public ExternalService(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        synchronized (serviceLock) {
            this.service = getFromBinder(service);
            // Wakes the thread waiting in bindService so it need not sit out the full timeout.
            serviceLock.notifyAll();
        }
    }

    protected abstract T getFromBinder(IBinder service);

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        this.service = null;
    }

    private boolean bindService(final Class<T> serviceClass) {
        context.bindService(new Intent(serviceClass.getName()), this, Context.BIND_AUTO_CREATE);
        // Set before the wait so releaseService still unbinds when no connection arrives in time.
        bound = true;

        synchronized (serviceLock) {
            try {
                serviceLock.wait(SERVICE_BINDING_TIMEOUT);
            } catch (final InterruptedException e) {
                // CHECKSTYLE:OFF
                logger.error("[ExternalService][bindService] error : %s", e);
                // Restores the interrupt flag that wait cleared, so callers can still see it.
                Thread.currentThread().interrupt();
                // CHECKSTYLE:ON
            }
        }

        // Read after the wait, so a connection delivered before waiting began also counts as
        // success.
        return !(service == null);
    }

    private synchronized void releaseService() {
        // Nothing is unbound unless a binding was made. The field is cleared before unbinding.
        if (bound) {
            bound = false;
            service = null;
            context.unbindService(this);
        }
    }

    protected synchronized T getService(final Class<T> serviceClass) throws RemoteException {
        if (service == null && !bindService(serviceClass)) {
            throw new RemoteException();
        }
        return service;
    }

    protected Logger getLogger() {
        return logger;
    }

    @Override
    public void receive(final Message msg) throws MessageListenerException {
        releaseService();
    }
}
