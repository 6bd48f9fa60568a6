/*
 * Holds one snapshot of streaming playback statistics, filled through setters with cumulative
 * counters and read back as a JSON string by toString. Several setters keep deltas between
 * successive totals: bitrate, received and lost video packets, and received frames; getPacketLost
 * and the reported bitrate depend on these. Call order matters: setTotalBitRate must come before
 * setLastPacketReceivedTimestamp for the bitrate to reflect the newest delta, and
 * setTotalVideoPacketsReceived clears the lost delta, so lost packets must be set after it.
 */
package com.nortetec.play.webrtc.bean;

import android.util.Log;

import com.baidu.armvm.mciwebrtc.AndroidVideoDecoder;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceBean {
    private static final String TAG = "PerformanceBean";
    private long uPRate;
    private long totalBitRate;
    /**
     * Difference between the two most recent totals passed to setTotalBitRate; it stays 0 until a
     * positive total has been stored as a baseline.
     */
    private long bitRateGap;
    private int bitRate;
    private long lastPacketReceivedTimestamp;
    private int fps;
    private int width;
    private int height;
    private int decodeTime;
    private long totalVideoPacketsLost;
    private long totalFramesDropped;
    private long totalVideoPacketsReceived;
    /**
     * Received-packet delta since the previous call; the first call yields the whole total because
     * the stored value starts at 0.
     */
    private long totalVideoPacketsReceivedGap;
    private long totalVideoPacketsLostGap;
    private long fpsGap;
    private long totalAudioPacketsReceived;
    private long totalFramesReceived;
    private long lastFrameTimestamp;
    private int rtt;

    private int jankNum = 0;
    private int bigJankNum = 0;

    private int renderFps = 0;


    public PerformanceBean(){
        lastFrameTimestamp = 0;
    }

    public void setuPRate(long uPRate) {
        this.uPRate = uPRate;
    }

    public long getUpRate() {
        return uPRate;
    }

    public int getFps() {
        return this.fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(int decodeTime) {
        this.decodeTime = decodeTime;

    }

    public long getTotalBitRate() {
        return totalBitRate;
    }

    public void setTotalBitRate(long totalBitRate) {
        // The first positive total only primes the baseline. For example, totals 1000 then 1500
        // give a gap of 500, while a single call with 1000 leaves the gap at 0.
        if (this.totalBitRate > 0) {
            bitRateGap = totalBitRate - this.totalBitRate;
        }
        this.totalBitRate = totalBitRate;
    }

    public long getTotalVideoPacketsLost() {
        return totalVideoPacketsLost;
    }

    public void setTotalVideoPacketsLost(long totalVideoPacketsLost) {
        // Lost-packet delta against the previous total, e.g. 10 then 13 gives 3.
        totalVideoPacketsLostGap = totalVideoPacketsLost - this.totalVideoPacketsLost;
        this.totalVideoPacketsLost = totalVideoPacketsLost;
    }

    /**
     * 获取当前丢帧数
     */
    public long getTotalFramesDropped() {
        return totalFramesDropped;
    }

    public void setTotalFramesDropped(long totalFramesDropped) {
        this.totalFramesDropped = totalFramesDropped;
    }

    public long getTotalVideoPacketsReceived() {
        return totalVideoPacketsReceived;
    }

    public void setTotalVideoPacketsReceived(long totalVideoPacketsReceived) {
        totalVideoPacketsReceivedGap = totalVideoPacketsReceived - this.totalVideoPacketsReceived;
        // Clearing the lost delta here means any loss figure set before this call no longer counts
        // in getPacketLost.
        totalVideoPacketsLostGap = 0;
        this.totalVideoPacketsReceived = totalVideoPacketsReceived;
    }

    public long getTotalFramesReceived() {
        return totalFramesReceived;
    }

    public void setTotalFramesReceived(long totalFramesReceived) {
        if (this.totalFramesReceived > 0) {
            fpsGap = totalFramesReceived - this.totalFramesReceived;
        }
        this.totalFramesReceived = totalFramesReceived;
    }

    public long getLastPacketReceivedTimestamp() {
        return lastPacketReceivedTimestamp;
    }


    public void setLastPacketReceivedTimestamp(long lastPacketReceivedTimestamp) {
        // Publishes the latest bitrate gap as bitRate, narrowed to int.
        bitRate = (int) bitRateGap;
    }

    public int getBitRate() {
        // A negative gap, such as when the cumulative total falls, is reported as 0 and stored
        // back.
        if (bitRate < 0) {
            bitRate = 0;
        }
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getRtt() {
        return rtt;
    }

    public void setRtt(int rtt) {
        if(AndroidVideoDecoder.sAllowPrintEvaLog) {
            // Logs half the round-trip time as the one-way delay, the same value toString emits as
            // delayTime.
            Log.d(TAG, "evaData delayTime = " + rtt / 2);
        }
        this.rtt = rtt;
    }

    public long getTotalAudioPacketsReceived() {
        return totalAudioPacketsReceived;
    }

    public void setTotalAudioPacketsReceived(long totalAudioPacketsReceived) {
        this.totalAudioPacketsReceived = totalAudioPacketsReceived;
    }

    public String getPacketLost() {
        float percent;
        // With no received or lost packets in the last interval, loss is reported as 0 instead of
        // dividing by zero.
        if ((totalVideoPacketsReceivedGap + totalVideoPacketsLostGap) == 0) {

            percent = 0;
        } else {
            // Loss share of the interval as a percentage, e.g. 95 received and 5 lost give 5 / 100
            // * 100 = 5.
            percent = ((float) totalVideoPacketsLostGap / (totalVideoPacketsReceivedGap + totalVideoPacketsLostGap)) * 100;
        }
        // Always two decimals, so 5 becomes "5.00"; the decimal separator follows the default
        // locale.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(percent);
    }

    public int getJankNum() {
        return jankNum;
    }

    public void setJankNum(int jankNum) {
        this.jankNum = jankNum;
    }

    public int getBigJankNum() {
        return bigJankNum;
    }

    public void setBigJankNum(int bigJankNum) {
        this.bigJankNum = bigJankNum;
    }

    public long getLastFrameTimestamp() {
        return lastFrameTimestamp;
    }

    public void setLastFrameTimestamp(long lastFrameTimestamp) {
        this.lastFrameTimestamp = lastFrameTimestamp;
    }

    public int getRenderFps() {
        return renderFps;
    }

    public void setRenderFps(int renderFps) {
        this.renderFps = renderFps;
    }

    /**
     * Clears only the jank counts and render fps; cumulative totals and their deltas carry over.
     */
    public void reset(){
        this.jankNum = 0;
        this.bigJankNum = 0;
        this.renderFps = 0;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Negative bitRate, fps, rtt or decodeTime leave their keys out, while upRate,
            // packetsLost, the jank counts and renderFps are always written.
            if (bitRate >= 0) {
                jsonObject.put("downRate", getBitRate());
            }
            jsonObject.put("upRate", uPRate);
            if (fps >= 0) {
                jsonObject.put("videoFps", fps);
            }
            if (rtt >= 0) {
                // Integer half of the round-trip time, e.g. rtt 45 gives 22.
                jsonObject.put("delayTime", rtt/2);
            }
            if (decodeTime >= 0) {
                jsonObject.put("decodeTime", decodeTime);
            }
            jsonObject.put("packetsLost", getPacketLost());
            jsonObject.put("jank", jankNum);
            jsonObject.put("bigJank", bigJankNum);
            jsonObject.put("renderFps",renderFps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
