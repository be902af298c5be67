/*
 * Holds the string constants used as message-bus destinations and actions. The outer class and
 * both nested classes have private constructors and only static fields, so none of them is ever
 * instantiated. The values are plain strings, so two constants with equal text would name the same
 * destination. ApplicationStateWrapper, for example, sends the six lifecycle destinations in pre,
 * main, post order. It also pairs FEATURE with the ROLLBACK action.
 */
package net.quaritor.mobicontrol;

/**
 * List of all global messages within MobiControl agent.
 */
public final class Messages {

    /**
     * Private so the class serves only as a namespace for the nested constant holders.
     */
    private Messages() {
    }

    /**
     * Destination strings; most begin with net.quaritor.mobicontrol followed by an optional
     * sub-path and a name.
     */
    public static final class Destinations {
        public static final String AUTH_DIALOG_COMPLETION = "net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED";
        public static final String UNKNOWN_MARKET_SELECTED = "net.quaritor.mobicontrol.unknown.market.selected";
        public static final String UNREGISTER_UNKNOWN_MARKET = "net.quaritor.mobicontrol.unregister.unknown.market";
        public static final String INSTALLER_CONNECTED_TO_DS = "net.quaritor.mobicontrol.INSTALLER_CONNECTED_TO_DS";
        public static final String SHOW_DIALOG = "net.quaritor.mobicontrol.auth.dialog";
        public static final String APP_CATALOG_SCREEN_SHOTS_DOWNLOADED = "net.quaritor.mobicontrol.ui.APP_CATALOG_SCREEN_SHOTS_DOWNLOADED";
        
        public static final String ERROR_MESSAGE_RECEIVED = "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED";
        
        /**
         * The static final modifier order differs from the neighbouring lines but means the same.
         */
        public final static String INTENT_INSTALLER_PROGRESS_BAR_START = "net.quaritor.mobicontrol.installer.progress_bar_start";
        public final static String INTENT_INSTALLER_PROGRESS_BAR_STOP  = "net.quaritor.mobicontrol.installer.progress_bar_stop";
        public final static String CANCEL_INSTALLER_ENROLLMENT = "net.quaritor.mobicontrol.cancel_ENROLLMENT";

        // Messages send in case of some changes within whole agent.
        public static final String LIFECYCLE_PRE_STARTUP = "net.quaritor.mobicontrol.lifecycle.pre_startup";
        /**
         * ApplicationStateWrapper sends these three startup values in this order once the injector
         * is ready, and the three shutdown values below in the same pre, main, post order on
         * termination.
         */
        public static final String LIFECYCLE_STARTUP = "net.quaritor.mobicontrol.lifecycle.startup";
        public static final String LIFECYCLE_POST_STARTUP = "net.quaritor.mobicontrol.lifecycle.post_startup";
        public static final String LIFECYCLE_PRE_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.pre_shutdown";
        public static final String LIFECYCLE_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.shutdown";
        public static final String LIFECYCLE_POST_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.post_shutdown";

        public static final String PACKAGE_INSTALLED = "net.quaritor.mobicontrol.PACKAGE_INSTALLED";

        /**
         * This sits under the comm sub-path, as does ENROLLMENT_FAILED; ENROLLMENT_OK sits
         * directly under the root.
         */
        public static final String COMMMGR_ENROLLMENT_MISMATCHED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED";

        // Device administrator related messages
        public static final String ENABLE_DEVICE_ADMIN = "net.quaritor.mobicontrol.ENABLE_ADMIN";
        public static final String ENABLE_ADMIN_SILENT = "net.quaritor.mobicontrol.admin.ENABLE_SILENT";
        /**
         * The admin strings take two forms: ENABLE_ADMIN and DISABLE_ADMIN sit directly under
         * net.quaritor.mobicontrol, and the others sit under its admin sub-path.
         */
        public static final String DISABLE_DEVICE_ADMIN = "net.quaritor.mobicontrol.DISABLE_ADMIN";
        public static final String DEVICE_ADMINISTRATOR_ON_DISABLE_REQUESTED = "net.quaritor.mobicontrol.admin.onDisabled";
        public static final String DEVICE_ADMINISTRATOR_ON_ENABLED = "net.quaritor.mobicontrol.admin.onEnabled";
        public static final String DEVICE_ADMINISTRATOR_ON_ENABLE_CANCELED = "net.quaritor.mobicontrol.admin.onEnableCanceled";
        /**
         * Unlike the other DEVICE_ADMINISTRATOR strings, this value sits directly under
         * net.quaritor.mobicontrol with no admin segment.
         */
        public static final String DEVICE_ADMINISTRATOR_PASSWORD_SET = "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET";

