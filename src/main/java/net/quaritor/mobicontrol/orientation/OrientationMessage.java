package net.quaritor.mobicontrol.orientation;

import android.content.res.Configuration;
import android.os.Bundle;

import net.quaritor.mobicontrol.messagebus.Message;

/**
 * The bus message that tells the agent's parts the screen orientation changed.
 */
public final class OrientationMessage {
    public static final String DESTINATION = "net.quaritor.mobicontrol.orientation.CHANGED";
    public static final String ORIENTATION = "orientation";

    private OrientationMessage() {
    }

    public static Message fromConfiguration(final Configuration configuration) {
        final Bundle extras = new Bundle();
        extras.putInt(ORIENTATION, configuration.orientation);
        return new Message(DESTINATION, null, extras);
    }
}
