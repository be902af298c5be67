/*
 * Bound service through which a client app registers with an agent app and then sends it commands
 * by binding to the agent's service. The binder's doRegister checks the caller's signing
 * certificate, stores the request in the static _reg, replies to the agent and broadcasts
 * INTENT_NITRODESK_SERVICE. sendRegistrationCommand and sendCommand share the single static
 * mConnection, unbinding the previous one before building and binding a new one. sendCommand does
 * nothing until a registration has been stored, so doRegister must succeed first; requestConfig
 * later pushes the static cachedXML through that path.
 */
package com.garravel.android.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class MCNitroDeskClientService extends Service {
    public static final String INTENT_NITRODESK_SERVICE = "net.quaritor.mobicontrol.NITRODESK_SERVICE";
    public static final String MDM_CLIENT_NAME = "SOTI";
    /**
     * Last validated registration; sendCommand and isConnected depend on it, and its agent
     * package, service class and clientName address every later bind.
     */
    static RegisterRequest _reg;
    public static String cachedXML;
    /**
     * Only one agent connection is held at a time; each send unbinds the old one and replaces it.
     */
    static MDMAgentServiceConnection mConnection;
    // Signing certificates accepted for the calling client package
    private static final Set<String> NITRODESK_SIGNATURES = ImmutableSet.of(
			"30820261308201caa0030201020204491b2bc8300d06092a864886f70d01010505003075310b3009060355040613025553310b3009060355040813025741311230100603550407130953616d6d616d69736831173015060355040a130e4e6974726f4465736b20496e632e31123010060355040b13094e6974726f4465736b311830160603550403130f476f757468616d2053756b756d6172301e170d3038313131323139313732385a170d3336303333303139313732385a3075310b3009060355040613025553310b3009060355040813025741311230100603550407130953616d6d616d69736831173015060355040a130e4e6974726f4465736b20496e632e31123010060355040b13094e6974726f4465736b311830160603550403130f476f757468616d2053756b756d617230819f300d06092a864886f70d010101050003818d00308189028181008535551585ada20a71a43666317eb36e1839e5ad6887a386c19f59463f93608a691e556f9e1574283bf64b2ad192b171b012454130bc38b4df89caab76acf0eb76aaf15d92e119a20595674c8230279b2bfa6d658c78100d2c7302317d55017338d1da96febd2bd7241dfedd8c5c5e2c67fadebdf834b644d77567f8b0a4f5830203010001300d06092a864886f70d01010505000381810035a3c093d701f66604b662efb71e2266e7865c92b2528440b84de23dd3caa31332c78162781c9bb8afef2c0331725adb6fc6c5ea401adfaa16f84c3758a19620183eb6fd77c769e73ee6dc186f85a48751a6558666e80e79aaf2de9201feda52d1f08270984124e82a53d81e614c65ac01a767b47774f41b6b633556b3783b73"
			);
    
          private final IMDMClientService.Stub mBinder = new IMDMClientService.Stub() {
        @Override
        public ServiceResponse doRegister(RegisterRequest request) throws RemoteException {
            Log.d("soti", "Received Registration service call from :" + request.agentPackageName);
            // Read inside the binder transaction, so it identifies the process that made this
            // call.
            int callerUid = getCallingUid();
            Context applicationContext = MCNitroDeskClientService.this.getApplicationContext();
            ServiceResponse response;
            // Both the calling UID's packages and the package named in the request must carry an
            // accepted certificate; if either check fails, code 1 is returned and nothing is
            // stored or sent.
            if (MCNitroDeskClientService.this.validatePackageName(applicationContext, callerUid)
                    && MCNitroDeskClientService.validatePackage(applicationContext.getPackageManager(), request.agentPackageName)) {
                response = new ServiceResponse(0, "Registration done");
                Log.d("soti", "Signature validated");
                // isResponse 0 marks a first request: it is flipped to 1, tagged with
                // MDM_CLIENT_NAME and sent back to the agent, so a request already marked 1 is not
                // echoed again.
                if (request.isResponse == 0) {
                    request.isResponse = 1;
                    request.clientName = MCNitroDeskClientService.MDM_CLIENT_NAME;
                    MCNitroDeskClientService.sendRegistrationCommand(applicationContext, request);
                }
                // Stored even when the request was itself a reply, so later sendCommand calls
                // reach this agent.
                MCNitroDeskClientService._reg = request;
                Intent intent = new Intent(MCNitroDeskClientService.INTENT_NITRODESK_SERVICE);
                applicationContext.sendBroadcast(intent);
            } else {
                Log.d("soti", "Signature validation failed");
                response = new ServiceResponse(1, "Signature check failed");
            }
            return response;

        }

        @Override
        public ServiceResponse configComplete(String ConfigCorrelationID) throws RemoteException {
            ServiceResponse resp = new ServiceResponse(0, "Configuration complete request");
            Log.d("soti", "Configuration completed :" + ConfigCorrelationID);
            return resp;
        }

        @Override
        public ServiceResponse requestConfig() throws RemoteException {
            ServiceResponse resp = new ServiceResponse(0, "Request Configuration request");
            Log.d("soti", "request Config received.");
            // The response returns at once while a background thread waits one second and then
            // sends cachedXML; if no registration is stored by then, sendCommand only logs.
            Thread thrd = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                    }
                    MCNitroDeskClientService.sendCommand(MCNitroDeskClientService.this.getApplicationContext(), MCNitroDeskClientService.cachedXML);
                }
            };
            thrd.start();
            return resp;
        }

        @Override
        public ServiceResponse doCommand(String cmd) throws RemoteException {
            return null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance.
        Log.d("soti", "Received Client service BIND request");
        return this.mBinder;
    }
    
    public static void sendRegistrationCommand(Context ctx, RegisterRequest req) {
		 if (mConnection != null) {
	            try {
	                // unbindService throws IllegalArgumentException for a connection that is not
	                // bound; it is logged and the new binding still goes ahead.
	                ctx.unbindService(mConnection);
	            } catch (Exception e) {
	                Log.e("MDMTDClient", e.getMessage());
	            }
		 }

       
		CommandRegister regcmd = new CommandRegister(ctx, req);
		mConnection = new MDMAgentServiceConnection(regcmd);

        // The action comes from clientName and the component is set explicitly from the request;
        // BIND_AUTO_CREATE starts the agent service if it is not running.
        Intent intent = new Intent(req.clientName);
        intent.setClassName(req.agentPackageName, req.agentServiceClassName);
        ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
    
    public static void sendCommand(Context ctx, String cmd) {
    	// Without a stored registration there is no agent to address, so the command is dropped
    	// with only a log line.
    	if(_reg != null) {
    		if (mConnection != null) {
                try {
                    ctx.unbindService(mConnection);
                } catch (Exception e) {
                    Log.e("soti", "Failed to unbind", e);
                }
            }
    		
    		CommandBase cmdobj = new CommandBase(ctx, cmd);
    		
    		// The command object travels with the new connection, replacing whatever the previous
    		// send left in mConnection.
    		mConnection = new MDMAgentServiceConnection(cmdobj);
    		
            Intent intent = new Intent(_reg.clientName);
            intent.setClassName(_reg.agentPackageName, _reg.agentServiceClassName);
            ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    	} else{
    		Log.d("soti", "MDM Client not yet connected to agent, need a registration to come in");
    	}
    	
    }
    
    protected boolean validatePackageName(Context ctx, int callerUid) {
		PackageManager pm = ctx.getPackageManager();
		// Several packages can share one UID; results are ANDed, so one failing package fails the
		// whole check.
		String packages[] = pm.getPackagesForUid(callerUid);
		boolean result = true;

		for (String packageName : packages) {
			result &= validatePackage(pm, packageName);
		}

		if (result) {
			Log.d("soti","[MCNitroDeskClientService][validatePackageName] Touchdown validated");
		} else {
			Log.w("soti","[MCNitroDeskClientService][validatePackageName] Invalid touchdown signature");
		}

		return result;
	}

	public static boolean validatePackage(PackageManager pm, String packageName) {
		boolean result = false;

		// Any exception here, such as an unknown package name, leaves result false.
		try {
			PackageInfo pi = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);

			// Only the first signature is compared, in its char-string hex form, against the
			// accepted set.
			String signature = pi.signatures[0].toCharsString();
			result = NITRODESK_SIGNATURES.contains(signature);
			
		} catch (Exception e) {
			Log.w("soti",String.format("[MCNitroDeskClientService][validatePackage] Cannot find package %s",  packageName));
		}

		return result;
	}

	
	public static boolean isConnected() {
		// True only when a connection object exists, it reports being connected, and a
		// registration has been stored.
		return ((mConnection != null) && (mConnection.isConnected()) && (_reg != null));
	}
}