        /**
         * The general notification value sits under messagebus, while the specific pending-action
         * values below sit under policy.messagebus.pending.
         */
        public static final String PENDING_ACTION_NOTIFICATION = "net.quaritor.mobicontrol.messagebus.PENDING_ACTION";

        /**
         * Each of these ten pending-action values shares the prefix
         * net.quaritor.mobicontrol.policy.messagebus.pending and differs only in its last segment.
         */
        public static final String PENDING_ACTION_PASSWORD = "net.quaritor.mobicontrol.policy.messagebus.pending.PASSWORD";
        public static final String PENDING_ACTION_MALWARE_QUARANTINE = "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_QUARANTINE";
        public static final String PENDING_ACTION_MALWARE_RESTORE = "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_RESTORE";
        public static final String PENDING_ACTION_DEVICE_ADMIN = "net.quaritor.mobicontrol.policy.messagebus.pending.DEVICEADMIN";
        public static final String PENDING_ACTION_STORAGE_ENCRYPTION = "net.quaritor.mobicontrol.policy.messagebus.pending.ENCRYPTION";
        public static final String PENDING_ACTION_TC = "net.quaritor.mobicontrol.policy.messagebus.pending.TC";
        public static final String PENDING_ACTION_EAS = "net.quaritor.mobicontrol.policy.messagebus.pending.EAS";
        public static final String PENDING_ACTION_EMAIL = "net.quaritor.mobicontrol.policy.messagebus.pending.EMAIL";
        public static final String PENDING_ACTION_DS_AUTH = "net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH";
        public static final String PENDING_ACTION_VPN = "net.quaritor.mobicontrol.policy.messagebus.pending.VPN";
        /**
         * The email and exchange processor values end in Processor, with the email or eas segment
         * telling them apart.
         */
        public static final String EMAIL_SETTINGS_PROCESSOR = "net.quaritor.mobicontrol.email.Processor";
        public static final String WIFI_MDM_CONFIG_CHANGED = "net.quaritor.mobicontrol.wifi.settings_changed";
        public static final String EAS_CONFIG_COMPLETE = "net.quaritor.mobicontrol.eas.COMPLETE";
        public static final String ENTERPRISE_EXCHANGE_PROCESSOR = "net.quaritor.mobicontrol.eas.Processor";
        // Event used for refreshing activity
        public static final String REFRESH_ACTIVITY = "net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list";

        /**
         * The service control and startup values both sit under the service sub-path.
         */
        public static final String SERVICE_COMMAND = "net.quaritor.mobicontrol.service.Control";
        /**
         * These three certificate values share the cert sub-path.
         */
        public static final String REQUEST_CREDENTIALS_STORAGE_PASSWORD = "net.quaritor.mobicontrol.cert.GetCredentialStoragePassword";
        public static final String CREDENTIALS_STORAGE_PASSWORD_SET = "net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET";
        public static final String INSTALL_CERTIFICATE = "net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE";

        public static final String SERVICE_INITIALIZATION = "net.quaritor.mobicontrol.service.startup";


        public static final String UNREAD_NUMBER_CHANGED = "net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED";

        public static final String TOUCHDOWN_READ = "net.quaritor.mobicontrol.touchdown.read";
        public static final String MOBICONTROL_SERVICE_NO_NETWORK_CONNECTION = "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION";

        /**
         * The lockdown base value is itself a prefix of the menu refresh and autolaunch values
         * that follow.
         */
        public static final String LOCKDOWN = "net.quaritor.mobicontrol.lockdown";

        public static final String LOCKDOWN_MENU_REFRESH = "net.quaritor.mobicontrol.lockdown.menu.refresh";

        public static final String LOCKDOWN_AUTOLAUNCH = "net.quaritor.mobicontrol.lockdown.autolaunch";
        /**
         * This value sits under comm.MCCommMgr, one level deeper than the other COMMMGR values.
         */
        public static final String COMMMGR_CONFIG_DEVICE_READY = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY";
        public static final String IN_ROAMING = "net.quaritor.mobicontrol.in.roaming";

