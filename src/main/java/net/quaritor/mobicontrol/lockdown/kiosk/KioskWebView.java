package net.quaritor.mobicontrol.lockdown.kiosk;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.util.Environment;

/**
 * The kiosk page in the kiosk activity's web view. The page is the one the current lockdown
 * profile names (a URL, or a file of the kiosk folder), until the server sends another.
 */
public class KioskWebView {
    static final String KIOSK_URI_STATE = "kiosk.uri";
    static final String DEFAULT_PAGE = "index.html";

    private final KioskActivity activity;
    private final WebView webView;
    private final KioskLaunchers launchers;
    private String kioskUri;

    @Inject
    private LockdownStorage lockdownStorage;
    @Inject
    private Environment environment;
    @Inject
    private AdminModeDirector adminModeDirector;

    public KioskWebView(KioskActivity activity, WebView webView, KioskLaunchers launchers, WebViewClient webViewClient) {
        this.activity = activity;
        this.webView = webView;
        this.launchers = launchers;
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void restoreState(Bundle state) {
        webView.restoreState(state);
        kioskUri = state.getString(KIOSK_URI_STATE);
    }

    public void saveState(Bundle state) {
        webView.saveState(state);
        state.putString(KIOSK_URI_STATE, kioskUri);
    }

    public void showKiosk() {
        showKiosk(kioskUri == null ? lockdownStorage.getCurrentProfile().getPage() : kioskUri);
    }

    /**
     * Shows a page: a URL, or a file of the kiosk folder; without one the folder's default page.
     */
    public void showKiosk(String uri) {
        kioskUri = toUri(uri);
        showInWebView();
        webView.loadUrl(kioskUri);
    }

    public void showInWebView() {
        webView.setVisibility(View.VISIBLE);
        webView.requestFocus();
    }

    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Drops a page the server sent and shows the current profile's page again.
     */
    public void refreshKiosk() {
        kioskUri = null;
        webView.clearHistory();
        showKiosk();
    }

    public void attemptAdminMode() {
        adminModeDirector.attemptAdminMode(activity);
    }

    public KioskLaunchers getNavigationListener() {
        return launchers;
    }

    private String toUri(String page) {
        if (page == null) {
            page = DEFAULT_PAGE;
        }
        return page.contains(":") ? page : "file://" + new File(environment.getAppDataKioskFolder(), page).getPath();
    }
}
