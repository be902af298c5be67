/*
 * Stand-in for the command helper of the mail client's MDM integration kit: a command text the
 * kit's connection hands to the other side's service once bound.
 */
package com.garravel.android.aidl;

import android.content.Context;
import android.os.RemoteException;

public class CommandBase {
    private final Context context;
    private final String command;

    public CommandBase(final Context context, final String command) {
        this.context = context;
        this.command = command;
    }

    protected Context getContext() {
        return context;
    }

    public ServiceResponse execute(final IMDMClientService service) throws RemoteException {
        return service.doCommand(command);
    }
}
