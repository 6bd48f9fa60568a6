/*
 * Holds process-wide static playback settings and flags that players read and write without
 * synchronization; only hardFailed and videoReady are volatile. The video-ready flag links the
 * hard decoder's size callback, which sets it, to the no-video timeout check, which stops
 * rescheduling once it is true. Besides plain getters and setters, the class has the no-video
 * error-code test, a check for a usable first stream address, and rules that mark hard decoding as
 * failed when the session id or codec level changes.
 */
package com.smart.play;

import android.text.TextUtils;

import com.smart.base.PlayInfo2;
import com.smart.base.util.AppHelper;

/**
 * 播放相关配置
 * ClassName: PlayerConfig
 */
public final class PlayerConfig extends AppHelper {

    /**
     * 未收到视频数据的超时时间，单位毫秒
     */
    public static long noVideoTimeout = 30 * 1000;

    public static boolean debugEnabled = false;

    private static int retryCount2 = 3;
    private static int timeoutMs = 15 * 1000;
    public static int retryLimit = 3;

    private static long startupBufferMs = 50 * 1000;
    private static long firstFrameDeadline = -1;
    private static long delayLimitMs = 4 * 1000;
    private static boolean decodeEnabled = true;
    private static boolean strictMode = false;

    private static int sessionId = 0;
    private static int frameCounter = 0;
    private static int codecLevel = 0;

    /**
     * Set to true by setSessionId and setCodecLevel when their value changes, and changed
     * otherwise only through setHardFailed.
     */
    private static volatile boolean hardFailed = false;
    /**
     * 视频流是否已准备好，默认为未准备好
     */
    private static volatile boolean videoReady = false;
    private static int maxBufferSize = 50;

    public static void setNoVideoTimeout(long noVideoTimeout) {
        // Takes seconds and stores milliseconds: setNoVideoTimeout(20) stores 20000. Assigning the
        // public field directly skips this conversion, so that value must already be in
        // milliseconds.
        PlayerConfig.noVideoTimeout = noVideoTimeout * 1000;
    }

    public static void setFirstFrameDeadline(long firstFrameDeadline) {
        PlayerConfig.firstFrameDeadline = firstFrameDeadline;
    }

    public static void setVideoReady(boolean videoReady) {
        PlayerConfig.videoReady = videoReady;
    }

    public static void setDecodeEnabled(boolean decodeEnabled) {
        PlayerConfig.decodeEnabled = decodeEnabled;
    }

    public static long getNoVideoTimeout() {
        return noVideoTimeout;
    }

    public static long getDelayLimitMs() {
        return delayLimitMs;
    }

    public static long getFirstFrameDeadline() {
        return firstFrameDeadline;
    }

    public static long getStartupBufferMs() {
        return startupBufferMs;
    }

    public static int getRetryCount2() {
        return retryCount2;
    }

    public static int getMaxBufferSize() {
        return maxBufferSize;
    }

    public static int getSessionId() {
        return sessionId;
    }

    public static int getFrameCounter() {
        return frameCounter;
    }

    public static int getCodecLevel() {
        return codecLevel;
    }

    public static boolean isVideoReady() {
        return videoReady;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isDecodeEnabled() {
        return decodeEnabled;
    }

    public static boolean isStrictMode() {
        return strictMode;
    }

    public static boolean isHardFailed() {
        return hardFailed;
    }


    /**
     * 根据结果码判断是否存在关联的视频流
     *
     * @param errorCode 错误码
     * @return true存在，false不存在
     */
    public static boolean hasValidStream(int errorCode, PlayInfo2 info) {
        // True only when info is present, the code is a no-video code, and the first stream
        // address has a non-empty tcpDomain and a tcpPort above 0; later addresses are not
        // checked, and any exception leaves the result false.
        String errorCodeStr = String.valueOf(errorCode);
        boolean hasValidStream = false;
        if ((null != info)
                && !TextUtils.isEmpty(errorCodeStr)
                && isNoVideoErrorCode(errorCode)) {
            try {
                PlayInfo2.StreamAddress[] streamAddress = info.getStreamAddresses();
                if (streamAddress != null && streamAddress.length > 0) {
                    PlayInfo2.StreamAddress address = streamAddress[0];
                    if ((null != address) && (!TextUtils.isEmpty(address.tcpDomain))
                            && (streamAddress[0].tcpPort > 0)) {
                        hasValidStream = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hasValidStream;
    }

    public static boolean isNoVideoErrorCode(int eCode) {
        String eCodeStr = String.valueOf(eCode);
        return isNoVideoErrorCode(eCodeStr);
    }

    public static void setSessionId(int sessionId) {
        // Any change of session id, including the first set away from the default 0, marks hard
        // decoding as failed; setting the same id again leaves the flag unchanged.
        if (PlayerConfig.sessionId != sessionId) {
            PlayerConfig.setHardFailed(true);
        }
        PlayerConfig.sessionId = sessionId;
    }

    public static void setFrameCounter(int frameCounter) {
        PlayerConfig.frameCounter = frameCounter;
    }

    public static void setHardFailed(boolean hardFailed) {
        PlayerConfig.hardFailed = hardFailed;
    }

    public static boolean isNoVideoErrorCode(String eCodeStr) {
        // Matched on the decimal string: any code starting with "309", such as 3090, or exactly
        // one of the three listed codes. A negative code begins with "-" and never matches the
        // prefix.
        return eCodeStr.startsWith("309") ||
                eCodeStr.equals("60510005") ||
                eCodeStr.equals("60510006") ||
                eCodeStr.equals("511000");
    }

    public static int getTimeoutMs() {
        return timeoutMs;
    }



    public static void setCodecLevel(int level) {
        // Any change of codec level, including the first set away from the default 0, marks hard
        // decoding as failed; setting the same level again leaves the flag unchanged.
        if (PlayerConfig.codecLevel != level) {
            PlayerConfig.setHardFailed(true);
        }
        PlayerConfig.codecLevel = level;
    }

    private static boolean restarted;
    private static int reconnectTimes;
    private static int errorCount;
    private static boolean frameReceived;
    private static int rotation;
    private static boolean firstFrameRendered;

    public static void setRestarted(boolean restarted) {
        PlayerConfig.restarted = restarted;
    }

    public static void setReconnectTimes(int reconnectTimes) {
        PlayerConfig.reconnectTimes = reconnectTimes;
    }

    public static void setErrorCount(int errorCount) {
        PlayerConfig.errorCount = errorCount;
    }

    public static void setFrameReceived(boolean frameReceived) {
        PlayerConfig.frameReceived = frameReceived;
    }

    public static void setRotation(int rotation) {
        PlayerConfig.rotation = rotation;
    }

    public static void setFirstFrameRendered(boolean firstFrameRendered) {
        PlayerConfig.firstFrameRendered = firstFrameRendered;
    }
}
