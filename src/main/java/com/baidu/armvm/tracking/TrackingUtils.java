/*
 * Folds playback measurements into the per-session statistics held by a SdkTrackingData, creating
 * its StatisticalInfo, BaseInfo or ErrorCodeInfo on first use so callers need not prepare them.
 * The JSON report handler reads up to six numeric keys from one string and updates running sums,
 * maxima, averages and histogram buckets, while separate entry points take packet loss, frame
 * receive interval, reconnect results and error codes as plain arguments. Quality changes are
 * appended to a history text when the isChangeQuality flag on the tracking data is set or on the
 * first report, and the flag is then cleared. Decoder switches are recorded in two calls, start
 * then end, and the end call measures elapsed time from the start timestamp. Idle time accumulates
 * from a stop time, such as the one handlerErrCode stamps, until handlerFreeTime is called, which
 * also drops the error record.
 */
package com.baidu.armvm.tracking;

import android.text.TextUtils;

import com.baidu.armvm.log.SWLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录屏统计功能数据处理工具类
 */
public class TrackingUtils {

    /**
     * 处理sdk数据传输处理
     *
     * @param sdkTrackingData sdk录屏统计数据
     * @param value           服务器返回数据
     */
    public static void handlerAnalysisPlayInfo(SdkTrackingData sdkTrackingData, String value) {
        // A null or empty value skips every metric. Each metric below parses the string again in
        // its own try block, so a non-numeric value under one key leaves only that metric at its
        // -1 sentinel and the others are still processed.
        if (!TextUtils.isEmpty(value)) {
            //处理网络延迟
            int delayTime = -1;
            // delayTime stays -1 when neither key is present, and the check after this block
            // treats -1 as no sample.
            try {
                JSONObject jsonObject = new JSONObject(value);
                // delayTime wins over rtt when both are present; rtt is halved with integer
                // division, so an rtt of 85 gives a delayTime of 42.
                if (jsonObject.has("delayTime")) {
                    delayTime = jsonObject.getInt("delayTime");
                } else if (jsonObject.has("rtt")) {
                    int rtt = jsonObject.getInt("rtt");
                    delayTime = rtt / 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A null tracking object drops the sample; a delay of 0 passes this check and is
            // counted.
            if (delayTime >= 0 && sdkTrackingData != null) {
                StatisticalInfo statisticalInfo = sdkTrackingData.getStatisticalInfo();
                if (statisticalInfo == null) {
                    statisticalInfo = new StatisticalInfo();
                    sdkTrackingData.setStatisticalInfo(statisticalInfo);
                }
                // Only delays at or above netWorkDelayThreshold feed the sum, count, maximum and
                // average, while the histogram below counts every non-negative sample. With
                // samples 40 and 61 both over the threshold, the sum is 101, the count 2 and the
                // stored average 50, truncated from 50.5.
                if (statisticalInfo.netWorkDelayThreshold <= delayTime) {
                    statisticalInfo.netWorkDelay += delayTime;
                    statisticalInfo.netWorkDelayNum += 1;
                    statisticalInfo.netWorkDelayMaxValue = Math.max(delayTime, statisticalInfo.netWorkDelayMaxValue);
                    // The count was incremented just above, so this check holds whenever the block
                    // runs and the division never sees zero.
                    if (statisticalInfo.netWorkDelayNum > 0) {
                        statisticalInfo.netWorkDelayAverageValue = (int) (statisticalInfo.netWorkDelay / statisticalInfo.netWorkDelayNum);
                    }
                }
                //详情的处理
                statisticalInfo.networkDelayTotalCount += 1;
                // Bucket upper bounds are inclusive: 30 lands in the lowest bucket, 31 in the 30
                // to 50 bucket, 300 in the 200 to 300 bucket and 301 in the high bucket.
                if (delayTime <= 30) {
                    statisticalInfo.networkDelay30LowCount += 1;
                } else if (delayTime <= 50) {
                    statisticalInfo.networkDelay30to50Count += 1;
                } else if (delayTime <= 70) {
                    statisticalInfo.networkDelay50to70Count += 1;
                } else if (delayTime <= 100) {
                    statisticalInfo.networkDelay70to100Count += 1;
                } else if (delayTime <= 150) {
                    statisticalInfo.networkDelay100to150Count += 1;
                } else if (delayTime <= 200) {
                    statisticalInfo.networkDelay150to200Count += 1;
                } else if (delayTime <= 300) {
                    statisticalInfo.networkDelay200to300Count += 1;
                } else {
                    statisticalInfo.networkDelay300HighCount += 1;
                }
            }
            //处理回放帧率
            int videoFps = -1;
            // videoFps uses the same sentinel scheme: a missing key keeps -1 and nothing is
            // counted.
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has("videoFps")) {
                    videoFps = jsonObject.getInt("videoFps");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A frame rate of 0 is accepted here and falls into the lowest bucket; no sum or
            // average is kept for playback fps, only the total count and buckets.
            if (sdkTrackingData != null && videoFps >= 0) {
                StatisticalInfo statisticalInfo = sdkTrackingData.getStatisticalInfo();
                if (statisticalInfo == null) {
                    statisticalInfo = new StatisticalInfo();
                    sdkTrackingData.setStatisticalInfo(statisticalInfo);
                }
                //详情的处理
                statisticalInfo.playbackfpsTotalCount += 1;
                // Bounds are inclusive, so 30 counts as 25 to 30, 60 as 30 to 60 and 61 as the
                // high bucket.
                if (videoFps <= 5) {
                    statisticalInfo.playbackfps5LowCount += 1;
                } else if (videoFps <= 10) {
                    statisticalInfo.playbackfps5to10Count += 1;
                } else if (videoFps <= 15) {
                    statisticalInfo.playbackfps10to15Count += 1;
                } else if (videoFps <= 20) {
                    statisticalInfo.playbackfps15to20Count += 1;
                } else if (videoFps <= 25) {
                    statisticalInfo.playbackfps20to25Count += 1;
                } else if (videoFps <= 30) {
                    statisticalInfo.playbackfps25to30Count += 1;
                } else if (videoFps <= 60) {
                    statisticalInfo.playbackfps30to60Count += 1;
                } else {
                    statisticalInfo.playbackfps60HighCount += 1;
                }
            }
            //处理网络速率
            int downRate = -1;
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has("downRate")) {
                    downRate = jsonObject.getInt("downRate");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each report adds its downRate straight onto dataUsage, so dataUsage is the running
            // sum of the reported values with no scaling by report interval; BaseInfo is created
            // here if missing.
            if (downRate >= 0 && sdkTrackingData != null) {
                if (sdkTrackingData.getBaseInfo() == null) {
                    sdkTrackingData.setBaseInfo(new BaseInfo());
                }
                sdkTrackingData.getBaseInfo().setDataUsage(sdkTrackingData.getBaseInfo().getDataUsage() + downRate);
            }
            //处理渲染帧率
            int renderFps = -1;
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has("renderFps")) {
                    renderFps = jsonObject.getInt("renderFps");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (renderFps >= 0 && sdkTrackingData != null) {
                StatisticalInfo statisticalInfo = sdkTrackingData.getStatisticalInfo();
                if (statisticalInfo == null) {
                    statisticalInfo = new StatisticalInfo();
                    sdkTrackingData.setStatisticalInfo(statisticalInfo);
                }
                // The sum and count together allow a mean render rate to be derived, but this
                // method stores no average for it.
                statisticalInfo.renderFpsSum += renderFps;
                statisticalInfo.renderFpsTotalCount += 1;
                //详情的处理
                if (renderFps <= 5) {
                    statisticalInfo.renderFps5LowCount += 1;
                } else if (renderFps <= 10) {
                    statisticalInfo.renderFps5to10Count += 1;
                } else if (renderFps <= 15) {
                    statisticalInfo.renderFps10to15Count += 1;
                } else if (renderFps <= 20) {
                    statisticalInfo.renderFps15to20Count += 1;
                } else if (renderFps <= 25) {
                    statisticalInfo.renderFps20to25Count += 1;
                } else if (renderFps <= 30) {
                    statisticalInfo.renderFps25to30Count += 1;
                } else if (renderFps <= 60) {
                    statisticalInfo.renderFps30to60Count += 1;
                } else {
                    statisticalInfo.renderFps60HighCount += 1;
                }
            }

            //处理卡顿次数
            int jank = -1;
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has("jank")) {
                    jank = jsonObject.getInt("jank");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Unlike the fps metrics, a value of 0 is skipped here. jankTotalCount adds the
            // reported jank value, while each bucket counts reports: reports of 3 and 12 give
            // jankTotalCount 15, one in the lowest bucket and one in the 10 to 15 bucket.
            if (jank > 0 && sdkTrackingData != null) {
                StatisticalInfo statisticalInfo = sdkTrackingData.getStatisticalInfo();
                if (statisticalInfo == null) {
                    statisticalInfo = new StatisticalInfo();
                    sdkTrackingData.setStatisticalInfo(statisticalInfo);
                }
                //详情的处理
                statisticalInfo.jankTotalCount += jank;
                // Bounds are inclusive: 20 counts as 15 to 20, 21 as 20 to 30 and 31 as the high
                // bucket.
                if (jank <= 5) {
                    statisticalInfo.jank5LowCount += 1;
                } else if (jank <= 10) {
                    statisticalInfo.jank5to10Count += 1;
                } else if (jank <= 15) {
                    statisticalInfo.jank10to15Count += 1;
                } else if (jank <= 20) {
                    statisticalInfo.jank15to20Count += 1;
                } else if (jank <= 30) {
                    statisticalInfo.jank20to30Count += 1;
                } else {
                    statisticalInfo.jank30HighCount += 1;
                }
            }
            //处理大卡顿
            int bigJank = -1;
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has("bigJank")) {
                    bigJank = jsonObject.getInt("bigJank");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // bigJank follows the same rules as jank: zero is ignored, the total sums the values
            // and buckets count reports.
            if (bigJank > 0 && sdkTrackingData != null) {
                StatisticalInfo statisticalInfo = sdkTrackingData.getStatisticalInfo();
                if (statisticalInfo == null) {
                    statisticalInfo = new StatisticalInfo();
                    sdkTrackingData.setStatisticalInfo(statisticalInfo);
                }
                //详情的处理
                statisticalInfo.bigJankTotalCount += bigJank;
                if (bigJank <= 5) {
                    statisticalInfo.bigJank5LowCount += 1;
                } else if (bigJank <= 10) {
                    statisticalInfo.bigJank5to10Count += 1;
                } else if (bigJank <= 15) {
                    statisticalInfo.bigJank10to15Count += 1;
                } else if (bigJank <= 20) {
                    statisticalInfo.bigJank15to20Count += 1;
                } else if (bigJank <= 30) {
                    statisticalInfo.bigJank20to30Count += 1;
                } else {
                    statisticalInfo.bigJank30HighCount += 1;
                }
            }
        }
    }

    /**
     * 处理丢包率
     *
     * @param sdkTrackingData
     * @param packetLoss
     */
    public static void handlerPackageLoss(SdkTrackingData sdkTrackingData, float packetLoss) {
        // Losses below packetLossRateThreshold are ignored entirely. The average stays a float
        // with no truncation, so counted samples of 0.5 and 1.5 give an average of 1.0.
        if (sdkTrackingData != null) {
            StatisticalInfo statisticalInfo = sdkTrackingData.getStatisticalInfo();
            if (statisticalInfo == null) {
                statisticalInfo = new StatisticalInfo();
                sdkTrackingData.setStatisticalInfo(statisticalInfo);
            }
            if (statisticalInfo.packetLossRateThreshold <= packetLoss) {
                // Logged only for samples that pass the threshold.
                SWLog.d("handlerPackageLoss packetLoss: " + packetLoss);
                statisticalInfo.packetLoss += packetLoss;
                statisticalInfo.packetLossRateNum += 1;
                statisticalInfo.packetLossRateMaxValue = Math.max(packetLoss, statisticalInfo.packetLossRateMaxValue);
                if (statisticalInfo.packetLossRateNum > 0) {
                    statisticalInfo.packetLossAverageValue = statisticalInfo.packetLoss / statisticalInfo.packetLossRateNum;
                }
            }
        }
    }

    /**
     * 处理本地收流的间隔
     *
     * @param sdkTrackingData
     * @param frameInterval
     */
    public static void handlerReceiveFrameDelay(SdkTrackingData sdkTrackingData, int frameInterval) {
        // Same threshold scheme as network delay, applied to the local frame receive interval; the
        // average is truncated to int, so counted intervals 33 and 34 store 33.
        if (sdkTrackingData != null) {
            StatisticalInfo statisticalInfo = sdkTrackingData.getStatisticalInfo();
            if (statisticalInfo == null) {
                statisticalInfo = new StatisticalInfo();
                sdkTrackingData.setStatisticalInfo(statisticalInfo);
            }
            if (statisticalInfo.receiveFrameDelayThreshold <= frameInterval) {
                statisticalInfo.receiveFrameDelay += frameInterval;
                statisticalInfo.receiveFrameDelayNum += 1;
                statisticalInfo.receiveFrameDelayMaxValue = Math.max(frameInterval, statisticalInfo.receiveFrameDelayMaxValue);
                if (statisticalInfo.receiveFrameDelayNum > 0) {
                    statisticalInfo.receiveFrameDelayAverageValue = (int) (statisticalInfo.receiveFrameDelay / statisticalInfo.receiveFrameDelayNum);
                }
            }
        }
    }


    /**
     * 处理重连
     *
     * @param sdkTrackingData
     * @param reconnecteNum
     * @param reconnecteExpend
     */
    public static void handlerReconnect(SdkTrackingData sdkTrackingData, int reconnecteNum, long reconnecteExpend) {
        // Each call records one reconnect episode: reconnectNum counts calls while reconnectTotal
        // sums the attempt counts passed in. Calls with 2 and then 5 give a total of 7, a call
        // count of 2, an average of 3 and the history text 2->5.
        if (sdkTrackingData != null) {
            //次数
            StatisticalInfo statisticalInfo = sdkTrackingData.getStatisticalInfo();
            if (statisticalInfo == null) {
                statisticalInfo = new StatisticalInfo();
                sdkTrackingData.setStatisticalInfo(statisticalInfo);
            }
            // reconnectTotal is updated before the average, which divides it by the call count
            // incremented on the next line.
            statisticalInfo.reconnectTotal += reconnecteNum;
            statisticalInfo.reconnectNum += 1;
            statisticalInfo.reconnectMaxNum = Math.max(reconnecteNum, statisticalInfo.reconnectMaxNum);
            statisticalInfo.reconnectMinNum = Math.min(reconnecteNum, statisticalInfo.reconnectMinNum);
            if (statisticalInfo.reconnectNum > 0) {
                statisticalInfo.reconnectAverageNum = (int) (statisticalInfo.reconnectTotal / statisticalInfo.reconnectNum);
            }
            // The first value is written without an arrow; later values are prefixed with ->,
            // keeping the text as a chain of per-call values.
            if (statisticalInfo.reconnectHistoryNum == null) {
                statisticalInfo.reconnectHistoryNum = new StringBuilder();
                statisticalInfo.reconnectHistoryNum.append(reconnecteNum);
            } else {
                statisticalInfo.reconnectHistoryNum.append("->").append(reconnecteNum);
            }

            //耗时
            statisticalInfo.reconnetTotalTime += reconnecteExpend;
            // Elapsed times go through the same sum, extremes and history steps as the counts
            // above.
            statisticalInfo.reconnectMaxTime = Math.max(reconnecteExpend, statisticalInfo.reconnectMaxTime);
            statisticalInfo.reconnectMinTime = Math.min(reconnecteExpend, statisticalInfo.reconnectMinTime);
            // The time average divides by the reconnectNum already incremented above for this
            // call, so that increment must stay before this point. Durations 300 and 500 store 400
            // in reconnectMinAverageTime.
            if (statisticalInfo.reconnectNum > 0) {
                statisticalInfo.reconnectMinAverageTime = (int) (statisticalInfo.reconnetTotalTime / statisticalInfo.reconnectNum);
            }
            if (statisticalInfo.reconnectHistoryTime == null) {
                statisticalInfo.reconnectHistoryTime = new StringBuilder();
                statisticalInfo.reconnectHistoryTime.append(reconnecteExpend);
            } else {
                statisticalInfo.reconnectHistoryTime.append("->").append(reconnecteExpend);
            }
        }
    }

    /**
     * Records the latest error, overwriting any earlier one. The stop time is stamped only when
     * BaseInfo already exists, and handlerFreeTime later measures idle time from it.
     */
    public static void handlerErrCode(SdkTrackingData sdkTrackingData, int errCode) {
        if (sdkTrackingData != null) {
            ErrorCodeInfo errorCodeInfo = sdkTrackingData.getErrorCodeInfo();
            if (errorCodeInfo == null) {
                errorCodeInfo = new ErrorCodeInfo();
                sdkTrackingData.setErrorCodeInfo(errorCodeInfo);
            }
            BaseInfo baseInfo = sdkTrackingData.getBaseInfo();
            if (baseInfo != null) {
                baseInfo.setStopPlayTime(System.currentTimeMillis());
            }
            // errTime and the stop time come from separate clock reads and may differ by a few
            // milliseconds.
            errorCodeInfo.errTime = System.currentTimeMillis();
            errorCodeInfo.errorCode = errCode;
            String error = String.valueOf(errCode);
            // Classification is by the decimal text prefix of the code: 262001 is marked as an SDK
            // error, while 500 or any negative code, whose text begins with a minus sign, is
            // marked as a server error.
            if (error.startsWith("262") || error.startsWith("100") ||
                    error.startsWith("131") || error.startsWith("262") ||
                    error.startsWith("655")) {
                errorCodeInfo.sdkErrCode = true;
                errorCodeInfo.serverErrCode = false;
            } else {
                errorCodeInfo.sdkErrCode = false;
                errorCodeInfo.serverErrCode = true;
            }
        }
    }

    /**
     * 处理画质的变化
     *
     * @param sdkTrackingData
     * @param value
     */
    public static void handlerVideoQuality(SdkTrackingData sdkTrackingData, String value) {
        // A present key with a value of zero or less aborts the whole update. A missing key leaves
        // -1, which fails the all-positive check below, so all four keys are needed; width 1280,
        // height 720, bitrate 4000 and fps 30 reach the int overload.
        if (sdkTrackingData != null) {
            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    int width = -1;
                    int height = -1;
                    int bitrate = -1;
                    int fps = -1;
                    //处理width
                    if (jsonObject.has("width")) {
                        width = jsonObject.getInt("width");
                        if (width <= 0) {
                            return;
                        }
                    }

                    //处理height
                    if (jsonObject.has("height")) {
                        height = jsonObject.getInt("height");
                        if (height <= 0) {
                            return;
                        }
                    }

                    //处理bitrate
                    if (jsonObject.has("bitrate")) {
                        bitrate = jsonObject.getInt("bitrate");
                        if (bitrate <= 0) {
                            return;
                        }
                    }

                    //处理fps
                    if (jsonObject.has("fps")) {
                        fps = jsonObject.getInt("fps");
                        if (fps <= 0) {
                            return;
                        }
                    }
                    if (width > 0
                            && height > 0
                            && bitrate > 0
                            && fps > 0) {
                        // Delegates to the int overload, which also serves callers that already
                        // have the values as numbers.
                        handlerVideoQuality(sdkTrackingData, width, height, bitrate, fps);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public static void handlerVideoQuality(SdkTrackingData sdkTrackingData,
                                           int width, int height,
                                           int bitrate, int fps) {
        // Works with the isChangeQuality flag on the tracking data, which is read and cleared
        // here.
        if (sdkTrackingData != null) {
            StatisticalInfo statisticalInfo = sdkTrackingData.getStatisticalInfo();
            if (statisticalInfo == null) {
                statisticalInfo = new StatisticalInfo();
                sdkTrackingData.setStatisticalInfo(statisticalInfo);
            }
            // On the first call the history builder does not exist yet, so the first quality is
            // written whether or not the flag is set.
            boolean isFistAdd = false;
            if (statisticalInfo.qualityChangeInfo == null) {
                isFistAdd = true;
                statisticalInfo.qualityChangeInfo = new StringBuilder();
            }
            //描述数据处理
            if (sdkTrackingData.isChangeQuality || isFistAdd) {
                // Clearing the flag means the next report is appended only if something sets
                // isChangeQuality again; otherwise repeated reports of the same quality leave the
                // history unchanged.
                sdkTrackingData.isChangeQuality = false;
                if (!isFistAdd) {
                    statisticalInfo.qualityChangeInfo.append(" -> ");
                }
                // Entries read as width x height, bitrate, fps, joined by arrows, for example 1280
                // x 720, 4000, 30 -> 1920 x 1080, 8000, 60.
                statisticalInfo.qualityChangeInfo.append(width).append(" x ").append(height)
                        .append(", ").append(bitrate).append(", ").append(fps);
            }
            //base数据处理
            if (sdkTrackingData.getBaseInfo() == null) {
                sdkTrackingData.setBaseInfo(new BaseInfo());
            }
            // BaseInfo is overwritten on every call, even when the history is not appended, so it
            // holds the most recent values; the resolution text has no spaces, as in 1280x720.
            sdkTrackingData.getBaseInfo().setResolution(width + "x" + height);
            sdkTrackingData.getBaseInfo().setFps(fps);
            sdkTrackingData.getBaseInfo().setBitrate(bitrate);
        }

    }

    /**
     * 处理变化编解码的结束数据
     *
     * @param baseInfo
     */
    public static void handlerChangedEndDecodeInfo(BaseInfo baseInfo, boolean isSuccess) {
        // Does nothing when no DecodeChangeInfo exists, which is the case until
        // handlerChangedStartDecodeInfo has run for this BaseInfo.
        if (baseInfo != null) {
            DecodeChangeInfo decodeChangeInfo = baseInfo.getDecodeChangeInfo();
            if (decodeChangeInfo != null) {
                // The result is 0 on success and -1 on failure.
                decodeChangeInfo.setChangResult(isSuccess ? 0 : -1);
                long curTime = System.currentTimeMillis();
                decodeChangeInfo.setChangeEndTime(curTime);
                // Duration is end minus the start time stamped by the start call, for example a
                // start at 1000 and an end at 1350 give 350 ms.
                decodeChangeInfo.setChangeTime(curTime - decodeChangeInfo.getChangeStartTime());
            }
        }
    }

    /**
     * 处理变化编解码的开始数据
     *
     * @param originalDecode 原始解码
     * @param newDecode      新的解码
     * @param baseInfo
     */
    public static void handlerChangedStartDecodeInfo(String originalDecode,
                                                     String newDecode,
                                                     BaseInfo baseInfo) {
        // One DecodeChangeInfo is created once and reused, so start time, original type and target
        // type reflect only the latest switch while the history text keeps growing.
        if (baseInfo != null) {
            DecodeChangeInfo decodeChangeInfo = baseInfo.getDecodeChangeInfo();
            if (decodeChangeInfo == null) {
                decodeChangeInfo = new DecodeChangeInfo();
                baseInfo.setDecodeChangeInfo(decodeChangeInfo);
            }
            decodeChangeInfo.setChangeStartTime(System.currentTimeMillis());
            decodeChangeInfo.setOriginalType(originalDecode);
            decodeChangeInfo.setTargetType(newDecode);
            //描述处理
            String description = decodeChangeInfo.getHistoricalInfo();
            // Only the first switch writes the original decoder; later switches append just the
            // new target, so switching A to B and then B to C yields A -> B -> C.
            if (TextUtils.isEmpty(description)) {
                description = originalDecode + " -> " + newDecode;
            } else {
                description = description + " -> " + newDecode;
            }
            decodeChangeInfo.setHistoricalInfo(description);
        }
    }

    /**
     * 处理空闲数据的处理
     *
     * @param sdkTrackingData SdkTrackingData sdk录屏统计数据
     * @param baseInfo        录屏的基础数据
     */
    public static void handlerFreeTime(SdkTrackingData sdkTrackingData, BaseInfo baseInfo) {
        // Idle time is added only when a stop time was recorded; the clock is read once and the
        // gap since the stop is added to freeTime, for example a stop at 10000 and a call at 25000
        // add 15000.
        if (baseInfo != null) {
            //只有记录过停止播放时间才累计空闲时长
            long stopPlayTime = baseInfo.getStopPlayTime();
            if (stopPlayTime > 0) {
                long freeTime = baseInfo.getFreeTime();
                long curTime = System.currentTimeMillis();
                freeTime += (curTime - stopPlayTime);
                baseInfo.setFreeTime(freeTime);
                //重置
                baseInfo.setStopPlayTime(0);
                baseInfo.setPlayTime(0);
            }
        }
        //清空错误码
        if (sdkTrackingData != null) {
            sdkTrackingData.setErrorCodeInfo(null);
        }
    }
}
