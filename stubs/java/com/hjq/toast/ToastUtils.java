package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for com.hjq.toast.ToastUtils (not served): shows an android Toast, posted to the main
 * thread so that callers may show from worker threads.
 */
public final class ToastUtils {

    private static Application sApplication;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {}

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(CharSequence text) {
        if (sApplication == null || text == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
        } else {
            HANDLER.post(() -> Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show());
        }
    }
}
