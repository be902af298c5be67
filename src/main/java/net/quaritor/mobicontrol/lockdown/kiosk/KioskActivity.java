/*
 * Hosts the kiosk web page and keeps it in front of the user. onCreate injects dependencies, wraps
 * the layout's WebView in a KioskWebView driven by KioskWebViewClient, and registers one listener
 * for each message-bus destination; onDestroy unregisters them. Incoming messages go through
 * receiveInternal, which finishes the activity, loads a new kiosk URI, or posts UI updates to the
 * main thread. Each resume reapplies full-screen and orientation settings and refreshes the
 * pending-action panel. Links clicked in the page are offered to KioskLaunchers before the WebView
 * may load them.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.comm.Constants;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.lockdown.exceptions.KioskException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.ui.widget.PopupMenu;

public class KioskActivity extends Activity {
    /**
     * onCreateDialog builds the dialog for this ID only while authHandler is set.
     */
    private static final int DLG_AUTH = 2;
    public static final int DLG_PROGRESS = 1;
    /**
     * The same array drives registration in onCreate and unregistration in onDestroy, so a
     * destination added here is covered by both. Messages whose destination and action match no
     * branch in receiveInternal are ignored.
     */
    private final String[] destinations = new String[]{
            "net.quaritor.mobicontrol.lockdown",
            "net.quaritor.mobicontrol.lockdown.autolaunch",
            "net.quaritor.mobicontrol.lockdown.menu.refresh",
            "net.quaritor.mobicontrol.agentWipe",
            "net.quaritor.mobicontrol.messagebus.PENDING_ACTION",
            "net.quaritor.mobicontrol.feature",
    };
    /**
     * Set by onReceivedHttpAuthRequest just before showDialog(DLG_AUTH); a new auth request
     * overwrites the previous handler.
     */
    private HttpAuthHandler authHandler;
    private PopupMenu popupMenu;
    private KioskWebView kioskWebView;

    @Inject
    private KioskLaunchers navigationListener;

    @Inject
    private MessageBus messageBus;

    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    private LocalBroadcastManager localBroadcastManager;

    @Inject
    private Logger logger;

    @Inject
    private SettingsStorage storage;

    /**
     * One instance, so the object passed to unregisterListener in onDestroy is the same one that
     * was registered in onCreate.
     */
    private KioskActivityListener kioskActivityListener = new KioskActivityListener();

    private View notificationView;

    /**
     * Registered in onResume and removed in onPause, so orientation-change broadcasts are applied
     * only while the activity is in the foreground.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            // change the orientation
            if (intent.getAction().equals("change.lockdown.orientation")) {
                setupOrientation();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come first, because navigationListener is handed to KioskWebView and
        // messageBus is used for registration further down.
        BaseApplication.getInjector().injectMembers(this);

        setContentView(R.layout.kiosk_userweb);

        WebView.enablePlatformNotifications();

        final WebView lockdownWebView = (WebView) this.findViewById(R.id.webview);
        notificationView = findViewById(R.id.notification_area);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KioskActivity.this.onNotificationClick();
            }
        });
        kioskWebView = new KioskWebView(this, lockdownWebView,
                navigationListener, new KioskWebViewClient());
        // kioskWebView is created with new rather than by the injector, so its @Inject members
        // need this separate pass.
        BaseApplication.getInjector().injectMembers(kioskWebView);

        // On recreation the saved WebView state is restored before showKiosk runs.
        if (savedInstanceState != null) {
            kioskWebView.restoreState(savedInstanceState);
        }
        kioskWebView.showKiosk();

        for (String destination : destinations) {
            messageBus.registerListener(destination, kioskActivityListener);
        }
        initPopupMenu();
    }

    /**
     * Exactly one of FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN is set and the other is
     * cleared, so flipping the setting between resumes takes effect in both directions.
     */
    private void checkAndSetupFullScreen() {
        if (useFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private boolean useFullScreen() {
        // A missing kiosk/useFullscreen value defaults to true, giving full screen.
        return storage.getValue(StorageKey.forSectionAndKey("kiosk", "useFullscreen"))
                .getBoolean().or(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so setting changes made while the activity was paused are picked
        // up when it returns.
        checkAndSetupFullScreen();

        setupOrientation();

        updateNotificationPanelUi();

        // add broadcast filter to get orientation change
        localBroadcastManager.registerReceiver(broadcastReceiver,
                new IntentFilter("change.lockdown.orientation"));

        // Notifies the autolaunch destination that the kiosk is back in the foreground.
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.lockdown.autolaunch", "resume"));
    }

    private void startAutoLaunch() {
        messageBus.sendMessageSilently(Message.forDestinationAndAction(
                "net.quaritor.mobicontrol.lockdown.autolaunch", "activate"));
    }

    @Override
    public void onPause() {
        super.onPause();

        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * With system notifications suppressed, the in-kiosk panel is shown only while pending actions
     * exist. Otherwise pendingActionManager decides whether to show its own activity.
     */
    private void updateNotificationPanelUi() {
        if (pendingActionManager.isSystemNotificationSuppressed()) {
            notificationView.setVisibility(pendingActionManager.getPendingActions().isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            pendingActionManager.showActivityIfUiRequired();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        for (String destination : destinations) {
            messageBus.unregisterListener(destination, kioskActivityListener);
        }

        // dismissDialog throws IllegalArgumentException when no dialog with this ID was ever shown
        // through showDialog.
        try {
            dismissDialog(DLG_AUTH);
        } catch (IllegalArgumentException e) {
            // not being displayed, ignore.
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView state that onCreate restores on recreation.
        kioskWebView.saveState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back goes through the kiosk page history and is always reported as handled, so Back
        // never reaches Activity's default handling. Camera and search are swallowed, and any
        // other key gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                kioskWebView.goBack();
                handled = true;
                break;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_SEARCH:
                // consume camera and search keys
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    private void initPopupMenu() {
        // Appends Admin and Refresh buttons to the base menu items. On selection the view ID
        // decides between entering admin mode and reloading the kiosk.
        popupMenu = new PopupMenu(this) {
            @Override
            protected List<Button> onCreatePopupMenu() {
                List<Button> menuItems = super.onCreatePopupMenu();

                Button btn = new Button(getContext());
                btn.setId(R.id.admin);
                btn.setText(getString(R.string.kiosk_menu_admin));
                Button btn2 = new Button(getContext());
                btn2.setId(R.id.refresh);
                btn2.setText(getString(R.string.kiosk_menu_refresh));

                menuItems.add(btn);
                menuItems.add(btn2);

                return menuItems;
            }

            @Override
            protected void onMenuItemSelected(View v) {
                super.onMenuItemSelected(v);

                if (v.getId() == R.id.admin) {
                    kioskWebView.attemptAdminMode();
                } else if (v.getId() == R.id.refresh) {
                    kioskWebView.refreshKiosk();
                }
            }
        };
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();

        // The menu is toggled only on key-up; the MENU key-down still passes to
        // super.dispatchKeyEvent.
        if ((keyCode == KeyEvent.KEYCODE_MENU)
                && (action == KeyEvent.ACTION_UP)) {
            popupMenu.togglePopupMenu();
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    private void setupOrientation() {
        // A missing setting reads as "unknown", which like "unspecified" lets the system choose,
        // and comparisons ignore case, so "Landscape" locks to landscape. Any other value leaves
        // the requested orientation unchanged.
        final String orientation = storage.getValue(Constants.FULL_LOCKDOWN_ORIENTATION).getString().or("unknown");
        if (orientation.equalsIgnoreCase("unknown")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (orientation.equalsIgnoreCase("unspecified")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (orientation.equalsIgnoreCase("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation.equalsIgnoreCase("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent sends the web view back to the kiosk page, whatever it was showing.
        kioskWebView.showKiosk();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        // The progress dialog needs no arguments. The auth dialog needs authHandler plus a bundle
        // holding "host" and "realm", as built in onReceivedHttpAuthRequest. Any other ID falls
        // back to the one-argument onCreateDialog.
        if (id == DLG_PROGRESS) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            return progressDialog;
        }

        if (id == DLG_AUTH && authHandler != null) {
            return new HttpAuthDialog(KioskActivity.this,
                    authHandler, bundle.getString("host"),
                    bundle.getString("realm"));
        }

        return onCreateDialog(id);
    }

    /**
     * The pending-action and refresh branches post their work with runOnUiThread. The finish and
     * apply_configuration branches act directly on the thread that delivered the message.
     */
    public void receiveInternal(final Message msg)
            throws MessageListenerException {
        if (msg.isSameDestination("net.quaritor.mobicontrol.agentWipe")
                || (msg.isSameDestination("net.quaritor.mobicontrol.lockdown") && msg.isSameAction("finish"))) {
            finish();
        } else if (msg.isSameDestination("net.quaritor.mobicontrol.lockdown.autolaunch")
                && msg.isSameAction("apply_configuration")) {
            // The URI comes from the message's extra data under "uri" and is passed as is to
            // showKiosk.
            final String uri = msg.getExtraData().getString("uri");
            logger.debug("[KioskActivity][receive] Applying for uri: %s", uri);
            kioskWebView.showKiosk(uri);
        } else if (msg.isSameDestination("net.quaritor.mobicontrol.messagebus.PENDING_ACTION")) {
            runOnUiThread(updateNotificationPanel(msg.getAction()));
        } else if (msg.isSameDestination("net.quaritor.mobicontrol.lockdown.menu.refresh")) {
            runOnUiThread(refreshKiosk());
        } else if (msg.isSameDestination("net.quaritor.mobicontrol.feature") && msg.isSameAction("rollback")) {
            finish();
        }
    }

    private Runnable refreshKiosk() {
        return new Runnable() {
            @Override
            public void run() {
                kioskWebView.refreshKiosk();
            }
        };
    }

    private Runnable updateNotificationPanel(final String action) {
        return new Runnable() {
            @Override
            public void run() {
                updateNotificationPanelUi();
            }
        };
    }

    public void onNotificationClick() {
        pendingActionManager.showPendingActionActivity();
    }

    /**
     * Forwards every bus message to receiveInternal.
     */
    private class KioskActivityListener implements MessageListener {
        @Override
        public void receive(Message msg) throws MessageListenerException {
            receiveInternal(msg);
        }
    }

    @VisibleForTesting
    class KioskWebViewClient extends WebViewClient {

        /**
         * Any load error is logged, and the view is sent back to the kiosk page.
         */
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            logger.debug("[KioskActivity$KioskWebViewClient][onReceivedError] Get error from URL %s - %s", failingUrl, description);

            kioskWebView.showKiosk();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean consumed;
            try {
                // KioskLaunchers decides whether a launcher handles the URL. A KioskException
                // counts as consumed, so the WebView does not load the failing URL. When not
                // consumed, the kiosk switches to showing the WebView, and returning false lets
                // the WebView load the URL itself.
                consumed = kioskWebView.getNavigationListener().onNavigation(url);
            } catch (KioskException e) {
                Log.e("soti", "KioskLaunchers:", e);
                consumed = true;
            }

            if (!consumed) {
                kioskWebView.showInWebView();
            }

            return consumed;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // refuse pages whose certificate failed validation
            handler.cancel();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            logger.debug("[KioskActivity$KioskWebViewClient][onReceivedHttpAuthRequest] Got HTTP Auth request");
            // Kept so onCreateDialog can hand it to HttpAuthDialog when showDialog below creates
            // the dialog.
            authHandler = handler;

            // show the auth dialog for the requesting host and realm
            Bundle authDialogBundle = new Bundle();
            authDialogBundle.putString("host", host);
            authDialogBundle.putString("realm", realm);

            showDialog(DLG_AUTH, authDialogBundle);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Landing on about:blank reloads the kiosk, so the user is not left on an empty page.
            if ("about:blank".equals(url)) {
                logger.debug("[KioskWebView$KioskWebViewClient][onPageFinished] Navigated to blank page, reloading kiosk");
                kioskWebView.showKiosk();
            }
        }
    }
}
