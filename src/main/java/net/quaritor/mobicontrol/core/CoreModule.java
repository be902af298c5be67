package net.quaritor.mobicontrol.core;

import android.content.Context;
import android.os.Handler;

import com.google.inject.AbstractModule;

import net.quaritor.Version;

/**
 * The application context, the main-thread handler and the agent's version.
 */
public class CoreModule extends AbstractModule {
    private final Context context;
    private final Handler handler;
    private final Version version;

    public CoreModule(final Context context, final Handler handler, final Version version) {
        this.context = context;
        this.handler = handler;
        this.version = version;
    }

    @Override
    protected void configure() {
        bind(Context.class).toInstance(context);
        bind(Handler.class).toInstance(handler);
        bind(Version.class).toInstance(version);
    }
}
