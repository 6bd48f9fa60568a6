/*
 * Sets an activity's requested orientation from an integer level unless a process-wide lock is on
 * or the context is not an Activity. Two static flags shared by all callers steer it: the lock
 * skips every call, and the reverse flag lets odd levels follow the sensor.
 */
package com.smart.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.smart.base.util.AppHelper;

public class OrientationHelper {
    private static boolean orientationLocked = false;
    private static boolean reverseLandscape = false;

    public static synchronized void setOrientationLocked(boolean lock) {
        orientationLocked = lock;
    }

    public static void setReverseLandscape(boolean reverse) {
        reverseLandscape = reverse;
    }

    @SuppressWarnings("all")
    public synchronized static void applyOrientation(Context context, int level) {
        Activity activity = null;
        if (orientationLocked)
            return;
        if (!(context instanceof Activity))
            return;

        activity = (Activity) context;

        if (AppHelper.isEnabled()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return;
        }

        // Even levels, 0 included, give portrait; with the reverse flag off, odd level 3 gives
        // reverse landscape and other odd levels such as 1 give landscape.
        if (level % 2 == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (reverseLandscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (level == 3) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
