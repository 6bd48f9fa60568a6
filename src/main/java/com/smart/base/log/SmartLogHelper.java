/*
 * Routes SDK log events to LogHelper, and fills the data object returned by
 * CollectReq.getInstance().getData() with session, app, connection, SDK and playback fields. upLog
 * picks the path from MetricType: ERROR_INFO sends a code, a message and a collect type through
 * upErrInfo, while STAT_INFO sends only the collect type through upStatInfo. setParams copies a
 * LogParam into that data object field by field, so callers fill a LogParam first and then hand it
 * over. LogParam is a plain Serializable holder with getters and setters and no checks of its own.
 */
package com.smart.base.log;

import android.text.TextUtils;
import android.util.Log;

import com.smart.base.log.LogHelper;
import com.smart.base.log.upload.collect.CollectReq;

import java.io.Serializable;

public class SmartLogHelper {


    /**
     * errCode and errMsg are used only on the ERROR_INFO path; for STAT_INFO they are dropped.
     * Example: upLog(STAT_INFO, RECONNECT, 60502005, "x") reaches only
     * LogHelper.reportStat("RECONNECT").
     */
    public static void upLog(MetricType metricType, CollectType collectType, int errCode, String errMsg) {
        if (metricType == MetricType.ERROR_INFO) {
            // collectType must be non-null here, because upErrInfo calls toString on it and a null
            // would throw NullPointerException.
            upErrInfo(errCode, errMsg, collectType);
        } else if (metricType == MetricType.STAT_INFO) {
            upStatInfo(collectType);
        } else {
            // Reached only when metricType is null, because the enum has just the two values
            // checked above; the log line then shows "null".
            Log.i("SmartLogHelper", "日志上传类型不正确，期望使用MetricType，实际类型=" + metricType);
        }
    }

    /**
     * 设置参数
     *
     * @param logParam
     */
    public static void setParams(LogParam logParam) {
        // A null logParam does nothing. Each field below is copied only when it is set, so an
        // empty or null value never overwrites what an earlier call stored, and fields from
        // separate calls accumulate in the target data object.
        if (logParam != null) {
            // TextUtils.isEmpty treats both null and "" as unset for the String fields.
            if (!TextUtils.isEmpty(logParam.getSessionId())) {
                CollectReq.getInstance().getData().setSessionId(logParam.getSessionId());
            }
            if (!TextUtils.isEmpty(logParam.getClientTicket())) {
                CollectReq.getInstance().getData().setClientTicket(logParam.getClientTicket());
            }
            if (!TextUtils.isEmpty(logParam.getInstanceNo())) {
                CollectReq.getInstance().getData().setInstanceNo(logParam.getInstanceNo());
            }
            // Boxed numeric fields such as appId, the times and reconnectCount are skipped only
            // when null; a zero value is still copied.
            if (logParam.getAppId() != null) {
                CollectReq.getInstance().getData().setAppId(logParam.getAppId());
            }
            if (!TextUtils.isEmpty(logParam.getAppPackage())) {
                CollectReq.getInstance().getData().setAppPackage(logParam.getAppPackage());
            }
            if (!TextUtils.isEmpty(logParam.getAppName())) {
                CollectReq.getInstance().getData().setAppName(logParam.getAppName());
            }
            if (!TextUtils.isEmpty(logParam.getProtocolType())) {
                CollectReq.getInstance().getData().setProtocolType(logParam.getProtocolType());
            }
            if (!TextUtils.isEmpty(logParam.getControlIp())) {
                CollectReq.getInstance().getData().setControlIp(logParam.getControlIp());
            }
            if (!TextUtils.isEmpty(logParam.getPort())) {
                CollectReq.getInstance().getData().setPort(logParam.getPort());
            }
            if (!TextUtils.isEmpty(logParam.getSdkType())) {
                CollectReq.getInstance().getData().setSdkType(logParam.getSdkType());
            }
            if (!TextUtils.isEmpty(logParam.getSdkVersion1())) {
                CollectReq.getInstance().getData().setSdkVersion1(logParam.getSdkVersion1());
            }
            if (!TextUtils.isEmpty(logParam.getSdkVersion2())) {
                CollectReq.getInstance().getData().setSdkVersion2(logParam.getSdkVersion2());
            }
            if (logParam.getStartPlayTime() != null) {
                CollectReq.getInstance().getData().setStartPlayTime(logParam.getStartPlayTime());
            }
            if (logParam.getFirstFrameTime() != null) {
                CollectReq.getInstance().getData().setFirstFrameTime(logParam.getFirstFrameTime());
            }
            if (logParam.getEndPlayTime() != null) {
                CollectReq.getInstance().getData().setEndPlayTime(logParam.getEndPlayTime());
            }
            if (logParam.getReconnectCount() != null) {
                CollectReq.getInstance().getData().setReconnectCount(logParam.getReconnectCount());
            }
            if (logParam.getReconnectStartTime() != null) {
                CollectReq.getInstance().getData().setReconnectStartTime(logParam.getReconnectStartTime());
            }
            if (logParam.getReconnectFailTime() != null) {
                CollectReq.getInstance().getData().setReconnectFailTime(logParam.getReconnectFailTime());
            }
            if (logParam.getReconnectSuccessTime() != null) {
                CollectReq.getInstance().getData().setReconnectSuccessTime(logParam.getReconnectSuccessTime());
            }
            // Unlike the other fields, reconnectResult is a primitive int and is copied on every
            // call. A LogParam that never set it therefore writes 0 and replaces any earlier
            // result.
            CollectReq.getInstance().getData().setReconnectResult(logParam.getReconnectResult());
            if (!TextUtils.isEmpty(logParam.getRequestUrl())) {
                CollectReq.getInstance().getData().setRequestUrl(logParam.getRequestUrl());
            }
            if (!TextUtils.isEmpty(logParam.getResponseBody())) {
                CollectReq.getInstance().getData().setResponseBody(logParam.getResponseBody());
            }

        }
    }

