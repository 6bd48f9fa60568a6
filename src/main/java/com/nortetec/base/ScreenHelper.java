/*
 * Maps a rotation code to an Activity's requested orientation, subject to two process-wide flags.
 */
package com.nortetec.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.nortetec.base.util.CommonUtils;

public class ScreenHelper {

    /**
     * When true, setScreenOrientation returns at once and keeps the current orientation.
     */
    private static boolean sForceLandScape;
    private static boolean sGameRotate;

    public synchronized static void setForceLandScape(boolean landscape) {
        sForceLandScape = landscape;
    }

    public static void setGameRotate(boolean rotate){
        sGameRotate = rotate;
    }


    public synchronized static void setScreenOrientation(Context context, int rotationCode) {
        if (sForceLandScape) {
            return;
        }
        // Contexts that are not Activities are ignored.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (CommonUtils.getForcePortrait()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                // Even codes request portrait and odd codes landscape: 0 and 2 give portrait, 1
                // and 3 landscape. A negative odd code leaves remainder -1, so it takes the
                // landscape branch too.
                if (rotationCode % 2 == 0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    // With game rotation on, landscape follows the sensor, so either landscape
                    // side can be used.
                    if (sGameRotate) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        }
    }
}
