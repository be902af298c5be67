/*
 * Adds a text color to a config row: each value update first sets the text and then colors it with
 * the color the subclass picks, which needs the stored context to resolve resources.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;

import net.quaritor.mobicontrol.util.Assert;

public abstract class ColoredDeviceConfigItem extends DeviceConfigItem {

    private final Context context;

    public ColoredDeviceConfigItem(String title, String value, DeviceConfigClickListener deviceConfigClickListener, Context context) {
        super(title, value, deviceConfigClickListener);

        Assert.notNull(context, "context can't be null");

        this.context = context;
    }

    @Override
    public void updateValue(String value) {
        super.updateValue(value);

        // Before inflation there is no text view yet, so only the value is stored.
        if (valueTextView != null) {
            valueTextView.setTextColor(getItemColorByItemContent());
        }
    }

    protected Context getContext() {
        return context;
    }

    protected abstract int getItemColorByItemContent();
}
