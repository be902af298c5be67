/*
 * Stand-in for the service connection of the mail client's MDM integration kit: once the other
 * side's service is bound it runs its command there, and it reports whether it is connected.
 */
package com.garravel.android.aidl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class MDMAgentServiceConnection implements ServiceConnection {
    private final CommandBase command;
    private boolean connected;

    public MDMAgentServiceConnection(final CommandBase command) {
        this.command = command;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        connected = true;
        final IMDMClientService service = IMDMClientService.Stub.asInterface(binder);
        if (service == null) {
            return;
        }
        try {
            command.execute(service);
        } catch (RemoteException e) {
            Log.w("soti", "Command to " + name + " failed", e);
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
