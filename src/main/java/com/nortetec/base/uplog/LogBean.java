/*
 * Keeps one process-wide set of session and playback details for log upload, held in static fields
 * that setters fill in piece by piece as a connection goes on. getInfo turns part of these fields
 * into a JSON string, together with a snapshot of device build properties from getPhoneInfo. It
 * leaves out text fields that are null or empty, and number fields that are zero or, for most of
 * them, negative. clearInfo resets the session values and calls clearReconnectInfo.
 * setReconnectStartTime calls clearReconnectInfo too, so each reconnect attempt starts from zeroed
 * reconnect counters and times.
 */
package com.nortetec.base.uplog;

import android.os.Build;
import android.text.TextUtils;

import com.nortetec.base.SWPlayInfo;

import org.json.JSONObject;

/**
 * All members are static, so every caller reads and writes the same values, and a value lasts
 * until a setter overwrites it or clearInfo resets it.
 */
public class LogBean {
    /**
     * Written by setBitrate or by the three-argument setCurrentVideoLevel, and reset to 0 by
     * clearInfo. UploadUtils.needUploadWebrtc compares incoming bitrates against this value.
     */
    private static int bitrate;
    /**
     * clearInfo does not reset fps, so a value from an earlier session stays until it is set
     * again.
     */
    private static int fps;
    /**
     * Neither clearInfo nor clearReconnectInfo touches this count, so it changes only through its
     * setter.
     */
    private static int aPaasBindDevicesReconnectNum;

    /**
     * Overwrites all six connection fields without checks, so passing null or 0 here erases a
     * value set earlier and also drops it from getInfo output.
     */
    public static void setConnectInfo(String padCode, String sessionId, String controlIp, int port, int userId, int onlineTime) {
        LogBean.padCode = padCode;
        LogBean.sessionId = sessionId;
        LogBean.controlIp = controlIp;
        LogBean.port = port;
        LogBean.userId = userId;
        LogBean.onlineTime = onlineTime;
    }

    public static int getBitrate() {
        return bitrate;
    }

    public static void setBitrate(int bitrate) {
        LogBean.bitrate = bitrate;
    }

    public static int getFps() {
        return fps;
    }

    public static void setFps(int fps) {
        LogBean.fps = fps;
    }

    public static String getPckName() {
        return pckName;
    }

    public static int getUserId() {
        return userId;
    }

    public static String getSdkVersion1() {
        return sdkVersion1;
    }

