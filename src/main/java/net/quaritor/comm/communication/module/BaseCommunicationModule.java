package net.quaritor.comm.communication.module;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import java.util.EnumMap;
import java.util.Map;

import net.quaritor.SotiApplication;
import net.quaritor.comm.BinaryDataMsgStrategy;
import net.quaritor.comm.CommBinaryDataMsg;
import net.quaritor.comm.CommBinaryDataSubType;
import net.quaritor.comm.CommContentSyncMsg;
import net.quaritor.comm.CommDeltaPackageListMsg;
import net.quaritor.comm.CommDevInfoMsg;
import net.quaritor.comm.CommDeviceConfigMsg;
import net.quaritor.comm.CommDirectoryInfo;
import net.quaritor.comm.CommErrorMsg;
import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.CommFileInfoMsg;
import net.quaritor.comm.CommMessageCenterMsg;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.CommScriptMsg;
import net.quaritor.comm.MessageHandlers;
import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.processing.IncomingMessageQueue;
import net.quaritor.comm.communication.processing.MCIncomingMessageQueue;
import net.quaritor.comm.communication.processing.MCMessageQueue;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.StateMachine;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.comm.deploymentserver.EventLogSender;
import net.quaritor.comm.handlers.BinaryMessageHandler;
import net.quaritor.comm.handlers.ContentSyncHandler;
import net.quaritor.comm.handlers.DeviceInfoHandler;
import net.quaritor.comm.handlers.DirectoryInfoHandler;
import net.quaritor.comm.handlers.ErrorMessageHandler;
import net.quaritor.comm.handlers.FileBlockHandler;
import net.quaritor.comm.handlers.FileInfoHandler;
import net.quaritor.comm.handlers.MessageCenterHandler;
import net.quaritor.comm.handlers.PulseHandler;
import net.quaritor.comm.handlers.RemoteControlHandler;
import net.quaritor.comm.handlers.ScriptMessageHandler;
import net.quaritor.comm.provider.UniversalCommMsgProvider;
import net.quaritor.mobicontrol.location.DefaultLbsProvider;
import net.quaritor.mobicontrol.location.LbsHandler;
import net.quaritor.mobicontrol.location.LbsProvider;
import net.quaritor.mobicontrol.location.MessageHandler;
import net.quaritor.remotecontrol.PocketCommMsg;

/**
 * The server link: queues, state machine, communication manager, and per message type the message
 * class, the provider the decoder makes it with and the handler that serves it. Subclasses add their
 * types by overriding the configure methods and calling the base first.
 */
public abstract class BaseCommunicationModule extends AbstractModule {
    protected MapBinder<Integer, MessageHandler> mapBinderConfigureMessageHandlers;
    protected MapBinder<Integer, CommMsgBase> mapBinderConfigureMessages;
    protected MapBinder<Integer, UniversalCommMsgProvider> mapBinderConfigureMessageProviders;

    @Override
    protected void configure() {
        bind(MCMessageQueue.class).in(Singleton.class);
        bind(OutgoingConnection.class).to(MCMessageQueue.class);
        bind(MCIncomingMessageQueue.class).in(Singleton.class);
        bind(IncomingMessageQueue.class).to(MCIncomingMessageQueue.class);
        bind(StateMachine.class).in(Singleton.class);
        bind(StateMachineApi.class).to(StateMachine.class);
        bind(CommunicationManager.class).in(Singleton.class);
        bind(SotiApplication.class).in(Singleton.class);
        bind(LbsProvider.class).to(DefaultLbsProvider.class).in(Singleton.class);
        bind(EventLogSender.class).in(Singleton.class);

        mapBinderConfigureMessageHandlers = MapBinder.newMapBinder(binder(), Integer.class, MessageHandler.class,
                MessageHandlers.class);
        mapBinderConfigureMessages = MapBinder.newMapBinder(binder(), Integer.class, CommMsgBase.class);
        mapBinderConfigureMessageProviders = MapBinder.newMapBinder(binder(), Integer.class, UniversalCommMsgProvider.class);
        configureMessageHandlers();
        configureMessages();
        configureMessageProviders();

        final Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> binaryStrategies =
                new EnumMap<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>>(CommBinaryDataSubType.class);
        configureBinaryMessageStrategies(binaryStrategies);
        bind(new TypeLiteral<Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>>>() { })
                .toInstance(binaryStrategies);
    }

