package net.quaritor.mobicontrol.ui.deviceconfiguration;

public abstract class DeviceConfigClickListener {
    void onClick() {
    }

    boolean onLongClick() {
        return false;
    }
}
