/*
 * Closes an activity once a countdown runs out. The constructor registers a timer listener that
 * turns completion into onTimerFinished, which finishes the activity, and turns each tick into the
 * subclass hook onTimerTick. onPostCreate takes an optional positive timeout from the launching
 * intent, which overrides the default, and then starts the timer. Both finish and onDestroy stop
 * the timer if it is still running.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.os.Bundle;

import net.quaritor.mobicontrol.util.Timer;

/**
 * Extend this activity if you suppose it to be closed when the given timeout runs out.
 */
public abstract class TimeoutActivity extends Activity {
    public static final String TIMEOUT_EXTRA = "net.quaritor.mobicontrol.ui.TimeoutActivity.TIMEOUT";
    private final Timer timer = new Timer();

    protected TimeoutActivity() {
        timer.addListener(new Timer.TimerListener() {
            @Override
            public void onTimerEvent(Timer.TimerEventType eventType, int timeLeft) {
                switch (eventType) {
                    case TIMER_EVENT_COMPLETE:
                        onTimerFinished();
                        break;
                    case TIMER_EVENT_TICK:
                        onTimerTick(timeLeft);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    protected TimeoutActivity(int defaultTimeout) {
        this();
        timer.setDefaultTimeout(defaultTimeout);
    }

    public int getTimeLeft() {
        return timer.getTimeLeft();
    }

    public void setDefaultTimeout(int defaultTimeout) {
        // Non-positive values are ignored. A positive value also calls startTimer at once, without
        // waiting for onPostCreate.
        if (defaultTimeout > 0) {
            timer.setDefaultTimeout(defaultTimeout);
            timer.startTimer();
        }
    }

    protected void onTimerFinished() {
        // Skips a second finish when the activity is already closing at the moment the timer
        // completes.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        // The isStopped check means the timer is stopped only while it runs, even though both
        // finish and onDestroy reach this code.
        if (!timer.isStopped()) {
            timer.stopTimer();
        }

        super.finish();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // getIntExtra gives -1 when the extra is absent, so a missing, zero or negative timeout
        // keeps whatever default is already set.
        int timeout = getIntent().getIntExtra(TIMEOUT_EXTRA, -1);
        if (timeout > 0) {
            timer.setDefaultTimeout(timeout);
        }

        timer.startTimer();
    }

    @Override
    protected void onDestroy() {
        if (!timer.isStopped()) {
            timer.stopTimer();
        }

        super.onDestroy();
    }

    protected abstract void onTimerTick(int timeLeftSeconds);
}
