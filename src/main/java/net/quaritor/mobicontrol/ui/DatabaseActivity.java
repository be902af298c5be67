/*
 * Lists every stored setting as a sorted "section.key = value" line and opens an edit dialog for
 * the tapped line. onCreate injects the storage, then populateListView reads all sections,
 * flattens them into strings and binds them to the list. Tapping a row hands its text to
 * EditSettingsDialog. When that dialog is dismissed the whole list is rebuilt from storage, so
 * saved or deleted keys show at once.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;

public class DatabaseActivity extends Activity {
    @Inject
    private SettingsStorage storage;
    private ListView listView;
    private ArrayAdapter<String> arrayAdapter;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Injection runs before the list is built, because populateListView reads the
        // storage field.
        BaseApplication.getInjector().injectMembers(this);
        setContentView(R.layout.log);
        populateListView();
    }

    /**
     * Wires a plain item click and fills the list from storage.
     */
    private void populateListView() {
        listView = (ListView) findViewById(R.id.listviewLog);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int pos, long id) {
                showEditField(pos);
            }
        });
        // The transparent cache color hint keeps the translucent background from being painted
        // over with a solid color while the list scrolls.
        listView.setBackgroundColor(getResources().getColor(R.color.translucentblue));
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        ArrayList<String> list = new ArrayList<String>();
        List<SettingsStorageSection> sections = storage.getAllSections();
        for (SettingsStorageSection section : sections) {
            for (String key : section.keySet()) {
                // Each key becomes one row, and a value with no string form is shown as empty. For
                // example, section "net" with key "mode" holding the string "on" gives "net.mode =
                // on".
                list.add(section.getName() + "." + key + " = " + section.get(key).getString().or(""));
            }
        }
        String[] stringList = new String[list.size()];
        // Sorting compares whole lines, so rows group by section name first and then by key.
        Collections.sort(list);
        stringList = list.toArray(stringList);
        arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.debug_database_list_item, stringList);
        listView.setAdapter(arrayAdapter);
    }

    private void showEditField(int pos) {
        // pos indexes the adapter built from the sorted array, so it maps straight to the tapped
        // line.
        String item = arrayAdapter.getItem(pos);
        final EditSettingsDialog dialog = new EditSettingsDialog(this, item);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                populateListView();
            }
        });

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
