/*
 * Builds telemetry reports and sends them to a collection endpoint. report first calls
 * fillCollectInfo, which fills the shared CollectReq singleton from SessionInfo and network state.
 * It then calls uploadLog, which serializes that request and posts it on a new thread. On first
 * use uploadLog calls requestAuth to fetch an access key pair, caches it in static fields and
 * reuses it for signing every later upload. uploadHost, accessKey and accessSecretKey are
 * process-wide state, and fillCollectInfo may point uploadHost at the session's log URL, so it
 * must run before uploadLog for both payload and host to be current.
 */
package com.smart.base.log.upload;

import android.text.TextUtils;

import com.smart.base.log.NetworkUtil;
import com.smart.base.log.SessionInfo;
import com.smart.base.log.upload.auth.AuthRsp;
import com.smart.base.log.upload.collect.CollectReq;
import com.smart.base.log.upload.collect.CollectRsp;
import com.smart.base.util.AppHelper;
import com.smart.log.SmartLog;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import lib.net.util.HttpClient;

public class LogUploadHelper {

    /**
     * Base address for both the token and the collect endpoints; fillCollectInfo replaces it with
     * SessionInfo.getLogUrl() whenever that value is non-null and non-empty.
     */
    private static String uploadHost = "https://stat.example";
    /**
     * Cached credentials, empty until a successful requestAuth; this class never clears them, so
     * once set they are reused for every later upload.
     */
    private static String accessKey;
    private static String accessSecretKey;

