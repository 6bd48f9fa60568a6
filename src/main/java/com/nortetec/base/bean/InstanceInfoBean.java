/*
 * Turns a JSON server response into an InstanceInfoBean and picks the connection mode for it.
 * parse checks the envelope and chooses the object that holds the fields. It copies scalar fields
 * and builds the control, remote and rule lists through the private helpers, reading them either
 * from a nested connData object or from that object directly. Only after every list is set does it
 * call parseWebRtcMode, which reads those lists back to choose the mode string. JSON errors that
 * parse or a helper catches are printed. They end in null, an omitted field or a skipped list
 * entry rather than an exception.
 */
package com.nortetec.base.bean;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come either from parse or from the setters. Any list field may hold null if a caller,
 * or parse for the remote list, sets it.
 */
public class InstanceInfoBean {

    private static final String TAG = "InstanceInfoBean";
    private String instanceCode;
    private String sessionId;
    private String webRtcMode;
    private String appPackageName;
    private AndroidRuleBean androidRuleBean;
    /**
     * Default order of modes that parseWebRtcMode tries when the response carries no non-empty
     * streamModeList. The first mode that passes its check wins, so with these defaults "1" is
     * tried before "2", and "4" is tried last. "3" is absent, so "gw" can only be chosen when the
     * response lists "3".
     */
    private String[] streamModeList = {"1", "2", "4"};
    /**
     * Starts empty rather than null. parse replaces it only when a controlList key is present;
     * parseControlList never returns null, though it can return an empty list.
     */
    private List<ControlBean> tcpControlList = new ArrayList<>();
    private List<ControlBean> webRtcControlList = new ArrayList<>();
    /**
     * Starts empty, but parse can store null here: parseRemoteInfo returns null for an empty array
     * or when no entry parses. parseWebRtcMode therefore checks it for null as well as size.
     */
    private List<RemoteBean> remoteList = new ArrayList<>();

    public AndroidRuleBean getAndroidRuleBean() {
        return androidRuleBean;
    }

    public void setAndroidRuleBean(AndroidRuleBean androidRuleBean) {
        this.androidRuleBean = androidRuleBean;
    }

    public String[] getStreamModeList() {
        return streamModeList;
    }

    public void setStreamModeList(String[] streamModeList) {
        this.streamModeList = streamModeList;
    }

    public String getWebRtcMode() {
        return webRtcMode;
    }

    public void setWebRtcMode(String webRtcMode) {
        this.webRtcMode = webRtcMode;
    }

    public List<RemoteBean> getRemoteList() {
        return remoteList;
    }

    public void setRemoteList(List<RemoteBean> remoteList) {
        this.remoteList = remoteList;
    }

    public String getInstanceCode() {
        return instanceCode;
    }

    public void setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<ControlBean> getTcpControlList() {
        return tcpControlList;
    }

    public void setTcpControlList(List<ControlBean> controlList) {
        this.tcpControlList = controlList;
    }

    public List<ControlBean> getWebRtcControlList() {
        return webRtcControlList;
    }