    public static String getPadCode() {
        return padCode;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * getInfo writes this code whenever it is non-zero, so negative codes appear, unlike errCode,
     * which is written only when above zero.
     */
    public static int getPauseErrCode() {
        return pauseErrCode;
    }

    public static void setPauseErrCode(int pauseErrCode) {
        LogBean.pauseErrCode = pauseErrCode;
    }

    public static void setPadCode(String padCode) {
        LogBean.padCode = padCode;
    }

    public static void setSessionId(String sessionId) {
        LogBean.sessionId = sessionId;
    }

    public static void setControlIp(String controlIp) {
        LogBean.controlIp = controlIp;
    }

    public static String getControlIp() {
        return controlIp;
    }

    public static void setPort(int port) {
        LogBean.port = port;
    }
    public static int getPort() {
        return port;
    }

    public static void setRequestResolution(String requestResolution) {
        LogBean.requestResolution = requestResolution;
    }

    public static void setResponseResolution(String responseResolution) {
        LogBean.responseResolution = responseResolution;
    }

    public static void setOmxMode(String omxMode) {
        LogBean.omxMode = omxMode;
    }

    /**
     * Leaves errInfo as it is; setErr replaces the code and the text together.
     */
    public static void setErrCode(int errCode) {
        LogBean.errCode = errCode;
    }
    public static int getErrCode() {
        return errCode;
    }


    public static void setSdkVersion1(String sdkVersion1) {
        LogBean.sdkVersion1 = sdkVersion1;
    }

    public static void setSdkVersion2(String sdkVersion2) {
        LogBean.sdkVersion2 = sdkVersion2;
    }

    public static void setUserId(int userId) {
        LogBean.userId = userId;
    }

    public static void setOnlineTime(int onlineTime) {
        LogBean.onlineTime = onlineTime;
    }

    public static int getSdkVersionCode1() {
        return sdkVersionCode1;
    }

    public static void setSdkVersionCode1(int sdkVersionCode1) {
        LogBean.sdkVersionCode1 = sdkVersionCode1;
    }

    public static int getSdkVersionCode2() {
        return sdkVersionCode2;
    }

    public static void setSdkVersionCode2(int sdkVersionCode2) {
        LogBean.sdkVersionCode2 = sdkVersionCode2;
    }

    public static void setPckName(String pckName) {
        LogBean.pckName = pckName;
    }

    /**
     * clearInfo does not reset errInfo, so after a clear getInfo still reports the last text set
     * here until it is replaced.
     */
    public static void setErr(int errCode, String errInfo) {
        LogBean.errCode = errCode;
        LogBean.errInfo = errInfo;
    }

    public static String getSdkType() {
        return sdkType;
    }

    public static void setSdkType(String sdkType) {
        LogBean.sdkType = sdkType;
    }

    public static int getNetDelay() {
        return netDelay;
    }

    public static void setNetDelay(int netDelay) {
        LogBean.netDelay = netDelay;
    }

    /**
     * Returns the int flag stored by setIsWebRtc, not a boolean; clearInfo resets it to 0.
     */
    public static int isIsWebRtc() {
        return isWebRtc;
    }

    public static void setIsWebRtc(int isWebRtc) {
        LogBean.isWebRtc = isWebRtc;
    }

    public static SWPlayInfo.VideoLevel[] getVideoLevels() {
        return videoLevels;
    }

    /**
     * Stores the array reference as given, so later changes the caller makes to its elements show
     * through getVideoLevels. clearInfo sets it back to null.
     */
    public static void setVideoLevels(SWPlayInfo.VideoLevel[] videoLevels) {
        LogBean.videoLevels = videoLevels;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        LogBean.appKey = appKey;
    }

    public static int getCurrentVideoLevel() {
        return currentVideoLevel;
    }

    public static void setCurrentVideoLevel(int currentVideoLevel) {
        LogBean.currentVideoLevel = currentVideoLevel;
    }

    /**
     * Sets level, bitrate and fps in one step, so a later needUploadWebrtc call compares against
     * the bitrate that goes with this level.
     */
    public static void setCurrentVideoLevel(int currentVideoLevel, int bitrate, int fps) {
        LogBean.currentVideoLevel = currentVideoLevel;
        LogBean.bitrate = bitrate;
        LogBean.fps = fps;
    }

    public static int getWidth() {
        return width;
    }

    public static void setWidth(int width) {
        LogBean.width = width;
    }

    public static int getHeight() {
        return height;
    }

    public static void setHeight(int height) {
        LogBean.height = height;
    }

    public static String getImgUrl() {
        return imgUrl;
    }

    public static void setImgUrl(String imgUrl) {
        LogBean.imgUrl = imgUrl;
    }


    public static long getReconnectSuccessTime() {
        return reconnectSuccessTime;
    }

    public static void setReconnectSuccessTime(long reconnectSuccessTime) {
        LogBean.reconnectSuccessTime = reconnectSuccessTime;
    }

    public static int getReConnectCount() {
        return reConnectCount;
    }

    public static void setReConnectCount(int reConnectCount) {
        LogBean.reConnectCount = reConnectCount;
    }

    public static long getReconnectStartTime() {
        return reconnectStartTime;
    }

    /**
     * Calls clearReconnectInfo first, so the success time, fail time, count and result of an
     * earlier attempt are zeroed before the new start time is stored. Any of those values set
     * before this call is wiped.
     */
    public static void setReconnectStartTime(long reconnectStartTime) {
        clearReconnectInfo();
        LogBean.reconnectStartTime = reconnectStartTime;
    }

    public static int getReconnectResult() {
        return reconnectResult;
    }

    public static void setReconnectResult(int reconnectResult) {
        LogBean.reconnectResult = reconnectResult;
    }

    public static String getServerToken() {
        return serverToken;
    }

    public static void setServerToken(String serverToken) {
        LogBean.serverToken = serverToken;
    }

    public static String getClientToken() {
        return clientToken;
    }

    public static void setClientToken(String clientToken) {
        LogBean.clientToken = clientToken;
    }

    public static long getStartPlayTime() {
        return startPlayTime;
    }

    public static void setStartPlayTime(long startPlayTime) {
        LogBean.startPlayTime = startPlayTime;
    }

    public static long getEndPlayTime() {
        return endPlayTime;
    }

    public static void setEndPlayTime(long endPlayTime) {
        LogBean.endPlayTime = endPlayTime;
    }

    public static String getMerchantId() {
        return merchantId;
    }

    public static void setMerchantId(String merchantId) {
        LogBean.merchantId = merchantId;
    }

    public static String getErrInfo() {
        return errInfo;
    }


    public static int getAppId() {
        return appId;
    }


    public static void setAppId(int appId) {
        LogBean.appId = appId;
    }

    public static String getOmxMode() {
        return omxMode;
    }

    public static long getReconnectFailTime() {
        return reconnectFailTime;
    }

    public static void setReconnectFailTime(long reconnectFailTime) {
        LogBean.reconnectFailTime = reconnectFailTime;
    }

    public static String getProtocolType() {
        return protocolType;
    }

    public static void setProtocolType(String protocolType) {
        LogBean.protocolType = protocolType;
    }

    public static String getDecodeType() {
        return decodeType;
    }

    public static void setDecodeType(String decodeType) {
        LogBean.decodeType = decodeType;
    }

    /**
     * Builds a new JSON object from android.os.Build constants on each call. Any exception is
     * swallowed, so the returned object may hold only the keys put before the failure.
     */
    public static JSONObject getPhoneInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdkInt", Build.VERSION.SDK_INT);
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("cpuAbi", Build.CPU_ABI);
            jsonObject.put("board", Build.BOARD);
            jsonObject.put("fingerprint", Build.FINGERPRINT);
            jsonObject.put("product", Build.PRODUCT);
            jsonObject.put("version", Build.VERSION.RELEASE);
            jsonObject.put("maker", Build.MANUFACTURER);
            jsonObject.put("hardware", Build.HARDWARE);

        } catch (Exception e) {

        }
        return jsonObject;
    }

    /**
     * Resets strings and the video level array to null and numbers to 0, then clears the reconnect
     * fields. fps, errInfo and aPaasBindDevicesReconnectNum keep their values.
     */
    public static void clearInfo() {
        //字符类
        padCode = null;
        sessionId = null;
        controlIp = null;
        requestResolution = null;
        responseResolution = null;
        omxMode = null;
        sdkVersion1 = null;
        sdkVersion2 = null;
        pckName = null;
        sdkType = null;
        appKey = null;
        videoLevels = null;
        imgUrl = null;

        //int 类
        port = 0;
        errCode = 0;
        userId = 0;
        onlineTime = 0;
        sdkVersionCode1 = 0;
        sdkVersionCode2 = 0;
        pauseErrCode = 0;
        netDelay = 0;
        currentVideoLevel = 0;
        width = 0;
        height = 0;
        isWebRtc = 0;
        bitrate = 0;
        // The token, time and merchant fields are reset here too, even though getInfo never writes
        // them.
        serverToken = null;
        clientToken = null;
        startPlayTime = 0;
        endPlayTime = 0;
        merchantId = null;

        appId = 0;

        protocolType = null;
        decodeType = null;
        clearReconnectInfo();

    }

    /**
     * Zeroes the five reconnect fields; both clearInfo and setReconnectStartTime rely on it.
     */
    public static void clearReconnectInfo() {
        reconnectSuccessTime = 0;
        reConnectCount = 0;
        reconnectFailTime = 0;
        reconnectStartTime = 0;
        reconnectResult = 0;
    }

    /**
     * Writes a chosen set of fields to JSON text. Strings go in only when TextUtils.isEmpty is
     * false, and port, errCode, userId and onlineTime only when above zero. Tokens, appKey,
     * bitrate, fps, the video level and the reconnect values are not written. Example: with
     * padCode "A1", port 0, errCode -1 and everything else cleared, the result holds only padCode
     * and phoneInfo.
     */
    public static String getInfo() {
        try {
            JSONObject info = new JSONObject();
            if (!TextUtils.isEmpty(padCode)) {
                info.put("padCode", padCode);
            }
            if (!TextUtils.isEmpty(controlIp)) {
                info.put("controlIp", controlIp);
            }
            if (!TextUtils.isEmpty(requestResolution)) {
                info.put("requestResolution", requestResolution);
            }
            if (!TextUtils.isEmpty(responseResolution)) {
                info.put("responseResolution", responseResolution);
            }
            if (!TextUtils.isEmpty(omxMode)) {
                info.put("omxMode", omxMode);
            }
            if (!TextUtils.isEmpty(sessionId)) {
                info.put("sessionId", sessionId);
            }
            if (!TextUtils.isEmpty(sdkVersion1)) {
                info.put("sdkVersion1", sdkVersion1);
            }
            if (!TextUtils.isEmpty(sdkVersion2)) {
                info.put("sdkVersion2", sdkVersion2);
            }
            if (!TextUtils.isEmpty(pckName)) {
                info.put("pckName", pckName);
            }
            if (!TextUtils.isEmpty(errInfo)) {
                info.put("errInfo", errInfo);
            }
            if (!TextUtils.isEmpty(sdkType)) {
                info.put("sdkType", sdkType);
            }
            if (!TextUtils.isEmpty(imgUrl)) {
                info.put("imgUrl", imgUrl);
            }
            // A port of 0 counts as unset, so a cleared or never-set port is left out.
            if (port > 0) {
                info.put("port", port);
            }
            if (errCode > 0) {
                info.put("errCode", errCode);
            }
            if (userId > 0) {
                info.put("userId", userId);
            }
            if (onlineTime > 0) {
                info.put("onlineTime", onlineTime);
            }
            if (pauseErrCode != 0) {
                info.put("pauseErrCode", pauseErrCode);
            }

            // Added on every successful call, so a successful result holds this key even when
            // every session field is empty.
            info.put("phoneInfo", getPhoneInfo());

            return info.toString();
        } catch (Exception e) {
            // If building the JSON fails, this returns a fixed text in place of JSON, so a caller
            // that parses the result has to handle text that is not JSON.
            return "无数据";
        }

    }


    /**
     * 绑定裸机的重连次数
     */
    public static int getaPaasBindDevicesReconnectNum() {
        return aPaasBindDevicesReconnectNum;
    }

    public static void setaPaasBindDevicesReconnectNum(int aPaasBindDevicesReconnectNum) {
        LogBean.aPaasBindDevicesReconnectNum = aPaasBindDevicesReconnectNum;
    }

    //字符类
    private static String padCode;
    private static String sessionId;
    private static String controlIp;
    private static String requestResolution;
    private static String omxMode;
    private static String sdkVersion1;
    private static String sdkVersion2;
    private static String errInfo;
    private static String pckName;
    private static String sdkType;
    private static String appKey;
    /**
     * Nulled by clearInfo with the string fields, although it is an array of levels.
     */
    private static SWPlayInfo.VideoLevel[] videoLevels;
    private static String imgUrl;
    private static String serverToken;
    private static String clientToken;
    private static String merchantId;
    private static String responseResolution;
    private static String protocolType;
    private static String decodeType;
    //int 类
    private static int port;
    private static int errCode;
    private static int userId;
    private static int onlineTime;
    private static int sdkVersionCode1;
    private static int sdkVersionCode2;
    private static int pauseErrCode;
    private static int netDelay;
    private static int appId;
    // 当前的视频码流
    private static int currentVideoLevel;
    private static int width;
    private static int height;

    private static int isWebRtc;
    // 开始播放的时间
    private static long startPlayTime;
    // 结束播放的时间
    private static long endPlayTime;

    // 重连成功时间
    private static long reconnectSuccessTime;
    // 重连开始的时间
    private static long reconnectStartTime;
    // 重连失败时间
    private static long reconnectFailTime;
    // 重连次数
    private static int reConnectCount;
    // 标记重连的结果
    private static int reconnectResult;

}
