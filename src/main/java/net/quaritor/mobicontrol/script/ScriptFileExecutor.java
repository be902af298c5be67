package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Environment;

/**
 * Runs script files line by line. Each non-blank line is split into tokens (blanks separate them,
 * double quotes keep blanks inside one token), the first token names the command in the script
 * command map and the rest are its arguments. A line whose command is unknown or fails is reported
 * and the script goes on with the next line.
 */
public class ScriptFileExecutor {
    private final Map<String, Provider<ScriptCommand>> commands;
    private final Environment environment;
    private final Logger logger;

    @Inject
    public ScriptFileExecutor(final Map<String, Provider<ScriptCommand>> commands,
                              final Environment environment,
                              final Logger logger) {
        this.commands = commands;
        this.environment = environment;
        this.logger = logger;
    }

    /**
     * Runs the named file of the agent's script folder.
     *
     * @return true when every line ran with {@link CommandResult#OK}.
     */
    public boolean executeFromScriptFolder(final String scriptFileName) {
        return execute(new File(environment.getScriptFolder(), scriptFileName));
    }

    /**
     * @return true when every line ran with {@link CommandResult#OK}; false also when the file
     * cannot be read.
     */
    public boolean execute(final File scriptFile) {
        logger.debug("[ScriptFileExecutor][execute] running script %s", scriptFile);
        final List<String> lines = new ArrayList<>();
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(scriptFile), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            logger.error(String.format("[ScriptFileExecutor][execute] cannot read script %s", scriptFile), e);
            return false;
        }

        boolean allOk = true;
        for (final String line : lines) {
            if (executeLine(line) != CommandResult.OK) {
                allOk = false;
            }
        }
        return allOk;
    }

    /**
     * Runs one script line; a blank line does nothing and gives {@link CommandResult#OK}.
     */
    public CommandResult executeLine(final String line) {
        final List<String> tokens = tokenize(line);
        if (tokens.isEmpty()) {
            return CommandResult.OK;
        }

        final ScriptCommandDescriptor descriptor = new ScriptCommandDescriptor(tokens);
        final Provider<ScriptCommand> command = commands.get(descriptor.getName());
        if (command == null) {
            logger.error("[ScriptFileExecutor][executeLine] unknown command '%s' in line: %s", descriptor.getName(), line);
            return CommandResult.FAILED;
        }

        CommandResult result;
        try {
            result = command.get().execute(descriptor.getArguments());
        } catch (RuntimeException e) {
            logger.error(String.format("[ScriptFileExecutor][executeLine] command %s failed", descriptor), e);
            result = CommandResult.FAILED;
        }

        if (result == CommandResult.OK) {
            logger.info("[ScriptFileExecutor][executeLine] command %s done", descriptor);
        } else {
            logger.error("[ScriptFileExecutor][executeLine] command %s failed", descriptor);
        }
        return result;
    }

    private static List<String> tokenize(final String line) {
        final List<String> tokens = new ArrayList<>();
        final StringBuilder token = new StringBuilder();
        boolean quoted = false;
        boolean inToken = false;
        for (int i = 0; i < line.length(); i++) {
            final char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                inToken = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inToken) {
                    tokens.add(token.toString());
                    token.setLength(0);
                    inToken = false;
                }
            } else {
                token.append(c);
                inToken = true;
            }
        }
        if (inToken) {
            tokens.add(token.toString());
        }
        return tokens;
    }
}