    public void setWebRtcControlList(List<ControlBean> webRtcControlList) {
        this.webRtcControlList = webRtcControlList;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    /**
     * Returns null unless the text parses, "code" is 0 and "data" is present. Example:
     * {"code":0,"data":{"successList":[{"padCode":"A"}]}} gives a bean with instance code "A" and
     * the default stream modes. Because its lists are empty, parseWebRtcMode falls back to "tcp".
     */
    public static InstanceInfoBean parse(String jsonData) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // jsonObject stays null only when the constructor threw above.
        if (jsonObject == null) return null;

        if (jsonObject.has("code")) {
            try {
                // A missing "data", a nonzero code or a non-numeric code all end at the final
                // return null. A non-numeric code throws and is caught below.
                if (jsonObject.getInt("code") == 0 && jsonObject.has("data")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // Without a non-empty successList and without an errorList, the data object itself holds the fields
                    JSONObject successObject = dataObject;
                    JSONArray successArray = null;
                    if (dataObject.has("successList")) {
                        successArray = dataObject.getJSONArray("successList");
                    }
                    // Only the first success entry is read; any later entries are ignored.
                    if (successArray != null && successArray.length() > 0) {
                        successObject = successArray.getJSONObject(0);
                    } else if (dataObject.has("errorList")) {
                        JSONArray errorArray = dataObject.getJSONArray("errorList");
                        if (errorArray != null && errorArray.length() > 0) {
                            JSONObject errorObject = errorArray.getJSONObject(0);
                            String errorStr = null;
                            //获取错误码
                            if (errorObject.has("errorMsg")) {
                                errorStr = "only errorList errorMsg: " + errorObject.getString("errorMsg");
                            }
                            if (errorObject.has("errorCode")) {
                                errorStr += "， errorCode: " + errorObject.getString("errorCode");
                            }
                            // The error is logged only when at least one of the two keys produced
                            // text.
                            if (!TextUtils.isEmpty(errorStr)) {
                                Log.e(TAG, errorStr);
                            }
                        }
                        return null;
                    }

                    InstanceInfoBean instanceInfoBean = new InstanceInfoBean();
                    // padCode is read after instanceCode and uses the same setter, so when both
                    // keys are present the padCode value is the one kept.
                    if (successObject.has("instanceCode")) {
                        instanceInfoBean.setInstanceCode(successObject.getString("instanceCode"));
                    }

                    //PadCode
                    if (successObject.has("padCode")) {
                        instanceInfoBean.setInstanceCode(successObject.getString("padCode"));
                    }

                    //SessionId
                    if (successObject.has("sessionId")) {
                        instanceInfoBean.setSessionId(successObject.getString("sessionId"));
                    }

                    //AppPackageName
                    if (successObject.has("appPackageName")) {
                        instanceInfoBean.setAppPackageName(successObject.getString("appPackageName"));
                    }

                    //StreamModeList
                    if (successObject.has("streamModeList")) {
                        // A nested try, so a malformed streamModeList keeps the default modes
                        // instead of aborting the whole parse. An empty array also keeps the
                        // defaults, because of the length check.
                        try {
                            JSONArray streamModeJsonArray = successObject.getJSONArray("streamModeList");
                            if (streamModeJsonArray != null && streamModeJsonArray.length() > 0) {
                                String[] streamModeList = new String[streamModeJsonArray.length()];
                                for (int i = 0; i < streamModeJsonArray.length(); i ++) {
                                    streamModeList[i] = streamModeJsonArray.getString(i);
                                }
                                instanceInfoBean.setStreamModeList(streamModeList);
                            }
                        } catch (JSONException ignore) {}
                    }

                    // When connData is present, it is the only source for the four lists, and the
                    // same keys at the top level are ignored. When it is absent, the top-level
                    // keys are used instead.
                    if (successObject.has("connData")) {
                        JSONObject connDataObject = successObject.getJSONObject("connData");
                        if (connDataObject != null) {
                            if (connDataObject.has("controlList")) {
                                // The "controlList" key fills the tcp list, which parseWebRtcMode
                                // checks for mode "4".
                                instanceInfoBean.setTcpControlList(parseControlList(connDataObject.getJSONArray("controlList")));
                            }

                            if (connDataObject.has("webRtcControlList")) {
                                instanceInfoBean.setWebRtcControlList(parseControlList(connDataObject.getJSONArray("webRtcControlList")));
                            }

                            if (connDataObject.has("remoteList")) {
                                instanceInfoBean.setRemoteList(parseRemoteInfo(connDataObject.getJSONArray("remoteList")));
                            }

                            if (connDataObject.has("androidRuleList")) {
                                // The rule array is kept as raw JSON text, not as parsed rules.
                                instanceInfoBean.setAndroidRuleBean(parseAndroidRuleInfo(connDataObject.getJSONArray("androidRuleList")));
                            }
                        }
                    } else {
                        //ControlList
                        if (successObject.has("controlList")) {
                            instanceInfoBean.setTcpControlList(parseControlList(successObject.getJSONArray("controlList")));
                        }

                        //WebRtcControlList
                        if (successObject.has("webRtcControlList")) {
                            instanceInfoBean.setWebRtcControlList(parseControlList(successObject.getJSONArray("webRtcControlList")));
                        }

                        //RemoteList
                        if (successObject.has("remoteList")) {
                            instanceInfoBean.setRemoteList(parseRemoteInfo(successObject.getJSONArray("remoteList")));
                        }

                        //AndroidRuleList
                        if (successObject.has("androidRuleList")) {
                            instanceInfoBean.setAndroidRuleBean(parseAndroidRuleInfo(successObject.getJSONArray("androidRuleList")));
                        }
                    }

                    //解析WebRtcMode
                    String webRtcMode = parseWebRtcMode(instanceInfoBean);
                    if ("none".equals(webRtcMode)) {
                        return null;
                    }
                    instanceInfoBean.setWebRtcMode(webRtcMode);

                    return instanceInfoBean;
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Walks streamModeList in order and returns the first mode whose required endpoint is
     * complete. Only element 0 of each list is examined. "1" gives "p2p" and needs a WebSocket ip
     * and port plus a UDP ip and port in remoteList[0]. "2" gives "tcpP2P" and needs a TCP ip and
     * port there. "3" gives "gw" and needs the first control info's ip and port plus a gateway ip
     * and port in webRtcControlList[0]. "4" gives "tcp" and needs the first control info's ip and
     * port in tcpControlList[0]. Example: for modes ["2","1"] where remoteList[0] has a TCP ip
     * with port 0 and complete ws/udp data, "2" fails and "1" returns "p2p".
     */
    private static String parseWebRtcMode(InstanceInfoBean instanceInfoBean) {
        if (instanceInfoBean == null || instanceInfoBean.streamModeList == null
                || instanceInfoBean.streamModeList.length <= 0) {
            return "tcp";
        }

        for (String streamMode : instanceInfoBean.streamModeList) {
            // Null or empty entries are skipped, and so are unrecognised values, because the
            // switch has no default case.
            if (TextUtils.isEmpty(streamMode)) continue;

            switch (streamMode) {
                case "1": {
                    if (instanceInfoBean.remoteList == null || instanceInfoBean.remoteList.size() <= 0) {
                        // Inside the loop, this continue and the break below have the same effect:
                        // both move on to the next stream mode.
                        continue;
                    }
                    RemoteBean remoteBean1 = instanceInfoBean.remoteList.get(0);
                    if (remoteBean1 != null
                            && !TextUtils.isEmpty(remoteBean1.getRemoteWsIp())
                            && remoteBean1.getRemoteWsPort() > 0
                            && !TextUtils.isEmpty(remoteBean1.getRemoteUdpIp())
                            && remoteBean1.getRemoteUdpPort() > 0) {
                        return "p2p";
                    }
                    break;
                }

                case "2": {
                    if (instanceInfoBean.remoteList == null || instanceInfoBean.remoteList.size() <= 0) {
                        continue;
                    }
                    RemoteBean remoteBean2 = instanceInfoBean.remoteList.get(0);
                    if (remoteBean2 != null
                            && !TextUtils.isEmpty(remoteBean2.getRemoteTcpIp())
                            && remoteBean2.getRemoteTcpPort() > 0) {
                        return "tcpP2P";
                    }
                    break;
                }

                case "3": {
                    if (instanceInfoBean.webRtcControlList == null || instanceInfoBean.webRtcControlList.size() <= 0) {
                        continue;
                    }
                    ControlBean controlBean = instanceInfoBean.webRtcControlList.get(0);
                    if (controlBean != null
                            && controlBean.getControlInfoList() != null
                            && controlBean.getControlInfoList().size() > 0
                            && !TextUtils.isEmpty(controlBean.getControlInfoList().get(0).getControlIp())
                            && controlBean.getControlInfoList().get(0).getControlPort() > 0
                            && controlBean.getGateway() != null
                            && !TextUtils.isEmpty(controlBean.getGateway().getGatewayIp())
                            && controlBean.getGateway().getGatewayPort() > 0) {
                        return "gw";
                    }
                    break;
                }

                case "4": {
                    if (instanceInfoBean.tcpControlList == null || instanceInfoBean.tcpControlList.size() <= 0) {
                        continue;
                    }
                    ControlBean controlBean = instanceInfoBean.tcpControlList.get(0);
                    if (controlBean != null
                            && controlBean.getControlInfoList() != null
                            && controlBean.getControlInfoList().size() > 0
                            && !TextUtils.isEmpty(controlBean.getControlInfoList().get(0).getControlIp())
                            && controlBean.getControlInfoList().get(0).getControlPort() > 0) {
                        return "tcp";
                    }
                    break;
                }
            }
        }

        // Reached when no mode passes, so "tcp" is returned even when the tcp control list is
        // empty.
        return "tcp";
    }

    /**
     * Always returns a list, never null, and returns an empty list for a null or empty array. The
     * try sits inside the loop, so a non-object element or an entry that parseControlInfo rejects
     * is dropped while the others are kept.
     */
    private static List<ControlBean> parseControlList(JSONArray controlList) {
        List<ControlBean> webRtcControlList = new ArrayList<>();
        if (controlList != null && controlList.length() > 0) {

            for (int i = 0; i < controlList.length(); i++) {
                try {
                    ControlBean controlBean = parseControlInfo(controlList.getJSONObject(i));
                    if (controlBean != null) {
                        webRtcControlList.add(controlBean);
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return webRtcControlList;
    }

    /**
     * Returns null when any present field has the wrong JSON type, for example a non-numeric
     * controlPort. The whole control entry is then dropped by parseControlList. Info entries are
     * appended to the list from getControlInfoList, so that getter must return a list that accepts
     * add.
     */
    private static ControlBean parseControlInfo(JSONObject controlJsonObject) {
        ControlBean controlBean = new ControlBean();
        try {
            if (controlJsonObject.has("controlCode")) {
                controlBean.setControlCode(controlJsonObject.getString("controlCode"));
            }

            //ControlInfoList
            JSONArray controlInfoArray = null;
            if (controlJsonObject.has("controlInfoList")) {
                controlInfoArray = controlJsonObject.getJSONArray("controlInfoList");
            }

            //WebRtcControlInfoList
            if (controlJsonObject.has("webRtcControlInfoList")) {
                controlInfoArray = controlJsonObject.getJSONArray("webRtcControlInfoList");
            }


            if (controlInfoArray != null) {
                for (int i = 0; i < controlInfoArray.length(); i++) {
                    // An info entry is added even when none of its keys are present. This is why
                    // parseWebRtcMode checks the ip and port of the first entry rather than just
                    // the list size.
                    ControlInfoBean infoBean = new ControlInfoBean();
                    if (controlInfoArray.getJSONObject(i).has("controlIp")) {
                        infoBean.setControlIp(controlInfoArray.getJSONObject(i).getString("controlIp"));
                    }

                    if (controlInfoArray.getJSONObject(i).has("cmccLine")) {
                        infoBean.setCmccLine(controlInfoArray.getJSONObject(i).getString("cmccLine"));
                    }

                    if (controlInfoArray.getJSONObject(i).has("cuLine")) {
                        infoBean.setCuLine(controlInfoArray.getJSONObject(i).getString("cuLine"));
                    }

                    if (controlInfoArray.getJSONObject(i).has("ctLine")) {
                        infoBean.setCtLine(controlInfoArray.getJSONObject(i).getString("ctLine"));
                    }

                    if (controlInfoArray.getJSONObject(i).has("controlPort")) {
                        infoBean.setControlPort(controlInfoArray.getJSONObject(i).getInt("controlPort"));
                    }

                    if (controlInfoArray.getJSONObject(i).has("traceServer")) {
                        infoBean.setTraceServer(controlInfoArray.getJSONObject(i).getString("traceServer"));
                    }

                    controlBean.getControlInfoList().add(infoBean);
                }
            }

            //Gateway
            if (controlJsonObject.has("gateway")) {
                GatewayBean gatewayBean = new GatewayBean();
                JSONObject gatewayObject = controlJsonObject.getJSONObject("gateway");
                if (gatewayObject.has("gatewayIp")) {
                    gatewayBean.setGatewayIp(gatewayObject.getString("gatewayIp"));
                }

                if (gatewayObject.has("gatewayPort")) {
                    gatewayBean.setGatewayPort(gatewayObject.getInt("gatewayPort"));
                }
                controlBean.setGateway(gatewayBean);
            }

            return controlBean;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike parseControlList, this returns null, not an empty list, when the array is null or
     * empty or when every entry fails. Each entry is handled in its own try, so a bad entry is
     * skipped. Any absent key leaves that field unset on the RemoteBean.
     */
    private static List<RemoteBean> parseRemoteInfo(JSONArray remoteList) {
        List<RemoteBean> remoteBeanList = null;
        if (remoteList != null && remoteList.length() > 0) {
            for (int i = 0; i < remoteList.length(); i ++) {
                try {
                    JSONObject remoteObject = remoteList.getJSONObject(i);
                    if (remoteObject != null) {
                        RemoteBean infoBean = new RemoteBean();
                        if (remoteObject.has("remoteWsIp")) {
                            infoBean.setRemoteWsIp(remoteObject.getString("remoteWsIp"));
                        }

                        if (remoteObject.has("remoteWsCmccLine")) {
                            infoBean.setRemoteWsCmccLine(remoteObject.getString("remoteWsCmccLine"));
                        }

                        if (remoteObject.has("remoteWsCuLine")) {
                            infoBean.setRemoteWsCuLine(remoteObject.getString("remoteWsCuLine"));
                        }

                        if (remoteObject.has("remoteWsCtLine")) {
                            infoBean.setRemoteWsCtLine(remoteObject.getString("remoteWsCtLine"));
                        }

                        if (remoteObject.has("remoteWsPort")) {
                            infoBean.setRemoteWsPort(remoteObject.getInt("remoteWsPort"));
                        }

                        if (remoteObject.has("remoteUdpIp")) {
                            infoBean.setRemoteUdpIp(remoteObject.getString("remoteUdpIp"));
                        }

                        if (remoteObject.has("remoteUdpCmccLine")) {
                            infoBean.setRemoteUdpCmccLine(remoteObject.getString("remoteUdpCmccLine"));
                        }

                        if (remoteObject.has("remoteUdpCuLine")) {
                            infoBean.setRemoteUdpCuLine(remoteObject.getString("remoteUdpCuLine"));
                        }

                        if (remoteObject.has("remoteUdpCtLine")) {
                            infoBean.setRemoteUdpCtLine(remoteObject.getString("remoteUdpCtLine"));
                        }

                        if (remoteObject.has("remoteUdpPort")) {
                            infoBean.setRemoteUdpPort(remoteObject.getInt("remoteUdpPort"));
                        }

                        if (remoteObject.has("remoteTcpIp")) {
                            infoBean.setRemoteTcpIp(remoteObject.getString("remoteTcpIp"));
                        }

                        if (remoteObject.has("remoteTcpCmccLine")) {
                            infoBean.setRemoteTcpCmccLine(remoteObject.getString("remoteTcpCmccLine"));
                        }

                        if (remoteObject.has("remoteTcpCuLine")) {
                            infoBean.setRemoteTcpCuLine(remoteObject.getString("remoteTcpCuLine"));
                        }

                        if (remoteObject.has("remoteTcpCtLine")) {
                            infoBean.setRemoteTcpCtLine(remoteObject.getString("remoteTcpCtLine"));
                        }

                        if (remoteObject.has("remoteTcpPort")) {
                            infoBean.setRemoteTcpPort(remoteObject.getInt("remoteTcpPort"));
                        }

                        // The list is created lazily, only when the first entry parses, which is
                        // why the result can be null.
                        if (remoteBeanList == null) remoteBeanList = new ArrayList<>();
                        remoteBeanList.add(infoBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        return remoteBeanList;
    }

    /**
     * Callers pass the result of getJSONArray, which throws rather than returning null, so the
     * argument here is not null. An empty array yields null instead of an empty rule bean.
     */
    private static AndroidRuleBean parseAndroidRuleInfo(JSONArray androidRuleJsonArray) {
        AndroidRuleBean result = null;
        if (androidRuleJsonArray.length() > 0) {
            result = new AndroidRuleBean();
            result.setRuleInfo(androidRuleJsonArray.toString());
        }
        return result;
    }

    private static String forTest(String test) {
        return test;
    }
}
