package net.quaritor.mobicontrol.ui;

import android.content.Context;

import java.util.List;

import net.quaritor.mobicontrol.api.ApiConfiguration;

class MdmSpinnerAdapter extends BaseApiSpinnerAdapter<ApiConfiguration> {
	MdmSpinnerAdapter(final Context context, final List<ApiConfiguration> apiConfigurations, final int resourceItemId) {
		super(context, apiConfigurations, resourceItemId);
	}

	@Override
	protected String getItemStringRepresentation(final int position) {
		return getItem(position).toDisplayString();
	}
}
