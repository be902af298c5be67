/*
 * Dialog for editing one settings line of the form "key = value", with the key in the first field
 * and the value in the second. The OK button writes the two fields back to SettingsStorage as a
 * key and value. The clear button deletes the key named in the first field. Both buttons then
 * dismiss the dialog. Members are injected in the constructor, before any button can be clicked.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public class EditSettingsDialog extends Dialog {
    @Inject
    private SettingsStorage settingsStorage;
    private final EditText text1;
    private final EditText text2;

    public EditSettingsDialog(Context context, String line) {
        super(context);
        BaseApplication.getInjector().injectMembers(this);
        // The left-icon feature is requested before setContentView, as Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.two_fields_dialog);
        setCancelable(true);

        String title = getContext().getString(R.string.app_name);
        setTitle(title);
        Drawable icon = getContext().getResources().getDrawable(
                R.drawable.icon);
        setFeatureDrawable(Window.FEATURE_LEFT_ICON, icon);

        setOkButton();

        text1 = (EditText) findViewById(R.id.editText1);
        text2 = (EditText) findViewById(R.id.editText2);

        // Runs after both fields are found, since fillData writes into them.
        fillData(line);
    }

    private void fillData(String line) {
        // For example, "net.mode = on" fills the key field with "net.mode" and the value field
        // with "on".
        String[] keys = line.split(" = ", 2);
        // A line without " = " leaves both fields empty. Only the first " = " splits the line,
        // so the value keeps any later ones.
        if (keys.length >= 2) {
            text1.setText(keys[0]);
            text2.setText(keys[1]);
        }
    }

    private void setOkButton() {
        final Button btn = (Button) findViewById(R.id.btnContinue);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time, so the key saved may have been edited away
                // from the line shown.
                settingsStorage.setValue(StorageKey.fromString(getKey()), StorageValue.fromString(getValue()));
                EditSettingsDialog.this.dismiss();
            }
        });

        final Button btnClear = (Button) findViewById(R.id.debug_clear_db);

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the key field matters here; the value field is ignored.
                settingsStorage.deleteKey(StorageKey.fromString(getKey()));
                EditSettingsDialog.this.dismiss();
            }
        });
    }

    public String getKey() {
        return text1.getText().toString();
    }

    public String getValue() {
        return text2.getText().toString();
    }
}