    protected void configureMessageHandlers() {
        mapBinderConfigureMessageHandlers.addBinding(CommMsgBase.TYPE_PULSE).to(PulseHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommDevInfoMsg.TYPE).to(DeviceInfoHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommFileInfoMsg.TYPE).to(FileInfoHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommErrorMsg.TYPE).to(ErrorMessageHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommFileBlockMsg.TYPE).to(FileBlockHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommDirectoryInfo.TYPE).to(DirectoryInfoHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommContentSyncMsg.TYPE).to(ContentSyncHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommBinaryDataMsg.TYPE).to(BinaryMessageHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(PocketCommMsg.TYPE).to(RemoteControlHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommScriptMsg.TYPE).to(ScriptMessageHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommMessageCenterMsg.TYPE).to(MessageCenterHandler.class).in(Singleton.class);
    }

    protected void configureBinaryMessageStrategies(final Map<CommBinaryDataSubType, Class<? extends BinaryDataMsgStrategy>> binaryStrategies) {
    }

    protected void configureMessages() {
        mapBinderConfigureMessages.addBinding(CommMsgBase.TYPE_PULSE).to(CommMsgBase.class);
        mapBinderConfigureMessages.addBinding(CommDevInfoMsg.TYPE).to(CommDevInfoMsg.class);
        mapBinderConfigureMessages.addBinding(CommErrorMsg.TYPE).to(CommErrorMsg.class);
        mapBinderConfigureMessages.addBinding(CommFileInfoMsg.TYPE).to(CommFileInfoMsg.class);
        mapBinderConfigureMessages.addBinding(CommFileBlockMsg.TYPE).to(CommFileBlockMsg.class);
        mapBinderConfigureMessages.addBinding(CommDirectoryInfo.TYPE).to(CommDirectoryInfo.class);
        mapBinderConfigureMessages.addBinding(CommContentSyncMsg.TYPE).to(CommContentSyncMsg.class);
        mapBinderConfigureMessages.addBinding(CommBinaryDataMsg.TYPE).to(CommBinaryDataMsg.class);
        mapBinderConfigureMessages.addBinding(CommDeviceConfigMsg.TYPE).to(CommDeviceConfigMsg.class);
        mapBinderConfigureMessages.addBinding(CommDeltaPackageListMsg.TYPE).to(CommDeltaPackageListMsg.class);
        mapBinderConfigureMessages.addBinding(CommScriptMsg.TYPE).to(CommScriptMsg.class);
        mapBinderConfigureMessages.addBinding(CommMessageCenterMsg.TYPE).to(CommMessageCenterMsg.class);
    }

    protected void configureMessageProviders() {
        addProvider(CommMsgBase.TYPE_PULSE, CommMsgBase.class);
        addProvider(CommDevInfoMsg.TYPE, CommDevInfoMsg.class);
        addProvider(CommErrorMsg.TYPE, CommErrorMsg.class);
        addProvider(CommFileInfoMsg.TYPE, CommFileInfoMsg.class);
        addProvider(CommFileBlockMsg.TYPE, CommFileBlockMsg.class);
        addProvider(CommDirectoryInfo.TYPE, CommDirectoryInfo.class);
        addProvider(CommContentSyncMsg.TYPE, CommContentSyncMsg.class);
        addProvider(CommBinaryDataMsg.TYPE, CommBinaryDataMsg.class);
        addProvider(CommDeviceConfigMsg.TYPE, CommDeviceConfigMsg.class);
        addProvider(CommDeltaPackageListMsg.TYPE, CommDeltaPackageListMsg.class);
        addProvider(CommScriptMsg.TYPE, CommScriptMsg.class);
        addProvider(CommMessageCenterMsg.TYPE, CommMessageCenterMsg.class);
    }

    private void addProvider(final int type, final Class<? extends CommMsgBase> messageClass) {
        mapBinderConfigureMessageProviders.addBinding(type).toInstance(UniversalCommMsgProvider.forClass(messageClass));
    }

    @Provides
    @Singleton
    @LbsHandler
    Handler provideLbsHandler() {
        final HandlerThread thread = new HandlerThread("lbs");
        thread.start();
        return new Handler(thread.getLooper());
    }
}
