package net.quaritor.comm;

import android.content.Context;
import android.os.Bundle;

import net.quaritor.mobicontrol.common.R;

/**
 * Result and error codes the deployment server sends in an error message. A number without a
 * constant here is {@link #UNKNOWN}.
 */
public enum ServerCode {
    UNKNOWN(-1, "Unknown server code", 0, false),
    SYNC_RESULT_OK(0, "OK", R.string.str_server_err_ok, false),
    SYNC_RESULT_ERROR_NONACTIVE(1, "Device is not active", R.string.str_server_err_device_disabled, true),
    SYNC_RESULT_AUTH_FAIL(2, "Authentication failed", R.string.str_server_err_auth_failed, true),
    SYNC_RESULT_AUTH_REQUIRED(3, "Authentication required", R.string.str_server_err_auth_required, true),
    SYNC_RESULT_AUTH_SIMPLE_FAIL(4, "Simple authentication failed", R.string.str_server_err_auth_simple_failed, true),
    SYNC_RESULT_AUTH_SIMPLE_REQUIRED(5, "Simple authentication required", R.string.str_server_err_auth_required, true),
    SYNC_RESULT_BAD_SNAPSHOT(6, "Bad snapshot", R.string.str_server_err_bad_snapshot, false),
    SYNC_RESULT_ERROR_INVALID_OS_VERSION(7, "OS version not supported", R.string.str_server_err_wrong_os_version, true),
    SYNC_ENROLLMENT_OK(10, "Enrollment passed", R.string.str_server_err_enrollment_passed, false),
    SYNC_ENROLLMENT_VERSION_ERROR(11, "Enrollment version not supported", R.string.str_server_err_invalid_version, true),
    SYNC_ENROLLMENT_ID_NOT_FOUND(12, "Enrollment id not found", R.string.enrollment_id_not_found, true),
    SYNC_ENROLLMENT_METHOD_MISMATCH(13, "Enrollment method mismatch", R.string.enrollment_method_mismatch, true);

    public static final String CODE = "code";
    public static final String MEANING = "meaning";

    private final int error;
    private final String meaning;
    private final int messageId;
    private final boolean disconnect;

    ServerCode(final int error, final String meaning, final int messageId, final boolean disconnect) {
        this.error = error;
        this.meaning = meaning;
        this.messageId = messageId;
        this.disconnect = disconnect;
    }

    public static ServerCode getErrorFromCode(final int code) {
        for (final ServerCode serverCode : values()) {
            if (serverCode.error == code) {
                return serverCode;
            }
        }
        return UNKNOWN;
    }

    public int getError() {
        return error;
    }

    public String getMeaning() {
        return meaning;
    }

    /**
     * Whether the agent ends the connection after this code.
     */
    public boolean shouldDisconnect() {
        return disconnect;
    }

    /**
     * Text for the user and the event journal; empty for a code without one.
     */
    public String getMessage(final Context context) {
        return messageId == 0 ? "" : context.getString(messageId);
    }

    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        bundle.putInt(CODE, error);
        bundle.putString(MEANING, meaning);
        return bundle;
    }
}
