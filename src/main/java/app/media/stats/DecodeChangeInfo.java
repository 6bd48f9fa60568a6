/*
 * Records one switch of decoder type: its start and end times, its duration, its result, the types
 * it switched from and to, and a running text of every switch so far.
 * StatsUpdater.updateChangeType fills in the start time, the types and the history, and
 * updateChangeResult later sets the result, end time and duration. toString renders all seven
 * fields as a single JSON object.
 */
package app.media.stats;

import org.json.JSONException;
import org.json.JSONObject;

public class DecodeChangeInfo {
    private long changeStartTime;
    private long changeEndTime;
    /**
     * Holds the end time minus the start time as computed by StatsUpdater.updateChangeResult; for
     * example, a start of 1000 and an end of 1350 give 350.
     */
    private long changeTime;
    /**
     * Holds 0 for success and -1 for failure as set by updateChangeResult; it also reads 0 before
     * any result arrives, because an int defaults to 0.
     */
    private int changeResult;
    private String originalType;
    private String targetType;
    private String historicalInfo;

    public void setChangeStartTime(long changeStartTime) {
        this.changeStartTime = changeStartTime;
    }

    public void setChangeEndTime(long changeEndTime) {
        this.changeEndTime = changeEndTime;
    }

    public long getChangeStartTime() {
        return changeStartTime;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public String getHistoricalInfo() {
        return historicalInfo;
    }

    public String getOriginalType() {
        return originalType;
    }

    public String getTargetType() {
        return targetType;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("changeStartTime", getChangeStartTime());
            json.put("changeEndTime", getChangeEndTime());
            json.put("changeTime", getChangeTime());
            // The result is written under the key "changResult", spelled this way, so readers of
            // the JSON must use that exact key. A JSONException is only printed, and the method
            // then returns whatever keys were added before the failure.
            json.put("changResult", getChangeResult());
            json.put("originalType", getOriginalType());
            json.put("targetType", getTargetType());
            json.put("historicalInfo", getHistoricalInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public int getChangeResult() {
        return changeResult;
    }

    public long getChangeEndTime() {
        return changeEndTime;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    public void setChangeResult(int changeResult) {
        this.changeResult = changeResult;
    }

    public void setOriginalType(String originalType) {
        this.originalType = originalType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setHistoricalInfo(String historicalInfo) {
        this.historicalInfo = historicalInfo;
    }
}
