/*
 * Represents one title and value row of the device configuration list, optionally backed by a
 * click listener. The value is stored both before and after inflation. updateValue writes to the
 * text view only once inflate has found it, and inflate replays the stored value, so a value set
 * early still appears.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.views.Item;

public class DeviceConfigItem extends Item {
    private final DeviceConfigClickListener deviceConfigClickListener;
    protected TextView valueTextView;
    private String value;

    public DeviceConfigItem(String title, String value, DeviceConfigClickListener deviceConfigClickListener) {
        super(title);
        this.value = value;
        this.deviceConfigClickListener = deviceConfigClickListener;
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.device_configuration_list_item, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        valueTextView = (TextView) view.findViewById(R.id.itemValue);

        title.setText(getTitle());

        // This call is dispatched dynamically, so a subclass that overrides updateValue also
        // applies its behavior to the first display.
        updateValue(value);

        // Without a listener the row takes neither clicks nor focus, which matches isClickable
        // returning false.
        if (deviceConfigClickListener == null) {
            view.setClickable(false);
            view.setFocusable(false);
        }

        return view;
    }

    public void updateValue(String value) {
        this.value = value;

        if (valueTextView != null) {
            valueTextView.setText(value);
        }
    }

    @Override
    public void onClick() {
        if (deviceConfigClickListener != null) {
            deviceConfigClickListener.onClick();
        }
    }

    @Override
    public boolean onLongClick() {
        // Without a listener the long click reports that it was not handled.
        boolean result = false;
        if (deviceConfigClickListener != null) {
            result = deviceConfigClickListener.onLongClick();
        }

        return result;
    }

    @Override
    public boolean isClickable() {
        return deviceConfigClickListener != null;
    }

    protected String getValue() {
        return value;
    }

}
