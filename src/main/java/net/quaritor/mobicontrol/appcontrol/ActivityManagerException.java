package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Failure reading running applications, processes or package sizes from the platform.
 */
public class ActivityManagerException extends MobiControlException {
    private static final long serialVersionUID = 4420395370186301337L;

    public ActivityManagerException(Throwable cause) {
        super(cause);
    }
}
