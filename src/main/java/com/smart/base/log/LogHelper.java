package com.smart.base.log;

import android.text.TextUtils;

import com.smart.base.codec.H265Checker;
import com.smart.base.executor.ExecutorManager;
import com.smart.base.log.upload.LogUploadHelper;
import com.smart.base.report.ErrorMessages;
import com.smart.base.log.upload.collect.CollectReq;
import com.smart.base.util.AppHelper;
import com.smart.log.SmartLog;

import java.io.File;

/**
 * 日志与上报入口：本地打印，配置了上报地址时经LogUploadHelper上报
 */
public class LogHelper {
    private static final String TAG = "LogHelper";
    private static final long LOG_KEEP_MS = 7L * 24 * 3600 * 1000;
    private static String customLogDir;
    private static String logPrefix;

    public static void logWithLevel(int errCode, String msg) {
        SmartLog.e(TAG, "errCode=" + errCode + ", msg=" + msg);
        SessionInfo.setErrorCode(errCode);
        report("ERROR_INFO", CollectReq.CollectType.SDK_ERROR);
    }

    public static void logError(int errCode) {
        logWithLevel(errCode, ErrorMessages.get(errCode));
    }

    public static void reportError(int errCode) {
        logError(errCode);
    }

    public static void logErrorLevel(int errCode, int level) {
        logWithLevel(errCode, "level=" + level);
    }

    public static void logErrorInfo(int errCode, String info, int level) {
        logWithLevel(errCode, info + ", level=" + level);
    }

    public static void logApiError(int errCode, String msg) {
        logApiErrorDetail(errCode, msg, CollectReq.CollectType.API_ERROR.toString());
    }

    public static void logApiErrorDetail(int errCode, String msg, String collectType) {
        SmartLog.e(TAG, "api errCode=" + errCode + ", msg=" + msg);
        SessionInfo.setErrorCode(errCode);
        report("ERROR_INFO", CollectReq.CollectType.getCollectType(collectType));
    }

    public static void reportStat(String stage) {
        SmartLog.i(TAG, "stat " + stage);
        report("STAT_INFO", CollectReq.CollectType.getCollectType(stage));
    }

    private static void report(String metricType, CollectReq.CollectType collectType) {
        if (TextUtils.isEmpty(SessionInfo.getLogUrl())) {
            return;
        }
        ExecutorManager.getInstance().ensureExecutor().execute(() -> LogUploadHelper.report(metricType, collectType));
    }

    /**
     * @param host 日志上报地址，为空时不上报
     */
    public static void initUpload(String host) {
        SessionInfo.setLogUrl(host);
    }

    public static void setSdkType(String sdkType) {
        SessionInfo.setSdkType(sdkType);
    }

    public static void reportH265Support() {
        H265Checker.selectEncodeType(H265Checker.isEnabled());
    }

    public static void setCustomLogDir(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            customLogDir = dir;
        }
    }

    public static String getLogDir() {
        if (customLogDir == null && AppHelper.application != null) {
            customLogDir = new File(AppHelper.application.getFilesDir(), "smart_log").getPath();
        }
        return customLogDir;
    }

    public static void setLogPrefix(String prefix) {
        logPrefix = prefix;
    }

    public static String getLogPrefix() {
        return logPrefix;
    }

    public static void deleteOldLogs() {
        String dir = getLogDir();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (file.isFile() && now - file.lastModified() > LOG_KEEP_MS && file.delete()) {
                SmartLog.i(TAG, "delete old log " + file.getName());
            }
        }
    }
}
