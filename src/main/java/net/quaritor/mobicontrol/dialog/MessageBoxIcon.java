package net.quaritor.mobicontrol.dialog;

import net.quaritor.mobicontrol.common.R;

public enum MessageBoxIcon {
    INFORMATION(R.drawable.icon_android_message_info);

    private final int resourceId;

    MessageBoxIcon(final int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
