/*
 * Holds permission name strings as constants for the application's manifest-declared permissions,
 * with no behavior.
 */
package com.garratia.remotemastermind.honeywell;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.garratia.remotemastermind.honeywell.permission.C2D_MESSAGE";
        public static final String RECEIVE_ALARMS = "net.quaritor.mobicontrol.permission.RECEIVE_ALARMS";
    }
}
