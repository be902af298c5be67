/*
 * Colors the enrollment status row by its text: the good color when the value equals the enrolled
 * string, and the bad color for anything else.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;

import net.quaritor.mobicontrol.common.R;

public class EnrollmentStatusDeviceConfigItem extends ColoredDeviceConfigItem
{
	public EnrollmentStatusDeviceConfigItem(final String name, final String value, final DeviceConfigClickListener deviceConfigClickListener, Context context)
	{
		super(name, value, deviceConfigClickListener, context);
	}

	@Override
	protected int getItemColorByItemContent()
	{
		final String value = getValue();
		int color;
		if (isEnrolled(value))
		{
			color = R.color.details_secondary_good;
		}
		else
		{
			color = R.color.details_secondary_bad;
		}
		return getContext().getResources().getColor(color);
	}

	/**
	 * Compares with the localized enrolled string, so any other text, including empty or the
	 * not-enrolled string, counts as not enrolled.
	 */
	private boolean isEnrolled(final String value)
	{
		return getContext().getString(R.string.str_device_enrolled).equals(value);
	}
}
