package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.Collections;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processor.BaseNotifiableFeatureProcessor;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Program control through a device's management API: the server's list is applied as a blacklist
 * or a whitelist, as its mode says. Each apply first lifts what the previous apply set, and a wipe
 * lifts it.
 */
public class EnterpriseProgramControlProcessor extends BaseNotifiableFeatureProcessor {
    private final ProgramControlSettings programControlSettings;
    private final BaseProgramControlProcessor blackListProcessor;
    private final BaseProgramControlProcessor whiteListProcessor;
    private final Logger logger;

    @Inject
    public EnterpriseProgramControlProcessor(final ProgramControlSettings programControlSettings,
            @Blacklist final BaseProgramControlProcessor blackListProcessor,
            @Whitelist final BaseProgramControlProcessor whiteListProcessor,
            final Logger logger, final AdminContext adminContext) {
        super(adminContext);
        Assert.notNull(programControlSettings, "programControlSettings parameter can't be null.");
        Assert.notNull(blackListProcessor, "blackListProcessor parameter can't be null.");
        Assert.notNull(whiteListProcessor, "whiteListProcessor parameter can't be null.");
        this.programControlSettings = programControlSettings;
        this.blackListProcessor = blackListProcessor;
        this.whiteListProcessor = whiteListProcessor;
        this.logger = logger;
    }

    @Override
    protected void doApply() {
        doWipe();
        final ProgramControlMode mode = programControlSettings.getMode();
        logger.debug("[EnterpriseProgramControlProcessor][doApply] mode: %s", mode);
        final BaseProgramControlProcessor processor = getProcessor(mode);
        if (processor != null) {
            programControlSettings.setApplied(mode, programControlSettings.getPackageNames());
            processor.apply();
        }
    }

    @Override
    protected void doWipe() {
        final ProgramControlMode mode = programControlSettings.getAppliedMode();
        logger.debug("[EnterpriseProgramControlProcessor][doWipe] mode: %s", mode);
        final BaseProgramControlProcessor processor = getProcessor(mode);
        if (processor != null) {
            processor.wipe();
            programControlSettings.setApplied(ProgramControlMode.None, Collections.<String>emptyList());
        }
    }

    private BaseProgramControlProcessor getProcessor(final ProgramControlMode mode) {
        if (mode == ProgramControlMode.Blacklist) {
            return blackListProcessor;
        }
        if (mode == ProgramControlMode.Whitelist) {
            return whiteListProcessor;
        }
        return null;
    }
}
