package com.smart.base.log;

/**
 * 当前会话的上报参数（静态）
 */
public class SessionInfo {
    private static String traceId;
    private static String appKey;
    private static String userId;
    private static String logUploadHost;
    private static String logUrl;
    private static String sessionId;
    private static String instanceNo;
    private static String controlIp;
    private static int port;
    private static String protocolType;
    private static String omxMode;
    private static int pauseErrCode;
    private static int errorCode;
    private static int appId;
    private static String appName;
    private static String appPackage;
    private static String sdkType;
    private static String sdkVersion1;
    private static int sdkVersion2;
    private static long startPlayTime;
    private static long endPlayTime;
    private static long firstFrameTime;
    private static long startTime;
    private static long endTime;
    private static long duration;
    private static long bufferTime;
    private static long costTime;
    private static int playState;
    private static int retryState;
    private static int retryCount;
    private static int width;
    private static int height;
    private static int videoWidth;
    private static int videoHeight;
    private static int fps;
    private static int bitrate;
    private static int quality;
    private static int videoQuality;
    private static int netDelay;
    private static String resolution;
    private static String extra;
    private static String initError;
    private static int flag;

    public static void setAppInfo(String instanceNo, String sessionId, String host, int port, String userId, int flag) {
        SessionInfo.instanceNo = instanceNo;
        SessionInfo.sessionId = sessionId;
        SessionInfo.controlIp = host;
        SessionInfo.port = port;
        SessionInfo.userId = userId;
        SessionInfo.flag = flag;
    }

    public static void noopStringA(String value) {
    }

    public static void noopStringB(String value) {
    }

    public static void noopIntN(int value) {
    }

    public static void noopLongE(long value) {
    }

    public static void setTraceId(String traceId) { SessionInfo.traceId = traceId; }
    public static String getTraceId() { return traceId; }
    public static void setAppKey(String appKey) { SessionInfo.appKey = appKey; }
    public static void setUserId(String userId) { SessionInfo.userId = userId; }
    public static String getUserId() { return userId; }
    public static String getClientTicket() { return traceId; }
    public static void setLogUploadHost(String host) { logUploadHost = host; }
    public static String getLogUploadHost() { return logUploadHost; }
    public static void setLogUrl(String url) { logUrl = url; }
    public static String getLogUrl() { return logUrl; }
    public static void setSessionId(String id) { sessionId = id; }
    public static String getSessionId() { return sessionId; }
    public static String getInstanceNo() { return instanceNo; }
    public static String getControlIp() { return controlIp; }
    public static int getPort() { return port; }
    public static String getProtocolType() { return protocolType; }
    public static String getOmxMode() { return omxMode; }
    public static int getPauseErrCode() { return pauseErrCode; }
    public static void setErrorCode(int code) { errorCode = code; }
    public static int getErrorCode() { return errorCode; }
    public static void setAppId(int id) { appId = id; }
    public static int getAppId() { return appId; }
    public static String getAppName() { return appName; }
    public static String getAppPackage() { return appPackage; }
    public static void setSdkType(String type) { sdkType = type; }
    public static String getSdkType() { return sdkType; }
    public static void setSdkVersion1(String version) { sdkVersion1 = version; }
    public static String getSdkVersion1() { return sdkVersion1; }
    public static int getSdkVersion2() { return sdkVersion2; }
    public static void setStartPlayTime(long time) { startPlayTime = time; }
    public static long getStartPlayTime() { return startPlayTime; }
    public static long getEndPlayTime() { return endPlayTime; }
    public static void setFirstFrameTime(long time) { firstFrameTime = time; }
    public static long getFirstFrameTime() { return firstFrameTime; }
    public static void setStartTime(long time) { startTime = time; }
    public static long getStartTime() { return startTime; }
    public static void setEndTime(long time) { endTime = time; }
    public static void setDuration(long time) { duration = time; }
    public static void setBufferTime(long time) { bufferTime = time; }
    public static void setCostTime(long time) { costTime = time; }
    public static void setPlayState(int state) { playState = state; }
    public static int getPlayState() { return playState; }
    public static void setRetryState(int state) { retryState = state; }
    public static void setRetryCount(int count) { retryCount = count; }
    public static void setWidth(int w) { width = w; }
    public static void setHeight(int h) { height = h; }
    public static void setVideoWidth(int w) { videoWidth = w; }
    public static void setVideoHeight(int h) { videoHeight = h; }
    public static void setFps(int f) { fps = f; }
    public static void setBitrate(int b) { bitrate = b; }
    public static void setQuality(int q) { quality = q; }
    public static void setVideoQuality(int q) { videoQuality = q; }
    public static void setNetDelay(int delay) { netDelay = delay; }
    public static void setResolution(String r) { resolution = r; }
    public static void setExtra(String protocol) { extra = protocol; protocolType = protocol; }
    public static void setInitError(String error) { initError = error; }
}