    /**
     * Fetches credentials and returns an AuthRsp whose code is 0 only when the transport, the
     * server code and the secret length check all succeed, in which case data holds the key pair.
     */
    public static AuthRsp requestAuth() {

        // Failure defaults, which each later step overwrites as far as the request gets.
        AuthRsp rsp = new AuthRsp();
        rsp.setCode(-1);
        rsp.setMsg("认证初始化失败");

        // Called with no headers and no body; a transport code of 0 means getResult holds the
        // response text, otherwise getResult holds the error text used as the message.
        HttpClient.HttpResult httpResult = HttpClient.request(
                uploadHost + "/stat/message/security-token", null, null);

        // The transport code is recorded first, so a transport failure is reported with that code
        // rather than -1.
        rsp.setCode(httpResult.getCode());

        SmartLog.i("LogUploadHelper", "Log upload host:" + uploadHost);

        if (httpResult.getCode() == 0) {
            try {
                String resultString = httpResult.getResult();
                JSONObject jsonObject = new JSONObject(resultString);

                // A missing code, msg or times field throws JSONException, caught below as code
                // -1; otherwise the server's code replaces the transport code.
                int code = jsonObject.getInt("code");
                String msg = jsonObject.getString("msg");
                long times = jsonObject.getLong("times");
                rsp.setCode(code);
                rsp.setTimes(times);

                if (code == 0) {
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    String ak = dataJsonObject.getString("accessKey");
                    String as = dataJsonObject.getString("accessSecretKey");

                    // Secrets of 8 characters or fewer become code -1; a 20-character value yields
                    // substring(3, 15), keeping 12 characters.
                    if (as.length() > 8) {
                        // the real secret is wrapped in 3 leading and 5 trailing padding characters
                        String sk = as.substring(3, as.length() - 5);

                        AuthRsp.AuthData data = new AuthRsp.AuthData();
                        data.setAccessSecretKey(sk);
                        data.setAccessKey(ak);
                        rsp.setData(data);
                        rsp.setMsg("认证成功");
                    } else {
                        rsp.setCode(-1);
                        rsp.setMsg("认证结果参数不正常");
                    }
                } else {
                    // A nonzero server code is passed through with the server's message and no
                    // data.
                    rsp.setMsg(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                rsp.setCode(-1);
                rsp.setMsg("认证结果参数识别异常");
            }
        } else {
            rsp.setMsg(httpResult.getResult());
        }

        return rsp;
    }

    /**
     * Ensures credentials exist, then sends the request asynchronously; it returns before the
     * upload finishes, and the outcome is reported only through the log.
     */
    public static void uploadLog(CollectReq collectReq) {

        BaseRsp rsp = new CollectRsp();
        rsp.setCode(0);
        rsp.setMsg("Log传输成功");

        // Authentication runs on the caller's thread, so the first upload waits for the token
        // request; once both keys are cached this step is skipped.
        if (TextUtils.isEmpty(accessKey)
                || TextUtils.isEmpty(accessSecretKey)) {

            AuthRsp authRsp = requestAuth();
            // Code 0 means requestAuth reached its success branch, so getData() is non-null here.
            if (authRsp.getCode() == 0) {
                accessKey = authRsp.getData().getAccessKey();
                accessSecretKey = authRsp.getData().getAccessSecretKey();
            } else {
                rsp.setCode(-1);
                rsp.setMsg(authRsp.getMsg());
                SmartLog.e("The request for obtaining log authentication information is abnormal，errMsg="
                        + authRsp.getMsg());
            }
        }

        // Goes ahead when at least one cached credential is non-empty; after a failed auth with
        // nothing cached, both are empty and the report is dropped.
        if (!TextUtils.isEmpty(accessKey) || !TextUtils.isEmpty(accessSecretKey)) {

            SmartLog.d("LogUploadHelper", collectReq.toString());

            // Serialized on the calling thread, so later changes to the shared singleton cannot
            // alter a body that is already queued for sending.
            String paramsStr = collectReq.toJsonStr();
            new Thread(() -> {
                // Signing headers come from the same body string that is posted below, together
                // with both keys and the current time in milliseconds.
                HashMap<String, String> headers = HttpClient.buildSignHeaders(
                        paramsStr,
                        accessKey,
                        accessSecretKey,
                        String.valueOf(System.currentTimeMillis()));

                HttpClient.HttpResult httpResult = HttpClient.request(
                        uploadHost + "/stat/message/collect",
                        headers,
                        paramsStr);

                // A failure is only logged; there is no retry and the caller is not told.
                if (httpResult.getCode() != 0) {
                    SmartLog.e(
                            "LogUploadHelper",
                            "Log upload err,code= " + httpResult.getCode() + ", msg=" + httpResult.getResult());
                } else {
                    SmartLog.i("LogUploadHelper", "Log upload to paas success");
                }

            }).start();

        } else {
            SmartLog.e(
                    "LogUploadHelper",
                    "The request for obtaining log authentication information is abnormal，Because the AK and AS is empty, So cancel the data report");
        }
    }

    /**
     * Synchronized so that filling the shared singleton and serializing it are not interleaved
     * between concurrent reporters; the first call also holds the lock through the token request,
     * while the upload itself runs outside it.
     */
    public static synchronized void report(String metricType, CollectReq.CollectType collectType) {
        fillCollectInfo(metricType, collectType);

        uploadLog(CollectReq.getInstance());
    }

    /**
     * Overwrites the singleton CollectReq in place with current user, session and network values;
     * the timestamp is taken here, at fill time.
     */
    public static void fillCollectInfo(String metricType, CollectReq.CollectType collectType) {
        String logUrl = SessionInfo.getLogUrl();
        if (logUrl != null
                && !logUrl.isEmpty()) {
            uploadHost = logUrl;
        }

        CollectReq.getInstance().setUserId(SessionInfo.getUserId() + "");

        // ERROR_INFO and APP_ERROR both map to ERROR_INFO; any other value leaves the previous
        // metricType unchanged, and a null metricType throws NullPointerException at the switch.
        switch (metricType) {
            case "ERROR_INFO":
            case "APP_ERROR":
                CollectReq.getInstance().setMetricType(CollectReq.MetricType.ERROR_INFO);
                break;
            case "STAT_INFO":
                CollectReq.getInstance().setMetricType(CollectReq.MetricType.STAT_INFO);
                break;
        }

        CollectReq.getInstance().setCollectTime(System.currentTimeMillis());

        CollectReq.getInstance().setCollectType(collectType);

        CollectReq.getInstance().getData().setEndPlayTime(SessionInfo.getEndPlayTime());
        CollectReq.getInstance().getData().setSdkType(SessionInfo.getSdkType());
        CollectReq.getInstance().getData().setInstanceNo(SessionInfo.getInstanceNo());
        CollectReq.getInstance().getData().setClientTicket(SessionInfo.getClientTicket());
        CollectReq.getInstance().getData().setAppId((long) SessionInfo.getAppId());
        CollectReq.getInstance().getData().setAppPackage(SessionInfo.getAppPackage());
        CollectReq.getInstance().getData().setSessionId(SessionInfo.getSessionId());
        CollectReq.getInstance().getData().setProtocolType(SessionInfo.getProtocolType());
        CollectReq.getInstance().getData().setControlIp(SessionInfo.getControlIp());
        // Numeric session values are turned into strings by concatenation because CollectData
        // stores these fields as String.
        CollectReq.getInstance().getData().setPort(SessionInfo.getPort() + "");
        CollectReq.getInstance().getData().setErrorCode(SessionInfo.getErrorCode() + "");
        CollectReq.getInstance().getData().setPauseErrCode(SessionInfo.getPauseErrCode() + "");
        CollectReq.getInstance().getData().setOmxMode(SessionInfo.getOmxMode());
        CollectReq.getInstance().getData().setSdkVersion1(SessionInfo.getSdkVersion1());
        CollectReq.getInstance().getData().setSdkVersion2(SessionInfo.getSdkVersion2() + "");
        CollectReq.getInstance().getData().setStartPlayTime(SessionInfo.getStartPlayTime());
        CollectReq.getInstance().getData().setFirstFrameTime(SessionInfo.getFirstFrameTime());
        CollectReq.getInstance().getData().setEndPlayTime(SessionInfo.getEndPlayTime());
        CollectReq.getInstance().getData().setAppName(SessionInfo.getAppName());

        // Network type and operator name go into the shared OsInfo, not into CollectData.
        CollectReq.getInstance().getOsInfo().setNetwork(NetworkUtil.getNetworkType());
        String operator = NetworkUtil.getOperatorName(AppHelper.application);
        CollectReq.getInstance().getOsInfo().setOperator(new String(operator.getBytes(), StandardCharsets.UTF_8));
    }
}
