/*
 * Collects session statistics for network delay, packet loss, receive-frame delay, reconnection
 * counts and times, playback and render fps distributions, and jank counts, and writes them as one
 * flat JSON object. The counters are package-private and only read here, so they can only be set
 * from within this package. The only mutators in this class are three threshold setters, and each
 * ignores values that are too small. toString is the single output path: it emits the stored
 * values, hides the unset marker of the reconnect minimum, and derives the stutter and bigStutter
 * ratios from the jank totals over renderFpsSum.
 */
package com.baidu.armvm.tracking;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field initializers supply every default. A fresh instance serializes with every emitted value at
 * 0, and the qualityChangeInfo and history keys are absent.
 */
public class StatisticalInfo  {

    /**
     * 网络延迟阈值，默认为100ms
     */
    int netWorkDelayThreshold = 100;

    /**
     * 网络延迟超过阈值的个数
     */
    long netWorkDelayNum = 0;

    /**
     * 网络延迟最大值
     */
    int netWorkDelayMaxValue = 0;

    /**
     * 网络延迟平均值
     */
    int netWorkDelayAverageValue = 0;

    /**
     * 网络延迟
     */
    long netWorkDelay = 0;

    /**-------------  统计网络延迟分布情况 --------------- **/
    long networkDelayTotalCount=0;//统计网络延迟总数
    /**
     * These buckets are written to JSON unchanged under their own names, next to
     * networkDelayTotalCount; nothing in this class adds them up or compares them with that total.
     */
    long networkDelay30LowCount=0;//统计网络延迟小于30ms的数量
    long networkDelay30to50Count=0;//统计网络延迟大于30小于50ms的数量
    long networkDelay50to70Count=0;//统计网络延迟大于50小于70ms的数量
    long networkDelay70to100Count=0;//统计网络延迟大于70小于100ms的数量
    long networkDelay100to150Count=0;//统计网络延迟大于100小于150ms的数量
    long networkDelay150to200Count=0;//统计网络延迟大于150小于200ms的数量
    long networkDelay200to300Count=0;//统计网络延迟大于200小于300ms的数量
    long networkDelay300HighCount=0;//统计网络延迟大于300ms的数量
    /**----------------------------- End --------------------------------**/

    /**-------------  统计播放fps分布情况 --------------- **/
    long playbackfpsTotalCount=0;//统计播放fps总数
    /**
     * The playback fps buckets follow the same pattern as the delay buckets, and
     * playbackfpsTotalCount is emitted beside them.
     */
    long playbackfps5LowCount=0;//统计播放fps<5的数量
    long playbackfps5to10Count=0;//统计播放fps>5，<10的数量
    long playbackfps10to15Count=0;//统计播放fps>10，<15的数量
    long playbackfps15to20Count=0;//统计播放fps>15，<20的数量
    long playbackfps20to25Count=0;//统计播放fps>20，<25的数量
    long playbackfps25to30Count=0;//统计播放fps>25，<30的数量
    long playbackfps30to60Count=0;//统计播放fps>30，<60的数量
    long playbackfps60HighCount=0;//统计播放fps>60的数量
    /**----------------------------- End --------------------------------**/

    /**
     * 渲染fps
     * 统计渲染线程每秒的帧数，方便查看渲染是否流畅
     */

    long renderFpsSum=0;
    /**-------------  统计渲染fps分布情况 --------------- **/
    long renderFpsTotalCount=0;//统计渲染fps总数
    /**
     * renderFpsSum is not emitted itself, unlike these per-bucket counts; it is the denominator of
     * stutter and bigStutter in toString.
     */
    long renderFps5LowCount=0;//统计渲染fps<5的数量
    long renderFps5to10Count=0;//统计渲染fps>5，<10的数量
    long renderFps10to15Count=0;//统计渲染fps>10，<15的数量
    long renderFps15to20Count=0;//统计渲染fps>15，<20的数量
    long renderFps20to25Count=0;//统计渲染fps>20，<25的数量
    long renderFps25to30Count=0;//统计渲染fps>25，<30的数量
    long renderFps30to60Count=0;//统计渲染fps>30，<60的数量
    long renderFps60HighCount=0;//统计渲染fps>60的数量
    /**----------------------------- End --------------------------------**/


