package net.quaritor.mobicontrol.enrollment;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;
import net.quaritor.mobicontrol.ui.SplashActivity;

/**
 * Once the agent has started, an agent that is neither enrolled nor configured with a deployment
 * server needs its settings from the user: the welcome screen opens, which leads to enrollment.
 */
@SubscribeTo(destinations = EnrollmentLifecycleListener.POST_STARTUP)
public class EnrollmentLifecycleListener implements MessageListener {
    static final String POST_STARTUP = "net.quaritor.mobicontrol.lifecycle.post_startup";

    private final Context context;
    private final ConnectionSettings connectionSettings;
    private final AgentManager agentManager;
    private final Logger logger;

    @Inject
    public EnrollmentLifecycleListener(final Context context, final ConnectionSettings connectionSettings,
                                       final AgentManager agentManager, final Logger logger) {
        this.context = context;
        this.connectionSettings = connectionSettings;
        this.agentManager = agentManager;
        this.logger = logger;
    }

    @Override
    public void receive(final Message message) {
        if (!connectionSettings.isEnrolled() && !agentManager.isConfigured()) {
            logger.info("[EnrollmentLifecycleListener][receive] settings required, opening the welcome screen");
            final Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
