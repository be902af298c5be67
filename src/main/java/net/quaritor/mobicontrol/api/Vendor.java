package net.quaritor.mobicontrol.api;

/**
 * Device vendors whose management APIs the agent knows. GENERIC means plain Android.
 */
public enum Vendor {
    GENERIC,
    SAMSUNG,
    LG,
    MOTOROLA,
    CASIO
}
