/*
 * Splits a tokenized script line into a command name and its arguments. The first token,
 * lowercased, becomes the name, and the rest are kept as given. Example: ["SetLocale", "en"] gives
 * name setlocale and arguments [en].
 */
package net.quaritor.mobicontrol.script;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.quaritor.mobicontrol.util.Assert;

public final class ScriptCommandDescriptor {
    private final String name;
    private final String[] arguments;

    public ScriptCommandDescriptor(List<String> commandLine) {
        Assert.notNull(commandLine);
        Assert.isTrue(!commandLine.isEmpty(), "command line should have at least one element");

        final int len = commandLine.size();
        // Locale.ENGLISH keeps lowercasing the same whatever the device locale is; under Turkish,
        // for instance, "I" would become a dotless i.
        this.name = commandLine.get(0).toLowerCase(Locale.ENGLISH);
        List<String> args = new ArrayList<>(len - 1);
        for (int i = 1; i < len; ++i)
            args.add(commandLine.get(i));
        // A one-token line yields an empty array, never null.
        this.arguments = new String[args.size()];
        args.toArray(this.arguments);
    }

    public String getName() {
        return name;
    }

    /**
     * The same array is returned on every call, so changes a caller makes to it are seen by later
     * callers.
     */
    public String[] getArguments() {
        return arguments;
    }

	@Override
	public String toString() {
		
		return "{ Command='" + name + "', arguments=" + Arrays.toString(arguments) + "}";
		
	}
}
