/*
 * Adds communication bindings to those of the base module. Each override first calls its super
 * method, so the base bindings stay in place and these are added after them. Three message types
 * get singleton handlers and five binary sub-types get strategy classes. The location message type
 * also gets a message class and a provider instance, so its handler, message and provider all
 * share one key.
 */
package net.quaritor.mobicontrol;

import com.google.inject.Singleton;

import java.util.Map;

import net.quaritor.comm.BinaryCollectionStatRequest;
import net.quaritor.comm.BinaryDataMsgStrategy;
import net.quaritor.comm.BinaryDataStatReceived;
import net.quaritor.comm.BinaryDataTemStatReceived;
import net.quaritor.comm.BinaryDataTemStatRequest;
import net.quaritor.comm.CommBinaryDataSubType;
import net.quaritor.comm.CommDeltaPackageListMsg;
import net.quaritor.comm.CommDeviceConfigMsg;
import net.quaritor.comm.CommLBSMsg;
import net.quaritor.comm.PfxCertificateBinaryDataMsgStrategy;
import net.quaritor.comm.communication.module.BaseCommunicationModule;
import net.quaritor.comm.handlers.DeltaPackageListHandler;
import net.quaritor.comm.handlers.DeviceConfigHandler;
import net.quaritor.comm.provider.UniversalCommMsgProvider;
import net.quaritor.mobicontrol.location.LbsMessageHandler;
import net.quaritor.mobicontrol.module.Id;

@Id("comm")
public class GenericCommunicationModule extends BaseCommunicationModule {
    @Override
    protected void configureMessageHandlers() {
        super.configureMessageHandlers();

        // CommLBSMsg.TYPE must be the same in the handler, message and provider bindings below. Singleton
        // scope gives one handler instance per injector.
        mapBinderConfigureMessageHandlers.addBinding(CommLBSMsg.TYPE).to(LbsMessageHandler.class).in(Singleton.class);
        // Delta package lists and device configuration get handlers only; this module binds no
        // message class or provider for them.
        mapBinderConfigureMessageHandlers.addBinding(CommDeltaPackageListMsg.TYPE).to(DeltaPackageListHandler.class).in(Singleton.class);
        mapBinderConfigureMessageHandlers.addBinding(CommDeviceConfigMsg.TYPE).to(DeviceConfigHandler.class).in(Singleton.class);
    }

    @Override
    protected void configureBinaryMessageStrategies(Map<CommBinaryDataSubType, Class<?extends BinaryDataMsgStrategy>> binaryStrategies) {
        super.configureBinaryMessageStrategies(binaryStrategies);

        // binaryStrategies is a plain Map, so each put after super replaces any strategy the base
        // registered for the same sub-type.
        binaryStrategies.put(CommBinaryDataSubType.BT_STATS_RECEIVED,BinaryDataStatReceived.class);
        binaryStrategies.put(CommBinaryDataSubType.BT_STATS_REQUEST, BinaryCollectionStatRequest.class);
        binaryStrategies.put(CommBinaryDataSubType.TEM_STATS_REQUEST,BinaryDataTemStatRequest.class);
        binaryStrategies.put(CommBinaryDataSubType.TEM_STATS_RECEIVED,BinaryDataTemStatReceived.class);
        binaryStrategies.put(CommBinaryDataSubType.BT_CERT_PFX, PfxCertificateBinaryDataMsgStrategy.class);
    }

    @Override
    protected void configureMessages() {
        super.configureMessages();

        // Same key as the handler binding above, so the location message class and its handler
        // match up.
        mapBinderConfigureMessages.addBinding(CommLBSMsg.TYPE).to(CommLBSMsg.class);
    }

    @Override
    protected void configureMessageProviders() {
        super.configureMessageProviders();

        // toInstance binds one provider object, built once from CommLBSMsg.class, and every lookup
        // for this type shares it.
        mapBinderConfigureMessageProviders.addBinding(CommLBSMsg.TYPE).toInstance(UniversalCommMsgProvider.forClass(CommLBSMsg.class));
    }
}
