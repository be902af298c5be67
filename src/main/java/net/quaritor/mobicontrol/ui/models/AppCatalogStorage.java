package net.quaritor.mobicontrol.ui.models;

import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.ui.AppCatalogEntry;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.ssl.SslContextFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application catalog of the deployment server, read as JSON from the address in the settings
 * (section AppCatalog, key Url). HTTPS goes through the agent's SSL context, which trusts the
 * server certificate the agent keeps. The catalog is an object whose "applications" array holds,
 * for each application, "id", "name", "version", "market" (true for a store application),
 * "installUrl", "configureUrl", "description" (HTML) and "screenShots" (addresses). Applications
 * the user has looked at are no longer new.
 */
@Singleton
public class AppCatalogStorage {
    static final String SECTION = "AppCatalog";
    static final StorageKey CATALOG_URL = StorageKey.forSectionAndKey(SECTION, "Url");
    static final StorageKey SEEN = StorageKey.forSectionAndKey(SECTION, "Seen");

    private static final String SEPARATOR = "\n";
    private static final int TIMEOUT_MS = 30000;

    private final SslContextFactory sslContextFactory;
    private final SettingsStorage settingsStorage;
    private final Environment environment;
    private final Logger logger;
    private volatile List<AppCatalogEntry> entries = Collections.emptyList();

    @Inject
    public AppCatalogStorage(final SslContextFactory sslContextFactory, final SettingsStorage settingsStorage,
                             final Environment environment, final Logger logger) {
        this.sslContextFactory = sslContextFactory;
        this.settingsStorage = settingsStorage;
        this.environment = environment;
        this.logger = logger;
    }

    /**
     * Fetches the catalog from the server and keeps it.
     */
    public List<AppCatalogEntry> loadCatalog() throws AppCatalogStorageException {
        final String url = settingsStorage.getValue(CATALOG_URL).getString().orNull();
        if (TextUtils.isEmpty(url)) {
            throw new AppCatalogStorageException("no application catalog address is set");
        }
        try {
            final JSONArray applications = new JSONObject(new String(fetch(url), StandardCharsets.UTF_8))
                    .getJSONArray("applications");
            final String cachePath = new File(environment.getAppDataFolder(), "appcatalog").getPath();
            final List<AppCatalogEntry> loaded = new ArrayList<AppCatalogEntry>();
            for (int i = 0; i < applications.length(); i++) {
                final JSONObject application = applications.getJSONObject(i);
                final JSONArray shots = application.optJSONArray("screenShots");
                final List<String> screenShots = new ArrayList<String>();
                for (int j = 0; shots != null && j < shots.length(); j++) {
                    screenShots.add(shots.getString(j));
                }
                loaded.add(new AppCatalogEntry(application.getString("id"), application.optString("name"),
                        application.optString("version"), application.optBoolean("market"),
                        application.optString("installUrl"), application.optString("configureUrl"),
                        application.optString("description"), screenShots, cachePath));
            }
            entries = Collections.unmodifiableList(loaded);
            logger.debug("[AppCatalogStorage][loadCatalog] %d applications from %s", loaded.size(), url);
            return entries;
        } catch (IOException | JSONException e) {
            throw new AppCatalogStorageException(String.format("cannot read the application catalog from %s", url), e);
        }
    }

    public void removeNewStatus(final AppCatalogEntry entry) {
        if (entry != null) {
            final Set<String> seen = getSeen();
            if (seen.add(entry.getAppId())) {
                settingsStorage.setValue(SEEN, StorageValue.fromString(TextUtils.join(SEPARATOR, seen)));
            }
        }
    }

    /**
     * How many applications of the catalog the user has not looked at.
     */
    public int getNewItemCount() {
        final Set<String> seen = getSeen();
        int count = 0;
        for (final AppCatalogEntry entry : entries) {
            if (!seen.contains(entry.getAppId())) {
                count++;
            }
        }
        return count;
    }

    private Set<String> getSeen() {
        final String value = settingsStorage.getValue(SEEN).getString().orNull();
        return TextUtils.isEmpty(value) ? new LinkedHashSet<String>()
                : new LinkedHashSet<String>(Arrays.asList(value.split(SEPARATOR)));
    }

    /**
     * Saves what the address serves in the file; a failure is logged.
     */
    public void downloadViaHttp(final String url, final String path) {
        final File file = new File(path);
        final File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            logger.warn("[AppCatalogStorage][downloadViaHttp] cannot make %s", folder);
        }
        OutputStream out = null;
        try {
            final byte[] data = fetch(url);
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            logger.error(String.format("[AppCatalogStorage][downloadViaHttp] %s not saved", url), e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * The address that configures the application, which its configure address serves.
     */
    public Uri getConfigurationUri(final AppCatalogEntry item) throws AppCatalogStorageException {
        if (item == null || !item.hasConfigureUri()) {
            throw new AppCatalogStorageException("the application has no configuration");
        }
        try {
            final String uri = new String(fetch(item.getConfigureUrl()), StandardCharsets.UTF_8).trim();
            if (uri.length() == 0) {
                throw new AppCatalogStorageException(String.format("%s gave no configuration", item.getConfigureUrl()));
            }
            return Uri.parse(uri);
        } catch (IOException e) {
            throw new AppCatalogStorageException(String.format("cannot read %s", item.getConfigureUrl()), e);
        }
    }

    /**
     * The HTML description of the application, empty when the catalog has none.
     */
    public String getDescription(final String appId) {
        for (final AppCatalogEntry entry : entries) {
            if (entry.getAppId().equals(appId)) {
                return entry.getDescription();
            }
        }
        return "";
    }

    private byte[] fetch(final String address) throws IOException {
        final URL url = new URL(address);
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(
                        sslContextFactory.getContext(url.getHost(), true).getSocketFactory());
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(String.format("%s answered %d", address, code));
            }
            final InputStream in = connection.getInputStream();
            try {
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                IOUtils.copyStream(in, body);
                return body.toByteArray();
            } finally {
                IOUtils.closeQuietly(in);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("no SSL context for " + address, e);
        } finally {
            connection.disconnect();
        }
    }
}
