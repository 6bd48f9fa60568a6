/*
 * Builds analytics reports for the SDK (error reports, and status reports chosen by a keyword) and
 * uploads them, and also prunes old local log files. Callers first set static configuration
 * through the setters: upload URLs, app id, source, scene type, log directory and retention days.
 * Then upErrLog or upStatInfo hands a report type to handlerUpLog, which starts a worker thread
 * that builds a form map and posts it through HttpUploadUtil. There are two wire formats. The
 * default one sends a plain "fact" JSON plus an AES-encrypted "body" JSON. The bgs format,
 * switched on by setBgsUploadUrl, sends one body encoded with the server token and puts the token
 * in the URL. Report fields are read from LogBean, NetWorkState, CheckH265 and Build inside the
 * worker thread, so they reflect the state at send time.
 */
package com.nortetec.base.uplog;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.armvm.log.SWLog;
import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.check265.CheckH265;
import com.nortetec.base.check265.DecodeH265;
import com.nortetec.base.util.CommonUtils;
import com.nortetec.base.util.ZipUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state and methods are static, so configuration set anywhere in the process applies to every
 * later report.
 */
public class StatisticsHelper {
    private static final String TAG = "StatisticsHelper";
    /**
     * btyp value for default-format error reports; in bgs mode, upErrLog uses B_BGS_TYPE_ERROR
     * instead, and only getBgsBodyJson recognizes that value.
     */
    private static final String B_TYPE_ERROR = "APP_ERROR";
    public static final String B_TYPE_STAT_INFO = "STAT_INFO";
    private static final String F_TYPE = "ERROR";
    private static final String P_TYPE = "3";
    /**
     * Fallback version sent as "ver" or "versionName" whenever LogBean.getSdkVersion1() is empty,
     * in both the fact and body builders.
     */
    private static final String VER = "2.30.0";
    private static final String E_TYPE = "sdkErrCode";
    // webrtc: 1  tcp: 2
    public static final int USE_WEBRTC = 1;
    public static final int USE_TCP = 2;
    /**
     * Overwritten by every upErrLog call; the overloads without an updateType pass USE_TCP.
     */
    public static int sErrorType = USE_TCP; //当前使用的链接类型

    /**
     * 86,400,000 ms. Because the constant is long, logSaveMaxDay * ONE_DAY_TIME is computed in
     * long, e.g. 7 days gives 604,800,000 ms.
     */
    private static final long ONE_DAY_TIME = 24 * 60 * 60 * 1000L; //1天

    /**
     * Sent as the "appId" form field and inside the default body, except in videoInfo bodies; it
     * keeps this default until setAppId is called.
     */
    private static String appId = "3002";
    //日志根目录，需要自己设置
    private static String filePath;
    private static String uploadUrl;
    private static String bgsUploadUrl;
    //是否允许上传日志，默认允许
    public static boolean allowLogUpload = true;
    /**
     * Retention window in days used by handleTimeoutLogFile; files whose last modification is at
     * least this old are deleted.
     */
    private static int logSaveMaxDay = 7; //日志保留时间（天）
    /**
     * Sent as "src" in both the fact JSON and the default body; it stays null until setSrc is
     * called.
     */
    private static String src;

    public static final String SCENE_TYPE_CLOUD_PHONE = "CLOUD_PHONE";
    public static final String SCENE_TYPE_CLOUD_GAME = "CLOUD_APP";
    /**
     * Added to bgs bodies as "sceneType" only when non-empty; the default format does not send it.
     */
    private static String sSceneType;

    public static final String STAT_INFO_KEYWORD_START_PLAY = "START_PLAY";
    public static final String STAT_INFO_KEYWORD_END_PLAY = "END_PLAY";
    public static final String STAT_INFO_KEYWORD_SUPPORT_H265 = "supportH265";
    public static final String STAT_INFO_KEYWORD_VIDEO_INDO = "videoInfo";
    public static final String STAT_INFO_KEYWORD_CHECK_DECODER = "checkDecoder";
    public static final String STAT_INFO_KEYWORD_PLAY_QUALITY = "play_control_report";
    public static final String STAT_INFO_KEYWORD_RECONNECT_INFO = "reconnectInfo";
    public static final String STAT_INFO_KEYWORD_APAAS_BIND_DEVICE_RECONNECT_SUCCESS = "aPaasBindDevicesReconnectSuccess";
    public static final int STREAMING_PROTOCOL_TYPE_TCP = 0;
    public static final int STREAMING_PROTOCOL_TYPE_WEBRTC = 1;