    /**
     * Each value reaches LogHelper as its enum name; for example, API_ERROR becomes "API_ERROR".
     */
    public enum CollectType {
        SDK_ERROR, RECONNECT,API_ERROR
    }

    public enum MetricType {
        ERROR_INFO, STAT_INFO
    }

    /**
     * The parameter named MetricType carries the error message, since upLog passes errMsg into it.
     * collectType is turned into its enum name before it reaches LogHelper.logApiErrorDetail.
     */
    public static void upErrInfo(int errCode, String MetricType, CollectType collectType) {
        LogHelper.logApiErrorDetail(errCode, MetricType, collectType.toString());
    }

    /**
     * String.valueOf yields the enum name, or "null" when the argument is null. Unlike upErrInfo,
     * this path therefore does not throw on a null type.
     */
    public static void upStatInfo(CollectType MetricType) {
        LogHelper.reportStat(String.valueOf(MetricType));
    }

    /**
     * Holds the values that setParams reads. setParams reads none of errorCode, omxMode or
     * pauseErrCode.
     */
    public static class LogParam implements Serializable {
        /**
         * sdk session
         **/
        private String sessionId;

        private String clientTicket;

        /**
         * 实例编号
         */
        private String instanceNo;


        /**
         * 租户 ID
         */
        private Long appId;


        /**
         * 租户包名
         */
        private String appPackage;

        public Long getAppId() {
            return appId;
        }

        public String getAppPackage() {
            return appPackage;
        }

