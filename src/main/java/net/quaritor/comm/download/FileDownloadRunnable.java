package net.quaritor.comm.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.FileSystem;
import net.quaritor.ssl.MobiControlTrustManager;

/**
 * Downloads a file over HTTP(S) into the output file and tells the handler how it goes: a message
 * whose {@code what} is a {@link NotifyTask} value and whose data holds "fileName", "userMessage",
 * "title" and "value" (the total or current size). HTTPS servers are checked with the agent's trust
 * manager.
 */
public class FileDownloadRunnable implements Runnable {
    private static final int BUFFER_SIZE = 8192;
    private static final int TIMEOUT_MS = 30000;

    private final Context context;
    private final File outputFile;
    private final String url;
    private final Logger logger;
    private final Handler handler;
    private final MobiControlTrustManager trustManager;
    private final FileSystem fileSystem;
    private volatile boolean terminated;

    public FileDownloadRunnable(final Context context, final File outputFile, final String url, final Logger logger,
                                final Handler handler, final MobiControlTrustManager trustManager,
                                final FileSystem fileSystem) {
        Assert.notNull(outputFile, "outputFile parameter can't be null.");
        Assert.notNull(url, "url parameter can't be null.");
        this.context = context;
        this.outputFile = outputFile;
        this.url = url;
        this.logger = logger;
        this.handler = handler;
        this.trustManager = trustManager;
        this.fileSystem = fileSystem;
    }

    public void terminate() {
        terminated = true;
    }

    @Override
    public void run() {
        final String title = context.getString(R.string.app_catalog_title);
        notify(NotifyTask.NOTIFY_TASK_STARTED, title, url, 0);
        HttpURLConnection connection = null;
        try {
            connection = open();
            final int total = connection.getContentLength();
            notify(NotifyTask.NOTIFY_TASK_START_PROGRESS, title, outputFile.getName(), total);
            if (copy(connection.getInputStream())) {
                fileSystem.grantReadAccess(outputFile.getPath());
                notify(NotifyTask.NOTIFY_TASK_COMPLETED, title, outputFile.getName(), total);
            } else {
                logger.info("[FileDownloadRunnable][run] download of %s canceled", url);
                outputFile.delete();
                notify(NotifyTask.NOTIFY_TASK_CANCELED, title, context.getString(R.string.str_toast_download_failed), 0);
            }
        } catch (IOException | GeneralSecurityException e) {
            logger.error(String.format("[FileDownloadRunnable][run] download of %s failed", url), e);
            outputFile.delete();
            notify(NotifyTask.NOTIFY_TASK_ERROR, title, context.getString(R.string.str_toast_download_failed), 0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open() throws IOException, GeneralSecurityException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private boolean copy(final InputStream in) throws IOException {
        final File folder = outputFile.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException(String.format("cannot make %s", folder));
        }
        final OutputStream out = new FileOutputStream(outputFile);
        try {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (terminated) {
                    return false;
                }
                out.write(buffer, 0, read);
                done += read;
                notify(NotifyTask.NOTIFY_TASK_PROGRESS, null, null, done);
            }
            return true;
        } finally {
            out.close();
            in.close();
        }
    }

    private void notify(final NotifyTask task, final String title, final String userMessage, final int value) {
        final Message message = handler.obtainMessage(task.ordinal());
        final Bundle data = new Bundle();
        data.putString("fileName", outputFile.getPath());
        data.putString("userMessage", userMessage);
        data.putString("title", title);
        data.putInt("value", value);
        message.setData(data);
        handler.sendMessage(message);
    }
}
