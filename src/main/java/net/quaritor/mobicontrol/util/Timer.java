package net.quaritor.mobicontrol.util;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A one-second countdown on the main thread: a tick each second and completion when the default
 * timeout runs out. Without a timeout it only ticks.
 */
public class Timer {
    public enum TimerEventType {
        TIMER_EVENT_COMPLETE,
        TIMER_EVENT_TICK
    }

    public interface TimerListener {
        void onTimerEvent(TimerEventType eventType, int timeLeft);
    }

    private static final long SECOND = 1000;

    private final List<TimerListener> listeners = new CopyOnWriteArrayList<TimerListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onSecond();
        }
    };
    private int defaultTimeout;
    private int timeLeft;
    private boolean stopped = true;

    public void addListener(final TimerListener listener) {
        listeners.add(listener);
    }

    public void setDefaultTimeout(final int seconds) {
        defaultTimeout = seconds;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public synchronized void startTimer() {
        stopTimer();
        timeLeft = defaultTimeout;
        stopped = false;
        handler.postDelayed(tick, SECOND);
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    public synchronized void stopTimer() {
        stopped = true;
        handler.removeCallbacks(tick);
    }

    private void onSecond() {
        final TimerEventType event;
        synchronized (this) {
            if (stopped) {
                return;
            }
            if (defaultTimeout > 0 && --timeLeft <= 0) {
                stopped = true;
                event = TimerEventType.TIMER_EVENT_COMPLETE;
            } else {
                event = TimerEventType.TIMER_EVENT_TICK;
                handler.postDelayed(tick, SECOND);
            }
        }
        for (final TimerListener listener : listeners) {
            listener.onTimerEvent(event, timeLeft);
        }
    }
}
