/*
 * Bundles the session description, network statistics and latest error into one report. toString
 * nests each part as a JSON object under baseInfo, statisticalInfo and errorCodeInfo. Base info
 * and statistics exist from construction. The error part stays null until
 * StatsUpdater.updateErrorCode creates it, and StatsUpdater.recordStop sets it back to null, so
 * the errorCodeInfo key appears only while an error is held.
 */
package app.media.stats;

import org.json.JSONObject;

public class SessionReport {
    private ErrorInfo errorCodeInfo;
    private NetworkStats statisticalInfo = new NetworkStats();
    private SessionInfo baseInfo = new SessionInfo();


    public void setEnabled(boolean bReportStatistic) {

    }

    public SessionInfo getBaseInfo() {
        return baseInfo;
    }

    public ErrorInfo getErrorCodeInfo() {
        return errorCodeInfo;
    }

    public NetworkStats getStatisticalInfo() {
        return statisticalInfo;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            if (baseInfo != null) {
                JSONObject baseInfoJson = new JSONObject(getBaseInfo().toString());
                json.put("baseInfo", baseInfoJson);
            }
            if (statisticalInfo != null) {
                JSONObject statisticalInfoInfoJson = new JSONObject(getStatisticalInfo().toString());
                json.put("statisticalInfo", statisticalInfoInfoJson);
            }
            if (errorCodeInfo != null) {
                JSONObject errorCodeInfoJson = new JSONObject(getErrorCodeInfo().toString());
                json.put("errorCodeInfo", errorCodeInfoJson);
            }
        } catch (Exception e) {
            // Any exception during rendering is only printed, so the returned JSON holds the parts
            // that were added before the failure.
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Accepts null. toString skips a null part, and the StatsUpdater helpers replace a null one
     * with a new NetworkStats before writing to it.
     */
    public void setStatisticalInfo(NetworkStats statisticalInfo) {
        this.statisticalInfo = statisticalInfo;
    }

    public void setErrorCodeInfo(ErrorInfo errorCodeInfo) {
        this.errorCodeInfo = errorCodeInfo;
    }
}
