package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommNotifyMsg;
import net.quaritor.comm.CommScriptMsg;
import net.quaritor.comm.McEvent;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.ScriptFile;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.util.Environment;

/**
 * Runs a script the server sends, from a file in the agent's temporary folder, and reports to
 * the server's event log whether every line of it ran.
 */
public class ScriptMessageHandler extends MessageHandlerBase<CommScriptMsg> {
    private final ScriptFileExecutor scriptFileExecutor;
    private final Environment environment;
    private final HardwareInfo hardwareInfo;

    @Inject
    public ScriptMessageHandler(final OutgoingConnection connection, final Logger logger,
                                @ScriptFile final ScriptFileExecutor scriptFileExecutor, final Environment environment,
                                final HardwareInfo hardwareInfo) {
        super(connection, logger);
        this.scriptFileExecutor = scriptFileExecutor;
        this.environment = environment;
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public void handle(final CommScriptMsg msg) throws CommException {
        final boolean done = run(msg.getScript());
        final String text = done ? "Script from the server ran" : "Script from the server failed";
        getLogger().info("[ScriptMessageHandler][handle] %s", text);
        sendMessage(new CommNotifyMsg(getLogger(), text, hardwareInfo.getAndroidDeviceId(),
                done ? McEvent.CUSTOM_MESSAGE : McEvent.DEVICE_ERROR));
        if (msg.isRequest()) {
            sendResponse(msg);
        }
    }

    private boolean run(final String script) {
        File scriptFile = null;
        try {
            scriptFile = File.createTempFile("script", ".txt", new File(environment.getAppDataTmpFolder()));
            try (OutputStream output = new FileOutputStream(scriptFile)) {
                output.write((script == null ? "" : script).getBytes(StandardCharsets.UTF_8));
            }
            return scriptFileExecutor.execute(scriptFile);
        } catch (IOException e) {
            getLogger().error("[ScriptMessageHandler][run] cannot write the script", e);
            return false;
        } finally {
            if (scriptFile != null && !scriptFile.delete()) {
                getLogger().warn("[ScriptMessageHandler][run] cannot delete %s", scriptFile);
            }
        }
    }
}
