package net.quaritor.mobicontrol.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The dialog that shows an application download of the catalog, as a spinner until the size is
 * known and as a bar afterwards.
 */
public class DownloadProgressDialog extends ProgressDialog {
    public DownloadProgressDialog(final Context context) {
        super(context);
    }
}
