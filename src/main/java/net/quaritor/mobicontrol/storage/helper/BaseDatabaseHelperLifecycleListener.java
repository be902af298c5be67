/*
 * Turns two lifecycle messages into database actions. The pre-startup message runs the subclass's
 * onOpen hook, and the post-shutdown message closes the injected helper. Messages for any other
 * destination are ignored.
 */
package net.quaritor.mobicontrol.storage.helper;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

import org.jetbrains.annotations.NotNull;

@SubscribeTo(destinations = {"net.quaritor.mobicontrol.lifecycle.pre_startup",
        "net.quaritor.mobicontrol.lifecycle.post_shutdown"})
public abstract class BaseDatabaseHelperLifecycleListener implements MessageListener {
    private final DatabaseHelper databaseHelper;

    protected BaseDatabaseHelperLifecycleListener(@NotNull DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    public void receive(Message message) {
        if ("net.quaritor.mobicontrol.lifecycle.pre_startup".equals(message.getDestination())) {
            onOpen();
        } else if ("net.quaritor.mobicontrol.lifecycle.post_shutdown".equals(message.getDestination())) {
            databaseHelper.close();
        }
    }

    // Called once per pre-startup message. It decides how the database gets opened, while closing
    // always goes through the helper.
    protected abstract void onOpen();
}
