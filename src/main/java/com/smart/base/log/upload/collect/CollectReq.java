/*
 * Describes one upload request as a process-wide singleton whose header fields sit beside the
 * shared OsInfo and CollectData instances. LogUploadHelper.fillCollectInfo updates it in place and
 * uploadLog serializes it with toJsonStr, which nests the JSON of osInfo and data. Because the
 * same object is reused, each report carries over any field the caller does not overwrite.
 */
package com.smart.base.log.upload.collect;

import com.smart.base.log.OsInfo;

import java.io.Serializable;

public class CollectReq implements Serializable {

    /**
     * Eagerly created single instance; the private constructor prevents others.
     */
    private static CollectReq instance = new CollectReq();

    private MetricType metricType;

    /**
     * tenantId and businessType are not set by LogUploadHelper, so unless another caller sets them
     * they serialize as null and as the quoted text null.
     */
    private Long tenantId;

    private String userId;

    private Long collectTime;

    /**
     * Default source, written into every request unless setCollectSource changes it.
     */
    private String collectSource = "ANDROID_SDK";

    private CollectType collectType;

    private BusinessType businessType;

    /**
     * Taken from the singletons when the instance is built; setOsInfo and setData swap these
     * references without changing what the getInstance methods return.
     */
    private OsInfo osInfo = OsInfo.getInstance();

    private CollectData data = CollectData.getInstance();

    private CollectReq() {
    }

    public static CollectReq getInstance() {
        return instance;
    }

    public MetricType getMetricType() {
        return metricType;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public String getUserId() {
        return userId;
    }

    public Long getCollectTime() {
        return collectTime;
    }

    public String getCollectSource() {
        return collectSource;
    }

    public CollectType getCollectType() {
        return collectType;
    }

    public BusinessType getBusinessType() {
        return businessType;
    }

    public OsInfo getOsInfo() {
        return osInfo;
    }

    public CollectData getData() {
        return data;
    }

    public void setMetricType(MetricType metricType) {
        this.metricType = metricType;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCollectTime(Long collectTime) {
        this.collectTime = collectTime;
    }

    public void setCollectSource(String collectSource) {
        this.collectSource = collectSource;
    }

    public void setCollectType(CollectType collectType) {
        this.collectType = collectType;
    }

    public void setBusinessType(BusinessType businessType) {
        this.businessType = businessType;
    }

    public void setOsInfo(OsInfo osInfo) {
        this.osInfo = osInfo;
    }

    public void setData(CollectData data) {
        this.data = data;
    }

    /**
     * fillCollectInfo maps the report's metric string onto these constants.
     */
    public enum MetricType {
        /**
         * 错误信息
         */
        ERROR_INFO,
        /**
         * 统计信息
         */
        STAT_INFO;
    }

    public enum CollectType {

        /**
         * SDK错误
         */
        SDK_ERROR,

        /**
         * 开始播放
         */
        START_PLAY,

        /**
         * 渲染首帧
         */
        FIRST_FRAME,

        /**
         * 重连
         */
        RECONNECT,

        /**
         * 停止播放
         */
        END_PLAY,

        /**
         * 接口错误
         */
        API_ERROR,

        /**
         * 连接错误
         */
        CONNECT_ERROR,

        /**
         *  播放错误
         */
        PLAY_ERROR,

        /**
         * 图片下载错误
         */
        IMG_DOWNLOAD_ERROR;

        /**
         * Case-sensitive linear match on the constant name: "END_PLAY" gives END_PLAY, "end_play"
         * gives null, and a null type throws NullPointerException.
         */
        public static CollectType getCollectType(String type) {

            for (CollectType collectType : CollectType.values()) {
                if (type.equals(collectType.toString())) {
                    return collectType;
                }
            }

            return null;
        }
    }

    public enum BusinessType {
        CLOUD_PHONE, CLOUD_GAME
    }

    /**
     * Enum values are written as quoted names, and a null enum becomes the quoted text null;
     * osInfo and data are embedded unquoted as nested objects, and a null osInfo or data throws
     * NullPointerException here.
     */
    public String toJsonStr() {
        StringBuilder sb = new StringBuilder();

        sb.append('{');

        sb.append("\"metricType\":").append("\"").append(metricType).append("\"").append(',');
        sb.append("\"tenantId\":").append(tenantId).append(',');
        sb.append("\"userId\":").append("\"").append(userId).append("\"").append(',');
        sb.append("\"collectTime\":").append(collectTime).append(',');
        sb.append("\"collectSource\":").append("\"").append(collectSource).append("\"").append(',');

        sb.append("\"collectType\":").append("\"").append(collectType).append("\"").append(',');
        sb.append("\"businessType\":").append("\"").append(businessType).append("\"").append(',');


        sb.append("\"osInfo\":").append(osInfo.toJsonStr()).append(',');
        sb.append("\"data\":").append(data.toJsonStr());

        sb.append('}');

        return sb.toString();
    }

    @Override
    public String toString() {
        return "CollectReq{" +
                "metricType='" + metricType + '\'' +
                ", tenantId=" + tenantId +
                ", userId='" + userId + '\'' +
                ", collectTime=" + collectTime +
                ", collectSource='" + collectSource + '\'' +
                ", collectType='" + collectType + '\'' +
                ", businessType='" + businessType + '\'' +
                ", osInfo=" + osInfo +
                ", data=" + data +
                '}';
    }
}
