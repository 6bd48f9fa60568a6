/*
 * Parses a JSON play-session response into a mutable holder for control endpoints, WebRTC/P2P
 * remote addresses and video encoding settings, and later answers whether the fields a given play
 * mode needs are present. parse chooses between two input shapes: a root with a "code" key is
 * handed to parseSaasData, which copies values out of an InstanceInfoBean; any other root is read
 * key by key. The nested VideoLevel type holds one encoding preset and WebrtcRemoteList holds one
 * set of remote addresses, whose isComplete flag is computed by checkIsComplete.
 * checkControlInfoIsValid reads the control, gateway and remote-list fields that either parse path
 * fills in.
 */
package com.nortetec.base;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.armvm.log.SWLog;
import com.nortetec.base.bean.AndroidRuleBean;
import com.nortetec.base.bean.InstanceInfoBean;
import com.nortetec.base.bean.RemoteBean;
import com.nortetec.base.uplog.LogBean;
import com.nortetec.base.util.CommonUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SWPlayInfo {
    public static final String TAG = "SWPlayInfo";
    /**
     * Empty until a parse path sets it; the key-by-key path returns null rather than an object
     * when padCode is missing or empty.
     */
    String padCode = "";
    String controlIp = "";
    /**
     * The three line fields stay null unless the "code" path copies them from the first TCP
     * control entry.
     */
    String cmccLine;
    String cuLine;
    String ctLine;
    /**
     * Zero means no control port; checkControlInfoIsValid and parse both treat a value of zero or
     * below as missing.
     */
    int controlPort = 0;
    String sessionId = "";
    /**
     * The key-by-key path stores -1 when the response has no "userId" key.
     */
    int userId = 0;
    int videoQuality = 1;
    long playOnLineTime = 10000;
    int maxFPS = 20;
    int minFPS = 15;
    int bitrate = 1024;
    int resolutionLevel = 0;
    int encodeType = 1;
    int gop = 150;
    int playAudio = 1;
    String gameDownloadUrl = "";
    String traceServer = "";
    /**
     * Starts at -1, becomes 0 once a parse path begins filling the object, and goes back to -1
     * with errorInfo set if the key-by-key path catches an exception partway through.
     */
    int resultCode = -1;
    String errorInfo = "";
    int width = 720;
    int height = 1280;
    /**
     * Null unless the key-by-key path builds presets; at most three indices (0 high, 1 medium, 2
     * low) are filled there.
     */
    VideoLevel[] videoLevels = null;
    String webRtcControlIp = "";
    int webRtcControlPort = 0;
    String webRtcTraceServer = "";
    String webRtcGatewayIp = "";
    int webRtcGatewayPort = 0;
    String webrtcMode;
    /**
     * Default list used until parseSaasData replaces it with the bean's list, which may differ in
     * length.
     */
    private String[] streamModeList = new String[]{"1", "2", "4"};
    /**
     * In the "code" path a slot can be null when the matching source entry was null; in the
     * key-by-key path every slot holds an object.
     */
    WebrtcRemoteList[] webrtcRemoteLists;
    private String controlTactics;
    private String packageName;
    /**
     * Mutable and public; starts with the single entry "default".
     */
    public Set<String> supportLines = new HashSet<>(Arrays.asList("default"));
    public String currentLine = "";
    /**
     * Set only by the "code" path; toString appends its rule info only when this is non-null.
     */
    public AndroidRuleBean androidRuleBean = null;

    public SWPlayInfo() {}

    /**
     * Returns true only when the endpoint fields needed by playMode are filled: "tcpP2P" needs a
     * TCP ip and port on the first remote entry, "p2p" needs both WS and UDP ip and port on that
     * entry, "gw" needs gateway and WebRTC control ip and port, and "tcp" needs controlIp and
     * controlPort. Any other mode, including null, gives false. Example: "p2p" with remoteWsIp
     * set, remoteWsPort 8080, remoteUdpIp set and remoteUdpPort 0 returns false. Only index 0 of
     * webrtcRemoteLists is ever checked.
     */
    public boolean checkControlInfoIsValid(String playMode) {
        boolean isValid = false;
        // When a P2P mode has no usable first remote entry, none of the later branches match, so
        // the result stays false.
        if (("tcpP2P".equals(playMode) || "p2p".equals(playMode))
                && webrtcRemoteLists != null && webrtcRemoteLists.length > 0 && webrtcRemoteLists[0] != null) {
            if ("tcpP2P".equals(playMode)) {
                isValid = !TextUtils.isEmpty(webrtcRemoteLists[0].remoteTcpIp) && (webrtcRemoteLists[0].remoteTcpPort > 0);
            } else {
                isValid = !TextUtils.isEmpty(webrtcRemoteLists[0].remoteWsIp) && (webrtcRemoteLists[0].remoteWsPort > 0)
                        && !TextUtils.isEmpty(webrtcRemoteLists[0].remoteUdpIp) && (webrtcRemoteLists[0].remoteUdpPort > 0);
            }
        } else if ("gw".equals(playMode)) {
            // The gateway mode checks both the gateway pair and the WebRTC control pair; either
            // pair missing fails the check.
            isValid = !TextUtils.isEmpty(webRtcGatewayIp) && (webRtcGatewayPort > 0)
                    && !TextUtils.isEmpty(webRtcControlIp) && (webRtcControlPort > 0);
        } else if ("tcp".equals(playMode)) {
            isValid = !TextUtils.isEmpty(controlIp) && (controlPort > 0);
        }
        return isValid;
    }

    public String getWebrtcMode() {
        return webrtcMode;
    }

    public void setWebrtcMode(String webrtcMode) {
        this.webrtcMode = webrtcMode;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this object's list.
     */
    public String[] getStreamModeList() {
        return streamModeList;
    }

    public void setStreamModeList(String[] streamModeList) {
        this.streamModeList = streamModeList;
    }

    public WebrtcRemoteList[] getWebrtcRemoteLists() {
        return webrtcRemoteLists;
    }

    public void setWebrtcRemoteLists(WebrtcRemoteList[] webrtcRemoteLists) {
        this.webrtcRemoteLists = webrtcRemoteLists;
    }

    public String getWebRtcControlIp() {
        return webRtcControlIp;
    }

    public void setWebRtcControlIp(String webRtcControlIp) {
        this.webRtcControlIp = webRtcControlIp;
    }

    public int getWebRtcControlPort() {
        return webRtcControlPort;
    }

    public void setWebRtcControlPort(int webRtcControlPort) {
        this.webRtcControlPort = webRtcControlPort;
    }

    public String getWebRtcTraceServer() {
        return webRtcTraceServer;
    }

    public void setWebRtcTraceServer(String webRtcTraceServer) {
        this.webRtcTraceServer = webRtcTraceServer;
    }

    public String getWebRtcGatewayIp() {
        return webRtcGatewayIp;
    }

    public void setWebRtcGatewayIp(String webRtcGatewayIp) {
        this.webRtcGatewayIp = webRtcGatewayIp;
    }

    public int getWebRtcGatewayPort() {
        return webRtcGatewayPort;
    }

    public void setWebRtcGatewayPort(int webRtcGatewayPort) {
        this.webRtcGatewayPort = webRtcGatewayPort;
    }

    public String getControlTactics() {
        return controlTactics;
    }

    public void setControlTactics(String controlTactics) {
        this.controlTactics = controlTactics;
    }

    public String getCuLine() {
        return cuLine;
    }

    public void setCuLine(String cuLine) {
        this.cuLine = cuLine;
    }

    public String getCtLine() {
        return ctLine;
    }

    public void setCtLine(String ctLine) {
        this.ctLine = ctLine;
    }

    public String getCmccLine() {
        return cmccLine;
    }

    public void setCmccLine(String cmccLine) {
        this.cmccLine = cmccLine;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getPadCode() {
        return padCode;
    }

    public long getPlayOnLineTime() {
        return playOnLineTime;
    }

    public String getGameDownloadUrl() {
        return gameDownloadUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getUserId() {
        return userId;
    }

    public void setPadCode(String padCode) {
        this.padCode = padCode;
    }

    public String getControlIp() {
        return controlIp;
    }

    public void setControlIp(String controlIp) {
        this.controlIp = controlIp;
    }

    public int getControlPort() {
        return controlPort;
    }

    public void setControlPort(int controlPort) {
        this.controlPort = controlPort;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public void setPlayOnLineTime(long playOnLineTime) {
        this.playOnLineTime = playOnLineTime;
    }

    public int getMaxFPS() {
        return maxFPS;
    }

    public void setMaxFPS(int maxFPS) {
        this.maxFPS = maxFPS;
    }

    public int getMinFPS() {
        return minFPS;
    }

    public void setMinFPS(int minFPS) {
        this.minFPS = minFPS;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitReate) {
        this.bitrate = bitReate;
    }

    public int getResolutionLevel() {
        return resolutionLevel;
    }

    public void setResolutionLevel(int resolutionLevel) {
        this.resolutionLevel = resolutionLevel;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public int getGop() {
        return gop;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public int getPlayAudio() {
        return playAudio;
    }

    public void setPlayAudio(int playAudio) {
        this.playAudio = playAudio;
    }

    public void setGameDownloadUrl(String gameDownloadUrl) {
        this.gameDownloadUrl = gameDownloadUrl;
    }

    public String getTraceServer() {
        return traceServer;
    }

    public void setTraceServer(String traceServer) {
        this.traceServer = traceServer;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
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

    public VideoLevel[] getVideoLevels() {
        return videoLevels;
    }

    public void setVideoLevels(VideoLevel[] videoLevels) {
        this.videoLevels = videoLevels;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAndroidRuleBean(AndroidRuleBean androidRuleBean) {
        this.androidRuleBean = androidRuleBean;
    }
    /**
     * One encoding preset; the no-argument constructor keeps the field defaults below, such as
     * 720x1280 and bitrate 2048.
     */
    public static class VideoLevel {
        public int encodeType = 2;
        public int width = 720;
        public int height = 1280;
        public int maxFps = 30;
        public int minFps = 15;
        public int bitrate = 2048; // 码率
        public int gop = 150; // I帧配置
        public int resolutionLevel = 0;
        public int videoQuality = 0; // 1.高清; 2.标清; 3.流畅
        public int maxDelay = 0;
        public int minDelay = 0;

        public VideoLevel() {
        }

        /**
         * The shorter constructor always sets resolutionLevel to 0 and leaves maxDelay and
         * minDelay at 0.
         */
        public VideoLevel(int encodeType, int width, int height, int maxFps, int minFps, int bitrate, int gop, int videoQuality) {
            this.encodeType = encodeType;
            this.width = width;
            this.height = height;
            this.maxFps = maxFps;
            this.minFps = minFps;
            this.bitrate = bitrate;
            this.gop = gop;
            resolutionLevel = 0;
            this.videoQuality = videoQuality;
        }

        public VideoLevel(int encodeType, int width, int height, int maxFps, int minFps, int bitrate, int gop, int resolutionLevel, int videoQuality, int maxDelay, int minDelay) {
            this.encodeType = encodeType;
            this.width = width;
            this.height = height;
            this.maxFps = maxFps;
            this.minFps = minFps;
            this.bitrate = bitrate;
            this.gop = gop;
            this.resolutionLevel = resolutionLevel;
            this.videoQuality = videoQuality;
            this.maxDelay = maxDelay;
            this.minDelay = minDelay;
        }

        public int getEncodeType() {
            return encodeType;
        }

        public void setEncodeType(int encodeType) {
            this.encodeType = encodeType;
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

        public int getMaxFps() {
            return maxFps;
        }

        public void setMaxFps(int maxFps) {
            this.maxFps = maxFps;
        }

        public int getMinFps() {
            return minFps;
        }

        public void setMinFps(int minFps) {
            this.minFps = minFps;
        }

        public int getBitrate() {
            return bitrate;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        public int getGop() {
            return gop;
        }

        public void setGop(int gop) {
            this.gop = gop;
        }

        public int getResolutionLevel() {
            return resolutionLevel;
        }

        public void setResolutionLevel(int resolutionLevel) {
            this.resolutionLevel = resolutionLevel;
        }

        public int getVideoQuality() {
            return videoQuality;
        }

        public void setVideoQuality(int videoQuality) {
            this.videoQuality = videoQuality;
        }

        public int getMaxDelay() {
            return maxDelay;
        }

        public void setMaxDelay(int maxDelay) {
            this.maxDelay = maxDelay;
        }

        public int getMinDelay() {
            return minDelay;
        }

        public void setMinDelay(int minDelay) {
            this.minDelay = minDelay;
        }

        @Override
        public String toString() {
            // Uses the default locale, so digit formatting in the log string can follow the device
            // settings.
            return String.format(Locale.getDefault(),"encodetype: %d, width: %d, height: %d, maxfps: %d, minfps: %d, bitrate: %d, " +
                    "gop: %d, resolutionLevel: %d, videoQuality: %d, maxDelay: %d, minDelay: %d", encodeType, width, height,
                maxFps, minFps, bitrate, gop, resolutionLevel, videoQuality, maxDelay, minDelay);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            // Compares eight fields (width, height, maxFps, bitrate, gop, videoQuality,
            // resolutionLevel, encodeType); two presets that differ only in minFps, maxDelay or
            // minDelay count as equal, and any non-VideoLevel argument, including null, gives
            // false.
            if (o instanceof VideoLevel) {
                VideoLevel e = (VideoLevel) o;
                if (e.width == width &&
                    e.height == height &&
                    e.maxFps == maxFps &&
                    e.bitrate == bitrate &&
                    e.gop == gop &&
                    e.videoQuality == videoQuality &&
                    e.resolutionLevel == resolutionLevel &&
                    e.encodeType == encodeType) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * One set of remote addresses for P2P play; each transport (WS, UDP, TCP) has an ip, three
     * line strings and a port, where a port of 0 means unset.
     */
    public static class WebrtcRemoteList {
        public String remoteWsIp;
        public String remoteWsCmccLine;
        public String remoteWsCuLine;
        public String remoteWsCtLine;
        public String remoteUdpIp;
        public String remoteUdpCmccLine;
        public String remoteUdpCuLine;
        public String remoteUdpCtLine;
        public String remoteTcpIp;
        public String remoteTcpCmccLine;
        public String remoteTcpCuLine;
        public String remoteTcpCtLine;
        public int remoteTcpPort = 0;
        public int remoteWsPort = 0;
        public int remoteUdpPort = 0;
        /**
         * Not updated on its own; it reflects the fields only as of the last checkIsComplete call.
         */
        public boolean isComplete;

        /**
         * Complete when the WS and UDP ip/port pairs are all set, or when the TCP ip and port are
         * set on their own. Example: remoteTcpIp filled with remoteTcpPort 0 and no WS/UDP values
         * gives false; adding remoteTcpPort 9000 gives true.
         */
        public void checkIsComplete() {
            isComplete = (!TextUtils.isEmpty(remoteWsIp)
                    && !TextUtils.isEmpty(remoteUdpIp)
                    && remoteWsPort > 0
                    && remoteUdpPort > 0)
                    || (!TextUtils.isEmpty(remoteTcpIp)
                    && remoteTcpPort > 0);
        }

        @Override
        public String toString() {
            return "WebrtcRemoteList{" +
                    "remoteWsIp='" + remoteWsIp + '\'' +
                    ", remoteWsCmccLine='" + remoteWsCmccLine + '\'' +
                    ", remoteWsCuLine='" + remoteWsCuLine + '\'' +
                    ", remoteWsCtLine='" + remoteWsCtLine + '\'' +
                    ", remoteUdpIp='" + remoteUdpIp + '\'' +
                    ", remoteUdpCmccLine='" + remoteUdpCmccLine + '\'' +
                    ", remoteUdpCuLine='" + remoteUdpCuLine + '\'' +
                    ", remoteUdpCtLine='" + remoteUdpCtLine + '\'' +
                    ", remoteTcpIp='" + remoteTcpIp + '\'' +
                    ", remoteTcpCmccLine='" + remoteTcpCmccLine + '\'' +
                    ", remoteTcpCuLine='" + remoteTcpCuLine + '\'' +
                    ", remoteTcpCtLine='" + remoteTcpCtLine + '\'' +
                    ", remoteTcpPort=" + remoteTcpPort + '\'' +
                    ", remoteWsPort=" + remoteWsPort + '\'' +
                    ", remoteUdpPort=" + remoteUdpPort + '\'' +
                    '}';
        }
    }

    /**
     * Returns null for text that is not a JSON object, for a key-by-key response without a
     * padCode, and when no TCP control ip and port are found. Once padCode is read, a
     * JSONException from a required key is caught at the end, so the caller gets an object with
     * resultCode -1 and errorInfo set rather than null. On success resultCode is 0 and defaults
     * fill any missing tuning keys.
     */
    public static SWPlayInfo parse(String str) {
        JSONObject jsonRoot = null;
        try {
            // A malformed string leaves jsonRoot null, which the next check turns into a null
            // result.
            jsonRoot = new JSONObject(str);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (jsonRoot == null) {
            return null;
        }

        // The presence of "code" alone picks the other format; the string is parsed a second time
        // by InstanceInfoBean there.
        if (jsonRoot.has("code")) {
            return parseSaasData(str);
        }

        SWPlayInfo info = new SWPlayInfo();
        // Marked successful before parsing, so only the catch block at the end or an early null
        // return overrides this.
        info.resultCode = 0;
        JSONObject jsonObj;
        String padCode;
        try {           // 查找padCode
            padCode = jsonRoot.getString("padCode");
        } catch (JSONException e) {
            e.printStackTrace();
            padCode = null;
        }
        // Checked outside the main try block, so a missing padCode yields null, not an error
        // object.
        if (TextUtils.isEmpty(padCode)) {
            return null;
        }
        info.padCode = padCode;

        if (jsonRoot.has("resolutionRatio")) {
            try {
                String resolutionRatio = jsonRoot.getString("resolutionRatio");
                if (!TextUtils.isEmpty(resolutionRatio)) {
                    // Splits on the exact separator " X ", so "720 X 1280" sets width 720 and
                    // height 1280, while "720x1280" gives one part and keeps the 720x1280
                    // defaults.
                    String[] resolution = resolutionRatio.split(" X ");
                    if (resolution != null && resolution.length == 2) {
                        info.width = Integer.valueOf(resolution[0]);
                        info.height = Integer.valueOf(resolution[1]);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {           // 查找controlList
            // Session and control keys may sit under "resultInfo" or directly on the root; later
            // tuning keys such as maxFPS and bitrate are always read from the root.
            if (jsonRoot.has("resultInfo")) {
                jsonObj = jsonRoot.getJSONObject("resultInfo");
            } else {
                jsonObj = jsonRoot;
            }
            // sessionId and controlList are required here: if either is missing, getString or
            // getJSONArray throws and the catch below returns an error object.
            String sessionId = jsonObj.getString("sessionId");
            info.sessionId = sessionId;

            if (jsonObj.has("userId")) {
                int userId = jsonObj.getInt("userId");
                info.userId = userId;
            } else {
                info.userId = -1;
            }

            // Only the first control group and the first control entry inside it are used.
            JSONArray controlList = jsonObj.getJSONArray("controlList");
            if (controlList != null && controlList.length() > 0) {
                JSONObject jsonObjControl = controlList.getJSONObject(0);
                JSONArray controlInfoList = jsonObjControl.getJSONArray("controlInfoList");
                if (controlInfoList != null && controlInfoList.length() > 0) {
                    JSONObject controlInfo = controlInfoList.getJSONObject(0);
                    info.controlIp = controlInfo.getString("controlIp");
                    info.setControlPort(controlInfo.getInt("controlPort"));
                    if (controlInfo.has("traceServer")) {
                        info.traceServer = controlInfo.getString("traceServer");
                    }
                }
            }

            // 获得webrtcMode相关参数
            if (jsonObj.has("webRtcControlList")) {
                JSONArray wControlList = jsonObj.getJSONArray("webRtcControlList");
                // As with the TCP list, only the first WebRTC control group is read; its gateway
                // is optional because optJSONObject returns null when the key is absent.
                if (wControlList != null && wControlList.length() > 0) {
                    JSONArray wControlInfoList = wControlList.getJSONObject(0).getJSONArray("webRtcControlInfoList");
                    if (wControlInfoList != null && wControlInfoList.length() > 0) {
                        JSONObject wControlInfo = wControlInfoList.getJSONObject(0);
                        info.webRtcControlIp = wControlInfo.getString("controlIp");
                        info.setWebRtcControlPort(wControlInfo.getInt("controlPort"));
                        if (wControlInfo.has("traceServer")) {
                            info.webRtcTraceServer = wControlInfo.getString("traceServer");
                        }
                    }

                    JSONObject gateway = wControlList.getJSONObject(0).optJSONObject("gateway");
                    if (gateway != null) {
                        info.webRtcGatewayIp = gateway.getString("gatewayIp");
                        info.setWebRtcGatewayPort(gateway.getInt("gatewayPort"));
                    }
                }
            }
            if (jsonObj.has("controlTactics")) {
                String controlTactics = jsonObj.getString("controlTactics");
                info.setControlTactics(controlTactics);
            }
            if (jsonObj.has("merchantInfo")) {
                JSONObject merchantInfo = jsonObj.getJSONObject("merchantInfo");
                if (merchantInfo != null && merchantInfo.has("appkey")) {
                    String appkey = merchantInfo.getString("appkey");
                    // Sets the app key in LogBean's static state, which outlives this object.
                    LogBean.setAppKey(appkey);
                }
            }

            if (jsonObj.has("webRtcMode")) {
                info.webrtcMode = jsonObj.getString("webRtcMode");
            }

            // 获得p2p相关参数
            if (jsonObj.has("remoteList")) {
                JSONArray remoteList = jsonObj.getJSONArray("remoteList");
                // Each entry reads only the keys it has, leaving null ips and zero ports for the
                // rest, and then gets its isComplete flag computed.
                if (remoteList != null && remoteList.length() > 0) {
                    int len = remoteList.length();
                    WebrtcRemoteList[] tmp = new WebrtcRemoteList[len];
                    for (int i = 0; i < len; i++) {
                        WebrtcRemoteList r = new WebrtcRemoteList();
                        JSONObject cur = remoteList.getJSONObject(i);
                        if (cur != null) {
                            if (cur.has("remoteWsIp")) {
                                r.remoteWsIp = cur.getString("remoteWsIp");
                            }
                            if (cur.has("remoteUdpIp")) {
                                r.remoteUdpIp = cur.getString("remoteUdpIp");
                            }
                            if (cur.has("remoteTcpIp")) {
                                r.remoteTcpIp = cur.getString("remoteTcpIp");
                            }
                            if (cur.has("remoteTcpPort")) {
                                r.remoteTcpPort = cur.getInt("remoteTcpPort");
                            }
                            if (cur.has("remoteWsPort")) {
                                r.remoteWsPort = cur.getInt("remoteWsPort");
                            }
                            if (cur.has("remoteUdpPort")) {
                                r.remoteUdpPort = cur.getInt("remoteUdpPort");
                            }
                            r.checkIsComplete();
                        }
                        tmp[i] = r;
                    }
                    info.webrtcRemoteLists = tmp;
                }
            }

            // A TCP control endpoint is required in this format even when WebRTC or P2P fields
            // were found; without it the whole result is null.
            if (TextUtils.isEmpty(info.controlIp) || info.getControlPort() <= 0) {
                return null;
            }

            if (jsonRoot.has("gameVideoQuality")) {
                int gameVideoQuality = jsonRoot.getInt("gameVideoQuality");
                info.videoQuality = gameVideoQuality;
            }
            if (jsonRoot.has("gameTrialTime")) {
                long trialTime = 0;
                info.playOnLineTime = trialTime;
            }

            if (jsonRoot.has("gameDownloadUrl")) {
                String downloadUrl = jsonRoot.getString("gameDownloadUrl");
                info.gameDownloadUrl = downloadUrl;
            }

            // Missing keys take parse-time defaults that differ from the field initializers:
            // maxFPS 30, minFPS 15, bitrate 4096, encodeType 2, GOP 45 and isAudio 1.
            if (jsonRoot.has("maxFPS")) {
                int maxFPS = jsonRoot.getInt("maxFPS");
                info.maxFPS = maxFPS;
            } else {
                info.maxFPS = 30;
            }
            if (jsonRoot.has("minFPS")) {
                int minFPS = jsonRoot.getInt("minFPS");
                info.minFPS = minFPS;
            } else {
                info.minFPS = 15;
            }
            if (jsonRoot.has("bitrate")) {
                int bitrate = jsonRoot.getInt("bitrate");
                info.bitrate = bitrate;
            } else {
                info.bitrate = 4096;
            }
            // Maps the resolution string to a level code through getResolutionLevelType; with the
            // key absent the level is 0.
            if (jsonRoot.has("resolutionRatio")) {
                String resolutionLevel = jsonRoot.getString("resolutionRatio");
                info.resolutionLevel = getResolutionLevelType(resolutionLevel);
            } else {
                info.resolutionLevel = 0;
            }
            info.resolutionLevel = info.videoQuality;
            Log.d(TAG, "info.resolutionLevel : " + info.resolutionLevel);
            if (jsonRoot.has("encodeType")) {
                int encodeType = jsonRoot.getInt("encodeType");
                info.encodeType = encodeType;
            } else {
                info.encodeType = 2;
            }
            if (jsonRoot.has("GOP")) {
                int gop = jsonRoot.getInt("GOP");
                info.gop = gop;
            } else {
                info.gop = 45;
            }
            if (jsonRoot.has("isAudio")) {
                int isAudio = jsonRoot.getInt("isAudio");
                info.playAudio = isAudio;
            } else {
                info.playAudio = 1;
            }

            // Presets are built only when CommonUtils allows them; otherwise videoLevels stays
            // null.
            if (CommonUtils.isAllowDefaultVideoLevels()) {
                if (jsonRoot.has("appConfigList")) {
                    JSONArray appConfigList = jsonRoot.getJSONArray("appConfigList");
                    if (appConfigList.length() > 0) {
                        // The array always has at least three slots so that indices 0 to 2 exist
                        // for high, medium and low. Example: one "medium" entry gives a 3-slot
                        // array with only index 1 filled and indices 0 and 2 left null.
                        info.videoLevels = new VideoLevel[Math.max(appConfigList.length(), 3)];
                        for (int i = 0; i < info.videoLevels.length; i++) {
                            info.videoLevels[0] = null;
                        }
                        for (int i = 0; i < appConfigList.length(); i++) {
                            JSONObject singleInfo = appConfigList.getJSONObject(i);
                            VideoLevel singleVideoLevel = new VideoLevel();
                            // Every preset entry must carry encodeType, width, height, maxFPS,
                            // minFPS, bitrate, GOP and level; a missing key throws and the result
                            // becomes an error object.
                            singleVideoLevel.encodeType = singleInfo.getInt("encodeType");
                            singleVideoLevel.width = singleInfo.getInt("width");
                            singleVideoLevel.height = singleInfo.getInt("height");
                            singleVideoLevel.maxFps = singleInfo.getInt("maxFPS");
                            singleVideoLevel.minFps = singleInfo.getInt("minFPS");
                            singleVideoLevel.bitrate = singleInfo.getInt("bitrate");
                            singleVideoLevel.gop = singleInfo.getInt("GOP");
                            String level = singleInfo.getString("level");
                            // Levels are matched after trimming; a name other than high, medium or
                            // low builds a preset that is never stored.
                            if ("high".equals(level.trim())) {
                                singleVideoLevel.resolutionLevel = 0;
                                singleVideoLevel.videoQuality = 1;
                                info.videoLevels[0] = singleVideoLevel;
                            } else if ("medium".equals(level.trim())) {
                                singleVideoLevel.resolutionLevel = 1;
                                singleVideoLevel.videoQuality = 2;
                                info.videoLevels[1] = singleVideoLevel;
                            } else if ("low".equals(level.trim())) {
                                singleVideoLevel.resolutionLevel = 2;
                                singleVideoLevel.videoQuality = 3;
                                info.videoLevels[2] = singleVideoLevel;
                            }
                            singleVideoLevel.resolutionLevel = 0;
                        }
                        // Returns here once the list is processed, skipping the final return
                        // below.
                        return info;
                    }
                } else {   // 创建默认参数
                    // With no "appConfigList", three presets are made from the parsed dimensions,
                    // fps and GOP, differing only in level. Example: index 0 is bitrate 4096 with
                    // quality 1, index 1 is 2048 with quality 2, index 2 is 1024 with quality 3.
                    for (int i = 0; i < 3; i++) {
                        VideoLevel singleVideoLevel = new VideoLevel();
                        singleVideoLevel.encodeType = info.encodeType;
                        singleVideoLevel.width = info.width;
                        singleVideoLevel.height = info.height;
                        singleVideoLevel.maxFps = info.maxFPS;
                        singleVideoLevel.minFps = info.minFPS;
                        singleVideoLevel.gop = info.gop;
                        switch (i) {
                            case 0:
                                singleVideoLevel.resolutionLevel = 0;
                                singleVideoLevel.bitrate = 4096;
                                singleVideoLevel.videoQuality = 1;
                                break;
                            case 1:
                                singleVideoLevel.resolutionLevel = 1;
                                singleVideoLevel.bitrate = 2048;
                                singleVideoLevel.videoQuality = 2;
                                break;
                            case 2:
                                singleVideoLevel.resolutionLevel = 2;
                                singleVideoLevel.bitrate = 1024;
                                singleVideoLevel.videoQuality = 3;
                                break;
                        }
                        // Allocated on the first pass so the array exists only when this default
                        // branch runs.
                        if (info.videoLevels == null) {
                            info.videoLevels = new VideoLevel[3];
                        }
                        info.videoLevels[i] = singleVideoLevel;
                    }
                }
            }
        } catch (Exception e) {
            SWLog.ex(TAG, e);
            info.resultCode = -1;
            info.errorInfo = e.toString();
        }

        return info;
    }

    /**
     * Returns null when InstanceInfoBean cannot parse the string. Fields the bean does not supply,
     * such as userId, fps, bitrate and videoLevels, keep their initializer values. As in the other
     * path, only the first TCP control entry and the first WebRTC control group are copied.
     */
    private static SWPlayInfo parseSaasData(String str) {
        final InstanceInfoBean instanceInfoBean = InstanceInfoBean.parse(str);
        SWPlayInfo info = null;
        if (instanceInfoBean != null) {
            info = new SWPlayInfo();
            info.setPadCode(instanceInfoBean.getInstanceCode());
            info.setSessionId(instanceInfoBean.getSessionId());
            info.setPackageName(instanceInfoBean.getAppPackageName());
            // Assumes the bean returns non-null lists here; only emptiness is tested before taking
            // index 0.
            if (!instanceInfoBean.getTcpControlList().isEmpty()) {
                if (!instanceInfoBean.getTcpControlList().get(0).getControlInfoList().isEmpty()) {
                    info.setControlIp(instanceInfoBean.getTcpControlList().get(0).getControlInfoList().get(0).getControlIp());
                    info.setCmccLine(instanceInfoBean.getTcpControlList().get(0).getControlInfoList().get(0).getCmccLine());
                    info.setCuLine(instanceInfoBean.getTcpControlList().get(0).getControlInfoList().get(0).getCuLine());
                    info.setCtLine(instanceInfoBean.getTcpControlList().get(0).getControlInfoList().get(0).getCtLine());
                    info.setControlPort(instanceInfoBean.getTcpControlList().get(0).getControlInfoList().get(0).getControlPort());
                }
            }
            if (!instanceInfoBean.getWebRtcControlList().isEmpty()) {
                if (!instanceInfoBean.getWebRtcControlList().get(0).getControlInfoList().isEmpty()) {
                    info.setWebRtcControlIp(instanceInfoBean.getWebRtcControlList().get(0).getControlInfoList().get(0).getControlIp());
                    info.setWebRtcControlPort(instanceInfoBean.getWebRtcControlList().get(0).getControlInfoList().get(0).getControlPort());
                }
                // The gateway is read whether or not the first WebRTC group had control entries.
                if (instanceInfoBean.getWebRtcControlList().get(0).getGateway() != null) {
                    info.setWebRtcGatewayIp(instanceInfoBean.getWebRtcControlList().get(0).getGateway().getGatewayIp());
                    info.setWebRtcGatewayPort(instanceInfoBean.getWebRtcControlList().get(0).getGateway().getGatewayPort());
                }
            }
            info.webrtcMode = instanceInfoBean.getWebRtcMode();
            // A null remote list is treated the same as an empty one, so webrtcRemoteLists stays
            // null.
            int len = instanceInfoBean.getRemoteList() != null ? instanceInfoBean.getRemoteList().size() : 0;
            if (len > 0) {
                WebrtcRemoteList[] tmp = new WebrtcRemoteList[len];
                for (int i = 0; i < len; i++) {
                    RemoteBean cur = instanceInfoBean.getRemoteList().get(i);
                    // A null source entry leaves its slot null, so callers scanning the array must
                    // allow for null elements.
                    if (cur != null) {
                        WebrtcRemoteList r = new WebrtcRemoteList();
                        r.remoteWsIp = cur.getRemoteWsIp();
                        r.remoteWsCmccLine = cur.getRemoteWsCmccLine();
                        r.remoteWsCuLine = cur.getRemoteWsCuLine();
                        r.remoteWsCtLine = cur.getRemoteWsCtLine();
                        r.remoteWsPort = cur.getRemoteWsPort();
                        r.remoteUdpIp = cur.getRemoteUdpIp();
                        r.remoteUdpCmccLine = cur.getRemoteUdpCmccLine();
                        r.remoteUdpCuLine = cur.getRemoteUdpCuLine();
                        r.remoteUdpCtLine = cur.getRemoteUdpCtLine();
                        r.remoteUdpPort = cur.getRemoteUdpPort();
                        r.remoteTcpIp = cur.getRemoteTcpIp();
                        r.remoteTcpCmccLine = cur.getRemoteTcpCmccLine();
                        r.remoteTcpCtLine = cur.getRemoteTcpCtLine();
                        r.remoteTcpCuLine = cur.getRemoteTcpCuLine();
                        r.remoteTcpPort = cur.getRemoteTcpPort();
                        r.checkIsComplete();
                        tmp[i] = r;
                    }
                }
                info.webrtcRemoteLists = tmp;
            }
            info.androidRuleBean = instanceInfoBean.getAndroidRuleBean();
            info.setStreamModeList(instanceInfoBean.getStreamModeList());
            // Set last, so any object returned by this path carries resultCode 0 even when it has
            // no control endpoint; checkControlInfoIsValid is what reports missing endpoints.
            info.setResultCode(0);
        }
        return info;
    }

    /**
     * Matches four resolution strings case-insensitively and falls back to 3 for empty or unknown
     * input. Example: "480 x 864" matches the second string and returns 2, while "1080 X 1920"
     * returns 3.
     */
    private static int getResolutionLevelType(String str) {
        if (TextUtils.isEmpty(str)) {
            return 3;
        }
        if ("720 X 1280".equalsIgnoreCase(str)) {
            return 1;
        } else if ("480 X 864".equalsIgnoreCase(str)) {
            return 2;
        } else if ("368 X 656".equalsIgnoreCase(str)) {
            return 3;
        } else if ("288 X 512".equalsIgnoreCase(str)) {
            return 4;
        } else {
            return 3;
        }
    }

    @Override
    public String toString() {
        // The rule info from androidRuleBean is appended after the closing brace, and only when
        // that bean is non-null.
        return "SWPlayInfo{" +
                "padCode='" + padCode + '\'' +
                ", controlIp='" + controlIp + '\'' +
                ", cmccLine='" + cmccLine + '\'' +
                ", cuLine='" + cuLine + '\'' +
                ", ctLine='" + ctLine + '\'' +
                ", controlPort=" + controlPort + '\'' +
                ", userId=" + userId + '\'' +
                ", videoQuality=" + videoQuality + '\'' +
                ", playOnLineTime=" + playOnLineTime + '\'' +
                ", maxFPS=" + maxFPS + '\'' +
                ", minFPS=" + minFPS + '\'' +
                ", bitrate=" + bitrate + '\'' +
                ", resolutionLevel=" + resolutionLevel + '\'' +
                ", encodeType=" + encodeType + '\'' +
                ", gop=" + gop + '\'' +
                ", playAudio=" + playAudio + '\'' +
                ", gameDownloadUrl='" + gameDownloadUrl + '\'' +
                ", traceServer='" + traceServer + '\'' +
                ", resultCode=" + resultCode +
                ", errorInfo='" + errorInfo + '\'' +
                ", width=" + width + '\'' +
                ", height=" + height + '\'' +
                ", videoLevels=" + Arrays.toString(videoLevels) + '\'' +
                ", webRtcControlIp='" + webRtcControlIp + '\'' +
                ", webRtcControlPort=" + webRtcControlPort +
                ", webRtcTraceServer='" + webRtcTraceServer + '\'' +
                ", webRtcGatewayIp='" + webRtcGatewayIp + '\'' +
                ", webRtcGatewayPort=" + webRtcGatewayPort +
                ", webrtcMode='" + webrtcMode + '\'' +
                ", streamModeList=" + Arrays.toString(streamModeList) +
                ", webrtcRemoteLists=" + Arrays.toString(webrtcRemoteLists) +
                ", controlTactics='" + controlTactics + '\'' +
                ", packageName='" + packageName + '\'' +
                ", currentLine='" + currentLine + '\'' +
                ", supportLines='" + supportLines + "'}" +
                (androidRuleBean != null ? (", androidRuleLists=" + androidRuleBean.getRuleInfo()) : "");
    }
}
