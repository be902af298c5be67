/*
 * Android service that owns the agent's server connection and runs commands sent to it as intents.
 * onCreate injects dependencies, loads or restores the agent configuration, connects when
 * persistent mode is on or the schedule window is open, and then sets isInitialized.
 * onStartCommand only appends each intent to a synchronized FIFO list; one worker thread drains it
 * while isInitialized stays true, maps the "params" extra to a ServiceCommand and dispatches it
 * under the service lock. As a CommunicationManager listener, onDisconnected either queues an
 * immediate reconnect or posts a delayed retry to a Handler that sends CONNECT on the message bus.
 */
package net.quaritor.mobicontrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import net.quaritor.SotiApplication;
import net.quaritor.comm.ConnectionStatus;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.CommunicationManagerListener;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.comm.connectionschedule.ConnectionScheduleManager;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.hardware.DefaultNetworkInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.tnc.AgentTcState;
import net.quaritor.mobicontrol.tnc.TcStorage;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.SplashActivity;
import net.quaritor.mobicontrol.util.Environment;
import net.quaritor.mobicontrol.util.FileSystem;

import org.jetbrains.annotations.Nullable;

public class MobiControlService extends Service implements CommunicationManagerListener {
    public static final int ONE_SECOND = 1000;
    public static final int HALF_SECOND = 500;
    /**
     * onBind stops waiting for initialization once more than 5000 ms have passed.
     */
    private static final int BIND_TIMEOUT = 5 * ONE_SECOND;

    private static final int FOREGROUND_SERVICE_ID = 0xDEAD1EAD;
    /**
     * Static, so thread-name numbering carries on across service instances in the same process.
     */
    private static int serviceQueueCount = 0;

    @Inject
    private CommunicationManager communicationManager;

    @Inject
    private ConnectionScheduleManager connectionScheduleManager;
    @Inject
    private TcStorage tcStorage;
    @Inject
    private AdminModeDirector adminModeDirector;
    @Inject
    private ConnectionSettings connectionSettings;
    @Inject
    private Logger logger;
    @Inject
    private DefaultNetworkInfo defaultNetworkInfo;

    @Inject
    private DeviceAdministrationManager administrationManager;
    @Inject
    private Scheduler scheduler;
    @Inject
    private Executor executor;
    @Inject
    private Environment environment;
    @Inject
    private FileSystem fileSystem;
    @Inject
    private AgentManager agentManager;
    @Inject
    private MessageBus messageBus;
    @Inject
    private SotiApplication informer;

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Nullable
    @Deprecated
    private static MobiControlService self = null;

    /**
     * Returned by onBind only after initialization; LocalBinder declares no members of its own.
     */
    private IBinder bind = new LocalBinder();
    /**
     * Written together with the application's enrolment mode; killConnectionManually sets it to 0.
     */
    private int connectionMode = 0;
    /**
     * Result type of checkAndStartConnection, which itself yields only OK or NO_NETWORK.
     */
    enum ConnectionProblem {
        OK,
        NEED_TO_ENROLL,
        NO_NETWORK,
        INVALID_AGENT
    }

    public class LocalBinder extends Binder {
    }

    /**
     * Returns null before onCreate has run and after onDestroy, so callers must check.
     */
    public static MobiControlService getService() {
        return getSelf();
    }

    /**
     * Synchronized with getConnectionMode so readers on other threads see the latest value; the
     * application object is updated in the same locked step.
     */
    public synchronized void setConnectionMode(int condition) {
        connectionMode = condition;
        informer.setEnrolmentMode(condition);
    }

    public synchronized int getConnectionMode() {
        return connectionMode;
    }

