package net.quaritor.mobicontrol.ui.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TabHost;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.inject.Injector;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.ui.AppCatalogDetailsFragment;
import net.quaritor.mobicontrol.ui.AppCatalogFragment;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.AppCatalogEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The application catalog read as JSON over HTTPS from a loopback server that the agent trusts as
 * its server certificate, and one entry's details.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCatalogTest {
    private static final char[] PASSWORD = "catalog".toCharArray();
    private static final long TIMEOUT = 10000;

    private HttpsServer server;
    private Injector injector;
    private final List<String> requests = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        final File keyStoreFile = new File(Files.createTempDirectory("catalog").toFile(), "catalog.p12");
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "keytool", "-genkeypair", "-alias", "catalog", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        final KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(keyStoreFile)) {
            store.load(input, PASSWORD);
        }
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        final String base = "https://127.0.0.1:" + server.getAddress().getPort();
        serve("/catalog", "{\"applications\": ["
                + "{\"id\": \"com.example.notes\", \"name\": \"Notes\", \"version\": \"3.2\", \"market\": true,"
                + " \"description\": \"<p>Store notes</p>\"},"
                + "{\"id\": \"com.example.field\", \"name\": \"Field Service\", \"version\": \"1.0\", \"market\": false,"
                + " \"installUrl\": \"" + base + "/field.apk\", \"configureUrl\": \"" + base + "/configure\","
                + " \"description\": \"<p>Work orders</p>\"}]}");
        serve("/configure", "fieldservice://configure?profile=7\n");
        server.start();

        injector = TestInjector.create();
        final SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.forSectionAndKey("Comm", "ServerCertificate"),
                StorageValue.fromString(Base64.encodeToString(store.getCertificate("catalog").getEncoded(), Base64.NO_WRAP)));
        settings.setValue(AppCatalogStorage.CATALOG_URL, StorageValue.fromString(base + "/catalog"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    @Config(shadows = {PlatformTabHost.class, PlatformTabSpec.class})
    public void theCatalogListsTwoEntriesAndTheNewCountFollowsWhatWasSeen() throws Exception {
        final AppCatalogStorage storage = injector.getInstance(AppCatalogStorage.class);
        final List<AppCatalogEntry> entries = storage.loadCatalog();

        assertEquals(2, entries.size());
        assertEquals(2, storage.getNewItemCount());
        final AppCatalogCache cache = new AppCatalogCache(0);
        cache.setEntries(entries);
        cache.switchTab();
        cache.setSearchFilter("notes");
        assertTrue(cache.getFilteredList().isEmpty());

        // The catalog screen lists the market entry, and the enterprise one on its tab.
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((ListView) main.findViewById(R.id.menu)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        final AppCatalogFragment catalog = (AppCatalogFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.contentFragment);
        awaitMain(new Check() {
            @Override
            public boolean done() {
                return catalog.getListAdapter() != null && catalog.getListAdapter().getCount() == 1;
            }
        });
        assertEquals("Notes", ((AppCatalogEntry) catalog.getListAdapter().getItem(0)).getName());
        ((TabHost) catalog.getView().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Field Service", ((AppCatalogEntry) catalog.getListAdapter().getItem(0)).getName());

        storage.removeNewStatus(entries.get(1));
        assertEquals(1, storage.getNewItemCount());
        assertEquals("<p>Work orders</p>", storage.getDescription("com.example.field"));
    }

    @Test
    public void theDetailsOfAnEntryShowItsDescriptionAndConfigureOpensItsAddress() throws Exception {
        final AppCatalogEntry entry = injector.getInstance(AppCatalogStorage.class).loadCatalog().get(1);
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final AppCatalogDetailsFragment details = new AppCatalogDetailsFragment();
        details.setItem(entry);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        final View view = details.getView();
        assertEquals("Field Service", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.rowConfigure).getVisibility());

        final WebView description = (WebView) view.findViewById(R.id.description);
        awaitMain(new Check() {
            @Override
            public boolean done() {
                return shadowOf(description).getLastLoadData() != null
                        && shadowOf(description).getLastLoadData().data.contains("Work orders");
            }

            @Override
            public String toString() {
                return shadowOf(description).getLastLoadData() == null ? "nothing loaded"
                        : shadowOf(description).getLastLoadData().data;
            }
        });

        view.findViewById(R.id.configureButton).performClick();
        awaitMain(new Check() {
            @Override
            public boolean done() {
                return requests.contains("/configure") && shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        final Intent configure = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, configure.getAction());
        assertEquals(Uri.parse("fieldservice://configure?profile=7"), configure.getData());
    }

    /**
     * The platform's own tabs: Robolectric's default shadow keeps the tab indicators out of the
     * tab widget, where the catalog screen looks for them.
     */
    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }

    private interface Check {
        boolean done();
    }

    private static void awaitMain(final Check check) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.done()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue(check.toString(), check.done());
    }

    private void serve(final String path, final String body) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                synchronized (requests) {
                    requests.add(path);
                }
                final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
    }
}
