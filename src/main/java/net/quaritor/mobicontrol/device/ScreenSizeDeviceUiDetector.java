package net.quaritor.mobicontrol.device;

import android.content.Context;

import com.google.inject.Inject;

/**
 * Tells a tablet from a phone by the smallest width of its screen: 600dp and more is a tablet.
 */
public class ScreenSizeDeviceUiDetector implements DeviceUiDetector {
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;
    private final Context context;

    @Inject
    public ScreenSizeDeviceUiDetector(final Context context) {
        this.context = context;
    }

    @Override
    public DeviceUi getDeviceUi() {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP
                ? DeviceUi.Tablet
                : DeviceUi.Phone;
    }
}
