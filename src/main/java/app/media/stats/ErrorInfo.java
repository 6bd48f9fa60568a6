/*
 * Holds the latest error of a session: when it happened, its code, and whether it was classed as
 * an SDK error or a server error. The fields are package-private, and StatsUpdater.updateErrorCode
 * writes them directly. toString emits them as JSON, placing the two booleans under keys that end
 * in "ErrCode".
 */
package app.media.stats;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
    long errTime;
    int errorCode;
    boolean sdkErr;
    boolean serverErr;

    public long getErrTime() {
        return errTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean getSdkErr() {
        return sdkErr;
    }

    public boolean getServerErr() {
        return serverErr;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", getErrorCode());
            json.put("serverErrCode", getServerErr());
            json.put("errTime", getErrTime());
            json.put("sdkErrCode", getSdkErr());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
