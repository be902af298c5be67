package net.quaritor.mobicontrol.lockdown.kiosk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

import net.quaritor.mobicontrol.common.R;

/**
 * Asks for the user name and password a page of the kiosk requires, and hands them to the web
 * view; cancelling refuses the page.
 */
public class HttpAuthDialog extends Dialog {

    public HttpAuthDialog(Context context, final HttpAuthHandler handler, String host, String realm) {
        super(context);
        setContentView(R.layout.lockdown_http_auth_dialog);
        setTitle(context.getString(R.string.http_auth_title, host, realm));

        final EditText name = (EditText) findViewById(R.id.edit_http_auth_name);
        final EditText password = (EditText) findViewById(R.id.edit_http_auth_password);
        findViewById(R.id.btn_http_auth_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.proceed(name.getText().toString(), password.getText().toString());
                dismiss();
            }
        });
        findViewById(R.id.btn_http_auth_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.cancel();
            }
        });
    }
}
