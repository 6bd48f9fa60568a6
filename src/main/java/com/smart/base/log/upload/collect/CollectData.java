/*
 * Holds the session details that form the data section of an upload, as one process-wide instance.
 * CollectReq keeps a reference to that same instance. LogUploadHelper.fillCollectInfo overwrites
 * most of its fields before each report, and toJsonStr renders them as the JSON object that
 * CollectReq.toJsonStr nests under data. Values persist between reports, so a field that is not
 * refreshed keeps whatever was last stored.
 */
package com.smart.base.log.upload.collect;

import java.io.Serializable;

public class CollectData implements Serializable {

    /**
     * The single instance created at class load; the constructor is private, so getInstance and
     * CollectReq's data field both hand out this object.
     */
    public static CollectData data = new CollectData();
    private Long appId;
    private String appName;
    private String appPackage;
    private String clientTicket;
    private String controlIp;
    private Long endPlayTime;
    private String errorCode;
    private Long firstFrameTime;
    private String instanceNo;
    private String omxMode;
    private String pauseErrCode;
    private String port;
    private String protocolType;
    /**
     * fillCollectInfo does not set the reconnect fields, requestUrl or responseBody, so they keep
     * what another caller last stored, or null.
     */
    private Integer reconnectCount;
    private Long reconnectFailTime;
    /**
     * A primitive int, so it starts at 0 and is always written as a number, unlike the nullable
     * Long fields, which can serialize as null.
     */
    private int reconnectResult;
    private Long reconnectStartTime;
    private Long reconnectSuccessTime;
    private String requestUrl;
    private String responseBody;
    private String sdkType;
    private String sdkVersion1;
    private String sdkVersion2;
    private String sessionId;
    private Long startPlayTime;

    /**
     * Private so that no second instance can be created.
     */
    private CollectData(){}

    public static CollectData getInstance(){
        return data;
    }

    /**
     * Plain accessors that store and return values as given, with no validation.
     */
    public Long getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getClientTicket() {
        return clientTicket;
    }

    public String getControlIp() {
        return controlIp;
    }

