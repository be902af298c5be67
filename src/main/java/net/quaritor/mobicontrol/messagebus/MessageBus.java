package net.quaritor.mobicontrol.messagebus;

import com.google.inject.Binding;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Singleton;
import com.google.inject.spi.LinkedKeyBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Delivers messages to the listeners of their destination: those registered at run time and the
 * listeners bound in the injector whose class carries {@link SubscribeTo} for that destination.
 */
@Singleton
public class MessageBus {
    private final Injector injector;
    private final Executor executor;
    private final Logger logger;
    private final Map<String, List<MessageListener>> registeredListeners = new ConcurrentHashMap<String, List<MessageListener>>();
    private volatile Map<String, List<Key<?>>> subscribedListeners;

    @Inject
    public MessageBus(final Injector injector, final Executor executor, final Logger logger) {
        this.injector = injector;
        this.executor = executor;
        this.logger = logger;
    }

    public void registerListener(final String destination, final MessageListener listener) {
        Assert.notNull(listener, "listener parameter can't be null.");
        List<MessageListener> listeners;
        synchronized (registeredListeners) {
            listeners = registeredListeners.get(destination);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<MessageListener>();
                registeredListeners.put(destination, listeners);
            }
        }
        listeners.add(listener);
    }

    public void unregisterListener(final String destination, final MessageListener listener) {
        final List<MessageListener> listeners = registeredListeners.get(destination);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Delivers the message on the calling thread; the first listener that fails stops the delivery.
     */
    public void sendMessage(final Message message) throws MessageBusException {
        deliver(message, false);
    }

    /**
     * Delivers the message on the calling thread the way the sender says; failures are logged.
     */
    public void sendMessageSilently(final Message message, final Senders sender) {
        try {
            deliver(message, sender.isContinueOnFailure());
        } catch (MessageBusException e) {
            logger.error("[MessageBus][sendMessageSilently] " + e.getMessage(), e.getCause());
        }
    }

    /**
     * Delivers the message on the calling thread to every listener; a listener that fails, or that
     * cannot be built, is logged and the others still get the message.
     */
    public void sendMessageSilently(final Message message) {
        sendMessageSilently(message, Senders.continueOnFailure());
    }

    public void sendMessageSilently(final String destination) {
        sendMessageSilently(Message.forDestination(destination));
    }

    public void sendMessageAsync(final Message message) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendMessageSilently(message);
            }
        });
    }

    public void sendMessageAsync(final String destination) {
        sendMessageAsync(Message.forDestination(destination));
    }

    private void deliver(final Message message, final boolean continueOnFailure) throws MessageBusException {
        Assert.notNull(message, "message parameter can't be null.");
        for (final MessageListener listener : getListeners(message.getDestination(), continueOnFailure)) {
            try {
                listener.receive(message);
            } catch (MessageListenerException | RuntimeException e) {
                final MessageBusException failure = new MessageBusException(
                        String.format("Listener %s failed on %s", listener.getClass().getName(), message), e);
                if (!continueOnFailure) {
                    throw failure;
                }
                logger.error("[MessageBus][deliver] " + failure.getMessage(), e);
            }
        }
    }

    private List<MessageListener> getListeners(final String destination, final boolean continueOnFailure)
            throws MessageBusException {
        final Set<MessageListener> seen = Collections.newSetFromMap(new IdentityHashMap<MessageListener, Boolean>());
        final List<MessageListener> result = new ArrayList<MessageListener>();
        final List<MessageListener> registered = registeredListeners.get(destination);
        if (registered != null) {
            for (final MessageListener listener : registered) {
                if (seen.add(listener)) {
                    result.add(listener);
                }
            }
        }
        final List<Key<?>> subscribed = getSubscribedListeners().get(destination);
        if (subscribed != null) {
            for (final Key<?> key : subscribed) {
                final MessageListener listener;
                try {
                    listener = (MessageListener) injector.getInstance(key);
                } catch (RuntimeException e) {
                    final MessageBusException failure = new MessageBusException(
                            String.format("Listener %s could not be built for %s", key, destination), e);
                    if (!continueOnFailure) {
                        throw failure;
                    }
                    logger.error("[MessageBus][getListeners] " + failure.getMessage(), e);
                    continue;
                }
                if (seen.add(listener)) {
                    result.add(listener);
                }
            }
        }
        return result;
    }

    private Map<String, List<Key<?>>> getSubscribedListeners() {
        if (subscribedListeners == null) {
            synchronized (this) {
                if (subscribedListeners == null) {
                    subscribedListeners = findSubscribedListeners();
                }
            }
        }
        return subscribedListeners;
    }

    /**
     * Keys of the bindings whose implementation is a subscribed listener; a key that only serves as
     * the target of another binding is left out, so each listener is asked for once.
     */
    private Map<String, List<Key<?>>> findSubscribedListeners() {
        final Map<Key<?>, Binding<?>> bindings = injector.getAllBindings();
        final Set<Key<?>> linkedTargets = new HashSet<Key<?>>();
        for (final Binding<?> binding : bindings.values()) {
            if (binding instanceof LinkedKeyBinding) {
                linkedTargets.add(((LinkedKeyBinding<?>) binding).getLinkedKey());
            }
        }
        final Map<String, List<Key<?>>> result = new HashMap<String, List<Key<?>>>();
        for (final Map.Entry<Key<?>, Binding<?>> entry : bindings.entrySet()) {
            final Key<?> key = entry.getKey();
            final Class<?> implementation = entry.getValue() instanceof LinkedKeyBinding
                    ? ((LinkedKeyBinding<?>) entry.getValue()).getLinkedKey().getTypeLiteral().getRawType()
                    : key.getTypeLiteral().getRawType();
            final SubscribeTo subscription = implementation.getAnnotation(SubscribeTo.class);
            if (subscription == null || linkedTargets.contains(key) || !MessageListener.class.isAssignableFrom(implementation)) {
                continue;
            }
            for (final String destination : subscription.destinations()) {
                List<Key<?>> keys = result.get(destination);
                if (keys == null) {
                    keys = new ArrayList<Key<?>>();
                    result.put(destination, keys);
                }
                keys.add(key);
            }
        }
        return Collections.unmodifiableMap(result);
    }
}