    public static final int VIDEO_QUALITY_TYPE_START_CHANGER = 1;
    public static final int VIDEO_QUALITY_TYPE_USER_CHANGER = 2;
    public static final int VIDEO_QUALITY_TYPE_AUTO_CHANGER = 3;
    public static final int VIDEO_QUALITY_TYPE_RECONNECT_CHANGER = 4;
    /**
     * Used as the upload file path instead of filePath when LogBean's error code equals 66666, in
     * both formats.
     */
    private static String evaDataLogPath;

    private static final String B_BGS_TYPE_ERROR = "ERROR_INFO";
    /**
     * Set true by setBgsUploadUrl and never cleared in this class. It selects the bgs error type,
     * map builder and URL, drops videoInfo stats, and makes upLogH265Info wait for a server token.
     */
    private static boolean isUpBgs;

    //上报追踪数据
    private static String sdkTrackingData;

    /**
     * Included only in play_control_report payloads, and only when non-empty, in both formats.
     */
    public static void setSdkTrackingData(final String sdkTrackingData) {
        StatisticsHelper.sdkTrackingData = sdkTrackingData;
    }

    public static void setSceneType(String sceneType) {
        sSceneType = sceneType;
    }

    //设置是否上传
    public static void setAllowLogUpload(boolean allowLogUpload) {
        StatisticsHelper.allowLogUpload = allowLogUpload;
    }

    public static void setUploadUrl(String url) {
        uploadUrl = url;
    }

    /**
     * 设置bgs上报地址，之后的日志都上报至bgs
     *
     * @param url 上报地址
     */
    public static void setBgsUploadUrl(String url) {
        // From this call on, handlerUpLog sends every report to bgsUploadUrl instead of uploadUrl;
        // no setter switches back.
        isUpBgs = true;
        bgsUploadUrl = url;
    }

    /**
     * Latch that keeps the supportH265 report from being re-sent once a call has passed the token
     * check.
     */
    private static boolean isFirstUse;

    public static void upLogH265Info() {
        // Returning before the latch is set means a call made after the server token arrives can
        // still send the report.
        if (isUpBgs && TextUtils.isEmpty(LogBean.getServerToken())) {
            return;
        }
        if (!isFirstUse) {
            upStatInfo(STAT_INFO_KEYWORD_SUPPORT_H265);
        }
        isFirstUse = true;
    }

    public static String getSrc() {
        return src;
    }

    public static void setSrc(String src) {
        StatisticsHelper.src = src;
    }

    /**
     * Ignores the filePath field and derives the default directory: the app's external files dir
     * plus "log/". For example, ".../files" becomes ".../files/log/".
     */
    public static String getFilePath() {
        String path = null;
        // A missing application or a null external dir throws here; the exception is swallowed and
        // the hard-coded fallback below is tried.
        try {
            path = CommonUtils.sApplication.getExternalFilesDir(null).getPath();
        } catch (Exception e) {
        }
        if (path == null && CommonUtils.sApplication != null) {
            path = "/storage/emulated/0/Android/data/" + CommonUtils.sApplication.getPackageName() + "/files/";
        }
        //若不是以/结尾则补上
        if (path != null && !path.endsWith("/")) {
            path += "/";
        }
        return path + "log/";
    }

    public static void setFilePath(String filePath) {
        StatisticsHelper.filePath = filePath;
    }

    /**
     * A value of 0 makes every file not modified in the future count as expired, because its age
     * is at least 0 ms.
     */
    public static void setLogSaveMaxDay(int maxDay) {
        logSaveMaxDay = maxDay;
    }

    /**
     * 设置应用id
     */
    public static void setAppId(String id) {
        appId = id;
    }


