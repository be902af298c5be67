package net.quaritor.mobicontrol.debug.item;

import android.os.Build;
import android.util.Base64;

import java.io.IOException;
import java.io.PrintWriter;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.snapshot.Snapshot;
import net.quaritor.mobicontrol.util.Environment;

/**
 * The device's build facts, the agent's folders and the device snapshot as sent to the server
 * (Base64).
 */
public class SystemInfoItem extends TextReportItem {
    public static final String FILE_NAME = "systeminfo.txt";

    private final Environment environment;
    private final Snapshot snapshot;

    public SystemInfoItem(final Logger logger, final Environment environment, final String reportsFolder,
            final Snapshot snapshot) {
        super(logger, reportsFolder, FILE_NAME);
        this.environment = environment;
        this.snapshot = snapshot;
    }

    @Override
    protected void write(final PrintWriter writer) throws IOException {
        writer.println(String.format("Manufacturer=%s", Build.MANUFACTURER));
        writer.println(String.format("Model=%s", Build.MODEL));
        writer.println(String.format("Release=%s", Build.VERSION.RELEASE));
        writer.println(String.format("Sdk=%d", Build.VERSION.SDK_INT));
        writer.println(String.format("Fingerprint=%s", Build.FINGERPRINT));
        writer.println(String.format("DataFolder=%s", environment.getAppDataFolder()));
        writer.println(String.format("ExternalStorage=%s", environment.getExternalStorageDirectory()));

        snapshot.update();
        final SotiDataBuffer buffer = new SotiDataBuffer();
        snapshot.serialize(buffer);
        writer.println(String.format("Snapshot=%s",
                Base64.encodeToString(buffer.getArray(), 0, buffer.getLength(), Base64.NO_WRAP)));
    }
}
