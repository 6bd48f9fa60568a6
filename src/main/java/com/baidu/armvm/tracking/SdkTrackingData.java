/*
 * Bundles the client's base, statistical and error-code records with a quality-change flag, and
 * serializes them as one nested JSON object. Each part's toString output is parsed back into a
 * JSONObject so that it nests as an object rather than an escaped string, so every part must
 * return valid JSON text.
 */
package com.baidu.armvm.tracking;

import org.json.JSONObject;

/**
 * 客户端状态跟踪数据类
 */
public class SdkTrackingData {

    /**
     * 基础信息
     */
    private BaseInfo baseInfo;

    /**
     * 统计信息
     */
    private StatisticalInfo statisticalInfo;

    /**
     * 错误码信息
     */
    private ErrorCodeInfo errorCodeInfo;

    /**
     * 画质调整标志
     */
    boolean isChangeQuality;

    /**
     * errorCodeInfo starts as null, so its key is missing from toString until setErrorCodeInfo
     * supplies one.
     */
    public SdkTrackingData(){
        statisticalInfo = new StatisticalInfo();
        isChangeQuality = false;
        baseInfo = new BaseInfo();
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }
    public StatisticalInfo getStatisticalInfo() {
        return statisticalInfo;
    }

    public void setStatisticalInfo(StatisticalInfo statisticalInfo) {
        this.statisticalInfo = statisticalInfo;
    }

    public ErrorCodeInfo getErrorCodeInfo() {
        return errorCodeInfo;
    }

    public void setErrorCodeInfo(ErrorCodeInfo errorCodeInfo) {
        this.errorCodeInfo = errorCodeInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public boolean isChangeQuality() {
        return isChangeQuality;
    }

    public void setChangeQuality(boolean changeQuality) {
        isChangeQuality = changeQuality;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // The setters accept null, and a null part is skipped rather than written.
            if (baseInfo != null){
                object.put("baseInfo", new JSONObject(getBaseInfo().toString()));
            }
            if (statisticalInfo != null){
                object.put("statisticalInfo",new JSONObject(getStatisticalInfo().toString()));
            }
            if (errorCodeInfo != null){
                object.put("errorCodeInfo",new JSONObject(getErrorCodeInfo().toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
