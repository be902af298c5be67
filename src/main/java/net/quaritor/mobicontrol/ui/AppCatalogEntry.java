package net.quaritor.mobicontrol.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.common.R;

/**
 * One application of the catalog the server offers: a market application, opened in the store by
 * its id, or an enterprise application, downloaded from its install address.
 */
public class AppCatalogEntry {
    private final String appId;
    private final String name;
    private final String version;
    private final boolean marketApp;
    private final String installUrl;
    private final String configureUrl;
    private final String description;
    private final List<String> screenShotUrls;
    private final String iconCachePath;

    public AppCatalogEntry(final String appId, final String name, final String version, final boolean marketApp,
                           final String installUrl, final String configureUrl, final String description,
                           final List<String> screenShotUrls, final String iconCachePath) {
        this.appId = appId;
        this.name = name;
        this.version = version;
        this.marketApp = marketApp;
        this.installUrl = installUrl;
        this.configureUrl = configureUrl;
        this.description = description;
        this.screenShotUrls = Collections.unmodifiableList(new ArrayList<String>(screenShotUrls));
        this.iconCachePath = iconCachePath;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public boolean isMarketApp() {
        return marketApp;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public boolean hasConfigureUri() {
        return configureUrl != null && configureUrl.length() > 0;
    }

    public String getConfigureUrl() {
        return configureUrl;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getScreenShotUrls() {
        return screenShotUrls;
    }

    /**
     * The folder that keeps this catalog's icons and screenshots.
     */
    public String getIconCachePath() {
        return iconCachePath;
    }

    /**
     * A file name that only this application uses, made from its id.
     */
    public String getUniqueFilename() {
        return appId.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * The entry's row: name and version.
     */
    public View inflate(final LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.app_catalog_list_item, null);
        ((TextView) view.findViewById(R.id.title)).setText(name);
        ((TextView) view.findViewById(R.id.rowtext)).setText(version);
        return view;
    }

    @Override
    public String toString() {
        return String.format("AppCatalogEntry{id=%s, name=%s, market=%s}", appId, name, marketApp);
    }
}
