package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Hands out the bound application manager, which on Samsung MDM 2 and later also stops
 * applications, so both bindings share one instance.
 */
public class MdmApplicationControlManagerProvider implements Provider<MdmApplicationControlManager> {
    private final ApplicationManager applicationManager;

    @Inject
    public MdmApplicationControlManagerProvider(final ApplicationManager applicationManager) {
        Assert.notNull(applicationManager, "applicationManager parameter can't be null.");
        this.applicationManager = applicationManager;
    }

    @Override
    public MdmApplicationControlManager get() {
        return (MdmApplicationControlManager) applicationManager;
    }
}