    /**
     * 卡顿与严重卡顿次数分布
     */
    long jankTotalCount=0;
    /**
     * toString divides jankTotalCount and bigJankTotalCount by renderFpsSum to produce stutter and
     * bigStutter.
     */
    long jank5LowCount=0;
    long jank5to10Count=0;
    long jank10to15Count=0;
    long jank15to20Count=0;
    long jank20to30Count=0;
    long jank30HighCount=0;
    long bigJankTotalCount=0;
    long bigJank5LowCount=0;
    long bigJank5to10Count=0;
    long bigJank10to15Count=0;
    long bigJank15to20Count=0;
    long bigJank20to30Count=0;
    long bigJank30HighCount=0;

    /**
     * 丢包率阈值，默认为0.001
     */
    float packetLossRateThreshold = (float)0.001;

    /**
     * 丢包率超过阈值的个数
     */
    int packetLossRateNum = 0;

    /**
     * 丢包率最大值
     */
    float packetLossRateMaxValue = 0;

    /**
     * 丢包率平均值
     */
    float packetLossAverageValue = 0;

    /**
     * 丢包率
     */
    float packetLoss = 0;

    /**
     * 接收帧延迟阈值，默认为100ms
     */
    int receiveFrameDelayThreshold = 100;

    /**
     * 接收帧延迟超过阈值的个数
     */
    long receiveFrameDelayNum = 0;

    /**
     * 接收帧延迟最大值
     */
    int receiveFrameDelayMaxValue = 0;

    /**
     * 接收帧延迟平均值
     */
    int receiveFrameDelayAverageValue = 0;

    /**
     * 接收帧延迟
     */
    long receiveFrameDelay = 0;

    /**
     * 图像质量变化记录
     */
    StringBuilder qualityChangeInfo = null;

    /**-------------  重连次数、时间实时变化 --------------- **/
    int reconnectNum = 0; //重连次数
    int reconnectMaxNum = 0;//重连次数最大值
    int reconnectMinNum = 8;//重连次数最小值，8表示尚未记录
    int reconnectAverageNum = 0;//重连次数平均值
    long reconnectTotal = 0;//累计连接时间
    long reconnectMaxTime = 0;//最大连接时间
    /**
     * Unlike reconnectMinNum, the minimum time has no unset marker, so 0 can mean either that
     * nothing has been recorded yet or that the recorded value is zero.
     */
    long reconnectMinTime = 0;//最小连接时间
    int reconnectMinAverageTime = 0;//平均连接时间
    /**-------------  重连次数、时间历史变化 --------------- **/
    StringBuilder reconnectHistoryNum = null;
    /**
     * Both history builders start as null, and toString adds their keys only once they have been
     * created.
     */
    StringBuilder reconnectHistoryTime = null;

    long reconnetTotalTime = 0;

    /**
     * Empty; all defaults come from the field initializers.
     */
    public StatisticalInfo(){

    }

    /**
     * A value of 0 or below is ignored, and the previous threshold (100 by default) stays.
     */
    public void setNetWorkDelayThreshold(int netWorkDelayThreshold){
        if (netWorkDelayThreshold > 0) {
            this.netWorkDelayThreshold = netWorkDelayThreshold;
        }
    }

    /**
     * Only values above 0.0001 are stored; for example, 0.00005 is ignored and 0.001 remains.
     */
    public void setPacketLossRateThreshold(float packetLossRateThreshold){
        if (packetLossRateThreshold > 0.0001F) {
            this.packetLossRateThreshold = packetLossRateThreshold;
        }
    }

    /**
     * Same rule as the network delay setter: non-positive input keeps the old value.
     */
    public void setReceiveFrameDelayThreshold(int receiveFrameDelayThreshold){
        if (receiveFrameDelayThreshold > 0) {
            this.receiveFrameDelayThreshold = receiveFrameDelayThreshold;
        }
    }

    public long getNetWorkDelayNum() {
        return netWorkDelayNum;
    }

    public int getNetWorkDelayMaxValue() {
        return netWorkDelayMaxValue;
    }

