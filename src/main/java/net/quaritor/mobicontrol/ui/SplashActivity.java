package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentActivity;

/**
 * The welcome screen the agent opens when it needs its settings: it shows the splash for a moment
 * and then leads to the enrollment screen.
 */
public class SplashActivity extends Activity {
    private static final long SPLASH_DELAY = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable openEnrollment = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, EnrollmentActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(openEnrollment, SPLASH_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(openEnrollment);
    }
}
