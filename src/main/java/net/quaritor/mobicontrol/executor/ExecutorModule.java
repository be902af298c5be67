package net.quaritor.mobicontrol.executor;

import com.google.inject.AbstractModule;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.quaritor.mobicontrol.module.Id;

/**
 * The executor for the agent's background work.
 */
@Id("executor")
public class ExecutorModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(Executor.class).toInstance(Executors.newCachedThreadPool());
    }
}
