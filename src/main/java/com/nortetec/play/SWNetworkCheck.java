/*
 * Records the times, network types and error codes of a session's connect, reconnect and
 * disconnect events, and on check posts them as one JSON report to a trace server. Setters fill in
 * identifying fields and the server address, and setConnectedTime starts a new history by clearing
 * the reconnect lists. check decides from the stored disconnect code whether a report is needed
 * and turns a failed report into its own result code.
 */
package com.nortetec.play;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.state.PlayState;
import com.nortetec.base.uplog.NetWorkState;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK端向拨测服务器上报连接信息，检测连通性
 */
public class SWNetworkCheck {

    private static final String TAG = "SWNetworkCheck";
    /**
     * Shared by every timestamp written into the report, with millisecond precision.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private String padCode = "";
    private String token = "";
    private String userId = "";
    private String controlUrl = "";
    private String connectedTime = "";
    private String connectedNetworkType = "";
    /**
     * Reconnect entries are appended in pairs to this list and the network type list, so index i
     * of both describes the same attempt.
     */
    private CopyOnWriteArrayList<String> reconnectErrorCodeList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<String> reconnectNetworkTypeList = new CopyOnWriteArrayList<>();
    /**
     * Read only by check; the report carries disconnectTime instead.
     */
    private int disconnectErrorCode = 0;
    /**
     * Holds the timestamp and the code joined by a comma.
     */
    private String disconnectTime = "";
    private String disconnectNetworkType = "";
    private String traceServer = "";
    private PlayState playState;

    public SWNetworkCheck(PlayState playState) {
        this.playState = playState;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public void release() {
        playState = null;
    }

    public void setPadCode(String padCode) {
        this.padCode = padCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setControlUrl(String controlUrl) {
        this.controlUrl = controlUrl;
    }

    /**
     * Marks a new connection: records its time and network type and drops reconnect entries left
     * from earlier connections.
     */
    public void setConnectedTime() {
        String timeStamp = dateFormat.format(new Date());
        this.connectedTime = timeStamp;
        this.connectedNetworkType = NetWorkState.getCurrentNetworkType();
        reconnectErrorCodeList.clear();
        reconnectNetworkTypeList.clear();
    }

    /**
     * 添加一次重连错误码
     *
     * @param errorCode 错误码
     */
    public void addReconnectErrorCode(int retry, int errorCode) {
        // Each entry is the timestamp and code joined by a comma, paired with the network type at
        // that moment.
        String timeStamp = dateFormat.format(new Date());
        String errorCodeStr = timeStamp + "," + errorCode;
        reconnectErrorCodeList.add(errorCodeStr);
        reconnectNetworkTypeList.add(NetWorkState.getCurrentNetworkType());
    }

    public void setDisconnectErrorCode(int errorCode) {
        String timeStamp = dateFormat.format(new Date());
        disconnectErrorCode = errorCode;
        disconnectTime = timeStamp + "," + errorCode;
        disconnectNetworkType = NetWorkState.getCurrentNetworkType();
    }

    public void setTraceServer(String traceServer) {
        this.traceServer = traceServer;
    }

    /**
     * Builds the report from the stored fields. Reconnect keys are numbered from 1, so two
     * attempts give reconnectErrorCode_1 and reconnectErrorCode_2 with matching network type keys.
     * The disconnectErrorCode key carries disconnectTime, the timestamp and code string. Returns
     * null if building the JSON fails.
     */
    private String getMessage() {
        String timeStamp = dateFormat.format(new Date());

        JSONObject jsonObj = null;
        String msg;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("optype", "NetworkCheck");
            jsonObj.put("padcode", padCode);
            jsonObj.put("token", token);
            jsonObj.put("userid", userId);
            jsonObj.put("controlAddr", controlUrl);
            jsonObj.put("connectedTime", connectedTime);
            jsonObj.put("connectedNetworkType", connectedNetworkType);
            for (int i = 0; i < reconnectErrorCodeList.size(); i++) {
                String reconnectErrorCode = "reconnectErrorCode_" + (i + 1);
                String reconnectNetworkType = "reconnectNetworkType_" + (i + 1);
                jsonObj.put(reconnectErrorCode, reconnectErrorCodeList.get(i));
                jsonObj.put(reconnectNetworkType, reconnectNetworkTypeList.get(i));
            }
            jsonObj.put("disconnectErrorCode", disconnectTime);
            jsonObj.put("disconnectNetworkType", disconnectNetworkType);
            jsonObj.put("reportTime", timeStamp);
            msg = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return msg;
    }

    /**
     * Posts the report and returns true only on HTTP 200. Any other status reads the error stream
     * for logging and returns false, and any exception, including one from writing the body, also
     * returns false. Once opened, the connection is disconnected in finally on every path.
     */
    private boolean requestTraceServer() {
        HttpURLConnection connection = null;
        try {

            URL url = new URL(traceServer);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // Connect and read timeouts of 3 and 4 seconds bound how long check can block.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(4000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // DataOutputStream.writeBytes writes only the low byte of each character.
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes(getMessage());
            out.flush();
            out.close();

            StringBuilder result = new StringBuilder();
            Log.d("result", "result_code=code:" + connection.getResponseCode());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                SWLog.i(TAG, "net test success");
            } else {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                Log.d("result_err", "result_err=" + sb.toString());

                Log.d("result", "result=" + result.toString());
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SWLog.i(TAG, "traceServer:" + traceServer);
            SWLog.i(TAG, e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return true;
    }

    /**
     * 请求上报服务器测试
     *
     * @return 断开错误码；拨测失败时返回 10008
     */
    public int check() {
        // Contacts the server only for disconnect code 262254 with a trace server set, and the
        // request runs on the calling thread. For that code a failed report returns 10008 and a
        // successful one returns 262254; every other code is returned unchanged with no network
        // call.
        if (disconnectErrorCode == 262254 && !TextUtils.isEmpty(traceServer) && !requestTraceServer()) {
            return 10008;
        } else {
            return disconnectErrorCode;
        }
    }
}