        public String getAppName() {
            return appName;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getClientTicket() {
            return clientTicket;
        }

        public String getInstanceNo() {
            return instanceNo;
        }

        public String getProtocolType() {
            return protocolType;
        }

        public String getControlIp() {
            return controlIp;
        }

        public String getPort() {
            return port;
        }

        public String getSdkType() {
            return sdkType;
        }


        /**
         * 租户名
         */
        private String appName;


        /**
         * 协议类型
         */
        private String protocolType;


        /**
         * 实例连接地址-ip
         */
        private String controlIp;


        /**
         * 实例连接地址-端口
         */
        private String port;


        /**
         * sdk类型
         */
        private String sdkType;


        /**
         * sdk版本1
         */
        private String sdkVersion1;


        /**
         * sdk版本2
         */
        private String sdkVersion2;


        /**
         * 开始播放时间
         */
        private Long startPlayTime;


        /**
         * 首帧时间
         */
        private Long firstFrameTime;


        /**
         * 结束播放时间
         */
        private Long endPlayTime;


        /**
         * 重连次数
         */
        private Integer reconnectCount;


        /**
         * 重连开始时间
         */
        private Long reconnectStartTime;


        /**
         * 重连失败时间
         */
        private Long reconnectFailTime;


        /**
         * 重连成功时间
         */
        private Long reconnectSuccessTime;


        /**
         * 重连结果
         */
        private int reconnectResult;


        /**
         * HTTP请求URL
         */
        private String requestUrl;


        /**
         * HTTP响应BODY
         */
        private String responseBody;

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setClientTicket(String clientTicket) {
            this.clientTicket = clientTicket;
        }

        public void setInstanceNo(String instanceNo) {
            this.instanceNo = instanceNo;
        }

        public void setAppId(Long appId) {
            this.appId = appId;
        }

        public void setAppPackage(String appPackage) {
            this.appPackage = appPackage;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setProtocolType(String protocolType) {
            this.protocolType = protocolType;
        }

        public void setControlIp(String controlIp) {
            this.controlIp = controlIp;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public void setSdkType(String sdkType) {
            this.sdkType = sdkType;
        }

        public void setSdkVersion1(String sdkVersion1) {
            this.sdkVersion1 = sdkVersion1;
        }

        public void setSdkVersion2(String sdkVersion2) {
            this.sdkVersion2 = sdkVersion2;
        }

        public void setStartPlayTime(Long startPlayTime) {
            this.startPlayTime = startPlayTime;
        }

        public void setFirstFrameTime(Long firstFrameTime) {
            this.firstFrameTime = firstFrameTime;
        }

        public void setEndPlayTime(Long endPlayTime) {
            this.endPlayTime = endPlayTime;
        }

        public void setReconnectCount(Integer reconnectCount) {
            this.reconnectCount = reconnectCount;
        }

        public void setReconnectStartTime(Long reconnectStartTime) {
            this.reconnectStartTime = reconnectStartTime;
        }

        public void setReconnectFailTime(Long reconnectFailTime) {
            this.reconnectFailTime = reconnectFailTime;
        }

        public void setReconnectSuccessTime(Long reconnectSuccessTime) {
            this.reconnectSuccessTime = reconnectSuccessTime;
        }

        public void setReconnectResult(int reconnectResult) {
            this.reconnectResult = reconnectResult;
        }

        public void setRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        public void setResponseBody(String responseBody) {
            this.responseBody = responseBody;
        }

        public String getOmxMode() {
            return omxMode;
        }

        public void setOmxMode(String omxMode) {
            this.omxMode = omxMode;
        }


        /**
         * 错误码
         */
        private String errorCode;


        private String omxMode;


        /**
         * 暂停码
         */
        private String pauseErrCode;


        public String getErrorCode() {
            return errorCode;
        }


        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getPauseErrCode() {
            return pauseErrCode;
        }

        public void setPauseErrCode(String pauseErrCode) {
            this.pauseErrCode = pauseErrCode;
        }


        public Integer getReconnectCount() {
            return reconnectCount;
        }

        /**
         * Returns 0 when setReconnectResult was never called, and setParams copies that 0.
         */
        public int getReconnectResult() {
            return reconnectResult;
        }


        public Long getFirstFrameTime() {
            return firstFrameTime;
        }

        public Long getReconnectStartTime() {
            return reconnectStartTime;
        }

        public Long getReconnectFailTime() {
            return reconnectFailTime;
        }


        public Long getReconnectSuccessTime() {
            return reconnectSuccessTime;
        }

        public Long getEndPlayTime() {
            return endPlayTime;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        public String getResponseBody() {
            return responseBody;
        }

        public Long getStartPlayTime() {
            return startPlayTime;
        }

        public String getSdkVersion1() {
            return sdkVersion1;
        }

        public String getSdkVersion2() {
            return sdkVersion2;
        }

    }
}
