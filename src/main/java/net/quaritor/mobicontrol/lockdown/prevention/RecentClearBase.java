/*
 * Shared behaviour for each screen in the chain: on creation the activity pushes its task to the
 * back, and a subclass then calls startNext to launch the following screen. Each launch asks for a
 * brand-new separate task, so every step opens and leaves one more task behind. The current
 * activity always finishes after the launch attempt.
 */
package net.quaritor.mobicontrol.lockdown.prevention;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class RecentClearBase extends Activity {

    @Override
    protected void onCreate(Bundle icicle) {
        // Passing true moves the whole task to the back even when this activity is not the task's
        // root.
        moveTaskToBack(true);
        super.onCreate(icicle);
    }

    protected void startNext(Class<?> nextActivityClass) {

        if (null != nextActivityClass) {
            try {
                Intent intentToStart = new Intent(this, nextActivityClass);
                intentToStart.addCategory("android.intent.category.MAIN");
                // setFlags replaces any flags already on the intent, so the two addFlags calls
                // after it must stay after it.
                intentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentToStart.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intentToStart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivityForResult(intentToStart, 123);

                Log.d("soti", this.getClass().getSimpleName() + " started");

            } catch (ActivityNotFoundException exp) {
                Log.e("soti", "unable to launch activity:" + exp.getLocalizedMessage() + " not found");
            }
        }

        // Runs on every path, including a null class or a failed launch, so each step closes
        // itself.
        finish();
    }
}
