package net.quaritor.mobicontrol.ui.contentmanagement;

import net.quaritor.comm.ContentInfoItem;

/**
 * Shows one content library record in a list row.
 */
interface ViewHolder {
    void fill(ContentInfoItem item, int position);
}
