package net.quaritor.comm.provider;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import net.quaritor.comm.CommMsgBase;

/**
 * Makes empty messages of one class for the decoder, through the injector, so a message class may
 * take injected collaborators. Bound as an instance; Guice injects the injector into it.
 */
public final class UniversalCommMsgProvider implements Provider<CommMsgBase> {
    private final Class<? extends CommMsgBase> messageClass;
    private Injector injector;

    private UniversalCommMsgProvider(final Class<? extends CommMsgBase> messageClass) {
        this.messageClass = messageClass;
    }

    public static UniversalCommMsgProvider forClass(final Class<? extends CommMsgBase> messageClass) {
        return new UniversalCommMsgProvider(messageClass);
    }

    @Inject
    void setInjector(final Injector injector) {
        this.injector = injector;
    }

    @Override
    public CommMsgBase get() {
        return injector.getInstance(messageClass);
    }
}
