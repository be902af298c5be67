/*
 * Keeps remote control API detection from crashing the app repeatedly. It uses a counter persisted
 * in SharedPreferences that is raised before each detection call and reset to zero after it
 * returns. If detection kills the process, the counter stays raised, and once it reaches
 * MAXIMUM_ALLOWED_RC_DETECTION_CRASH_NUMBER further detection is skipped.
 */
package net.quaritor.mobicontrol.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.remotecontrol.RemoteControlApiManager;

public class EnterpriseAgentSupportedRcDetector {
    public static final String RC_DETECTION_PREFERENCES = "rc_detection";
    public static final String RC_DETECTION_ATTEMPTS_COUNTER = "status_counter";
    public static final int MAXIMUM_ALLOWED_RC_DETECTION_CRASH_NUMBER = 3;
    public final static String RC_NAME = "rc";

    private final Context context;

    public EnterpriseAgentSupportedRcDetector(final Context context) {
        this.context = context;
    }

    /**
     * Lets callers re-enable detection after it has been blocked by earlier crashes.
     */
    public void resetFailedDetectionState(){
        dropRcDetectionAttemptsCounter();
    }

    public RcApi getBestRemoteControlApi(final int bestOSVersion) {
        RcApi remoteControlApi = RcApi.NONE;
        // Detection also requires an OS version newer than FROYO; otherwise NONE is returned
        // without touching the counter.
        if (isRcDetectionSafe() && bestOSVersion > Build.VERSION_CODES.FROYO)
        {
            // The counter is raised before the risky call, so a crash inside it leaves the
            // increment on disk.
            increaseRcDetectionAttemptsCounter();
            remoteControlApi = RemoteControlApiManager.getCurrentRemoteControlApi();
            dropRcDetectionAttemptsCounter();
        }
         return remoteControlApi;
    }

    public List<RcApi> getCompatibleRemoteControlApiList() {
        List<RcApi> remoteControlApiList = Arrays.asList(RcApi.NONE);
        if (isRcDetectionSafe()) {
            increaseRcDetectionAttemptsCounter();
            remoteControlApiList = RemoteControlApiManager.getListOfSupportedRemoteControlApi();
            dropRcDetectionAttemptsCounter();
        }
        return remoteControlApiList;
    }

    private boolean isRcDetectionSafe(){
        SharedPreferences preferences = context.getSharedPreferences(RC_DETECTION_PREFERENCES, 0);
        int rcDetectionAttemptsCounter = preferences.getInt(RC_DETECTION_ATTEMPTS_COUNTER, 0);
        // With the limit of 3, a stored count of 2 still allows one more attempt. If that attempt
        // crashes, the count becomes 3 and later calls return the fallback.
        return rcDetectionAttemptsCounter < MAXIMUM_ALLOWED_RC_DETECTION_CRASH_NUMBER;
    }

    private void increaseRcDetectionAttemptsCounter(){
        SharedPreferences preferences = context.getSharedPreferences(RC_DETECTION_PREFERENCES, 0);
        int rcDetectionAttemptsCounter = preferences.getInt(RC_DETECTION_ATTEMPTS_COUNTER, 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(RC_DETECTION_ATTEMPTS_COUNTER, ++rcDetectionAttemptsCounter);
        // commit() writes synchronously, so the increment is persisted before detection starts.
        edit.commit();

    }

    private void dropRcDetectionAttemptsCounter(){
        SharedPreferences preferences = context.getSharedPreferences(RC_DETECTION_PREFERENCES, 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(RC_DETECTION_ATTEMPTS_COUNTER, 0);
        edit.commit();
    }
}
