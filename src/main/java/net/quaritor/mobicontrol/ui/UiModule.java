package net.quaritor.mobicontrol.ui;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.enrollment.EnrollmentLifecycleListener;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.ui.models.AppCatalogStorage;

@Id("ui")
public class UiModule extends AbstractModule {
    @Override
    protected void configure() {
        // Each binding gives one shared instance per injector.
        bind(AppCatalogStorage.class).in(Singleton.class);
        bind(EnrollmentLifecycleListener.class).in(Singleton.class);
    }
}
