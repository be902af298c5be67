/*
 * Callback for a tap on a document's details control, receiving the item and its list position.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import net.quaritor.comm.ContentInfoItem;

public interface DocumentClickListener {
    void onDocumentDetailsClick(ContentInfoItem item, int position);
}
