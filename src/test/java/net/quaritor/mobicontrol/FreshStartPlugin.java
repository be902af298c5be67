package net.quaritor.mobicontrol;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test is a fresh start of the program: the application state that BaseApplication keeps in
 * a static field is dropped before Robolectric creates the application, so its onCreate starts
 * the agent again instead of keeping the previous test's.
 */
public class FreshStartPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            final Class<?> application = Class.forName(BaseApplication.class.getName(), true,
                    Thread.currentThread().getContextClassLoader());
            final Field state = application.getDeclaredField("state");
            state.setAccessible(true);
            state.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
