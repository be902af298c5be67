/*
 * Wraps every call to FeatureProcessor.apply() so that settings a processor never reads can be
 * reported as unsupported features. The around advice looks up a report for the processor's class
 * in PROCESSORS. If one is found and the injected SettingsStorage is a TrackingDeviceStorage,
 * apply() runs inside trackUnused(). The unused keys it returns are turned into messages, and each
 * message goes out on the message bus as an event log entry. In every other case apply() simply
 * proceeds, and checked throwables are rethrown unchecked through sneakyThrow.
 */
package net.quaritor.mobicontrol.aop;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.comm.deploymentserver.DsMessages;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.exchange.AggregateExchangeSettingsProcessor;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureProcessor;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Aspect responsible for tracking usage of settings (.ini section) in feature processors. When usage in a feature
 * processor has been observed, it will sent a message about unsupported settings back.
 * 
 */
@Aspect
public class UnsupportedFeatureReportAspect {
    /**
     * Command processors we want to track settings for.
     */
    private static final Map<Class<? extends FeatureProcessor>, UnsupportedFeatureReport> PROCESSORS;
    static {
        // The keys are exact classes, so a subclass of a listed processor finds no report and runs
        // untracked.
        PROCESSORS = new HashMap<>();
        PROCESSORS.put(DeviceFeatureProcessor.class, new DeviceFeatureControlUnsupportedFeatureReport());
        PROCESSORS.put(AggregateExchangeSettingsProcessor.class, new ExchangeUnsupportedFeatureReport());
    }

    /**
     * Executes the feature processor by proceeding with the around method, using the advised method's arguments.
     *
     * @param featureProcessor - the feature processor to execute
     * @param aroundClosure - the closure to proceed with
     *
     */
    static void proceedApplyFeature(final FeatureProcessor featureProcessor, final ProceedingJoinPoint aroundClosure) throws Throwable {
        // The one-element array matches the single parameter bound by the pointcut, which is the
        // processor the join point was advised on.
        aroundClosure.proceed(new Object[] {featureProcessor});
    }

    @Pointcut(value = "(target(featureProcessor) "
            + "&& call(void net.quaritor.mobicontrol.processor.FeatureProcessor.apply())" + ")", argNames = "featureProcessor")
    void applyFeature(final FeatureProcessor featureProcessor) {}

    @Around(value = "applyFeature(featureProcessor)", argNames = "featureProcessor,aroundClosure")
    public Object aroundApplyFeature(final FeatureProcessor featureProcessor, final ProceedingJoinPoint aroundClosure) {
        // getClass() is matched exactly against the map keys; inherited types are not looked up.
        final UnsupportedFeatureReport report = PROCESSORS.get(featureProcessor.getClass());

        if (report != null) {
            Log.d("soti",
                    "[UnsupportedFeatureReportAspect][around] - begin - processor="
                            + featureProcessor.getClass()
                            + " report=" + report.getSectionNames());
           
            final SettingsStorage settingsStorage = BaseApplication.getInjector().getInstance(SettingsStorage.class);
            // Only tracking storage can record which keys went unread, so any other storage falls
            // through to a plain proceed.
            if (settingsStorage instanceof TrackingDeviceStorage) {
                final TrackingDeviceStorage trackingStorage = (TrackingDeviceStorage) BaseApplication.getInjector().getInstance(SettingsStorage.class);
                // A Runnable cannot throw checked exceptions, so failures from proceed are
                // smuggled out with sneakyThrow instead of being wrapped.
                final Map unusedKeys = trackingStorage.trackUnused(report.getSectionNames(), report.getTracker(), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("soti", "[UnsupportedFeatureReportAspect][around] - tracking unused keys");
                            proceedApplyFeature(featureProcessor, aroundClosure);
                        } catch (final Throwable exception) {
                            throw sneakyThrow(exception);
                        }
                    }

                    private <T extends Throwable> RuntimeException sneakyThrow(final Throwable exception) throws T {
                        throw (T) exception;
                    }
                });

                // Reporting happens only after trackUnused returns, so it is skipped if apply()
                // threw.
                final List<String> messages = report.getMessages(unusedKeys);
                sendReport(messages);
                Log.w("soti", "[UnsupportedFeatureReportAspect][around] - end - unusedKeys=" + unusedKeys);
            } else {
                try {
                    proceedApplyFeature(featureProcessor, aroundClosure);
                } catch (final Throwable exception) {
                    throw sneakyThrow(exception);
                }
            }
        } else {
            try {
                proceedApplyFeature(featureProcessor, aroundClosure);
            } catch (final Throwable exception) {
                throw sneakyThrow(exception);
            }
        }

        // The advised apply() is void, so nothing meaningful is returned.
        return null;
    }

    private void sendReport(final List<String> messages) {
        Log.i("soti", "[UnsupportedFeatureReportAspect][sendReport] - sending report - " + messages);
        // The loop sits inside the try, so the first MessageBusException stops the remaining
        // messages from being sent.
        try {
            final MessageBus bus = BaseApplication.getInjector().getInstance(MessageBus.class);
            for (final String message : messages) {
                bus.sendMessage(DsMessages.forEventLogMessage(message, McEvent.FEATURE_NOT_SUPPORTED));
            }
        } catch (final MessageBusException e) {
            Log.e("soti", "[UnsupportedFeatureReportAspect][sendReport] - Unsupported feature report failed.", e);
        }
    }

    /**
     * Rethrows the given throwable without declaring it as a checked exception.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable exception) throws T {
        // The unchecked cast to T is erased, so the original throwable propagates unchanged. The
        // return type lets callers write "throw sneakyThrow(e)" so the compiler treats the branch
        // as ending.
        throw (T) exception;
    }
}
