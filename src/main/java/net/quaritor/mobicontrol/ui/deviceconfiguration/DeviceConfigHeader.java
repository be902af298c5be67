/*
 * Builds the header row of the device configuration list from a model. Inflation fills the device
 * model and OS version lines once, while the device name text view is kept so refreshDeviceName
 * can later rewrite it from the model without inflating again.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel;
import net.quaritor.mobicontrol.ui.views.Item;

public class DeviceConfigHeader extends Item{
    private final DeviceConfigurationModel deviceConfigurationModel;
    private final Resources resources;

    private TextView deviceNameItem;

    public DeviceConfigHeader(DeviceConfigurationModel deviceConfigurationModel,
                              Resources resources) {
        // The header passes an empty title because its text comes from the model.
        super("");

        this.deviceConfigurationModel = deviceConfigurationModel;
        this.resources = resources;
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.device_configuration_list_header, null);

        initializeDeviceName(view);
        initializeDeviceModel(view);
        initializeDeviceOsVersion(view);

        refreshDeviceName();

        return view;
    }

    /**
     * Does nothing until inflate has run, since the name text view is only found there.
     */
    public void refreshDeviceName() {
        if (deviceNameItem != null) {
            deviceNameItem.setText(deviceConfigurationModel.getDeviceName());
        }
    }

    private void initializeDeviceOsVersion(View view) {
        TextView osVersion = (TextView) view.findViewById(R.id.os_version);
        // The OS version is placed into a localized pattern string.
        osVersion.setText(String.format(resources.getString(R.string.str_device_os_version_format),
                deviceConfigurationModel.getOsVersion()));
    }

    private void initializeDeviceModel(View view) {
        TextView deviceModel = (TextView) view.findViewById(R.id.device_model);
        String deviceManufacturer = deviceConfigurationModel.getManufacturer();
        // A non-blank manufacturer such as "acme" becomes "ACME-" before it is formatted together
        // with the model; a blank one is passed on unchanged.
        if (deviceManufacturer != null && deviceManufacturer.trim().length() > 0) {
            deviceManufacturer = deviceManufacturer.toUpperCase();
            deviceManufacturer += "-";
        }

        deviceModel.setText(String.format(resources.getString(R.string.str_device_model_format),
                deviceManufacturer, deviceConfigurationModel.getModel()));
    }

    private void initializeDeviceName(View view) {
        deviceNameItem = (TextView) view.findViewById(R.id.device_name);
    }
}
