/*
 * Wraps a streaming play manager so a host app can configure it through untyped parameter maps and
 * receive events through one callback. The static preLoad reads its map into global logging,
 * upload and native-library settings, then calls PlaySdkManager.init with the static
 * playInitListener, which passes the result on to any PreLoadListener the map supplied. The
 * instance init checks a second map, pushes settings into the superclass, calls setParams with the
 * dataSourceListener forwarder and reports through a CoreSdkCallback kept for the session. play
 * and stop share an atomic flag, so a second play before stop is refused and a stop without a
 * running play does nothing. Parameter problems that do not abort are kept only as the first
 * message, in preLoadErrorMsg or initMessage.
 */
package com.nortetec.coresdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.armvm.api.SdkView;
import com.baidu.armvm.log.BLog;
import com.baidu.armvm.log.SWLog;
import com.nortetec.base.PlayInitListener;
import com.nortetec.base.SWDataSourceListener;
import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.SWPlayer;
import com.nortetec.base.http.SSRFCheckUtil;
import com.nortetec.base.uplog.LogBean;
import com.nortetec.base.uplog.StatisticsHelper;
import com.nortetec.base.util.CommonUtils;
import com.nortetec.commonplaysdk.PreLoadListener;
import com.nortetec.commonplaysdk.VideoLevelConverter;
import com.nortetec.play.PlaySdkManager;
import com.nortetec.play.log.ErrorInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreSdk extends PlaySdkManager {
    /**
     * Set by init from the "sdkCallback" key and cleared by stop. Every forwarder method checks it
     * for null, so events that arrive after stop, or before init, are dropped.
     */
    private CoreSdkCallback sdkCallback = null;
    /**
     * Set to true by play before the superclass start call and back to false at the end of stop;
     * both methods read it first to reject a repeated call.
     */
    private final AtomicBoolean playing = new AtomicBoolean(false);
    /**
     * Reset at the start of each init. Holds the first non-fatal parameter warning, the setParams
     * failure tip, or "init success.", and is the text sent with onInit.
     */
    private String initMessage;
    /**
     * Static because the static preLoad and playInitListener share it; a non-empty value replaces
     * the success message that playInitListener passes on for result code 0.
     */
    private static String preLoadErrorMsg;
    private final static String TAG = "CoreSdk";
    /**
     * Assigned only when the preLoad map carries a value of the right type, so a later preLoad
     * without that key keeps the earlier listener. stop sets it to null, which affects every
     * instance because the field is static.
     */
    private static PreLoadListener preLoadListener;

    /**
     * Turns off default video levels in the shared CommonUtils state and records the same version
     * name and code that preLoad records, so log reports carry them whichever of the two runs
     * first.
     */
    public CoreSdk(Activity activity) {
        super(activity);
        CommonUtils.setAllowDefaultVideoLevels(false);
        LogBean.setSdkVersion1("2.30.0");
        Integer num = Integer.valueOf("88");
        if (num != null) {
            LogBean.setSdkVersionCode1(num);
        }
    }

    /**
     * Writes a static CommonUtils flag, so the setting holds for every instance and not only this
     * one.
     */
    public void enableKeyBoardSwitch(boolean enable) {
        CommonUtils.enableKeyBoardSwitch = enable;
    }

    /**
     * 预加载sdk
     *
     * @param sApplication
     * @param paramsMap
     *      debug boolean 是否为debug
     *      upLogUrl String 自定义日志上报地址
     *      logSource String 自定义日志上报来源
     *      logFilePath String 自定义日志的存储路径
     *      isReport boolean 是否开启日志上报，默认true
     *      preLoadListener PreLoadListener 设置预加载的回调接口，查看{@link PreLoadListener}
     *      cloudLoadSo boolean 是否从云端加载so库文件
     *      soFile String 自定义读取so库的文件目录
     *      logLevel int 自定义日志的过滤级别，默认1，最小1，最大6
     *      writeLogToFile boolean 是否要将日志写入本地文件保存
     *      logSaveMaxDay int 日志缓存多少天
     *      autoCheckH265 boolean 是否自动检测H265
     */
    public static void preLoad(Application sApplication, HashMap<String, Object> paramsMap) {
        // 设置debug值
        if (paramsMap != null && paramsMap.containsKey("debug")) {
            // Only a Boolean true turns logging on; any other value, such as the String "true" or
            // a null, turns it off. If the key is missing, BLog keeps its current state.
            if (paramsMap.get("debug") instanceof Boolean && (Boolean) paramsMap.get("debug")) {
                BLog.setLogOn(true);
            } else {
                BLog.setLogOn(false);
            }
        }

        // 上报的sdk版本号
        LogBean.setSdkVersion1("2.30.0");
        Integer num = Integer.valueOf("88");
        if (num != null) {
            LogBean.setSdkVersionCode1(num);
        }

        // The application is stored before the null check further down, so a null application is
        // still written into CommonUtils.sApplication before preLoad returns.
        CommonUtils.sApplication = sApplication;
        // The default upload address is set first so that a valid "upLogUrl" below can overwrite
        // it.
        StatisticsHelper.setUploadUrl("https://stats-upload.example/report.html");
        String logSource;
        String soFile = null;
        String logFilepath;
        boolean isReport;
        // Defaults used when a key is missing or has the wrong type: log level 1, writing logs to
        // file on, H265 auto-check off, and a null soFile that leaves the library location to
        // PlaySdkManager.init.
        int logLevel = 1;
        boolean useLocalSo;
        boolean writeLogToFile = true;
        Boolean autoCheckH265 = false;
        // Cleared so that warnings from an earlier preLoad cannot replace the success message of
        // this one.
        preLoadErrorMsg = null;
        // Every entry is logged as key and value, before any type check, so this dump shows
        // exactly what the caller passed.
        BLog.d(TAG, "----------- preload, params start ------------");
        if (paramsMap != null) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                BLog.d(TAG, entry.getKey() + ":" + entry.getValue() + "; ");
            }
        }
        BLog.d(TAG, "----------- preload, params end ------------");

        if (paramsMap != null && paramsMap.containsKey("upLogUrl")) {
            if (paramsMap.get("upLogUrl") instanceof String) {
                try {
                   // The custom upload address is parsed twice with java.net.URL, once for the
                   // host and once for the port, and both are registered with SSRFCheckUtil
                   // alongside the new upload address.
                   String upLogUrl = (String) paramsMap.get("upLogUrl");
                   String hostName = new URL(upLogUrl).getHost();
                   StatisticsHelper.setUploadUrl(upLogUrl);
                   SSRFCheckUtil.addCustomHost(hostName);
                   int port = new URL(upLogUrl).getPort();
                   if(port != -1) SSRFCheckUtil.addCustomPort(port);
                } catch (MalformedURLException e) {
                    // A malformed address is rethrown as an unchecked exception, which ends
                    // preLoad before PlaySdkManager.init is reached.
                    throw new RuntimeException(e);
                }
            } else {
                recordPreLoadError("logSource param type is not String.");
            }
        }

        // When the key is missing, the application's package name becomes the report source; a
        // value of the wrong type is recorded and the source is left as it was.
        if (paramsMap != null && paramsMap.containsKey("logSource")) {
            if (paramsMap.get("logSource") instanceof String) {
                logSource = (String) paramsMap.get("logSource");
                StatisticsHelper.setSrc(logSource);
            } else {
                recordPreLoadError("logSource param type is not String.");
            }
        } else {
            logSource = sApplication.getPackageName();
            StatisticsHelper.setSrc(logSource);
        }

        // Starts from the path StatisticsHelper already holds; a String "logFilePath" replaces it,
        // and the final value goes to PlaySdkManager.init.
        logFilepath = StatisticsHelper.getFilePath();
        if (paramsMap != null && paramsMap.containsKey("logFilePath")) {
            if (paramsMap.get("logFilePath") instanceof String) {
                logFilepath = (String) paramsMap.get("logFilePath");
            } else {
                recordPreLoadError("logFilepath param type is not String.");
            }
        }

        // 日志上报默认打开
        isReport = true;
        // Reporting stays on unless a Boolean false is supplied; a value of the wrong type is
        // recorded and reporting stays on.
        if (paramsMap != null && paramsMap.containsKey("isReport")) {
            if (paramsMap.get("isReport") instanceof Boolean) {
                isReport = (Boolean) paramsMap.get("isReport");
            } else {
                recordPreLoadError("isReport param type is not boolean.");
            }
        }
        StatisticsHelper.setAllowLogUpload(isReport);

        // The listener is read before the application null check so that this failure can still be
        // reported to it with code 10005.
        if(paramsMap != null && paramsMap.containsKey("preLoadListener"))
        {
            if(paramsMap.get("preLoadListener") instanceof PreLoadListener)
                preLoadListener = (PreLoadListener) paramsMap.get("preLoadListener");
            else
            {
                recordPreLoadError("preLoadListener param type is not PreLoadListener.");
            }
        }

        // With no application, preLoad reports 10005 and returns, so PlaySdkManager.init is never
        // called and playInitListener never fires for this call.
        if (sApplication == null) {
            if(preLoadListener != null)
                preLoadListener.onLoad(10005, "application param value is null");
            Log.e(TAG, "preLoad failed application param value is null");
            return;
        }

        // "cloudLoadSo" asks for libraries from the cloud, while the manager takes a use-local
        // flag, so the value is inverted: missing or false gives useLocalSo true, and true gives
        // useLocalSo false.
        useLocalSo =  false;
        if (paramsMap != null && paramsMap.containsKey("cloudLoadSo")) {
            if (paramsMap.get("cloudLoadSo") instanceof Boolean) {
                useLocalSo = (Boolean) paramsMap.get("cloudLoadSo");
            } else {
                recordPreLoadError("cloudLoadSo param type is not Boolean.");
            }
        }
        useLocalSo = !useLocalSo;
        PlaySdkManager.setUseLocalSo(useLocalSo);

        if (paramsMap != null && paramsMap.containsKey("soFile")) {
            if (paramsMap.get("soFile") instanceof String) {
                // An empty String is rejected like a wrong type, leaving soFile null.
                if(!TextUtils.isEmpty((String) paramsMap.get("soFile"))) {
                    soFile = (String) paramsMap.get("soFile");
                } else {
                    recordPreLoadError("soFile param value is empty.");
                }
            } else {
                recordPreLoadError("soFile param type is not String.");
            }
        }

        if (paramsMap != null && paramsMap.containsKey("logLevel")) {
            if (paramsMap.get("logLevel") instanceof Integer) {
                logLevel = (int) paramsMap.get("logLevel");
                // Accepted levels are 1 to 6 inclusive; for example 9 is recorded as out of range
                // and replaced by 1. A value of the wrong type also leaves 1.
                if (logLevel < 1 || logLevel > 6) {
                    recordPreLoadError("logLevel param value " + logLevel + " is out of range.");
                    logLevel = 1;
                }
            } else {
                recordPreLoadError("logLevel param type is not int.");
            }
        }
        if (paramsMap != null && paramsMap.containsKey("writeLogToFile")) {
            if (paramsMap.get("writeLogToFile") instanceof Boolean) {
                writeLogToFile = (Boolean) paramsMap.get("writeLogToFile");
            } else {
                recordPreLoadError("writeLogToFile param type is not Boolean.");
            }
        }
        if (paramsMap != null && paramsMap.containsKey("logSaveMaxDay")) {
            if (paramsMap.get("logSaveMaxDay") instanceof Integer) {
                // The day count is passed on with no range check.
                StatisticsHelper.setLogSaveMaxDay((int) paramsMap.get("logSaveMaxDay"));
            } else {
                recordPreLoadError("logSaveMaxDay param type is not int.");
            }
        }
        if (paramsMap != null && paramsMap.containsKey("autoCheckH265")) {
            if (paramsMap.get("autoCheckH265") instanceof Boolean) {
                autoCheckH265 = (Boolean) paramsMap.get("autoCheckH265");
            } else {
                recordPreLoadError("autoCheckH265 param type is not Boolean.");
            }
        }
        // Always called, so a missing or wrong-typed "autoCheckH265" sets the check off rather
        // than keeping an earlier setting.
        PlaySdkManager.setAutoCheckH265(autoCheckH265);
        // Starts the library with the collected values; playInitListener is the channel for its
        // result, which reaches the host's PreLoadListener.
        PlaySdkManager.init(CommonUtils.sApplication,
                soFile, logLevel, writeLogToFile,
                playInitListener, "https://lib-verify.example", "YOUR_APP_KEY",
                "YOUR_APP_SECRET", true, logFilepath);
        SWLog.i(TAG+" version:2.30.0");
    }

    /**
     * Validates the session map in a fixed order and returns 0 or an error code. Fatal codes are
     * 20101 for deviceInfo, 20102 for uuid, 20103 for sdkView, 20104 to 20107 for width, height,
     * bitrate and fps, or the non-zero result of setParams. The width, height, bitrate and fps
     * checks return their codes without calling onInit, while the others notify the callback
     * first.
     */
    public int init(HashMap<String, Object> paramsMap) {
        // Cleared so that only warnings from this call can appear in the message sent with onInit.
        initMessage = null;

        BLog.d(TAG, "----------- init, params start ------------");
        if (paramsMap != null) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                // 不把token明文写入日志
                Object value = "token".equals(entry.getKey()) ? "***" : entry.getValue();
                BLog.d(TAG, entry.getKey() + ":" + value + "; ");
            }
        }
        BLog.d(TAG, "----------- init, params end ------------");

        // The callback is read first so the checks below can report through it. A value of the
        // wrong type is recorded, and a callback from an earlier init stays in place.
        if (paramsMap != null && paramsMap.containsKey("sdkCallback")) {
            if (paramsMap.get("sdkCallback") instanceof CoreSdkCallback) {
                sdkCallback = (CoreSdkCallback) paramsMap.get("sdkCallback");
            } else {
                recordInitError("sdkCallback param type is not PlaySdkCallbackInterfaceV2.");
            }
        }

        int encodeType;
        if (paramsMap != null && paramsMap.containsKey("cloudEncodeType")) {
            if (paramsMap.get("cloudEncodeType") instanceof Integer) {
                encodeType = (int) paramsMap.get("cloudEncodeType");
                // Only a positive Integer is saved under "keyEncodeType"; zero or a negative value
                // is dropped without a warning.
                if (encodeType > 0) {
                    CommonUtils.saveEncodeType("keyEncodeType", encodeType);
                }
            } else {
                recordInitError("cloudEncodeType param type is not Integer.");
            }
        }

        String deviceInfo = null;
        if (paramsMap != null && paramsMap.containsKey("deviceInfo")) {
            // A wrong type is fatal, but a missing key is not, because a "playInfo" object can
            // stand in for deviceInfo; the choice between the two is made before setParams.
            if (paramsMap.get("deviceInfo") instanceof String) {
                deviceInfo = (String) paramsMap.get("deviceInfo");
            } else {
                recordInitError("deviceInfo param type is not String.");
                if(sdkCallback != null)
                    sdkCallback.onInit(20101, "deviceInfo param type is not String.");
                return 20101;
            }
        }

        String uuid = null;
        if (paramsMap != null && paramsMap.containsKey("uuid")) {
            if (paramsMap.get("uuid") instanceof String) {
                uuid = (String) paramsMap.get("uuid");
            } else {
                recordInitError("uuid param type is not String.");
                if(sdkCallback != null)
                    sdkCallback.onInit(20102, "uuid param type is not String.");
                return 20102;
            }
        }
        // A missing key leaves uuid null, which TextUtils.isEmpty counts as empty, and the
        // short-circuit keeps length() from running on null. Accepted values have 1 to 64
        // characters; a 65-character uuid returns 20102.
        if (TextUtils.isEmpty(uuid) || uuid.length() > 64) {
            recordInitError("uuid param value is empty or length greater than 64.");
            if(sdkCallback != null)
                sdkCallback.onInit(20102, "uuid param value is empty or length greater than 64.");
            return 20102;
        } else {
            CommonUtils.setUUID(uuid, true);
        }

        SdkView sdkView = null;
        if (paramsMap != null && paramsMap.containsKey("sdkView")) {
            if (paramsMap.get("sdkView") instanceof SdkView) {
                sdkView = (SdkView) paramsMap.get("sdkView");
            }else {
                recordInitError("sdkView param type is not SdkView.");
                if(sdkCallback != null)
                    sdkCallback.onInit(20103, "sdkView param type is not SdkView.");
                return 20103;
            }
        }
        // The view is required: a missing key or a null value both return 20103.
        if (sdkView == null) {
            recordInitError("sdkView param value is null.");
            if(sdkCallback != null)
                sdkCallback.onInit(20103, "sdkView param value is null.");
            return 20103;
        }

        String packageName = null;
        if (paramsMap != null && paramsMap.containsKey("packageName")) {
            if (paramsMap.get("packageName") instanceof String) {
                packageName = (String) paramsMap.get("packageName");
            } else {
                recordInitError("packageName param type is not String.");
            }
        }

        // Defaults to 2, and any value of 0 or below is recorded and replaced by 2.
        int apiLevel = 2;
        if (paramsMap != null && paramsMap.containsKey("apiLevel")) {
            if (paramsMap.get("apiLevel") instanceof Integer) {
                apiLevel = (int) paramsMap.get("apiLevel");
                if(apiLevel <= 0) {
                    recordInitError("setParams apiLevel param value " + apiLevel + " is not greater 0.");
                    apiLevel = 2;
                }
            } else {
                recordInitError("apiLevel param type is not int.");
            }
        }

        int useSSL = 0;
        if (paramsMap != null && paramsMap.containsKey("useSSL")) {
            if (paramsMap.get("useSSL") instanceof Boolean) {
                // The Boolean is passed to setParams as 1 or 0.
                useSSL = (Boolean) paramsMap.get("useSSL") ? 1 : 0;
            } else {
                recordInitError("useSSL param type is not Boolean.");
            }
        }

        boolean useSWDecode = false;
        if (paramsMap != null && paramsMap.containsKey("useSWDecode")) {
            if (paramsMap.get("useSWDecode") instanceof Boolean) {
                useSWDecode = (Boolean) paramsMap.get("useSWDecode");
            } else {
                recordInitError("useSWDecode param type is not Boolean.");
            }
        }

        if (paramsMap != null && paramsMap.containsKey("noVideoDataTimeout")) {
            if (paramsMap.get("noVideoDataTimeout") instanceof Integer) {
                // A negative timeout is recorded and not applied; 0 and positive values are passed
                // to setNoVideoDataTimeout, which widens the int to long.
                if ((int) paramsMap.get("noVideoDataTimeout") < 0) {
                    recordInitError("noVideoDataTimeout param value is less than 0.");
                } else {
                    setNoVideoDataTimeout((int) paramsMap.get("noVideoDataTimeout"));
                }
            } else {
                recordInitError("noVideoDataTimeout param type is not int.");
            }
        }

        // This setting and the next five are applied only when their key is present with the right
        // type, so when the key is missing the superclass keeps whatever value it already had.
        if (paramsMap != null && paramsMap.containsKey("gameScreenRotate")) {
            if (paramsMap.get("gameScreenRotate") instanceof Boolean) {
                setGameScreenRotate((Boolean) paramsMap.get("gameScreenRotate"));
            } else {
                recordInitError("gameScreenRotate param type is not Boolean.");
            }
        }

        if (paramsMap != null && paramsMap.containsKey("autoSwitchDecodeMode")) {
            if (paramsMap.get("autoSwitchDecodeMode") instanceof Boolean) {
                autoSwitchDecodeMode((Boolean) paramsMap.get("autoSwitchDecodeMode"));
            } else {
                recordInitError("autoSwitchDecodeMode param type is not Boolean.");
            }
        }

        if (paramsMap != null && paramsMap.containsKey("forcePortrait")) {
            if (paramsMap.get("forcePortrait") instanceof Boolean) {
                setForcePortrait((Boolean) paramsMap.get("forcePortrait"));
            } else {
                recordInitError("forcePortrait param type is not Boolean.");
            }
        }

        if (paramsMap != null && paramsMap.containsKey("defaultRotation")) {
            if (paramsMap.get("defaultRotation") instanceof Boolean) {
                // The Boolean is converted to 1 or 0 for setDefaultRotation.
                setDefaultRotation((Boolean) paramsMap.get("defaultRotation") ? 1 : 0);
            } else {
                recordInitError("defaultRotation param type is not Boolean.");
            }
        }

        if (paramsMap != null && paramsMap.containsKey("useSdkCollectVideo")) {   // sdk采集视频
            if (paramsMap.get("useSdkCollectVideo") instanceof Boolean) {
                setUseSdkCollectVideo((Boolean) paramsMap.get("useSdkCollectVideo"));
            } else {
                recordInitError("useSdkCollectVideo param type is not Boolean.");
            }
        }

        if (paramsMap != null && paramsMap.containsKey("useSdkCollectAudio")) {   // sdk采集音频
            if (paramsMap.get("useSdkCollectAudio") instanceof Boolean) {
                setUseSdkCollectAudio((Boolean) paramsMap.get("useSdkCollectAudio"));
            } else {
                recordInitError("useSdkCollectAudio param type is not Boolean.");
            }
        }

        boolean evaData = false;
        if (paramsMap != null && paramsMap.containsKey("evaData")) {
            if (paramsMap.get("evaData") instanceof Boolean) {
                evaData = (Boolean) paramsMap.get("evaData");
            } else {
                recordInitError("evaData param type is not Boolean.");
            }
        }
        // Unlike the settings above, this one is always applied, so a missing key sets it back to
        // false; evaDataInstant below works the same way.
        setEvaData(evaData);

        boolean evaDataInstant = false;
        if (paramsMap != null && paramsMap.containsKey("evaDataInstant")) {
            if (paramsMap.get("evaDataInstant") instanceof Boolean) {
                evaDataInstant = (Boolean) paramsMap.get("evaDataInstant");
            } else {
                recordInitError("evaDataInstant param type is not Boolean.");
            }
        }
        setEvaDataInstant(evaDataInstant);

        String ip;
        if (paramsMap != null && paramsMap.containsKey("ip")) {
            ip = (String) paramsMap.get("ip");
        }
        int port;
        if (paramsMap != null && paramsMap.containsKey("port")) {
            port = (int) paramsMap.get("port");
        }
        String padCode;
        if (paramsMap != null && paramsMap.containsKey("padCode")) {
            padCode = (String) paramsMap.get("padCode");
        }
        String userId;
        if (paramsMap != null && paramsMap.containsKey("userId")) {
            userId = (String) paramsMap.get("userId");
        }
        String token;
        if (paramsMap != null && paramsMap.containsKey("token")) {
            token = (String) paramsMap.get("token");
        }

        // paramMsg is shared by the width, height, bitrate and fps checks; each one sets it only
        // on failure and returns at once, so it is still null when the next check starts. A
        // missing key counts as a failure, so all four values must be supplied.
        String paramMsg = null;
        int width = 720;
        if (paramsMap != null && paramsMap.containsKey("width")) {
            if (paramsMap.get("width") instanceof Integer) {
                width = (int) paramsMap.get("width");
                // A negative width, for example -5, is fatal with 20104; zero is accepted.
                if (width < 0) {
                    paramMsg = "width param value " + width + " is less than 0.";
                    width = 720;
                }
            } else {
                width = 720;
                paramMsg = "width param type is not int.";
            }
        } else {
            width = 720;
            paramMsg = "width param is null.";
        }
        if (!TextUtils.isEmpty(paramMsg)) {
            recordInitError(paramMsg);
            return 20104;
        }

        int height = 1280;
        if (paramsMap != null && paramsMap.containsKey("height")) {
            if (paramsMap.get("height") instanceof Integer) {
                height = (int) paramsMap.get("height");
                // A negative height or a missing key returns 20105; the 1280 default is only
                // written back before that return.
                if (height < 0) {
                    paramMsg = "height param value " + height + " is less than 0.";
                    height = 1280;
                }
            } else {
                height = 1280;
                paramMsg = "height param type is not int.";
            }
        } else {
            height = 1280;
            paramMsg = "height param is null.";
        }
        if (!TextUtils.isEmpty(paramMsg)) {
            recordInitError(paramMsg);
            return 20105;
        }

        int bitrate;
        if (paramsMap != null && paramsMap.containsKey("bitrate")) {
            if (paramsMap.get("bitrate") instanceof Integer) {
                bitrate = (int) paramsMap.get("bitrate");
                // Bitrate has a lower bound of 0 and no upper bound; failures return 20106.
                if (bitrate < 0) {
                    paramMsg = "bitrate param value " + bitrate + " is less than 0.";
                    bitrate = 4096;
                }
            } else {
                bitrate = 4096;
                paramMsg = "bitrate param type is not int.";
            }
        } else {
            bitrate = 4096;
            paramMsg = "bitrate param is null.";
        }
        if (!TextUtils.isEmpty(paramMsg)) {
            recordInitError(paramMsg);
            return 20106;
        }

        int fps = 30;
        if (paramsMap != null && paramsMap.containsKey("fps")) {
            if (paramsMap.get("fps") instanceof Integer) {
                fps = (int) paramsMap.get("fps");
                // The accepted frame rate is 0 to 120 inclusive, so 121 or -1 returns 20107.
                if (fps < 0 || fps > 120) {
                    paramMsg = "fps param value " + fps + " is less than 0 or greater than 120.";
                    fps = 30;
                }
            } else {
                fps = 30;
                paramMsg = "fps param type is not int.";
            }
        } else {
            fps = 30;
            paramMsg = "fps param is null.";
        }
        if (!TextUtils.isEmpty(paramMsg)) {
            recordInitError(paramMsg);
            return 20107;
        }
        // Reached only when all four stream values passed, so the superclass never receives a
        // partial configuration.
        setStreamConfig(width, height, bitrate, fps);

        SWPlayInfo playInfo = null;
        if (paramsMap != null && paramsMap.containsKey("playInfo")) {
            // A "playInfo" of the wrong type is only a warning, leaving playInfo null so setParams
            // falls back to deviceInfo.
            if (paramsMap.get("playInfo") instanceof SWPlayInfo) {
                playInfo = (SWPlayInfo) paramsMap.get("playInfo");
            } else {
                recordInitError("playInfo param type is not SWPlayInfo.");
            }
        }

        boolean autoControlQuality = false;
        if (paramsMap != null && paramsMap.containsKey("autoControlQuality")) {
            if (paramsMap.get("autoControlQuality") instanceof Boolean) {
                autoControlQuality = (boolean) paramsMap.get("autoControlQuality");
            } else {
                recordInitError("autoControlQuality param type is not Boolean.");
            }
        }
        setAutoControlVideoQuality(autoControlQuality);
        // Video levels are parsed from the whole map only when automatic quality is on or a
        // playInfo was given. The converter returns either an error String or a VideoLevel array;
        // an error, or any other result, is recorded as a warning and does not stop init.
        if (autoControlQuality || playInfo != null) {
            Object object = VideoLevelConverter.convertVideoLevels(paramsMap);
            if (object instanceof String) {
                paramMsg = (String) object;
            } else if (object instanceof SWPlayInfo.VideoLevel[]) {
                setVideoLevels((SWPlayInfo.VideoLevel[]) object);
            } else {
                paramMsg = "parse videoLevels failed!";
            }
            if (!TextUtils.isEmpty(paramMsg)) {
                recordInitError(paramMsg);
            }
        }

        int sessionType = 0;
        // Any Integer is accepted for the online type with no range check; a missing key sets 0.
        if (paramsMap != null && paramsMap.containsKey("onlineType")) {
            if (paramsMap.get("onlineType") instanceof Integer) {
                sessionType = (int) paramsMap.get("onlineType");
            } else {
                recordInitError("onlineType param type is not int.");
            }
        }
        setOnlineType(sessionType);

        int businessType = 0;
        if (paramsMap != null && paramsMap.containsKey("businessType")) {
            if (paramsMap.get("businessType") instanceof Integer) {
                businessType = (int) paramsMap.get("businessType");
                // A negative business type, for example -2, is recorded and replaced by 0.
                if (businessType < 0) {
                    recordInitError("businessType param value " + businessType + " is less than 0.");
                    businessType = 0;
                }
            } else {
                businessType = 0;
                recordInitError("businessType param type is not int.");
            }
        }
        setBusinessType(businessType);

        // A String "backupServer" is passed to setSelectLine as the chosen line; a value of any
        // other type is only a warning.
        if(paramsMap.containsKey("backupServer")){
            if(paramsMap.get("backupServer") instanceof String) {
                String selectLine = (String) paramsMap.get("backupServer");
                setSelectLine(selectLine);
            }else{
                recordInitError("backupServer param type is not String.");
            }
        }

        int ret;
        // playInfo takes precedence over deviceInfo; with neither a playInfo nor a non-empty
        // deviceInfo, init returns 20101. Both branches hand dataSourceListener to the superclass
        // as the event sink.
        if (playInfo != null) {
            ret = super.setParams(playInfo, useSWDecode, packageName, apiLevel, useSSL, sdkView, dataSourceListener);
        } else if (!TextUtils.isEmpty(deviceInfo)) {
            ret = super.setParams(deviceInfo, useSWDecode, packageName, apiLevel, useSSL, sdkView, dataSourceListener);
        } else {
            recordInitError("deviceInfo param value is empty.");
            if (sdkCallback != null) {
                sdkCallback.onInit(20101, "deviceInfo param value is empty.");
            }
            return 20101;
        }

        // A failed setParams returns its own code and skips every setting below. The tip from
        // ErrorInfo.ERROR_TIP becomes the message only when a callback is present to receive it.
        if (ret != 0) {
            if (sdkCallback != null) {
                initMessage = "init fail:" + ErrorInfo.ERROR_TIP.get(ret);
                sdkCallback.onInit(ret, initMessage);
            }
            return ret;
        }


        // The settings below are applied only after setParams succeeded. The instance type stays
        // -1 when the key is missing or has the wrong type, while a supplied negative such as -3
        // becomes 0.
        int instanceType = -1;
        if (paramsMap.containsKey("instanceType")) {
            if (paramsMap.get("instanceType") instanceof Integer) {
                instanceType = (int) paramsMap.get("instanceType");
                if (instanceType < 0) {
                    recordInitError("instanceType param value " + instanceType + " is less than 0.");
                    instanceType = 0;
                }
            } else {
                recordInitError("instanceType param type is not int.");
            }
        }
        setInstanceType(instanceType);

        // Always applied, so a missing key sets fixed resolution off.
        boolean isFixedResolution = false;
        if (paramsMap.containsKey("fixedResolution")) {
            if (paramsMap.get("fixedResolution") instanceof Boolean) {
                isFixedResolution = (boolean) paramsMap.get("fixedResolution");
            } else {
                recordInitError("fixedResolution param type is not Boolean.");
            }
        }
        setFixedResolution(isFixedResolution);

        int orientation = 0;
        // Any Integer is accepted as the orientation with no range check; a missing key sets 0.
        if (paramsMap.containsKey("orientation")) {
            if (paramsMap.get("orientation") instanceof Integer) {
                orientation = (int) paramsMap.get("orientation");
            } else {
                recordInitError("orientation param type is not int.");
            }
        }
        setOrientation(orientation);

        // Negative foreground or background timeouts are recorded and replaced by 0; both values
        // are applied together in one setNoOpsTimeOut call.
        int foregroundTimeout = 0;
        if (paramsMap.containsKey("foregroundTimeOut")) {
            if (paramsMap.get("foregroundTimeOut") instanceof Integer) {
                foregroundTimeout = (int) paramsMap.get("foregroundTimeOut");
                if (foregroundTimeout < 0) {
                    recordInitError("foregroundTimeOut param value " + foregroundTimeout + " is less than 0.");
                    foregroundTimeout = 0;
                }
            } else {
                recordInitError("foregroundTimeOut param type is not int.");
            }
        }
        int backgroundTimeout = 0;
        if (paramsMap.containsKey("backgroundTimeOut")) {
            if (paramsMap.get("backgroundTimeOut") instanceof Integer) {
                backgroundTimeout = (int) paramsMap.get("backgroundTimeOut");
                if (backgroundTimeout < 0) {
                    recordInitError("backgroundTimeOut param value " + backgroundTimeout + " is less than 0.");
                    backgroundTimeout = 0;
                }
            } else {
                recordInitError("backgroundTimeOut param type is not int.");
            }
        }
        setNoOpsTimeOut(foregroundTimeout, backgroundTimeout);

        // This flag and allowControlEvent below are applied only when supplied with the right
        // type.
        if (paramsMap.containsKey("checkYuvCut")) {
            if (paramsMap.get("checkYuvCut") instanceof Boolean) {
                setCheckYuvCut((boolean) paramsMap.get("checkYuvCut"));
            } else {
                recordInitError("checkYuvCut param type is not Boolean.");
            }
        }

        if (paramsMap.containsKey("allowControlEvent")) {
            if (paramsMap.get("allowControlEvent") instanceof Boolean) {
                setControlEvent((boolean) paramsMap.get("allowControlEvent"));
            } else {
                recordInitError("allowControlEvent param type is not Boolean.");
            }
        }

        // Reconnecting is on unless a Boolean false is supplied.
        boolean reconnectable = true;
        if (paramsMap.containsKey("reconnectable")) {
            if (paramsMap.get("reconnectable") instanceof Boolean) {
                reconnectable = (boolean) paramsMap.get("reconnectable");
            } else {
                recordInitError("reconnectable param type is not Boolean.");
            }
        }
        setReconnectable(reconnectable);

        boolean sdkHandleNotSupportVideo = true;
        if (paramsMap.containsKey("sdkHandleNotSupportVideo")) {
            if (paramsMap.get("sdkHandleNotSupportVideo") instanceof Boolean) {
                sdkHandleNotSupportVideo = (boolean) paramsMap.get("sdkHandleNotSupportVideo");
            } else {
                recordInitError("sdkHandleNotSupportVideo param type is not Boolean.");
            }
        }
        // This is a static PlaySdkManager setting, so it applies beyond this instance; it defaults
        // to true.
        PlaySdkManager.setSdkHandleNotSupportVideo(sdkHandleNotSupportVideo);

        if (paramsMap.containsKey("saveVideo")) {
            if (paramsMap.get("saveVideo") instanceof String) {
                String filePath = (String) paramsMap.get("saveVideo");
                // Recording starts only for a non-empty path; an empty String is ignored without a
                // warning.
                if (!TextUtils.isEmpty(filePath)) {
                    saveVideo(filePath);
                }
            } else {
                recordInitError("saveVideo param type is not String.");
            }
        }
        boolean isAudioPlay = true;
        if (paramsMap.containsKey("isAudioPlay")) {
            if (paramsMap.get("isAudioPlay") instanceof Boolean) {
                isAudioPlay = (boolean) paramsMap.get("isAudioPlay");
            } else {
                recordInitError("isAudioPlay param type is not Boolean.");
            }
        }
        // Always applied, so audio plays unless a Boolean false is supplied.
        audioPauseOrResume(isAudioPlay);

        boolean autoTcp = true;
        if (paramsMap.containsKey("autoTcp")) {
            if (paramsMap.get("autoTcp") instanceof Boolean) {
                autoTcp = (boolean) paramsMap.get("autoTcp");
            } else {
                recordInitError("autoTcp param type is not Boolean.");
            }
        }
        // TCP switching is on unless a Boolean false is supplied.
        setAutoTcp(autoTcp);

        // Success is reported with code 0, carrying the first non-fatal warning when there was
        // one, so a caller can tell a clean init from one where some values were ignored.
        if (sdkCallback != null) {
            if (TextUtils.isEmpty(initMessage)) {
                initMessage = "init success.";
            }
            sdkCallback.onInit(0, initMessage);
        }

        return 0;
    }

    /**
     * Returns -1 when a play is already running. The flag is set before start, so it stays set
     * even when start returns a non-zero code, and stop is needed before play can run again. The
     * START_PLAY statistic is sent whatever start returned.
     */
    public int play() {
        Log.d(TAG, "play");
        if (playing.get()) {
            SWLog.e(TAG,"play is already started.");
            return -1;
        }
        playing.set(true);
        int ret = super.start();
        StatisticsHelper.upStatInfo("START_PLAY");
        return ret;
    }

    @Override
    public void setNoVideoDataTimeout(long timeout) {
        super.setNoVideoDataTimeout(timeout);
    }

    /**
     * init passes this field to setParams, so a listener set before init takes the place of the
     * default forwarder that feeds CoreSdkCallback.
     */
    @Override
    public void setSWDataSourceListener(SWDataSourceListener listener) {
        this.dataSourceListener = listener;
    }

    /**
     * Does nothing unless play has run. It stops and releases the superclass, drops the session
     * callback and the shared preload listener, then uploads tracking data; an exception during
     * the upload is logged and the flag is still cleared.
     */
    @Override
    public void stop() {
        Log.d(TAG, "stop");
        if (!playing.get()) {
            SWLog.e(TAG,"play is already stopped.");
            return;
        }
        super.stop();
        release();
        sdkCallback = null;
        preLoadListener = null;
        if (playing.get()) {
            try{
              // 执行上报
              StatisticsHelper.setSdkTrackingData(getSdkTrackingData().toString());
              StatisticsHelper.upStatInfo("play_control_report");
            }catch (Exception e){
                SWLog.ex("statistics upLog error:",e);
            }
            playing.set(false);
        }
    }

    /**
     * Keeps only the first preload warning for the success callback, but logs every warning.
     */
    private static void recordPreLoadError(String paramMsg) {
        if (TextUtils.isEmpty(preLoadErrorMsg)) {
            preLoadErrorMsg = paramMsg;
        }
        Log.w(TAG, "preLoad " + paramMsg);
    }

    /**
     * Keeps only the first init warning for onInit, but logs every warning.
     */
    private void recordInitError(String paramMsg) {
        if (TextUtils.isEmpty(initMessage)) {
            initMessage = paramMsg;
        }
        Log.w(TAG, "init " + paramMsg);
    }

    /**
     * Static because preLoad is static. For result code 0, a stored preload warning replaces the
     * message, so a preLoad with "logLevel" 9 whose library init succeeds reports onLoad(0,
     * "logLevel param value 9 is out of range.") instead of the library's own text. Other codes
     * pass the library message through unchanged.
     */
    private static PlayInitListener playInitListener = new PlayInitListener() {
        @Override
        public void initCallBack(int i, String msg) {
            Log.d(TAG, "preLoad result code : " + i + ", msg : " + msg);
            String message = msg;
            if (preLoadListener != null)  {
                if (i == 0 && !TextUtils.isEmpty(preLoadErrorMsg)) {
                    message = preLoadErrorMsg;
                }
                preLoadListener.onLoad(i, message);
            }
        }
    };

    /**
     * Forwards player events to the session callback. Each method checks the callback for null and
     * logs any exception the callback throws, so host errors do not propagate back into the player
     * that raised the event.
     */
    private SWDataSourceListener dataSourceListener = new SWDataSourceListener() {

        @Override
        public void onConnected() {
            if (!isRemoteKeyboardActive()) {
                setRemoteKeyboardActive(false);
            }
            try {
                if (sdkCallback != null) {
                    sdkCallback.onConnected();
                    // Right after the connected event, the host also receives the supported line
                    // information for choosing a backup server.
                    sdkCallback.onBackupServer(getSupportLineInfo());
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onDisconnected(int code) {
            // Network testing is removed on disconnect, on disconnects with a WebRTC flag, and on
            // the first rendered frame.
            removeNetTest();
            try {
                if (sdkCallback != null) {
                    sdkCallback.onDisconnected(code);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onPlayError(SWPlayer player, int error, String what) {
            // Play errors are reported as disconnects carrying the error code; the player and the
            // text are dropped.
            onDisconnected(error);
        }

        @Override
        public void onTimeOut(int type, long ex) {
            try {
                if (sdkCallback != null) {
                    // Timeout type 1 is reported as 20005 and any other type as 20004; the second
                    // argument is not used.
                    int code = 20004;
                    if (type == 1) {
                        code = 20005;
                    }
                    sdkCallback.onDisconnected(code);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onReconnecting(int second) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onReconnecting(second);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onDisconnected(boolean isuseWebRTC, int error) {
            removeNetTest();
            try {
                // Forwards only when the event's WebRTC flag matches the manager's current mode,
                // both true or both false. For example, a WebRTC disconnect while the manager is
                // not using WebRTC is dropped.
                if (sdkCallback != null && ((PlaySdkManager.isUseWebRtc() && isuseWebRTC) || (!PlaySdkManager.isUseWebRtc() && !isuseWebRTC))) {
                    sdkCallback.onDisconnected(error);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onDisconnected(boolean isuseWebRTC, int error, String msg) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onDisconnected(error, msg);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onRenderedFirstFrame(SWPlayer player, int width, int height) {
            removeNetTest();
            try {
                if (sdkCallback != null) {
                    sdkCallback.onRenderedFirstFrame(width, height);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onVideoSizeChanged(width, height);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onVideoSizeChanged(SWPlayer player, int width, int height) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onVideoSizeChanged(width, height);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onDecodeVideoType(int decodeVideoType) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onDecodeVideoType(decodeVideoType);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onCloudAppEvent(int event, int value) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onCloudAppEvent(event, value);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onScreenRotation(SWPlayer player, int mode) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onScreenRotation(mode);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onRequestPermission(String permission) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onRequestPermission(permission);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onScreenSharing(boolean isTransform, boolean isLandScape) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onScreenSharing(isTransform, isLandScape);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onTransparentMsg(int type, String Msg,String sign) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onTransparentMsg(type, Msg, sign);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onTransparentMsgFail(int type, String Msg, String sign) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onTransparentMsgFail(type, Msg, sign);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onPlayInfo(String info) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onPlayInfo(info);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onCameraOpen(boolean open) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onCameraOpen(open);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onKeyboardType(int isCloud) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onKeyboardType(isCloud);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onGameScreenshots(String path, byte[] bytes) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onGameScreenshots(path, bytes);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onSupportMsgEncryptTypes(List types) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onSupportMsgEncryptTypes(types);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onControlQueryAuthReq(int type) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onControlQueryAuthReq(type);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onControlAuthChangeNotify(int state) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onControlAuthChangeNotify(state);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onGameVideo(String path, String name, int duration) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onGameVideo(path, name, duration);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onCloudNotify(int type, String content) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onCloudNotify(type, content);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onControlTime(int time) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onControlTime(time);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onSensorControlResult(int eventType, int params) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onSensorControlResult(eventType, params);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onCopyFromRemote(String s) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onOutputClipper(s);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onStreamingProtocol(int i) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onStreamingProtocol(i);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onOutputBright(float v) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onOutputBright(v);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onSensorControlPermissionChanged(int type, boolean allow){
            try {
                if (sdkCallback != null) {
                    sdkCallback.onSensorControlPermissionChanged(type, allow);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onSensorInput(final int sensorType, int code, String value) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onSensorInput(sensorType, code, value);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onCopyToRemoteRes(int type) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onCopyToRemoteRes(type);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onNavBarState(int state) {
            try {
                // The navigation bar state is stored in the superclass field before the callback,
                // so it is kept even when no callback is set.
                navBarState = state;
                if (sdkCallback != null) {
                    sdkCallback.onNavBarState(state);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onControlVideo(int level, int rate){
            try {
                if(sdkCallback != null){
                    sdkCallback.onControlVideo(level, rate);
                }
            }catch (Exception e){
                SWLog.ex(TAG, e);
            }
        }

        @Override
        public void onRemoteEditModeActive(int type) {
            BLog.d("local_keyboard", "onRemoteEditModeActive state:" + type);
            // The local keyboard is hidden unless the remote keyboard is inactive and the type
            // equals 0x7FFF. In that case local input is turned on through a post with zero delay,
            // so it runs later on the view's queue; the view is fetched again inside the Runnable
            // because it can be gone by then.
            if (remoteKeyboardActive || type != 0x7FFF) {
                hideLocalKeyboard();
            } else {
                try {
                    if (getMCISdkView() != null) {
                        getMCISdkView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (getMCISdkView() != null) {
                                        getMCISdkView().setLocalInputActive(true);
                                    }
                                } catch (Exception e) {
                                    SWLog.ex("onRemoteEditModeActive inner", e);
                                }
                            }
                        }, 0);
                    }
                } catch (Exception e) {
                    SWLog.ex("onRemoteEditModeActive", e);
                }
            }
        }

        @Override
        public void onRemoteKeyboardActive(int active) {
            BLog.d("local_keyboard", "onRemoteKeyboardActive active:" + active);
            // Only 0 and 1 change the stored state; any other value keeps the previous state, and
            // the current state is still reported to the callback.
            if (active == 0) {
                remoteKeyboardActive = false;
            } else if (active == 1) {
                remoteKeyboardActive = true;
            }
            try {
                if (sdkCallback != null) {
                    sdkCallback.onRemoteKeyboardActive(remoteKeyboardActive);
                }
            } catch (Exception e) {
                SWLog.ex(TAG,e);
            }
        }

        @Override
        public void onTelphoneCall(String err) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onTelphoneCall(err);
                }
            } catch (Exception e) {
                SWLog.ex(TAG, e);
            }
        }

        @Override
        public void onScreenRotation(int direct) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onScreenRotation(direct);
                }
            } catch (Exception e) {
                SWLog.ex(TAG, e);
            }
        }

        @Override
        public void onControlUserCount(int count) {
            try {
                if (sdkCallback != null) {
                    sdkCallback.onControlUserCount(count);
                }
            } catch (Exception e) {
                SWLog.ex(TAG, e);
            }
        }
    };
}
