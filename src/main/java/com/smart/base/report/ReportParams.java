package com.smart.base.report;

import com.smart.base.PlayInfo2;
import com.smart.base.log.SessionInfo;

/**
 * 一次播放的上报参数，写入SessionInfo
 */
public class ReportParams {
    private static int stage;
    private static int loadCount;
    private static String uploadUrl;
    private static PlayInfo2.EncodeConfig[] videoLevels;

    public static void reset() {
        stage = 0;
        videoLevels = null;
        SessionInfo.setErrorCode(0);
        SessionInfo.setStartPlayTime(System.currentTimeMillis());
    }

    public static long getStartTime() {
        return SessionInfo.getStartPlayTime();
    }

    public static void setSdkVersion(String version) {
        SessionInfo.setSdkVersion1(version);
    }

    public static void setLoadCount(int count) {
        loadCount = count;
    }

    public static void setUploadUrl(String url) {
        uploadUrl = url;
    }

    public static void setStage(int value) {
        stage = value;
    }

    public static void setSessionId(String sessionId) {
        SessionInfo.setSessionId(sessionId);
    }

    public static void setVideoLevels(PlayInfo2.EncodeConfig[] levels) {
        videoLevels = levels;
    }

    public static void setErrorCode(int code) {
        SessionInfo.setErrorCode(code);
    }
}