    public int getNetWorkDelayAverageValue() {
        return netWorkDelayAverageValue;
    }

    public int getPacketLossRateNum() {
        return packetLossRateNum;
    }

    public float getPacketLossRateMaxValue() {
        return packetLossRateMaxValue;
    }

    public float getPacketLossAverageValue() {
        return packetLossAverageValue;
    }

    public long getReceiveFrameDelayNum() {
        return receiveFrameDelayNum;
    }

    public int getReceiveFrameDelayMaxValue() {
        return receiveFrameDelayMaxValue;
    }

    public int getReceiveFrameDelayAverageValue() {
        return receiveFrameDelayAverageValue;
    }

    public int getReconnectNum() {
        return reconnectNum;
    }

    public int getReconnectMaxNum() {
        return reconnectMaxNum;
    }

    public int getReconnectMinNum() {
        return reconnectMinNum;
    }

    public int getReconnectAverageNum() {
        return reconnectAverageNum;
    }

    public long getReconnectMaxTime() {
        return reconnectMaxTime;
    }

    public long getReconnectMinTime() {
        return reconnectMinTime;
    }

    public int getReconnectMinAverageTime() {
        return reconnectMinAverageTime;
    }

    /**
     * Returns the field itself, so text appended through this reference appears in the next
     * toString output.
     */
    public StringBuilder getReconnectHistoryNum() {
        return reconnectHistoryNum;
    }

    public StringBuilder getReconnectHistoryTime() {
        return reconnectHistoryTime;
    }

    /**
     * May return null until qualityChangeInfo is assigned.
     */
    public StringBuilder getQualityChangeInfo() {
        return qualityChangeInfo;
    }

