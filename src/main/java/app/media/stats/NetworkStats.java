/*
 * Accumulates network quality figures for one session: network delay, packet loss rate,
 * received-frame delay, and reconnect counts and durations. The fields are package-private and
 * StatsUpdater updates them in place. For each threshold-based figure, StatsUpdater counts a
 * sample only when it reaches the matching threshold, then refreshes the sum, count, maximum and
 * average in one step. toString reads everything back through the getters into one JSON object,
 * and adds the two reconnect history strings only after a reconnect has been recorded.
 */
package app.media.stats;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStats {
    /**
     * Delay samples below 100 are ignored. A sample of exactly 100 is counted, because the check
     * is threshold <= value.
     */
    int netWorkDelayThreshold = 100;
    long netWorkDelayNum = 0;
    int netWorkDelayMaxValue = 0;
    int netWorkDelayAverageValue = 0;
    /**
     * The sum is kept as a long so the average is the whole sum divided by the count; samples of
     * 120 and 150 give a sum of 270, a count of 2 and an average of 135.
     */
    long netWorkDelaySum = 0;

    /**
     * Loss rates below 0.001 are ignored. The average is a float, so rates of 0.002 and 0.004
     * average to about 0.003 with no truncation.
     */
    float packetLossThreshold = 0.001f;
    int packetLossRateNum = 0;
    float packetLossRateMaxValue = 0;
    float packetLossAverageValue = 0;
    float packetLossSum = 0;

    /**
     * Frame delays follow the same rule as network delay: values below 100 are not counted.
     */
    int receiveFrameDelayThreshold = 100;
    long receiveFrameDelayNum = 0;
    int receiveFrameDelayMaxValue = 0;
    int receiveFrameDelayAverageValue = 0;
    long receiveFrameDelaySum = 0;

    //网络震荡记录
    StringBuilder qualityChangeInfo = null;

    //重连统计
    int reconnectNum = 0;
    int reconnectMaxNum = 0;
    /**
     * Starts at 8, so any first reconnect count below 8 replaces it; toString reports a value of 8
     * as 0, treating it as never updated.
     */
    int reconnectMinNum = 8;
    int reconnectAverageNum = 0;
    /**
     * reconnectNum counts calls to updateReconnect, while this field adds up the attempt counts
     * passed in, so the average is attempts per reconnect event.
     */
    long reconnectNumSum = 0;

    long reconnectMaxTime = 0L;
    long reconnectMinTime = 0L;
    int reconnectMinAverageTime = 0;
    /**
     * Null until the first reconnect. After that it holds a chain such as "2->3->1" of counts in
     * call order, and reconnectHistoryTime holds the matching durations.
     */
    StringBuilder reconnectHistoryNum = null;
    StringBuilder reconnectHistoryTime = null;
    long reconnectTimeSum = 0L;


    public int getNetWorkDelayAverageValue() {
        return netWorkDelayAverageValue;
    }

    public int getNetWorkDelayMaxValue() {
        return netWorkDelayMaxValue;
    }

    public long getNetWorkDelayNum() {
        return netWorkDelayNum;
    }

    public float getPacketLossAverageValue() {
        return packetLossAverageValue;
    }

    public float getPacketLossRateMaxValue() {
        return packetLossRateMaxValue;
    }

    public int getPacketLossRateNum() {
        return packetLossRateNum;
    }

    public StringBuilder getQualityChangeInfo() {
        return qualityChangeInfo;
    }

    public int getReceiveFrameDelayAverageValue() {
        return receiveFrameDelayAverageValue;
    }

    public int getReceiveFrameDelayMaxValue() {
        return receiveFrameDelayMaxValue;
    }

    public long getReceiveFrameDelayNum() {
        return receiveFrameDelayNum;
    }

    public int getReconnectAverageNum() {
        return reconnectAverageNum;
    }

    public StringBuilder getReconnectHistoryNum() {
        return reconnectHistoryNum;
    }

    public StringBuilder getReconnectHistoryTime() {
        return reconnectHistoryTime;
    }

    public int getReconnectMaxNum() {
        return reconnectMaxNum;
    }

    public long getReconnectMaxTime() {
        return reconnectMaxTime;
    }

    public int getReconnectMinAverageTime() {
        return reconnectMinAverageTime;
    }

    public int getReconnectMinNum() {
        return reconnectMinNum;
    }

    public long getReconnectMinTime() {
        return reconnectMinTime;
    }

    public int getReconnectNum() {
        return reconnectNum;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            //netWorkDelay
            json.put("netWorkDelayNum", getNetWorkDelayNum());

            json.put("netWorkDelayMaxValue", getNetWorkDelayMaxValue());

            json.put("netWorkDelayAverageValue", getNetWorkDelayAverageValue());

            //packetLossRate
            json.put("packetLossRateNum", getPacketLossRateNum());

            json.put("packetLossRateMaxValue", getPacketLossRateMaxValue());

            json.put("packetLossAverageValue", getPacketLossAverageValue());

            //receiveFrameDelay
            json.put("receiveFrameDelayNum", getReceiveFrameDelayNum());

            json.put("receiveFrameDelayMaxValue", getReceiveFrameDelayMaxValue());

            json.put("receiveFrameDelayAverageValue", getReceiveFrameDelayAverageValue());

            //网络震荡记录
            json.put("qualityChangeInfo", getQualityChangeInfo());

            //重连统计

            json.put("reconnectNum", getReconnectNum());
            json.put("reconnectMaxNum", getReconnectMaxNum());

            //当最小值为默认值时，对应数据为0
            json.put("reconnectMinNum", getReconnectMinNum() == 8 ? 0 : getReconnectMinNum());
            json.put("reconnectAverageNum", getReconnectAverageNum());

            json.put("reconnectMaxTime", getReconnectMaxTime());
            json.put("reconnectMinTime", getReconnectMinTime());
            json.put("reconnectMinAverageTime", getReconnectMinAverageTime());
            // The history keys are added only once a reconnect has been recorded, so a session
            // with no reconnects has no such keys at all rather than null ones.
            if (reconnectHistoryNum != null) {
                json.put("reconnectHistoryNum", getReconnectHistoryNum().toString());
            }
            if (reconnectHistoryTime != null) {
                json.put("reconnectHistoryTime", getReconnectHistoryTime().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