    public Long getEndPlayTime() {
        return endPlayTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Long getFirstFrameTime() {
        return firstFrameTime;
    }

    public String getInstanceNo() {
        return instanceNo;
    }

    public String getOmxMode() {
        return omxMode;
    }

    public String getPauseErrCode() {
        return pauseErrCode;
    }

    public String getPort() {
        return port;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public Integer getReconnectCount() {
        return reconnectCount;
    }

    public Long getReconnectFailTime() {
        return reconnectFailTime;
    }

    public int getReconnectResult() {
        return reconnectResult;
    }

    public Long getReconnectStartTime() {
        return reconnectStartTime;
    }

    public Long getReconnectSuccessTime() {
        return reconnectSuccessTime;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getSdkType() {
        return sdkType;
    }

    public String getSdkVersion1() {
        return sdkVersion1;
    }

    public String getSdkVersion2() {
        return sdkVersion2;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Long getStartPlayTime() {
        return startPlayTime;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setClientTicket(String clientTicket) {
        this.clientTicket = clientTicket;
    }

    public void setControlIp(String controlIp) {
        this.controlIp = controlIp;
    }

    public void setEndPlayTime(Long endPlayTime) {
        this.endPlayTime = endPlayTime;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setFirstFrameTime(Long firstFrameTime) {
        this.firstFrameTime = firstFrameTime;
    }

    public void setInstanceNo(String instanceNo) {
        this.instanceNo = instanceNo;
    }

    public void setOmxMode(String omxMode) {
        this.omxMode = omxMode;
    }

    public void setPauseErrCode(String pauseErrCode) {
        this.pauseErrCode = pauseErrCode;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public void setReconnectCount(Integer reconnectCount) {
        this.reconnectCount = reconnectCount;
    }

    public void setReconnectFailTime(Long reconnectFailTime) {
        this.reconnectFailTime = reconnectFailTime;
    }

    public void setReconnectResult(int reconnectResult) {
        this.reconnectResult = reconnectResult;
    }

    public void setReconnectStartTime(Long reconnectStartTime) {
        this.reconnectStartTime = reconnectStartTime;
    }

    public void setReconnectSuccessTime(Long reconnectSuccessTime) {
        this.reconnectSuccessTime = reconnectSuccessTime;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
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

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStartPlayTime(Long startPlayTime) {
        this.startPlayTime = startPlayTime;
    }

    /**
     * Builds the JSON by hand: String fields are wrapped in quotes and numeric fields are appended
     * bare, with values inserted exactly as they are. For example, appId 42 with a null sessionId
     * gives "sessionId":"null" and "appId":42, so a null String reads as the text null while a
     * null Long is a JSON null.
     */
    public String toJsonStr() {
        StringBuilder sb = new StringBuilder();

        sb.append('{');

        // Field order is fixed by these appends; every entry but the last ends with a comma.
        sb.append("\"sessionId\":").append("\"").append(sessionId).append("\"").append(',');
        sb.append("\"clientTicket\":").append("\"").append(clientTicket).append("\"").append(',');
        sb.append("\"instanceNo\":").append("\"").append(instanceNo).append("\"").append(',');

        sb.append("\"appId\":").append(appId).append(',');

        sb.append("\"appPackage\":").append("\"").append(appPackage).append("\"").append(',');
        sb.append("\"protocolType\":").append("\"").append(protocolType).append("\"").append(',');
        sb.append("\"controlIp\":").append("\"").append(controlIp).append("\"").append(',');
        sb.append("\"port\":").append("\"").append(port).append("\"").append(',');
        sb.append("\"errorCode\":").append("\"").append(errorCode).append("\"").append(',');
        sb.append("\"pauseErrCode\":").append("\"").append(pauseErrCode).append("\"").append(',');
        sb.append("\"omxMode\":").append("\"").append(omxMode).append("\"").append(',');
        sb.append("\"sdkType\":").append("\"").append(sdkType).append("\"").append(',');
        sb.append("\"sdkVersion1\":").append("\"").append(sdkVersion1).append("\"").append(',');
        sb.append("\"sdkVersion2\":").append("\"").append(sdkVersion2).append("\"").append(',');
        sb.append("\"startPlayTime\":").append(startPlayTime).append(',');
        sb.append("\"firstFrameTime\":").append(firstFrameTime).append(',');
        sb.append("\"endPlayTime\":").append(endPlayTime).append(',');
        sb.append("\"reconnectCount\":").append(reconnectCount).append(',');
        sb.append("\"reconnectStartTime\":").append(reconnectStartTime).append(',');
        sb.append("\"reconnectFailTime\":").append(reconnectFailTime).append(',');
        sb.append("\"reconnectSuccessTime\":").append(reconnectSuccessTime).append(',');
        sb.append("\"reconnectResult\":").append(reconnectResult).append(',');
        sb.append("\"requestUrl\":").append("\"").append(requestUrl).append("\"").append(',');
        sb.append("\"responseBody\":").append("\"").append(responseBody).append("\"").append(',');
        // The last field has no trailing comma; a field added after it needs a comma appended
        // here.
        sb.append("\"appName\":").append("\"").append(appName).append("\"");

        sb.append('}');

        return sb.toString();
    }

    /**
     * Debug form with the same fields as toJsonStr; uploadLog logs it through CollectReq.toString.
     */
    @Override
    public String toString() {
        return "CollectData{" +
                "sessionId='" + sessionId + '\'' +
                ", clientTicket='" + clientTicket + '\'' +
                ", instanceNo='" + instanceNo + '\'' +
                ", appId=" + appId +
                ", appPackage='" + appPackage + '\'' +
                ", protocolType='" + protocolType + '\'' +
                ", controlIp='" + controlIp + '\'' +
                ", port='" + port + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", pauseErrCode='" + pauseErrCode + '\'' +
                ", omxMode='" + omxMode + '\'' +
                ", sdkType='" + sdkType + '\'' +
                ", sdkVersion1='" + sdkVersion1 + '\'' +
                ", sdkVersion2='" + sdkVersion2 + '\'' +
                ", startPlayTime=" + startPlayTime +
                ", firstFrameTime=" + firstFrameTime +
                ", endPlayTime=" + endPlayTime +
                ", reconnectCount=" + reconnectCount +
                ", reconnectStartTime=" + reconnectStartTime +
                ", reconnectFailTime=" + reconnectFailTime +
                ", reconnectSuccessTime=" + reconnectSuccessTime +
                ", reconnectResult=" + reconnectResult +
                ", requestUrl='" + requestUrl + '\'' +
                ", responseBody='" + responseBody + '\'' +
                ", appName='" + appName + '\'' +
                '}';
    }
}
