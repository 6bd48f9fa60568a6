/*
 * Static helpers that feed runtime events into a SessionReport or SessionInfo: delays, packet
 * loss, reconnects, errors, decoder switches and stops. Each statistics helper ignores a null
 * report and creates a missing NetworkStats or ErrorInfo on demand. Threshold-based figures update
 * their sum, count, maximum and average together. updateErrorCode marks a stop time and play time,
 * and recordStop folds the gap since that stop into resumeTime. updateChangeType must come before
 * updateChangeResult, which does nothing when no switch has been started.
 */
package app.media.stats;

import android.text.TextUtils;

import com.smart.log.SmartLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsUpdater {
    /**
     * Parses readBack as JSON and prefers "delayTime"; if only "rtt" is present, it takes half the
     * round trip, so an rtt of 251 becomes 125 by integer division. Unparsable text, a missing
     * key, or a value of zero or less returns without touching the stats.
     */
    public static void updateNetworkDelay(SessionReport sessionReport, String readBack) {
        if (TextUtils.isEmpty(readBack)) {
            return;
        }

        int delayTime = -1;
        try {
            JSONObject json = new JSONObject(readBack);
            delayTime = -1;
            if (json.has("delayTime")) {
                delayTime = json.getInt("delayTime");
            } else if (json.has("rtt")) {
                delayTime = json.getInt("rtt") / 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (delayTime <= 0) {
            return;
        }

        if (sessionReport != null) {
            NetworkStats statisticalInfo = sessionReport.getStatisticalInfo();
            if (statisticalInfo == null) {
                statisticalInfo = new NetworkStats();
                sessionReport.setStatisticalInfo(statisticalInfo);
            }


            // Only delays at or above the threshold count. With a threshold of 100, samples of 80,
            // 120 and 150 give a count of 2, a maximum of 150 and an average of 135, with 80
            // dropped.
            if (statisticalInfo.netWorkDelayThreshold <= delayTime) {
                SmartLog.d("handlerNetWorkDelay networkDelay: " + delayTime);
                statisticalInfo.netWorkDelaySum += delayTime;
                statisticalInfo.netWorkDelayNum++;

                if (delayTime <= statisticalInfo.netWorkDelayMaxValue) {
                    statisticalInfo.netWorkDelayMaxValue = statisticalInfo.netWorkDelayMaxValue;
                } else {
                    statisticalInfo.netWorkDelayMaxValue = delayTime;
                }

                if (statisticalInfo.netWorkDelayNum > 0) {
                    // The average is recomputed from the whole sum after each counted sample, and
                    // the cast truncates it to an int.
                    statisticalInfo.netWorkDelayAverageValue = (int) (statisticalInfo.netWorkDelaySum / statisticalInfo.netWorkDelayNum);
                }
            }

        }
    }

    /**
     * Counts a frame delay only at or above receiveFrameDelayThreshold, using the same sum,
     * maximum and truncated average as network delay; delays of 100 and 105 average to 102.
     */
    public static void updateReceiveFrameDelay(SessionReport sessionReport, int receiveFrameDelayTime) {
        if (sessionReport != null) {
            NetworkStats statisticalInfo = sessionReport.getStatisticalInfo();
            if (statisticalInfo == null) {
                statisticalInfo = new NetworkStats();
                sessionReport.setStatisticalInfo(statisticalInfo);
            }

            if (statisticalInfo.receiveFrameDelayThreshold <= receiveFrameDelayTime) {
                statisticalInfo.receiveFrameDelaySum += receiveFrameDelayTime;
                statisticalInfo.receiveFrameDelayNum++;
                if (receiveFrameDelayTime <= statisticalInfo.receiveFrameDelayMaxValue) {
                    statisticalInfo.receiveFrameDelayMaxValue = statisticalInfo.receiveFrameDelayMaxValue;
                } else {
                    statisticalInfo.receiveFrameDelayMaxValue = receiveFrameDelayTime;
                }

                if (statisticalInfo.receiveFrameDelayNum > 0) {
                    statisticalInfo.receiveFrameDelayAverageValue = (int) (statisticalInfo.receiveFrameDelaySum / statisticalInfo.receiveFrameDelayNum);
                }
            }
        }
    }

    /**
     * Loss rates at or above packetLossThreshold are summed as floats, so their average keeps its
     * fraction; rates of 0.01 and 0.02 give about 0.015.
     */
    public static void updatePacketLoss(SessionReport sessionReport, float packetlossValue) {
        if (sessionReport != null) {
            NetworkStats statisticalInfo = sessionReport.getStatisticalInfo();
            if (statisticalInfo == null) {
                statisticalInfo = new NetworkStats();
                sessionReport.setStatisticalInfo(statisticalInfo);
            }
            if (statisticalInfo.packetLossThreshold <= packetlossValue) {
                SmartLog.d("handlerPackageLoss packetLoss: " + packetlossValue);
                statisticalInfo.packetLossSum += packetlossValue;
                statisticalInfo.packetLossRateNum++;

                if (packetlossValue <= statisticalInfo.packetLossRateMaxValue) {
                    statisticalInfo.packetLossRateMaxValue = statisticalInfo.packetLossRateMaxValue;
                } else {
                    statisticalInfo.packetLossRateMaxValue = packetlossValue;
                }

                if (statisticalInfo.packetLossRateNum > 0) {
                    statisticalInfo.packetLossAverageValue = statisticalInfo.packetLossSum / statisticalInfo.packetLossRateNum;
                }
            }
        }
    }

    /**
     * Every call counts as one reconnect event, with no threshold. Calls of (2, 300) and then (4,
     * 500) give reconnectNum 2, a maximum of 4, a minimum of 2, an average of 3, a history of
     * "2->4", a mean time of 400 and a time history of "300->500".
     */
    public static void updateReconnect(SessionReport sessionReport, int reconnectNum, long reconnectTime) {
        if (sessionReport != null) {
            NetworkStats statisticalInfo = sessionReport.getStatisticalInfo();
            if (statisticalInfo == null) {
                statisticalInfo = new NetworkStats();
                sessionReport.setStatisticalInfo(statisticalInfo);
            }
            statisticalInfo.reconnectNumSum += reconnectNum;
            statisticalInfo.reconnectNum++;

            if (reconnectNum > statisticalInfo.reconnectMaxNum) {
                statisticalInfo.reconnectMaxNum = reconnectNum;
            }

            if (reconnectNum < statisticalInfo.reconnectMinNum) {
                statisticalInfo.reconnectMinNum = reconnectNum;
            }

            if (statisticalInfo.reconnectNum > 0) {
                statisticalInfo.reconnectAverageNum = (int) (statisticalInfo.reconnectNumSum / statisticalInfo.reconnectNum);

            }

            // The first entry is written without a separator, so the chain never begins with "->".
            if (statisticalInfo.reconnectHistoryNum == null) {
                statisticalInfo.reconnectHistoryNum = new StringBuilder();
                statisticalInfo.reconnectHistoryNum.append(reconnectNum);
            } else {
                statisticalInfo.reconnectHistoryNum.append("->").append(reconnectNum);
            }

            statisticalInfo.reconnectTimeSum += reconnectTime;

            if (reconnectTime > statisticalInfo.reconnectMaxTime) {
                statisticalInfo.reconnectMaxTime = reconnectTime;
            }

            if (reconnectTime < statisticalInfo.reconnectMinTime) {
                statisticalInfo.reconnectMinTime = reconnectTime;
            }

            if (statisticalInfo.reconnectNum > 0) {
                // This is the mean reconnect duration over all events, truncated to an int.
                statisticalInfo.reconnectMinAverageTime = (int) (statisticalInfo.reconnectTimeSum / statisticalInfo.reconnectNum);

            }

            if (statisticalInfo.reconnectHistoryTime == null) {
                statisticalInfo.reconnectHistoryTime = new StringBuilder();
                statisticalInfo.reconnectHistoryTime.append(reconnectTime);
            } else {
                statisticalInfo.reconnectHistoryTime.append("->").append(reconnectTime);
            }
        }
    }


    /**
     * Creates the ErrorInfo on first use and overwrites it on every call, so only the latest error
     * is kept. It also sets the stop time to now and the play time to now minus the start time
     * less resumeTime, but each of these only if that field does not already hold a positive
     * value.
     */
    public static void updateErrorCode(SessionReport sessionReport, int errCode) {
        if (sessionReport != null) {
            ErrorInfo errorCodeInfo = sessionReport.getErrorCodeInfo();

            if (errorCodeInfo == null) {
                errorCodeInfo = new ErrorInfo();
                sessionReport.setErrorCodeInfo(errorCodeInfo);
            }

            SessionInfo baseInfo = sessionReport.getBaseInfo();
            if (baseInfo != null) {
                long l = System.currentTimeMillis();
                baseInfo.setStopPlayTime(l);
                baseInfo.updatePlayTime(l - baseInfo.getStartPlayTime());
            }


            errorCodeInfo.errTime = System.currentTimeMillis();
            errorCodeInfo.errorCode = errCode;
            String msgCode = String.valueOf(errCode);
            // A code is classed as an SDK error when its decimal text begins with one of the
            // listed prefixes, and as a server error otherwise. 1001 starts with "100" and is an
            // SDK error, 2001 is a server error, and a negative code starts with "-" and always
            // lands in the server branch.
            if (msgCode.startsWith("262") || msgCode.startsWith("100")
                    || msgCode.startsWith("131") || msgCode.startsWith("262")
                    || msgCode.startsWith("655")) {
                //SDK错误
                errorCodeInfo.serverErr = false;
                errorCodeInfo.sdkErr = true;
            } else {
                //服务错误
                errorCodeInfo.serverErr = true;
                errorCodeInfo.sdkErr = false;
            }
        }
    }

    /**
     * Finishes the switch that updateChangeType began: the result becomes 0 for success or -1 for
     * failure, the end time becomes now, and the duration is end minus start, so a start of 5000
     * and an end of 5400 give 400. Without an earlier updateChangeType there is no
     * DecodeChangeInfo, and the call does nothing.
     */
    public static void updateChangeResult(SessionInfo baseInfo, boolean result) {
        if (baseInfo != null) {
            DecodeChangeInfo decodeChangeInfo = baseInfo.getDecodeChangeInfo();
            if (decodeChangeInfo != null) {
                decodeChangeInfo.setChangeResult(result ? 0 : -1);
                long l = System.currentTimeMillis();
                decodeChangeInfo.setChangeEndTime(l);
                decodeChangeInfo.setChangeTime(l - decodeChangeInfo.getChangeStartTime());
            }
        }

    }

    /**
     * One DecodeChangeInfo is reused per session, so each switch overwrites the start time and
     * types while the history grows. A switch from A to B and then from B to C gives "A -> B ->
     * C"; only the first switch records its from type.
     */
    public static void updateChangeType(String from, String target, SessionInfo baseInfo) {
        if (baseInfo != null) {
            DecodeChangeInfo decodeChangeInfo = baseInfo.getDecodeChangeInfo();
            if (decodeChangeInfo == null) {
                decodeChangeInfo = new DecodeChangeInfo();
                baseInfo.setDecodeChangeInfo(decodeChangeInfo);
            }

            decodeChangeInfo.setChangeStartTime(System.currentTimeMillis());
            decodeChangeInfo.setOriginalType(from);
            decodeChangeInfo.setTargetType(target);

            String historyStr = decodeChangeInfo.getHistoricalInfo();
            if (TextUtils.isEmpty(historyStr)) {
                historyStr = from + " -> " + target;
            } else {
                historyStr = historyStr + " -> " + target;
            }
            decodeChangeInfo.setHistoricalInfo(historyStr);
        }
    }

    /**
     * When a positive stop time is held, this adds the time elapsed since it to resumeTime, then
     * clears the stop and play times so the next updateErrorCode measures again with the pause
     * subtracted. A stop at 20000 and a call at 26000 add 6000. The error part is cleared in every
     * case.
     */
    public static void recordStop(SessionReport sessionReport, SessionInfo baseInfo) {
        if (baseInfo != null) {
            if (baseInfo.getStopPlayTime() > 0) {
                long curStopPlayTime = System.currentTimeMillis();
                baseInfo.setResumeTime(baseInfo.getResumeTime() + (curStopPlayTime - baseInfo.getStopPlayTime()));
                baseInfo.setStopPlayTime(0);
                baseInfo.updatePlayTime(0);
            }
        }

        if (sessionReport != null) {
            sessionReport.setErrorCodeInfo(null);
        }
    }

    public static void recordDecodeChange(String from, String target, SessionInfo baseInfo) {
        updateChangeType(from, target, baseInfo);
    }
}
