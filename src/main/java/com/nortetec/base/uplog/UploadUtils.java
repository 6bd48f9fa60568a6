/*
 * Tracks why the video quality level changes, so each change can be labelled before upload.
 * Callers raise flags with setIsFirstStart, setIsAutoReconnect and setIsUserChangerVideoQuality.
 * getVideoQualityChangerType then picks one label by priority, clears the flag it used and records
 * the new level in sCurrentVideoQualityLevel. needUpload and setIsUserChangerVideoQuality compare
 * against that recorded level, and clearState turns every flag off and sets the level back to -1.
 */
package com.nortetec.base.uplog;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtils {
    private static final String TAG = "Utils";
    /**
     * 是否首次播放码流
     */
    private static boolean sIsFirstStart;

    /**
     * 用户改变码流
     */
    private static boolean sIsUserChangerVideoQuality;

    /**
     * 自动重连
     */
    private static boolean sIsAutoReconnect;

    /**
     * 上传码率数据的标记
     */
    private static boolean sUpLoadBitrateInfo = true;

    /**
     * -1 means no level is recorded yet, so the first needUpload call returns true for any level
     * other than -1.
     */
    private static int sCurrentVideoQualityLevel = -1;


    /**
     * 是否上传码率数据
     */
    public static boolean isUpLoadBitrateInfo() {
        return sUpLoadBitrateInfo;
    }

    public static void setUpLoadBitrateInfo(boolean sUpLoadBitrateInfo) {
        UploadUtils.sUpLoadBitrateInfo = sUpLoadBitrateInfo;
    }


    public static void setIsFirstStart(boolean sIsFirstStart) {
        UploadUtils.sIsFirstStart = sIsFirstStart;
    }

    public static void setIsAutoReconnect(boolean sIsAutoReconnect) {
        UploadUtils.sIsAutoReconnect = sIsAutoReconnect;
    }

    /**
     * Example: with level 2 recorded, a call with (true, 2) stores false, while (true, 3) stores
     * true.
     */
    public static void setIsUserChangerVideoQuality(boolean isUserChangerVideoQuality, int examineVideoQualityLevel) {
        sIsUserChangerVideoQuality = isUserChangerVideoQuality;
        // 改变的码流与当前的码流相等时不算用户改变
        if (sCurrentVideoQualityLevel == examineVideoQualityLevel) {
            sIsUserChangerVideoQuality = false;
        }
    }

    public static void clearState() {
        sIsFirstStart =  false;
        sIsAutoReconnect = false;
        sIsUserChangerVideoQuality = false;
        sCurrentVideoQualityLevel = -1;

    }

    /**
     * Clears only the user-change flag; the first-start and auto-reconnect flags and the recorded
     * level stay.
     */
    public static void restartClear() {
        sIsUserChangerVideoQuality = false;
    }

    /**
     * 获取视频切换的类型，并记录新的码流等级
     *
     * @param newQualityLevel 新视频的码流等级
     * @return 1 首次播放，2 用户切换，3 其他，4 自动重连
     */
    public static int getVideoQualityChangerType(int newQualityLevel) {
        int type;
        // The order of checks sets the priority: when first-start and auto-reconnect are both set,
        // this call returns 1 and the next one returns 4.
        if (sIsFirstStart) {
            sIsFirstStart = false;
            type = 1;
        } else if (sIsAutoReconnect) {
            sIsAutoReconnect = false;
            // An auto reconnect also drops a pending user change, so that change is not reported
            // as 2 on a later call.
            sIsUserChangerVideoQuality= false;
            type =  4;
        } else if (sIsUserChangerVideoQuality) {
            sIsUserChangerVideoQuality = false;
            type =  2;
        } else {
            type =  3;
        }
        // The level is recorded whatever type is returned.
        sCurrentVideoQualityLevel = newQualityLevel;
        return type;
    }

    /**
     * 从JSON数据中读取延迟 delayTime，读取不到时返回0
     */
    public static int getNetDelay(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A delayTime that cannot be read as an int makes getInt throw, and the catch
                // turns that into 0, as it does for malformed JSON.
                return jsonObject.has("delayTime") ? jsonObject.getInt("delayTime") : 0;

            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;

    }

    /**
     * When the level equals the recorded one, no upload is needed and any pending auto-reconnect
     * flag is dropped, so the next getVideoQualityChangerType call does not return 4 for that
     * reconnect.
     */
    public static boolean needUpload(int examineVideoQualityLevel) {
        boolean result;
        if (examineVideoQualityLevel != sCurrentVideoQualityLevel) {
            result = true;
        } else {
            result = false;
            sIsAutoReconnect = false;
        }
        return result;
    }

    /**
     * 是否需要上传webrtc日志：LogBean.getBitrate 不等于新的码率时为 true
     */

    public static boolean needUploadWebrtc(int bitrate) {
        return LogBean.getBitrate() != bitrate;
    }

}