    /**
     * Keys are written in a fixed order into a single JSONObject. If a put throws, the trace is
     * printed and the keys already added are still returned.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("netWorkDelayNum",getNetWorkDelayNum());
            object.put("netWorkDelayMaxValue",getNetWorkDelayMaxValue());
            object.put("netWorkDelayAverageValue",getNetWorkDelayAverageValue());
            object.put("packetLossRateNum",getPacketLossRateNum());
            object.put("packetLossRateMaxValue",getPacketLossRateMaxValue());
            object.put("packetLossAverageValue",getPacketLossAverageValue());
            object.put("receiveFrameDelayNum",getReceiveFrameDelayNum());
            object.put("receiveFrameDelayMaxValue",getReceiveFrameDelayMaxValue());
            object.put("receiveFrameDelayAverageValue",getReceiveFrameDelayAverageValue());
            // A null builder makes JSONObject.put remove the key, so qualityChangeInfo is absent
            // from the output rather than null.
            object.put("qualityChangeInfo",getQualityChangeInfo());
            object.put("reconnectNum",getReconnectNum());
            object.put("reconnectMaxNum",getReconnectMaxNum());
            // A stored 8, which marks a value not yet recorded, is reported as 0.
            object.put("reconnectMinNum",getReconnectMinNum()==8?0:getReconnectMinNum());
            object.put("reconnectAverageNum",getReconnectAverageNum());
            object.put("reconnectMaxTime",getReconnectMaxTime());
            object.put("reconnectMinTime",getReconnectMinTime());
            object.put("reconnectMinAverageTime",getReconnectMinAverageTime());
            // The histories are converted with toString, so they appear as plain strings.
            if (reconnectHistoryNum != null){
                object.put("reconnectHistoryNum",getReconnectHistoryNum().toString());
            }
            if (reconnectHistoryTime != null){
                object.put("reconnectHistoryTime",getReconnectHistoryTime().toString());
            }
            // The bucket counts are written as raw longs, and no share of the total is computed.
            object.put("networkDelayTotalCount",networkDelayTotalCount);//统计网络延迟总数
            object.put("networkDelay30LowCount",networkDelay30LowCount);//统计网络延迟小于30ms的数量
            object.put("networkDelay30to50Count",networkDelay30to50Count);//统计网络延迟大于30小于50ms的数量
            object.put("networkDelay50to70Count",networkDelay50to70Count);//统计网络延迟大于50小于70ms的数量
            object.put("networkDelay70to100Count",networkDelay70to100Count);//统计网络延迟大于70小于100ms的数量
            object.put("networkDelay100to150Count",networkDelay100to150Count);//统计网络延迟大于100小于150ms的数量
            object.put("networkDelay150to200Count",networkDelay150to200Count);//统计网络延迟大于150小于200ms的数量
            object.put("networkDelay200to300Count",networkDelay200to300Count);//统计网络延迟大于200小于300ms的数量
            object.put("networkDelay300HighCount",networkDelay300HighCount);//统计网络延迟大于300ms的数量

            object.put("playbackfpsTotalCount",playbackfpsTotalCount);//统计播放fps总数
            object.put("playbackfps5LowCount",playbackfps5LowCount);//统计播放fps<5的数量
            object.put("playbackfps5to10Count",playbackfps5to10Count);//统计播放fps>5，<10的数量
            object.put("playbackfps10to15Count",playbackfps10to15Count);//统计播放fps>10，<15的数量
            object.put("playbackfps15to20Count",playbackfps15to20Count);//统计播放fps>15，<20的数量
            object.put("playbackfps20to25Count",playbackfps20to25Count);//统计播放fps>20，<25的数量
            object.put("playbackfps25to30Count",playbackfps25to30Count);//统计播放fps>25，<30的数量
            object.put("playbackfps30to60Count",playbackfps30to60Count);//统计播放fps>30，<60的数量
            object.put("playbackfps60HighCount",playbackfps60HighCount);//统计播放fps>60的数量

            object.put("renderFpsTotalCount",renderFpsTotalCount);//统计渲染fps总数
            object.put("renderFps5LowCount",renderFps5LowCount);//统计渲染fps<5的数量
            object.put("renderFps5to10Count",renderFps5to10Count);//统计渲染fps>5，<10的数量
            object.put("renderFps10to15Count",renderFps10to15Count);//统计渲染fps>10，<15的数量
            object.put("renderFps15to20Count",renderFps15to20Count);//统计渲染fps>15，<20的数量
            object.put("renderFps20to25Count",renderFps20to25Count);//统计渲染fps>20，<25的数量
            object.put("renderFps25to30Count",renderFps25to30Count);//统计渲染fps>25，<30的数量
            object.put("renderFps30to60Count",renderFps30to60Count);//统计渲染fps>30，<60的数量
            object.put("renderFps60HighCount",renderFps60HighCount);//统计渲染fps>60的数量

            object.put("jankTotalCount",jankTotalCount);
            object.put("jank5LowCount",jank5LowCount);
            object.put("jank5to10Count",jank5to10Count);
            object.put("jank10to15Count",jank10to15Count);
            object.put("jank15to20Count",jank15to20Count);
            object.put("jank30HighCount",jank30HighCount);

            object.put("bigJankTotalCount",bigJankTotalCount);
            object.put("bigJank5LowCount",bigJank5LowCount);
            object.put("bigJank5to10Count",bigJank5to10Count);
            object.put("bigJank10to15Count",bigJank10to15Count);
            object.put("bigJank15to20Count",bigJank15to20Count);
            object.put("bigJank30HighCount",bigJank30HighCount);

            // With no render frames the ratios would divide by zero, so both are written as the
            // number 0; otherwise they are written as formatted strings.
            if (renderFpsSum > 0){
                DecimalFormat decimalFormat = new DecimalFormat("#.###");
                // Casting to double avoids integer division, which would give 0 whenever
                // jankTotalCount is below renderFpsSum.
                double stutter = (double)jankTotalCount/(double)renderFpsSum;
                double bigStutter =(double)bigJankTotalCount/(double)renderFpsSum;
                // The #.### pattern keeps at most three decimals and drops the leading zero: 5
                // janks over a renderFpsSum of 1200 gives 0.004166..., written as ".004".
                object.put("stutter",decimalFormat.format(stutter));
                object.put("bigStutter",decimalFormat.format(bigStutter));
            }else {
                object.put("stutter",0);
                object.put("bigStutter",0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns compact JSON text, which SdkTrackingData parses back into an object.
        return object.toString();
    }
}
