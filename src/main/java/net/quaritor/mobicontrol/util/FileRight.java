package net.quaritor.mobicontrol.util;

import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

/**
 * File modes the agent grants, named by owner (U), group (G) and others (O).
 */
public enum FileRight {
    RWU_RWG("rw-rw----"),
    RWXU_RWXG_XO("rwxrwx--x"),
    RWU_RWG_RWO("rw-rw-rw-");

    private final String mode;

    FileRight(final String mode) {
        this.mode = mode;
    }

    public Set<PosixFilePermission> getPermissions() {
        return PosixFilePermissions.fromString(mode);
    }
}
