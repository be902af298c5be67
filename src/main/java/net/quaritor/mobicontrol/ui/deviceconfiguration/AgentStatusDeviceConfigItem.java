/*
 * Shows an agent status row whose value text turns one color when it equals the localized
 * connected string, another when it equals the disconnected string, and a neutral color otherwise.
 * The color is recomputed whenever the value is updated through the parent class.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import net.quaritor.mobicontrol.common.R;

public class AgentStatusDeviceConfigItem extends ColoredDeviceConfigItem {
    public AgentStatusDeviceConfigItem(String title, String value, DeviceConfigClickListener deviceConfigClickListener, Context context) {
        super(title, value, deviceConfigClickListener, context);
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        View inflate = super.inflate(layoutInflater);
        updateValue(getValue());
        return inflate;
    }

    @Override
    protected int getItemColorByItemContent() {
        // Matching is exact string equality, so a null value or any other text falls through to
        // the neutral color.
        int colorResId;
        final String value = getValue();
        if (isDisconnectedState(value)) {
            colorResId = R.color.details_secondary_bad;
        } else if (isConnectedState(value)) {
            colorResId = R.color.details_secondary_good;
        } else {
            colorResId = R.color.details_secondary;
        }
        return getContext().getResources().getColor(colorResId);
    }

    private boolean isDisconnectedState(String resourceString) {
        return getContext().getString(R.string.disconnected).equals(resourceString);
    }

    private boolean isConnectedState(String resourceString) {
        return getContext().getString(R.string.connected).equals(resourceString);
    }
}
