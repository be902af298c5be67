package net.quaritor.mobicontrol.agent;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * The agent's configuration state and its own package name.
 */
@Id("agent")
public class AgentModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(AgentManager.class).in(Singleton.class);
    }

    @Provides
    @Agent
    String provideAgentPackageName(final Context context) {
        return context.getPackageName();
    }
}
