/*
 * Animates an integer from start to end by re-sending a delayed message to itself every step
 * milliseconds. Each tick divides elapsed time by duration, maps that progress through the
 * interpolator and reports the value with onProgress. Once progress reaches 1, it reports the
 * exact end value with onAnimationEnd and sends no further ticks. animate resets the timing and
 * removes any pending tick, so calling it mid-run restarts from the new values.
 */
package net.quaritor.mobicontrol.ui.animation;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Interpolator;

public class ValueAnimator {

    private static final int MSG_ON_TICK = 1;


    public static ValueAnimator newInstance(Interpolator interpolator, long duration, long step) {
        return new ValueAnimator(interpolator, duration, step);
    }

    private final Interpolator interpolator;

    /**
     * Kept as a float so that elapsed/duration gives a fraction rather than an integer quotient.
     */
    private final float duration;
    private final long step;
    private long startTime;
    private int interval;
    private int startValue;
    private int finalValue;
    private int currentPosition;

    private final Handler animation = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_ON_TICK) {
                // Example: duration 300, start 0, end 100 and a linear interpolator. A tick 150 ms
                // in gives progress 0.5 and position 50.
                float elapsed = (System.currentTimeMillis() - startTime);
                float progress = elapsed/duration;

                if (progress >= 1) {
                    if (listener != null) {
                        listener.onAnimationEnd(finalValue);
                    }
                } else if (listener != null){
                    currentPosition = (int) (startValue + interval * interpolator.getInterpolation(progress));
                    listener.onProgress(currentPosition);
                    animation.sendEmptyMessageDelayed(MSG_ON_TICK, step);
                }
            }
            return true;
        }
    });

    private ValueAnimationListener listener;

    public ValueAnimator(Interpolator interpolator, long duration, long step) {
        this.interpolator = interpolator;
        this.duration = duration;
        this.step = step;
    }

    public ValueAnimator setListener(ValueAnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public ValueAnimator animate(int start, int end) {
        startTime = System.currentTimeMillis();
        interval = end - start;
        startValue = start;
        finalValue = end;
        currentPosition = start;

        animation.removeMessages(MSG_ON_TICK);
        animation.sendEmptyMessageDelayed(MSG_ON_TICK, step);

        return this;
    }
}
