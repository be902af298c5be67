package net.quaritor.ftp;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import net.quaritor.mobicontrol.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Downloads over FTP in binary, passive mode. The URL has the form
 * ftp://[user[:password]@]host[:port]/path; without a user the login is anonymous. A failed
 * transfer leaves no destination file behind.
 */
public class FtpDownloadManager implements DownloadManager {
    private static final String SCHEME = "ftp";
    private static final String ANONYMOUS = "anonymous";

    private final Logger logger;

    @Inject
    public FtpDownloadManager(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public boolean download(final String url, final File destination) {
        final URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            logger.error("[FtpDownloadManager][download] invalid url '%s'", url);
            return false;
        }
        if (!SCHEME.equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getPath() == null) {
            logger.error("[FtpDownloadManager][download] not an ftp file url '%s'", url);
            return false;
        }

        final FTPClient client = new FTPClient();
        boolean started = false;
        try {
            client.connect(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : FTP.DEFAULT_PORT);
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                logger.error("[FtpDownloadManager][download] server %s refused the connection: %s", uri.getHost(), client.getReplyString());
                return false;
            }
            if (!login(client, uri.getUserInfo())) {
                logger.error("[FtpDownloadManager][download] login to %s failed: %s", uri.getHost(), client.getReplyString());
                return false;
            }
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);

            final File folder = destination.getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            final boolean done;
            final OutputStream out = new FileOutputStream(destination);
            started = true;
            try {
                done = client.retrieveFile(uri.getPath(), out);
            } finally {
                out.close();
            }
            client.logout();

            if (!done) {
                logger.error("[FtpDownloadManager][download] cannot fetch %s: %s", uri.getPath(), client.getReplyString());
                destination.delete();
                return false;
            }
            logger.info("[FtpDownloadManager][download] %s saved to %s (%d bytes)", uri.getPath(), destination, destination.length());
            return true;
        } catch (IOException e) {
            logger.error(String.format("[FtpDownloadManager][download] transfer from %s failed", uri.getHost()), e);
            if (started) {
                destination.delete();
            }
            return false;
        } finally {
            disconnect(client);
        }
    }

    private static boolean login(final FTPClient client, final String userInfo) throws IOException {
        if (userInfo == null) {
            return client.login(ANONYMOUS, "");
        }
        final int separator = userInfo.indexOf(':');
        return separator < 0
                ? client.login(userInfo, "")
                : client.login(userInfo.substring(0, separator), userInfo.substring(separator + 1));
    }

    private void disconnect(final FTPClient client) {
        if (client.isConnected()) {
            try {
                client.disconnect();
            } catch (IOException e) {
                logger.warn("[FtpDownloadManager][disconnect] %s", e);
            }
        }
    }
}
