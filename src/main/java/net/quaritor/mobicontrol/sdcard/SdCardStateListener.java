package net.quaritor.mobicontrol.sdcard;

public interface SdCardStateListener {
    void onSdCardStateChanged(SdCardMount mount, SdCardState oldState, SdCardState newState);
}