    public ConnectionStatus getConnectionStatus() {
        return informer.getConnectionStatus();
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.info("MobiControlService::onBind");

        try {
            boolean isTimeout = false;
            long start = System.currentTimeMillis();
            // wait for initialization, up to BIND_TIMEOUT
            while (!isInitialized() && !isTimeout) {
                // Each pass waits up to 500 ms and then rechecks the flag; if initialization never
                // finishes, passes end near 500, 1000 … 5000 ms (not over the limit) and the one
                // near 5500 ms sets isTimeout.
                synchronized (this) {
                    this.wait(HALF_SECOND);
                }
                long end = System.currentTimeMillis();
                if ((end - start) > BIND_TIMEOUT)
                    isTimeout = true;
                else
                    isTimeout = false;
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; the method still decides its result from the
            // current flag.
            logger.error("Critical:server is not initialized!!!");
        }

        logger.error(String.format("%s service bound! [%s]", this.getClass().getSimpleName(), Thread.currentThread().getName()));

        logger.debug("MobiControlService::onBind exit");
        // A null binder means the client gets no binder from a service whose initialization did
        // not finish.
        return isInitialized() ? this.bind : null;
    }

    public void killConnectionManually() {
        // The mode is reset first, so the enrolment mode reads 0 even if the disconnect then
        // fails.
        setConnectionMode(0);
        killConnection();
    }

    /**
     * True when persistent mode is on, or when schedule mode is on and now is inside the schedule;
     * && binds tighter than ||, so persistent mode alone suffices.
     */
    public boolean checkAllTheConditionsForConnection() {
        return connectionScheduleManager.isPersistentModeEnabled()
                || connectionScheduleManager.isScheduleModeEnabled() && connectionScheduleManager.isInsideSchedule();
    }

    private void initialize() {
        // An unconfigured agent skips connecting, but initialization still completes.
        if (this.validateConnectionSettings()) {
            if (this.connectionScheduleManager.isPersistentModeEnabled()) {
                checkAndStartConnection();
            } else if (this.connectionScheduleManager.isScheduleModeEnabled() && this.connectionScheduleManager.isInsideSchedule()) {
                checkAndStartConnection();
            }
        }
        // Set after any connect attempt and also when none was made, so onBind and the worker can
        // proceed either way.
        isInitialized = true;

        messageBus.sendMessageAsync("net.quaritor.mobicontrol.service.startup");
    }

    private boolean isInitialized() {
        return isInitialized;
    }

    public void startConnection() {
        // Cleared before connecting so a later disconnection is not taken as the second half of a
        // RECONNECT.
        reconnectionScheduled = false;
        logger.debug("[MobiControlService][startConnection] Connecting");
        communicationManager.connect();
    }

    public boolean killConnection() {
        boolean result = false;
        try {
            logger.debug("[MobiControlService][killConnection] disconnecting");
            communicationManager.disconnect();
            // DISCONNECT with no server is reported only after disconnect returned normally.
            informer.sendConnectionStatusChanged(ConnectionStatus.DISCONNECT, null);
            result = true;
        } catch (Exception e) {
            logger.error("kill Connection failed", e);
            // On failure the current status is re-sent unchanged so listeners are still notified,
            // and the method returns false.
            informer.sendConnectionStatusChanged(informer.getConnectionStatus(), null);
        }

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any use of the @Inject fields, including the logger.
        BaseApplication.getInjector().injectMembers(this);
        setSelf(this);
        // Registered before initialization, so callbacks from a connection started by initialize
        // reach this service.
        communicationManager.addListener(this);

        try {
            logger.info("MobiControlService started");
            // Runs synchronously on the calling thread. onBind and the queue
            // worker depend on the isInitialized flag it sets.
            initializeAndStartQueue();

        } catch (Exception e) {
            // Only exceptions escaping initializeAndStartQueue, which catches its own, reach this
            // path.
            stopSelf();
            logger.error("initCommonClasses faield", e);
        }

        logger.info("MobiControlService::onCreate exit");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.info("MobiControlService::onStartCommand enter [%s]", intent);

        // Starts the worker here when onCreate did not, for example when initialize threw before
        // the thread was created.
        if (serviceQueue == null)
            startQueueProcessorThread();

        // After a sticky restart the intent may be null; it is queued, but the worker removes null
        // entries without dispatching them.
        addIntentToQueue(intent);

        logger.info("MobiControlService::onStartCommand exit");
        return START_STICKY;
    }

    private void addIntentToQueue(Intent intent) {
        // The synchronized list guards add itself; notifyAll must hold the list's monitor and
        // wakes the worker waiting in processQueue.
        queue.add(intent);
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    /**
     * Set by RECONNECT before a live connection is torn down and read by onDisconnected, possibly
     * on another thread, hence volatile.
     */
    private volatile boolean reconnectionScheduled;
    /**
     * Gates onBind and keeps the worker loop alive; volatile so the worker sees onDestroy clear
     * it.
     */
    private volatile boolean isInitialized;

    @Override
    public void onDestroy() {
        logger.debug("[MobiControlService][onDestroy] - begin");
        super.onDestroy();
        // Disconnects while still registered as listener, then removes the listener and cancels
        // any retry already posted to the handler.
        serviceDisconnect();
        communicationManager.removeListener(this);
        handler.removeMessages(0);
        // Ends the worker loop within about one second.
        isInitialized = false;
        setSelf(null);
        logger.debug("[MobiControlService][onDestroy] - end");
    }

    private synchronized boolean validateConnectionSettings() {
        boolean result = agentManager.isConfigured();

        if (!result) {
            logger.info("fill database from backup or SD card");
            // Falls back to stored configuration and checks again; stays false if loading yields
            // no configuration.
            agentManager.loadConfigurationFromExternalStorage();
            result = agentManager.isConfigured();
        }

        return result;
    }

    private void initializeAndStartQueue() {
        try {
            initialize();
            logger.debug("+++ service created and ready to use");

            // Reached only when initialize returned normally, so a worker started here finds
            // isInitialized true.
            if (this.serviceQueue == null)
                startQueueProcessorThread();

        } catch (Exception e) {
            logger.error("MobiControlService Initialize() errors", e);
        }
    }

    private Thread createServiceQueue() {
        logger.debug("Creating service queue worker thread");
        // Names run from "serviceQueue 0" to "serviceQueue 1000": the call at 1000 uses 1000 and
        // leaves 1001, and the next call resets to 0.
        if (serviceQueueCount > ONE_SECOND)
            serviceQueueCount = 0;

        return new Thread(new Runnable() {
            public void run() {
                processQueue();
                logger.debug("processQueue worker thread");
            }
        }, "serviceQueue " + (serviceQueueCount++));
    }

    private void startQueueProcessorThread() {
        this.serviceQueue = createServiceQueue();
        this.serviceQueue.start();
    }

    private Thread serviceQueue;
    /**
     * FIFO of pending command intents, fed by onStartCommand and onDisconnected and drained by the
     * single worker.
     */
    private final List<Intent> queue = Collections.synchronizedList(new ArrayList<Intent>());

    private void processQueue() {
        while (isInitialized) {
            try {
                // Waits at most one second on an empty queue, so isInitialized is rechecked
                // regularly even with no new intents.
                if (this.queue.isEmpty()) {
                    synchronized (this.queue) {
                        this.queue.wait(ONE_SECOND);
                    }
                }

                // Taking from the head runs commands in arrival order.
                Intent intent = queue.isEmpty() ? null : queue.remove(0); // fifo
                if (intent != null) {
                    logger.debug("[MobiControlService][processQueue] Pending commands: " + this.queue.size());
                    processServiceCommand(intent);

                }
            } catch (Exception e) {
                // Any exception, including an unknown command name, is logged and the loop goes on
                // with the next intent.
                logger.debug("[MobiControlService][processQueue] exception: ", e);
            }
        }
    }

    private void processServiceCommand(Intent intent) {
        // Intents without a "params" string are dropped; the value must exactly match a
        // ServiceCommand constant name, or valueOf throws IllegalArgumentException.
        String commandStr = intent.getStringExtra("params");
        if (commandStr != null) {
            ServiceCommand command = ServiceCommand.valueOf(commandStr);
            processServiceCommand(command);
        }
    }

    /**
     * Synchronized, so a command never overlaps the other synchronized connection methods or
     * onDisconnected.
     */
    private synchronized void processServiceCommand(ServiceCommand command) {
        logger.info("Service command [%s] arrive", command);

        switch (command) {
            case CONNECT:
            case CONNECT_SILENT:
                startConnectionSilently();
                break;
            case DISCONNECT_SILENT:
                killConnectionAndSchedule();
                break;
            case DISCONNECT:
                killConnectionManually();
                break;
            // Connected: the flag is set, the connection killed, and onDisconnected then queues
            // CONNECT_SILENT. Already disconnected: connects at once.
            case RECONNECT:
                if (communicationManager.isDisconnected()) {
                    startConnectionSilently();
                } else {
                    // The flag must be set before the kill, because onDisconnected reads it to
                    // choose between an immediate reconnect and a delayed retry.
                    scheduleReconnection();
                    killConnectionManually(); // will reconnect upon disconnection.
                }
                break;
            case SEND_DEVICEINFO:
                pushDeviceInfo();
                break;
            case SETTINGS_REQUIRED:
                releaseConnectionAndSetWelcomeScreen();
                break;
            case LOAD_CONFIG:
                updateConfiguration();
                break;
            case SEND_DEVICE_INFO_AND_UNENROLL:
                pushDeviceInfoAndUnenroll();
                // Both unenroll commands run the same wipe and differ only in how much agent
                // configuration is reset afterwards.
                agentManager.partialResetConfiguration();
                break;
            case SEND_DEVICE_INFO_AND_UNENROLL_WITH_FULL_STORAGE_CLEAN:
                pushDeviceInfoAndUnenroll();
                agentManager.fullResetConfiguration();
                break;
            case SET_FOREGROUND:
                makeForeground();
                break;
            case SET_BACKGROUND:
                makeBackground();
                break;
            default:
                // The exception is caught and logged by processQueue.
                throw new IllegalStateException("Unsupported service command: " + command.toString());
        }
    }

    private void scheduleReconnection() {
        logger.debug("[MobiControlService][scheduleReconnection] Scheduling reconnection");
        reconnectionScheduled = true;
    }

    private void pushDeviceInfo() {
        // Runs on the executor, so the queue worker is not held up by the message bus.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                queueSendDeviceInfoMessageForConnectionManager();
            }
        });
    }

    private void queueSendDeviceInfoMessageForConnectionManager() {
        messageBus.sendMessageSilently(net.quaritor.mobicontrol.messagebus.Message.forDestinationAndAction("net.quaritor.mobicontrol.CONNECTION_MANAGER",
                "send_device_info"));
    }

    private void pushDeviceInfoAndUnenroll() {
        // Sent directly here, so device info is queued before the agent is wiped and its folders
        // deleted.
        queueSendDeviceInfoMessageForConnectionManager();
        resetAgentAndReturnToEnrollmentPage();
        messageBus.sendMessageSilently("net.sotimobicontrol.ui.RESTART");
    }

    private void resetAgentAndReturnToEnrollmentPage() {
        connectionSettings.clearDeploymentServers();
        // Disabled before the kill so onDisconnected, which tests isAutoReconnectDisabled, posts
        // no retry for a wiped agent.
        connectionSettings.setDisableAutoReconnect(true);
        killConnectionManually();
        logger.debug("[MobiControlService][resetAgentAndReturnToEnrollmentPage] Sending rollback message..");
        messageBus.sendMessageSilently(net.quaritor.mobicontrol.messagebus.Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"));
        logger.debug("[MobiControlService][resetAgentAndReturnToEnrollmentPage] Resetting the configuration..");
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.agentWipe");
        // The whole app data folder is deleted last, after the rollback and wipe messages are
        // sent.
        deleteAppFolders();
    }

    private void deleteAppFolders() {
        fileSystem.deleteFolder(new File(environment.getAppDataFolder()));
        logger.debug("[AgentWipeCommand][execute] app folders deleted");
    }

    private void serviceDisconnect() {
        // Reports DISCONNECT with the current server; killConnection then reports DISCONNECT again
        // with no server.
        this.informer.sendConnectionStatusChanged(ConnectionStatus.DISCONNECT, this.informer.getCurrentServer());
        killConnection();
    }

    private void displayWelcomeScreen() {
        Intent intent = new Intent(MobiControlService.this, SplashActivity.class);
        // A service has no task of its own, so NEW_TASK is required to start an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void releaseConnectionAndSetWelcomeScreen() {
        // Also cancels a pending delayed reconnect, so the splash screen is not followed by an
        // automatic connect.
        killConnectionAndSchedule();
        displayWelcomeScreen();
    }

    private void updateConfiguration() {
        try {
            // With auto-reconnect disabled, nothing is reloaded.
            if (!connectionSettings.isAutoReconnectDisabled()) {
                communicationManager.reloadConfiguration();
                if (connectionScheduleManager.isScheduleModeEnabled()) {
                    connectionScheduleManager.reloadSchedule();
                    if (!connectionScheduleManager.isInsideSchedule()) {
                        // The disconnect is requested over the message bus rather than by calling
                        // killConnectionManually here.
                        messageBus.sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());
                    }
                }

                if (connectionScheduleManager.isInManualMode()) {
                    messageBus.sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());
                }
            }
        } catch (Exception e) {
            logger.error("[MobiControlService][updateConfiguration] Failed", e);
        }
    }

    /**
     * Built during construction, so it uses the looper of the thread creating the service; every
     * message it gets sends CONNECT. Only what 0 is posted, which removeMessages(0) cancels.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            messageBus.sendMessageSilently(ServiceCommand.CONNECT.asMessage());
            return true;
        }
    });

    public void killConnectionAndSchedule() {
        killConnection();
        // Cancels a delayed retry that onDisconnected may have posted, so the connection stays
        // down.
        handler.removeMessages(0);
    }

    public synchronized void startConnectionSilently() {
        reconnectionScheduled = false;
        checkAndStartConnection();
    }

    private synchronized ConnectionProblem checkAndStartConnection() {
        ConnectionProblem result = ConnectionProblem.OK;
        // Without network the status is published and no retry is scheduled here.
        if (!defaultNetworkInfo.isNetworkAvailable()) {
            logger.warn("[MobiControlService][checkAndStartConnection] - no network connectivity");
            informer.sendConnectionStatusChanged(ConnectionStatus.NO_NETWORK, null);
            result = ConnectionProblem.NO_NETWORK;
        } else {
            // Cancels a pending delayed retry so it cannot start a second connect after this one.
            handler.removeMessages(0);
            logger.debug("[MobiControlService][checkAndStartConnection] Starting connection");
            startConnection();
        }
        return result;
    }


    private void makeForeground() {
        Notification notification = createServiceNotification();
        // notify with the same ID updates the one foreground entry instead of adding a second.
        startForeground(FOREGROUND_SERVICE_ID, notification);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(FOREGROUND_SERVICE_ID, notification);
    }

    private void makeBackground() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    private Notification createServiceNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("agent", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, "agent").setSmallIcon(R.drawable.ic_notification).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.service_foreground)).setContentIntent(createStartIntent()).build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        return notification;
    }

    private PendingIntent createStartIntent() {
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notificationIntent.setPackage(getPackageName());
        notificationIntent.setClass(this, Main.class);
        // UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code 0;
        // FLAG_IMMUTABLE keeps the sending side from altering the intent.
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onDisconnecting() {
    }

    @Override
    public synchronized void onDisconnected() {
        // A RECONNECT is in progress: CONNECT_SILENT goes through the worker queue instead of
        // connecting in this callback; the action "dummy" does not matter, since only the "params"
        // extra is read.
        if (reconnectionScheduled) {
            logger.debug("[MobiControlService][onDisconnected] Reconnection is scheduled - connecting");

            Intent intent = new Intent("dummy");
            intent.putExtra("params", ServiceCommand.CONNECT_SILENT.name());
            addIntentToQueue(intent);
        } else {
            // Otherwise a retry is posted only when auto-reconnect is enabled, the mode allows a
            // connection now, and the first-enrollment terms were not rejected; the delay comes
            // from the connection settings.
            if (!connectionSettings.isAutoReconnectDisabled()
                    && checkAllTheConditionsForConnection()
                    && !tcStorage.getAgentTcState().equals(AgentTcState.FIRST_ENROLLMENT_TC_REJECTED)) {
                handler.sendEmptyMessageDelayed(0, this.connectionSettings.getRetryDelay());
            }
        }
    }

    @Override
    public void onConnected() {
    }

    private static MobiControlService getSelf() {
        return self;
    }

    private static void setSelf(@Nullable MobiControlService self) {
        MobiControlService.self = self;
    }

}
