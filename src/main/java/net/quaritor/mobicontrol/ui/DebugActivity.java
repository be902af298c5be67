/*
 * Debug screen for the agent. It shows the agent package name and lets the user pick an MDM and a
 * remote-control configuration and restart with them. It also sets up an SD card spinner,
 * uninstalls the app, opens the settings list and clears the content library table. onCreate must
 * inject members before packageNameString is read and before any handler uses the injected
 * managers. Switching configurations writes both spinner selections through
 * AgentConfigurationManager and then calls BaseApplication.rollbackAndRestart.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.Agent;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.api.AgentConfigurationManager;
import net.quaritor.mobicontrol.api.ApiConfiguration;
import net.quaritor.mobicontrol.api.RcApi;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.contentmanagement.ContentLibraryStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

public class DebugActivity extends Activity {
    private static final String PACKAGE_STRING_PREFIX = "Package: ";
    @Inject
    private Logger logger;
    @Inject
    @Admin
    private ComponentName deviceAdmin;
    @Inject
    @Agent
    private String packageNameString;
    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;
    @Inject
    private AgentManager agentManager;
    @Inject
    private MessageBus messageBus;
    @Inject
    private ContentLibraryStorage storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug);
        // Injection comes after the layout is set but must come before the next lines, which read
        // packageNameString.
        BaseApplication.getInjector().injectMembers(this);
        TextView packageName = (TextView) findViewById(R.id.debug_package_name);
        packageName.setText(PACKAGE_STRING_PREFIX + packageNameString);
        createApiSwitchImplementations();
        createSdCardSpinnerAdapter();
    }

    private void createApiSwitchImplementations() {
        final Spinner mdmSpinner = (Spinner) findViewById(R.id.mdm_spinner);
        final Spinner rcSpinner = (Spinner) findViewById(R.id.rc_spinner);
        // Taken straight from the injector; this same instance is captured by the click handler
        // below.
        final AgentConfigurationManager supportedApi = BaseApplication.getInjector().getInstance(AgentConfigurationManager.class);
        List<RcApi> rcConfigurations = supportedApi.getCompatibleRemoteControls();
        List<ApiConfiguration> apiConfigurations = supportedApi.getCompatibleApis();
        populateApiSpinner(apiConfigurations, mdmSpinner);
        populateRcSpinner(rcConfigurations, rcSpinner);
        // Puts the MDM spinner on the currently active configuration; the remote-control spinner
        // is left on its default position.
        int currentIndex = apiConfigurations.indexOf(supportedApi.getActive());
        mdmSpinner.setSelection(currentIndex);
        final Button btn = (Button) findViewById(R.id.btnSwitch);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first blocks further taps while both configurations are
                // enforced and the app restarts.
                btn.setEnabled(false);
                // The casts rely on each adapter returning its list entry as the selected item.
                ApiConfiguration deviceApiConfiguration = (ApiConfiguration) mdmSpinner.getSelectedItem();
                supportedApi.enforceMdm(deviceApiConfiguration);
                RcApi rcConfiguration = (RcApi) rcSpinner.getSelectedItem();
                supportedApi.enforceRc(rcConfiguration);

                BaseApplication.rollbackAndRestart();
            }
        });
    }

    private void populateApiSpinner(List<ApiConfiguration> devApiConfigurations, Spinner spinner) {
        MdmSpinnerAdapter sa = new MdmSpinnerAdapter(this, devApiConfigurations, R.layout.spinner_item);
        spinner.setAdapter(sa);
    }

    private void populateRcSpinner(List<RcApi> devRcConfigurations, Spinner spinner) {
        SpinnerAdapter sa = new RcSpinnerAdapter(this, devRcConfigurations, R.layout.spinner_item);
        spinner.setAdapter(sa);
    }

    private void createSdCardSpinnerAdapter() {
        SdCardManager sdCardManager = BaseApplication.getInjector().getInstance(SdCardManager.class);
        // A missing manager is only logged; the spinner adapter is still built and receives null.
        if (sdCardManager == null) {
            logger.error("Could not check SD card, couldn't find manager");
        }
        Spinner spinnerSDCard = (Spinner) findViewById(R.id.spinnerSDCard);

        SpinnerAdapter sa = new SdCardSpinnerAdapter(this, R.id.spinnerSDCard, R.id.sdCardSwitch, sdCardManager, logger);
        spinnerSDCard.setAdapter(sa);
    }

    public void uninstallClick(View src) {
        // Android will not uninstall a package whose device admin is still active, so admin is
        // switched off before the uninstall screen is requested.
        if (deviceAdministrationManager.isAdminActive()) {
            deviceAdministrationManager.disableAdmin();
        }
        final String packageToRemove = getPackageName();
        // Builds a "package:" URI for this app's own package, which ACTION_DELETE uses to show the
        // system uninstall prompt.
        Uri packageURI = Uri.parse(String.format("package:%s", packageToRemove));
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(uninstallIntent);
    }

    /**
     * Opens the settings list screen, DatabaseActivity.
     */
    public void startStatusActivity(View src) {
        startActivity(new Intent(this, DatabaseActivity.class));
    }

    public void clearDatabaseClick(View src) {
        // The steps run in order, and an exception from any of them stops the rest. The content
        // table is cleaned only after the rollback message was sent and the configuration
        // partially reset.
        try {
            messageBus.sendMessage(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"));
            agentManager.partialResetConfiguration();
            storage.cleanTable();
        } catch (Exception e) {
            // On failure the table is left as it is and the user is told the clear was aborted.
            logger.error("Could not rollback applied policies", e);
            Toast.makeText(this, "Could not rollback applied policies, clearing DB would render device useless. Aborting", Toast.LENGTH_LONG).show();
        }
    }
}