    /**
     * Builds the "fact" header sent in plain form by the default format. Any exception makes it
     * return null, which is then stored as the form value.
     */
    private static String getFactJson(String type) {
        String res = null;
        try {
            String model = "";
            String sdkVersion = "";
            String m = Build.MODEL;
            try {
                sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(m)) {
                model = m;
            }
            String netWorkName = NetWorkState.getCurrentNetworkType();
            String cop = NetWorkState.getSimOperatorInfo(CommonUtils.sApplication);
            String sdkVersion1 = LogBean.getSdkVersion1();
            String ver = VER;
            if (!TextUtils.isEmpty(sdkVersion1)) {
                ver = sdkVersion1;
            }
            JSONObject factJson = new JSONObject();
            factJson.put("btyp", type);
            factJson.put("ptyp", P_TYPE);
            factJson.put("md", model);
            factJson.put("sv", sdkVersion);
            factJson.put("src", src);
            factJson.put("ver", ver);
            factJson.put("nw", netWorkName);
            factJson.put("cop", cop);
            res = factJson.toString();
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 获取各个码流的数据
     */
    private static JSONObject getVideoQualityDataJson(JSONObject object) {
        JSONObject params = new JSONObject();
        try {
            params.put("uuid", CommonUtils.getUUID());
            params.put("appKey", LogBean.getAppKey());
            params.put("pckName", LogBean.getPckName());
            params.put("padCode", LogBean.getPadCode());
            params.put("sessionId", LogBean.getSessionId());
            SWPlayInfo.VideoLevel[] videoLevels = LogBean.getVideoLevels();
            int currentLel = LogBean.getCurrentVideoLevel();
            // Video levels are numbered from 1, so currentLel must lie in 1..length. With 3
            // levels, level 3 reads index 2, while level 0 or 4 falls back to the raw LogBean
            // values.
            if (videoLevels == null || currentLel <= 0 || currentLel > videoLevels.length) {
                //为空的情况
                params.put("width", LogBean.getWidth());
                params.put("height", LogBean.getHeight());
                params.put("bitrate", LogBean.getBitrate());
                params.put("fps", LogBean.getFps());
            } else {
                //当前档位从1开始计数
                int index = currentLel - 1;
                SWPlayInfo.VideoLevel videoLevel = videoLevels[index];
                params.put("devLevel", currentLel);
                // If the chosen slot is null, only devLevel is sent, with no size, bitrate or fps.
                if (videoLevel != null) {
                    //有可能接收到的数据为0导致服务端数据的丢失，这里首先取当前分辨率，如果为0那么取配置档的分辨率
                    int currentWidth = LogBean.getWidth();
                    int currentHeight = LogBean.getHeight();
                    // A live width of 0 is replaced by the level's width, e.g. 0 becomes 1280 for
                    // a 1280-wide level. Bitrate and fps in this branch always come from the
                    // level, not from LogBean.
                    if (currentWidth < 1) {
                        currentWidth = videoLevel.width;
                    }
                    if (currentHeight < 1) {
                        currentHeight = videoLevel.height;
                    }
                    params.put("width", currentWidth);
                    params.put("height", currentHeight);
                    params.put("bitrate", videoLevel.bitrate);
                    params.put("fps", videoLevel.maxFps);
                }
            }
            params.put("netDelay", LogBean.getNetDelay());
            params.put("isWebRtc", LogBean.isIsWebRtc());
            params.put("type", UploadUtils.getVideoQualityChangerType(LogBean.getCurrentVideoLevel()));
            params.put("decodeType", LogBean.getDecodeType());

            object.put("params", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 各个状态信息，提供获取和上报
     *
     * @param statInfoKeyWord
     * @return
     */
    private static JSONObject getStatInfoDataJson(String statInfoKeyWord) {
        JSONObject statInfoObject = new JSONObject();
        JSONObject params = new JSONObject();
        if (!TextUtils.isEmpty(statInfoKeyWord)) {
            try {
                statInfoObject.put("keyword", statInfoKeyWord);
                switch (statInfoKeyWord) {
                    case STAT_INFO_KEYWORD_SUPPORT_H265:
                        //封装json
                        JSONObject phoneInfo = LogBean.getPhoneInfo();
                        // The device info from LogBean and the H265 module info are merged into
                        // one params object, plus a flag from CheckH265.isH265Support(true).
                        JSONObject h265Module = CheckH265.getSupportH265module();
                        JSONObject h265phoneInfo = CheckH265.combineJson(phoneInfo, h265Module);
                        h265phoneInfo.put("supportH265Decoder", CheckH265.isH265Support(true));
                        statInfoObject.put("params", h265phoneInfo);
                        break;
                    case STAT_INFO_KEYWORD_START_PLAY:
                        // The helpers fill and return the object they are given, so reassigning
                        // keeps the keyword already written.
                        statInfoObject = getStartPlayDataJson(statInfoObject);
                        break;
                    case STAT_INFO_KEYWORD_VIDEO_INDO:
                        statInfoObject = getVideoQualityDataJson(statInfoObject);
                        break;
                    case STAT_INFO_KEYWORD_RECONNECT_INFO:
                        statInfoObject = getReconnectDataJson(statInfoObject);
                        break;
                    case STAT_INFO_KEYWORD_CHECK_DECODER:
                        statInfoObject = getCheckDecoderDataJson(statInfoObject);
                        break;
                    case STAT_INFO_KEYWORD_PLAY_QUALITY:
                        if (!TextUtils.isEmpty(sdkTrackingData)) {
                            statInfoObject.put("sdkTrackingData", sdkTrackingData);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statInfoObject;
    }

    //解码器检测结果
    private static JSONObject getCheckDecoderDataJson(JSONObject json) {
        try {
            json.put("params", DecodeH265.checkDecoderResultBean.getJsonString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Unlike the video and reconnect helpers, these fields go at the top level of the stat object,
     * not under "params".
     */
    private static JSONObject getStartPlayDataJson(JSONObject json) {
        try {
            json.put("padCode", LogBean.getPadCode());
            json.put("sessionId", LogBean.getSessionId());
            json.put("controlIp", LogBean.getControlIp());
            json.put("port", LogBean.getPort());
            json.put("startPlayTime", LogBean.getStartPlayTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private static JSONObject getReconnectDataJson(JSONObject json) {
        JSONObject reconnectInfo = new JSONObject();
        try {
            reconnectInfo.put("uid", LogBean.getUserId());
            reconnectInfo.put("appKey", LogBean.getAppKey());
            reconnectInfo.put("pckName", LogBean.getPckName());
            reconnectInfo.put("padCode", LogBean.getPadCode());
            reconnectInfo.put("sessionId", LogBean.getSessionId());
            reconnectInfo.put("controlIp", LogBean.getControlIp());
            reconnectInfo.put("port", LogBean.getPort());
            reconnectInfo.put("reConnectCount", LogBean.getReConnectCount());
            reconnectInfo.put("reconnectSuccessTime", LogBean.getReconnectSuccessTime());
            json.put("params", reconnectInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取错误信息的JSONObject数据
     *
     * @return
     */
    private static JSONObject getErrorDataJson(long ct) {
        String info = LogBean.getInfo();
        String model = Build.MODEL;
        String rv = "";
        try {
            rv = String.valueOf(Build.VERSION.RELEASE);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(model)) {
            model = "";
        }
        String nw = NetWorkState.getCurrentNetworkType();
        String cop = NetWorkState.getSimOperatorInfo(CommonUtils.sApplication);
        // Stays "0" if reading the error code throws.
        String errCode = "0";
        try {
            errCode = String.valueOf(LogBean.getErrCode());
        } catch (Exception e) {
        }

        JSONObject errorObject = new JSONObject();
        try {
            errorObject.put("ftyp", F_TYPE);
            errorObject.put("etyp", E_TYPE);
            errorObject.put("einf", info);
            errorObject.put("et", ct);
            errorObject.put("md", model);
            errorObject.put("rv", rv);
            errorObject.put("nw", nw);
            errorObject.put("cop", cop);
            errorObject.put("code", errCode);
            errorObject.put("imei", "null");
            errorObject.put("mac", "null");
            errorObject.put("protocolType", LogBean.getProtocolType());
            // Optional fields are added only when they carry a value: non-empty strings and a
            // non-zero pause code.
            if (!TextUtils.isEmpty(LogBean.getPadCode())) {
                errorObject.put("padCode", LogBean.getPadCode());
            }
            if (!TextUtils.isEmpty(LogBean.getSessionId())) {
                errorObject.put("sessionId", LogBean.getSessionId());
            }
            if (LogBean.getPauseErrCode() != 0) {
                errorObject.put("pauseErrCode", LogBean.getPauseErrCode());
            }
            if (!TextUtils.isEmpty(LogBean.getPckName())) {
                errorObject.put("pckName", LogBean.getPckName());
            }

            // The image URL is attached only for error code 20011.
            if (LogBean.getErrCode() == 20011) {
                errorObject.put("imgUrl", LogBean.getImgUrl());
            }

        } catch (Exception e) {

        }

        return errorObject;
    }

    /**
     * Builds the default-format body, with common header fields plus a "data" object picked by
     * type. Types other than APP_ERROR and STAT_INFO get no data; a JSON failure returns null.
     */
    private static String getBodyJson(String type, String statType) {
        //获取uid
        int uid = LogBean.getUserId();
        //获取cuid
        String cuid = NetWorkState.getUniqueCUID(CommonUtils.sApplication);
        if (TextUtils.isEmpty(cuid)) {
            cuid = "";
        }
        //获取版本
        String ver = VER;
        if (!TextUtils.isEmpty(LogBean.getSdkVersion1())) {
            ver = LogBean.getSdkVersion1();
        }
        //获取versioncode
        int vcd = LogBean.getSdkVersionCode1();
        // A version code of 0 from the first source falls back to the second.
        if (vcd == 0) {
            vcd = LogBean.getSdkVersionCode2();
        }

        //获取时间戳
        long ct = System.currentTimeMillis();

        String body = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("btyp", type);
            jsonObject.put("ptyp", P_TYPE);
            jsonObject.put("uid", uid);
            jsonObject.put("cuid", cuid);
            jsonObject.put("ver", ver);
            jsonObject.put("vcd", vcd);
            jsonObject.put("src", src);
            jsonObject.put("ct", ct);
            // videoInfo bodies omit appId; every other stat type and error body includes it.
            if (!STAT_INFO_KEYWORD_VIDEO_INDO.equals(statType)) {
                jsonObject.put("appId", appId);
            }
            if (B_TYPE_ERROR.equals(type)) {
                jsonObject.put("data", getErrorDataJson(ct));
            } else if (B_TYPE_STAT_INFO.equals(type)) {
                jsonObject.put("data", getStatInfoDataJson(statType));
            }

            body = jsonObject.toString();
        } catch (Exception e) {

        }
        return body;
    }

    /**
     * Form for the default format: appId, plain fact, encrypted body, a log file path and the
     * type. The body is encrypted after it is built, so a null body from getBodyJson reaches
     * nativeEncrypt.
     */
    private static Map<String, String> createUplogMap(String type, String statType) {
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("appId", appId);
        params.put("fact", getFactJson(type));
        String bodyJSon = getBodyJson(type, statType);
        params.put("body", AesUtils.nativeEncrypt(bodyJSon));
        // Error code 66666 selects the evaluation data log; any other code uploads the filePath
        // directory or file.
        if (LogBean.getErrCode() == 66666) {
            params.put("file", evaDataLogPath);
        } else {
            params.put("file", filePath);
        }
        params.put("type", type);
        SWLog.v(22, "createUplogMap fact: " + params.get("fact") + "; body: "
                + bodyJSon);
        return params;
    }

    /**
     * Form for bgs. The whole body goes into "p", encoded with the server token, and the file key
     * is "errorFile" to match the field name handlerUpLog passes for this format.
     */
    private static Map<String, String> createBgsUpLogMap(String type, String statType) {
        Map<String, String> params = new HashMap<>(4);
        String bodyJSon = getBgsBodyJson(type, statType);
        params.put("p", AesUtils.encodeParamInfo(LogBean.getServerToken(), bodyJSon));
        if (LogBean.getErrCode() == 66666) {
            params.put("errorFile", evaDataLogPath);
        } else {
            params.put("errorFile", filePath);
        }
        params.put("type", type);
        SWLog.v(22, "createBgsUpLogMap body: " + bodyJSon);
        return params;
    }


    /**
     * Builds the bgs body. "data" and "osInfo" are stored as JSON text strings, not nested
     * objects, so the receiver must parse them again.
     */
    private static String getBgsBodyJson(String type, String statType) {
        try {
            //获取cuid
            String cuid = NetWorkState.getUniqueCUID(CommonUtils.sApplication);
            if (TextUtils.isEmpty(cuid)) {
                cuid = "";
            }
            //获取版本
            String ver = VER;
            if (!TextUtils.isEmpty(LogBean.getSdkVersion1())) {
                ver = LogBean.getSdkVersion1();
            }
            //获取versioncode
            int vcd = LogBean.getSdkVersionCode1();
            if (vcd == 0) {
                vcd = LogBean.getSdkVersionCode2();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("statType", type);
            jsonObject.put("merchantId", LogBean.getMerchantId());
            jsonObject.put("cuid", cuid);
            jsonObject.put("uuid", CommonUtils.getUUID());
            jsonObject.put("versionName", ver);
            jsonObject.put("versionCode", vcd);
            jsonObject.put("reportTime", System.currentTimeMillis());
            jsonObject.put("reportSrc", "ANDROID_SDK");
            if (!TextUtils.isEmpty(sSceneType)) {
                jsonObject.put("sceneType", sSceneType);
            }
            if (B_BGS_TYPE_ERROR.equals(type)) {
                jsonObject.put("reportType", "SDK_ERROR");
                jsonObject.put("data", getBgsErrorDataJson());
            } else if (B_TYPE_STAT_INFO.equals(type)) {
                jsonObject.put("data", getBgsStatInfoDataJson(statType));
                // reportType is set only for the listed keywords; play_control_report gets none.
                // videoInfo never arrives here because upStatInfo drops it in bgs mode.
                switch (statType) {
                    case STAT_INFO_KEYWORD_SUPPORT_H265:
                        jsonObject.put("reportType", "H265_INFO");
                        break;
                    case STAT_INFO_KEYWORD_START_PLAY:
                        jsonObject.put("reportType", "START_PLAY");
                        break;
                    case STAT_INFO_KEYWORD_RECONNECT_INFO:
                        jsonObject.put("reportType", "RECONNECT");
                        break;
                    case STAT_INFO_KEYWORD_CHECK_DECODER:
                        jsonObject.put("reportType", "CHECK_DECODER");
                        break;
                    case STAT_INFO_KEYWORD_END_PLAY:
                        jsonObject.put("reportType", "END_PLAY");
                        break;
                    case STAT_INFO_KEYWORD_APAAS_BIND_DEVICE_RECONNECT_SUCCESS:
                        jsonObject.put("reportType", "APAAS_BIND_DEVICES_RECONNECT");
                        break;
                }
            }
            jsonObject.put("osInfo", getOsDataJson());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException; the caller then encodes a null body.
        return null;
    }

    private static String getOsDataJson() {
        JSONObject osInfo = new JSONObject();
        try {
            osInfo.put("brand", Build.BRAND);
            osInfo.put("network", NetWorkState.getCurrentNetworkType());
            osInfo.put("operator", NetWorkState.getSimOperatorInfo(CommonUtils.sApplication));
            osInfo.put("systemVersion", Build.VERSION.RELEASE);
            osInfo.put("androidSdk", Build.VERSION.SDK_INT);
            osInfo.put("model", Build.MODEL);
            osInfo.put("cpuAbi", Build.CPU_ABI);
            osInfo.put("board", Build.BOARD);
            osInfo.put("fingerprint", Build.FINGERPRINT);
            osInfo.put("product", Build.PRODUCT);
            osInfo.put("maker", Build.MANUFACTURER);
            osInfo.put("hardware", Build.HARDWARE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return osInfo.toString();
    }

    /**
     * Session and connection fields shared by the bgs start-play, end-play, reconnect and error
     * payloads; each call builds a fresh object.
     */
    private static JSONObject getBgsCommonDataJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sessionId", LogBean.getSessionId());
            jsonObject.put("clientToken", LogBean.getClientToken());
            jsonObject.put("serverToken", LogBean.getServerToken());
            jsonObject.put("instanceCode", LogBean.getPadCode());
            jsonObject.put("appId", LogBean.getAppId());
            jsonObject.put("appName", LogBean.getPckName());
            jsonObject.put("protocolType", LogBean.getProtocolType());
            jsonObject.put("controlIp", LogBean.getControlIp());
            jsonObject.put("port", LogBean.getPort());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //获取状态信息
    private static String getBgsStatInfoDataJson(String statInfoKeyWord) {
        JSONObject jsonObject = new JSONObject();
        try {
            switch (statInfoKeyWord) {
                case STAT_INFO_KEYWORD_SUPPORT_H265:
                    //封装json
                    jsonObject = CheckH265.combineJson(jsonObject, CheckH265.getSupportH265module());
                    jsonObject.put("supportH265Decoder", CheckH265.isH265Support(true));
                    break;
                case STAT_INFO_KEYWORD_CHECK_DECODER:
                    jsonObject = DecodeH265.checkDecoderResultBean.getJsonString();
                    break;
                case STAT_INFO_KEYWORD_START_PLAY:
                    jsonObject = getBgsCommonDataJson();
                    jsonObject.put("startPlayTime", LogBean.getStartPlayTime());
                    break;
                case STAT_INFO_KEYWORD_END_PLAY:
                    jsonObject = getBgsCommonDataJson();
                    jsonObject.put("endPlayTime", LogBean.getEndPlayTime());
                    break;
                case STAT_INFO_KEYWORD_RECONNECT_INFO:
                    jsonObject = getBgsCommonDataJson();
                    jsonObject.put("reconnectionCount", LogBean.getReConnectCount());
                    jsonObject.put("reconnectionStartTime", LogBean.getReconnectStartTime());
                    jsonObject.put("reconnectionFailTime", LogBean.getReconnectFailTime());
                    jsonObject.put("reconnectionSuccessTime", LogBean.getReconnectSuccessTime());
                    jsonObject.put("reconnectionResult", LogBean.getReconnectResult());
                    break;
                // Carries no session fields, and the result is the fixed value 1 rather than
                // LogBean's reconnect result.
                case STAT_INFO_KEYWORD_APAAS_BIND_DEVICE_RECONNECT_SUCCESS:
                    jsonObject.put("reconnectionCount", LogBean.getaPaasBindDevicesReconnectNum());
                    jsonObject.put("reconnectionStartTime", LogBean.getReconnectStartTime());
                    jsonObject.put("reconnectionSuccessTime", LogBean.getReconnectSuccessTime());
                    jsonObject.put("reconnectionResult", 1);
                    break;
                case STAT_INFO_KEYWORD_PLAY_QUALITY:
                    if (!TextUtils.isEmpty(sdkTrackingData)) {
                        jsonObject.put("sdkTrackingData", sdkTrackingData);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Adds error details on top of the common session fields. Every key is written even when the
     * value is empty or zero, unlike getErrorDataJson.
     */
    private static String getBgsErrorDataJson() {
        JSONObject jsonObject = getBgsCommonDataJson();
        try {
            jsonObject.put("errorCode", LogBean.getErrCode());
            jsonObject.put("errInfo", LogBean.getErrInfo());
            jsonObject.put("pauseErrCode", LogBean.getPauseErrCode());
            jsonObject.put("omxMode", LogBean.getOmxMode());
            jsonObject.put("sdkType", LogBean.getSdkType());
            jsonObject.put("sdkVersion1", LogBean.getSdkVersionCode1());
            jsonObject.put("sdkVersion2", LogBean.getSdkVersionCode2());
            jsonObject.put("imgUrl", LogBean.getImgUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * 获取bgs上报地址
     *
     * @return
     */
    private static String getBgsUpLogUrl() {
        StringBuilder builder = new StringBuilder(bgsUploadUrl);
        builder.append("?serverToken=" + LogBean.getServerToken());
        builder.append("&auth_ver=3");
        builder.append("&nonce=" + System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * Each report gets its own thread, so reports are not ordered relative to each other. The map
     * is built inside the thread, so LogBean values are read when the thread runs, and any failure
     * is only printed.
     */
    private static void handlerUpLog(final String type, final String statType) {
        if (!allowLogUpload) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // isUpBgs is read when the thread runs, so a mode switch made after the call
                    // but before the thread starts still takes effect.
                    if (isUpBgs) {
                        HttpUploadUtil.uploadFormFile(getBgsUpLogUrl(),
                                createBgsUpLogMap(type, statType), "errorFile");
                    } else {
                        HttpUploadUtil.uploadFormFile(uploadUrl,
                                createUplogMap(type, statType), "file");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 上传错误日志(updateType默认使用tcp)
     */
    public static void upErrLog(int errCode) {
        // Sends a null message over the default USE_TCP type.
        upErrLog(errCode, null);
    }

    public static void upErrLog(int errCode, int updateType) {
        upErrLog(errCode, null, updateType);
    }

    public static void upErrLog(int errCode, String mess) {
        upErrLog(errCode, mess, USE_TCP);
    }

    /**
     * The error is stored in LogBean before the thread starts, so the report builders can read it.
     * Unlike upLogH265Info, this sends in bgs mode even without a server token.
     */
    public static void upErrLog(int errCode, String mess, int updateType) {
        sErrorType = updateType;
        //设置错误信息,防止模拟的错误码没有错误信息。
        LogBean.setErr(errCode, mess);
        // Each format recognizes only its own error type string, so the mode decides which one is
        // passed.
        if (isUpBgs) {
            //上报至bgs
            handlerUpLog(B_BGS_TYPE_ERROR, null);
        } else {
            handlerUpLog(B_TYPE_ERROR, null);
        }
    }

    /**
     * @param statInfoKeyWord 上报关键词
     *                        START_PLAY  播放信息  对应 getStartPlayDataJson
     *                        supportH265 h265信息
     *                        checkDecoder 解码器信息 对应 getCheckDecoderDataJson
     *                        videoInfo 上报各自信息 主要用于码流的上报
     */
    public static void upStatInfo(String statInfoKeyWord) {
        if (isUpBgs && TextUtils.equals(statInfoKeyWord, STAT_INFO_KEYWORD_VIDEO_INDO)) {
            return;
        }
        handlerUpLog(B_TYPE_STAT_INFO, statInfoKeyWord);
    }


    /**
     * 删除日志文件
     */
    public static void removeTimeoutFile() {
        try {
            //设置默认目录 defaultFilePath
            handleTimeoutLogFile(getFilePath());
            //判断是否与自定义的路径目录相同
            if (!TextUtils.equals(filePath, getFilePath())) {
                //删除自定义的目录
                handleTimeoutLogFile(filePath);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 处理超过指定日期的日志文件
     *
     * @param path
     */
    private static void handleTimeoutLogFile(String path) {
        SWLog.d(TAG, "handleTimeoutLogFile maxDay:" + logSaveMaxDay);
        File pathDir = new File(path);
        if (pathDir.isDirectory()) {
            File[] subfiles = pathDir.listFiles();
            long currentTime = System.currentTimeMillis();
            // Today's date uses the default locale; files whose names end with that date plus
            // ".log" are treated as the current log and left alone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String dateString = sdf.format(new Date(currentTime));
            if (subfiles != null) {
                for (File subfile : subfiles) {
                    if (!subfile.exists()) {
                        continue;
                    }
                    //删除超过保留天数的日志文件
                    long timeoutDuration = logSaveMaxDay * ONE_DAY_TIME;
                    // With maxDay 7, a file last modified 8 days ago is deleted. One modified 2
                    // days ago that is neither today's log nor a .zip is zipped to "<name>.zip",
                    // and the original is removed.
                    if ((currentTime - subfile.lastModified()) >= timeoutDuration) {
                        subfile.delete();
                        continue;
                    }
                    //跳过当天的日志文件和已压缩的文件
                    if (subfile.getName().endsWith(dateString + ".log")
                        || subfile.getName().endsWith(".zip")) {
                        continue;
                    }
                    try {
                        //压缩日志文件
                        ZipUtil.zipFolder(subfile.getAbsolutePath(), subfile.getAbsolutePath() + ".zip");
                        // The original is deleted only if zipping did not throw; on failure the
                        // file stays and is tried again on the next run.
                        subfile.delete();
                    } catch (Exception e) {
                        SWLog.ex("handleTimeoutLogFile", e);
                    }
                }
            }
        }
    }

    public static void setEvaDataLogPath(String evaDataLogPath) {
        StatisticsHelper.evaDataLogPath = evaDataLogPath;
    }
}
