/*
 * Plain record of one decode change: start and end times, a duration, a result code, original and
 * target type strings and a history text. toString serializes it into the JSON object that
 * BaseInfo nests under decodeChangeInfo.
 */
package com.baidu.armvm.tracking;

import org.json.JSONException;
import org.json.JSONObject;

public class DecodeChangeInfo {

    private long changeStartTime;
    private long changeEndTime;
    /**
     * Holds only what setChangeTime stores; nothing here derives it from changeStartTime and
     * changeEndTime, so callers have to set it themselves.
     */
    private long changeTime;
    private int changResult;
    private String originalType;
    private String targetType;
    /**
     * Unlike BaseInfo's write-once fields, every setter here overwrites, so the latest call wins.
     */
    private String historicalInfo;

    public long getChangeStartTime() {
        return changeStartTime;
    }

    public void setChangeStartTime(long changeStartTime) {
        this.changeStartTime = changeStartTime;
    }

    public long getChangeEndTime() {
        return changeEndTime;
    }

    public void setChangeEndTime(long changeEndTime) {
        this.changeEndTime = changeEndTime;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    public int getChangResult() {
        return changResult;
    }

    public void setChangResult(int changResult) {
        this.changResult = changResult;
    }

    public String getOriginalType() {
        return originalType;
    }

    public void setOriginalType(String originalType) {
        this.originalType = originalType;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getHistoricalInfo() {
        return historicalInfo;
    }

    public void setHistoricalInfo(String historicalInfo) {
        this.historicalInfo = historicalInfo;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("changeStartTime", getChangeStartTime());
            json.put("changeEndTime", getChangeEndTime());
            json.put("changeTime", getChangeTime());
            // The key keeps the field's spelling, changResult, so readers of the report have to
            // use that name.
            json.put("changResult", getChangResult());
            json.put("originalType", getOriginalType());
            json.put("targetType", getTargetType());
            json.put("historicalInfo", getHistoricalInfo());
        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

}
