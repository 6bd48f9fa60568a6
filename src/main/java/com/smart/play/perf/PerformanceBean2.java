/*
 * Collects playback statistics: resolution, frame rate, byte rate, delays and packet counts. Some
 * setters turn cumulative counters into per-update differences by keeping the previous total in a
 * "last" field and storing the gap. setBytesReceived leads to bitrate, and setPacketsLost and
 * setPacketsReceived lead to the loss figures. toString reports width, height, bitrate, fps, net
 * delay and last delay as a JSON string, and the other fields are only stored.
 */
package com.smart.play.perf;

import android.util.Log;

import com.smart.webrtc.AndroidVideoDecoder;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceBean2 {


    /**
     * Whole-number value set directly by callers; getLossRate computes its own figure from
     * lostCount and receivedCount instead.
     */
    private int packetLoss;   //丢包率
    private int fps;
    private int width;        //播放分辨率
    private int height;       //播放分辨率

    private long lastLostTime;
    private long lostCount;

    private long lastReceivedTime;
    private long receivedCount;

    private long lastFrameTime;

    private long lastTimestamp;
    private long bytesDelta;



    private int bitrate;



    private long decodeStartTime;

    private int netDelay;
    private int evaDelayTime;

    public void setPacketLoss(int packetLoss) {
        this.packetLoss = packetLoss;
    }

    public int getPacketLoss() {
        return packetLoss;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Stores the difference from the previous cumulative total, so 10 then 14 gives 4. On the
     * first call the previous total is 0, so the whole count comes back.
     */
    public void updateLostCount(long count) {
        lostCount = count - lastLostTime;
        lastLostTime = count;
    }

    /**
     * Also clears lostCount, so within one round setPacketsLost has to be called after
     * setPacketsReceived, or the loss figure reads 0.
     */
    public void updateReceivedCount(long count) {
        receivedCount = count - lastReceivedTime;
        lostCount = 0;
        lastReceivedTime = count;
    }


    public void setDecodeStartTime(long decodeStartTime) {
        this.decodeStartTime = decodeStartTime;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("width", getWidth());
            jsonObject.put("height", getHeight());
            // bitrate holds a byte difference; times 8 and divided by 1000 in integer arithmetic,
            // 125000 bytes becomes 1000.
            jsonObject.put("bitrate", getBitrate() * 8 / 1000);
            jsonObject.put("fps", getFps());
            jsonObject.put("netDelay", getNetDelay());
            jsonObject.put("lastDelayTime", getLastDelayTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public int getBitrate() {
        // A falling cumulative byte counter gives a negative difference; it is clamped to 0 and
        // the clamp is stored.
        if (bitrate < 0) {
            bitrate = 0;
        }
        return bitrate;
    }

    public void updateBitrate(long currentTime) {
        // Takes the byte difference last computed by updateTimestamp, narrowed to int.
        bitrate = (int) bytesDelta;
    }

    public void onDecodeEnd(long decodeEndTime) {

    }

    public int getNetDelay() {
        return netDelay;
    }

    public void setNetDelay(int netDelay) {
        this.netDelay = netDelay;
    }

    public void setEvaDelayTime(int evaDelayTime) {
        if (AndroidVideoDecoder.sAllowPrintEvaLog) {
            // The logged figure is half the stored value, but the full value is what gets kept.
            Log.d("PerformanceBean", "evaData delayTime = " + evaDelayTime / 2);
        }
        this.evaDelayTime = evaDelayTime;
    }

    public long getDecodeStartTime() {
        return decodeStartTime;
    }

    public void onRenderStart(long pts) {

    }

    public void updateTimestamp(long timestamp) {
        // Receives the cumulative byte count from setBytesReceived. The first call only records a
        // baseline, so 5000 then 8000 gives bytesDelta 3000.
        if (lastTimestamp > 0) {
            bytesDelta = timestamp - lastTimestamp;
        }
        lastTimestamp = timestamp;
    }

    public String getLossRate() {
        // Percentage lost out of lost plus received, so 2 and 98 give 2.0. The ".00" pattern drops
        // the leading zero, so 0.5 prints as ".50". With both counts at zero the float division
        // yields NaN.
        float v = (float) lostCount / (lostCount + receivedCount) * 100;
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        return decimalFormat.format(v);
    }

    public int getEvaDelayTime() {
        return evaDelayTime;
    }

    public void setLastFrameTime(long lastFrameTime) {
        this.lastFrameTime = lastFrameTime;
    }

    public void setLastDelayTime(long lastDelayTime) {
        this.lastDelayTime = lastDelayTime;
    }

    public long getLastDelayTime() {
        return lastDelayTime;
    }

    private long lastDelayTime;

    private int rtt;
    private long decodeTime;
    private long framesReceived;
    private long framesDropped;
    private long lastPacketReceivedTime;
    private long audioPacketsReceived;
    private long upRate;

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public void setDelayTime(int delayTime) {
        // The value lands in netDelay, which toString reports as "netDelay".
        setNetDelay(delayTime);
    }

    public void setDecodeTime(long decodeTime) {
        this.decodeTime = decodeTime;
    }

    public void setPacketsLost(long packetsLost) {
        updateLostCount(packetsLost);
    }

    public void setPacketsReceived(long packetsReceived) {
        updateReceivedCount(packetsReceived);
    }

    public void setAudioPacketsReceived(long audioPacketsReceived) {
        this.audioPacketsReceived = audioPacketsReceived;
    }

    public void setBytesReceived(long bytesReceived) {
        // The difference has to be computed before the bitrate copies it, which is why these two
        // calls run in this order.
        updateTimestamp(bytesReceived);
        updateBitrate(System.currentTimeMillis());
    }

    public void setFramesReceived(long framesReceived) {
        this.framesReceived = framesReceived;
    }

    public void setFramesDropped(long framesDropped) {
        this.framesDropped = framesDropped;
    }

    public void setLastPacketReceivedTime(long lastPacketReceivedTime) {
        this.lastPacketReceivedTime = lastPacketReceivedTime;
    }

    public void setUpRate(long upRate) {
        this.upRate = upRate;
    }
}