        /**
         * This value sits directly under the root, unlike ENROLLMENT_MISMATCHED and
         * ENROLLMENT_FAILED, which sit under comm; use the constant rather than building the
         * string.
         */
        public static final String COMMMGR_ENROLLMENT_OK = "net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK";
        public static final String NETWORK_CONNECTION_STATE_CHANGED = "net.quaritor.mobicontrol.NETWORK_CONNECTION_STATE_CHANGED";
        /**
         * These three values share the dsNotification sub-path and differ in their last segment.
         */
        public static final String DS_NOTIFICATION_ALERT = "net.quaritor.mobicontrol.dsNotification.alert";
        public static final String DS_NOTIFICATION_EVENT_LOG = "net.quaritor.mobicontrol.dsNotification.event_log";
        public static final String DS_NOTIFICATION_KEYSTRING = "net.quaritor.mobicontrol.dsNotification.keystring";
        /**
         * This value does not start with net.quaritor.mobicontrol as the others do, and the
         * constant name does not match the RESTART in its value; refer to it only through the
         * constant.
         */
        public static final String AGENT_CLOSE_UI = "net.sotimobicontrol.ui.RESTART";
        public static final String COMMMGR_ENROLLMENT_FAILED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED";
        public static final String TOAST = "net.quaritor.mobicontrol.TOAST";
        public static final String CUSTOM_ATTR_UPDATED = "net.quaritor.mobicontrol.customattr.UPDATE";

        /**
         * The two registration values sit under service.gcm.
         */
        public static final String GCM_REGISTERED = "net.quaritor.mobicontrol.service.gcm.registered";
        public static final String GCM_UNREGISTERED = "net.quaritor.mobicontrol.service.gcm.unregistered";

        /**
         * AGENT_UPGRADE and AGENT_UPGRADED differ by one letter in both name and value, so take
         * care to pick the right one.
         */
        public static final String AGENT_UPGRADE = "net.quaritor.mobicontrol.AGENT_UPGRADE";
        public static final String AGENT_UPGRADED = "net.quaritor.mobicontrol.AGENT_UPGRADED";
        public static final String AGENT_WIPE = "net.quaritor.mobicontrol.agentWipe";
        /**
         * The reboot values sit under service, unlike most other entries here.
         */
        public static final String REBOOT_DONE = "net.quaritor.mobicontrol.service.reboot_done";

        public static final String REBOOT_MODE_STARTED = "net.quaritor.mobicontrol.service.reboot_mode_started";

        public static final String FILE_SAVER_EXCEPTION = "net.quaritor.mobicontrol.file_saver_exception";
        public static final String USER_PRESENT = "net.quaritor.mobicontrol.USER_PRESENT";
        public static final String FILE_SYNC = "net.quaritor.mobicontrol.FILE_SYNC";

        public static final String CONTENT_UPDATE_INFO = "net.quaritor.mobicontrol.CONTENT_UPDATE_INFO";

        /**
         * ApplicationStateWrapper.onRollback sends this destination paired with Actions.ROLLBACK.
         */
        public static final String FEATURE = "net.quaritor.mobicontrol.feature";

        /**
         * The value keeps the spelling transfered in its text, so any sender or listener must use
         * exactly this text.
         */
        public static final String FILE_BLOCK_TRANSFERED = "net.quaritor.mobicontrol.block_transfered";

        private Destinations() {
        }
    }

    /**
     * Action strings that go with a destination, as in Message.forDestinationAndAction; they are
     * short lowercase words without a prefix.
     */
    public static final class Actions {
        public static final String RESUME = "resume";
        public static final String SUCCESS = "success";
        public static final String FAILED = "failed";
        public static final String CANCELLED = "cancelled";
        /**
         * The configuration actions use full words in their values, apply_configuration and
         * cancel_configuration.
         */
        public static final String APPLY_CONFIG = "apply_configuration";
        public static final String CANCEL_CONFIG = "cancel_configuration";
        public static final String START = "start";
        public static final String END = "end";
        public static final String ON = "on";
        public static final String OFF = "off";
        public static final String WAIT_FOR_ADMIN = "wait_for_admin";
        public static final String APPLY = "apply";
        public static final String ROLLBACK = "rollback";
        /**
         * The constant is named STOP but its value is finish; a listener that compares values sees
         * finish.
         */
        public static final String STOP = "finish";

        /**
         * Still public, so existing senders compile, but marked for removal from use.
         */
        @Deprecated
        public static final String SUSPEND = "suspend";
        @Deprecated
        public static final String ACTIVATE = "activate";

        private Actions() {
        }
    }

}
