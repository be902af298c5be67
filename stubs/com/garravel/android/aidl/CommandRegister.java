/*
 * Stand-in for the registration command of the mail client's MDM integration kit: it hands a
 * registration request to the other side's service once bound.
 */
package com.garravel.android.aidl;

import android.content.Context;
import android.os.RemoteException;

public class CommandRegister extends CommandBase {
    private final RegisterRequest request;

    public CommandRegister(final Context context, final RegisterRequest request) {
        super(context, null);
        this.request = request;
    }

    @Override
    public ServiceResponse execute(final IMDMClientService service) throws RemoteException {
        return service.doRegister(request);
    }
}
