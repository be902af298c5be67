package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

/**
 * Bound only on the Samsung SCH-I815, whose stock launcher comes back from its own data after
 * being disabled; EnterpriseLockdownManager wipes that data there.
 */
public class SamsungI815LauncherFix {

    @Inject
    public SamsungI815LauncherFix() {
    }
}
