package net.quaritor.mobicontrol.dialog;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.module.Id;

@Id("dialog")
public class DialogModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ModalActivityManager.class).in(Singleton.class);
    }
}
