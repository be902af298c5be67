package net.quaritor.mobicontrol.command;

import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Runs shell commands with the agent's own rights, which on a device whose maker signed the agent
 * are the system user's.
 */
public class PrivilegedCommandService {
    private final Logger logger;

    @Inject
    public PrivilegedCommandService(final Logger logger) {
        this.logger = logger;
    }

    /**
     * Runs the command line through the shell and waits for it.
     *
     * @return true when the command exited with 0.
     */
    public boolean execute(final String command) {
        logger.debug("[PrivilegedCommandService][execute] %s", command);
        try {
            final Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            final String output = read(process.getInputStream());
            final int exitCode = process.waitFor();
            logger.debug("[PrivilegedCommandService][execute] exit code %d, output: %s", exitCode, output);
            return exitCode == 0;
        } catch (IOException e) {
            logger.error(String.format("[PrivilegedCommandService][execute] cannot run '%s'", command), e);
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.error("[PrivilegedCommandService][execute] interrupted while running '%s'", command);
            return false;
        }
    }

    private static String read(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8").trim();
    }
}
