package net.quaritor.mobicontrol.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.quaritor.mobicontrol.BaseApplication;

public final class ToastServer {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastServer() {
    }

    public static void toast(final int textResId, final int duration) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getContext(), textResId, duration).show();
            }
        });
    }
}
