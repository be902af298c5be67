/*
 * Spinner adapter over RcApi entries that labels each row with the entry's toRcDisplayString text
 * and leaves everything else to BaseApiSpinnerAdapter.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;

import java.util.List;

import net.quaritor.mobicontrol.api.RcApi;

class RcSpinnerAdapter extends BaseApiSpinnerAdapter<RcApi> {

    RcSpinnerAdapter(Context context, List<RcApi> objects, int textLayout) {
        super(context, objects, textLayout);
    }

    @Override
    protected String getItemStringRepresentation(int position) {
        return getItem(position).toRcDisplayString();
    }

}
