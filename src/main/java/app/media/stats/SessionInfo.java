/*
 * Describes one playback session: SDK and device identity, the TCP, signalling and WebRTC
 * connection phases, first-frame timing, video stream parameters, any decoder switch, and play
 * duration. Most setters write once: a number keeps its first positive value, a string its first
 * non-empty value, and a connection result the first value written over its -1 default. Later
 * updates therefore leave the first figures in place. Stop time and play time are the exception:
 * zero or a negative clears them, which StatsUpdater uses to subtract pauses through resumeTime.
 */
package app.media.stats;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionInfo {
    /**
     * SDK相关信息
     */
    private String sdkType = "Android";
    private String sdkVersion;
    private String soVersion;
    private String cloudPhoneType = "android";
    private String sessionId;
    /**
     * 设备相关信息
     */
    private DeviceInfo clientOsInfo = new DeviceInfo();

    /**
     * 基础信息
     */
    private String packageName;
    private String instanceNo;
    private String logFile;
    /**
     * Kept by setStartPlayTime under the first-positive rule, and used by
     * StatsUpdater.updateErrorCode as the base for play time; getStartTime is an alias for it.
     */
    private long startPlayTime;
    private long stopPlayTime;
    /**
     * Set through updatePlayTime as the stop time minus the start time, less any accumulated
     * resumeTime.
     */
    private long playTime;

    /**
     * 链接信息
     */

    //tcp链接结果
    private int tcpLinkConnectResult = -1;
    //tcp链接耗时
    private long tcpConnectTime;
    //信令链接结果
    private int signalLinkConnectResult = -1;
    //信令服链接耗时
    private long signalConnectTime;
    //WebRTC链接结果
    private int webrtcLinkConnectResult = -1;
    //WebRTC链接耗时
    private long webrtcLinkConnectTime;

    //第一帧耗时
    private long firstFrameTime;
    //接收第一帧的时间
    private long firstFrameReceiveTime;
    /**
     * 视频播放信息
     */
    //发送端视频编码器类型
    private long cloudEncodeType;
    //SDK 解码器类型
    private String sdkDecodeType;
    //视频码率
    private int bitrate;
    //视频帧率（fps）
    private int fps;
    //解编码分辨率
    private String resolution;
    //视频流类型，默认 "VideoStreaming"
    private String videoStreamingType = "VideoStreaming";
    //视频流传输协议
    private String streamingProtocol;
    //视频流输出格式
    private String outputFormat;
    /**
     * Null until the first decoder switch, and toString includes it only when it is set.
     */
    private DecodeChangeInfo decodeChangeInfo;
    // 应用端显示窗口的尺寸
    private String surfaceResolution;
    // 停止后到恢复前累计的时长，计算播放时长时扣除
    private long resumeTime;

    public long getTcpConnectTime() {
        return tcpConnectTime;
    }

    /**
     * Keeps the first positive cost. A stored value of zero or less can still be overwritten, so
     * 0, then 120, then 90 leaves 120. The signalling, WebRTC and first-frame setters below follow
     * the same rule.
     */
    public void setTcpConnectTime(long tcpConnectTime) {
        if (this.tcpConnectTime <= 0) {
            this.tcpConnectTime = tcpConnectTime;
        }
    }

    public int getTcpLinkConnectResult() {
        return tcpLinkConnectResult;
    }

    /**
     * Stores only while the current value is -1, so the first result other than -1 stays for the
     * whole session; 0 followed by 1 keeps 0. The signalling and WebRTC results work the same way.
     */
    public void setTcpLinkConnectResult(int tcpLinkConnectResult) {
        if (this.tcpLinkConnectResult == -1) {
            this.tcpLinkConnectResult = tcpLinkConnectResult;
        }
    }

    public String getVideoStreamingType() {
        return videoStreamingType;
    }

    public int getWebrtcLinkConnectResult() {
        return webrtcLinkConnectResult;
    }

    public void setWebrtcLinkConnectResult(int webrtcLinkConnectResult) {
        if (this.webrtcLinkConnectResult == -1) {
            this.webrtcLinkConnectResult = webrtcLinkConnectResult;
        }
    }

    public long getWebrtcLinkConnectTime() {
        return webrtcLinkConnectTime;
    }

    public void setWebrtcLinkConnectTime(long webrtcLinkConnectTime) {
        if (this.webrtcLinkConnectTime <= 0) {
            this.webrtcLinkConnectTime = webrtcLinkConnectTime;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setInstanceNo(String instanceNo) {
        this.instanceNo = instanceNo;
    }

    public DeviceInfo getClientOsInfo() {
        return clientOsInfo;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public void setSoVersion(String soVersion) {
        this.soVersion = soVersion;
    }


    public String getCloudPhoneType() {
        return cloudPhoneType;
    }

    public String getInstanceNo() {
        return instanceNo;
    }

    public String getLogFile() {
        return logFile;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public long getPlayTime() {
        return playTime;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSdkDecodeType() {
        return sdkDecodeType;
    }

    public String getSdkType() {
        return sdkType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSignalConnectTime() {
        return signalConnectTime;
    }

    public void setSignalConnectTime(long signalConnectTime) {
        if (this.signalConnectTime <= 0) {
            this.signalConnectTime = signalConnectTime;
        }
    }

    public int getSignalLinkConnectResult() {
        return signalLinkConnectResult;
    }

    public void setSignalLinkConnectResult(int signalLinkConnectResult) {
        if (this.signalLinkConnectResult == -1) {
            this.signalLinkConnectResult = signalLinkConnectResult;
        }
    }

    public String getSoVersion() {
        return soVersion;
    }

    public long getStartPlayTime() {
        return startPlayTime;
    }

    public long getStopPlayTime() {
        return stopPlayTime;
    }

    public String getStreamingProtocol() {
        return streamingProtocol;
    }

    public String getSurfaceResolution() {
        return surfaceResolution;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("sdkType", getSdkType());
            json.put("sdkVersion", getSdkVersion());
            json.put("soVersion", getSoVersion());
            json.put("cloudPhoneType", getCloudPhoneType());
            json.put("sessionId", getSessionId());

            // The device info is rendered to text and parsed back so that it nests as a JSON
            // object rather than a quoted string; the decoder-switch block below uses the same
            // round trip.
            JSONObject clientOsInfoJson = new JSONObject(getClientOsInfo().toString());
            json.put("clientOsInfo", clientOsInfoJson);

            json.put("packageName", getPackageName());
            json.put("instanceNo", getInstanceNo());
            json.put("logFile", getLogFile());

            json.put("startPlayTime", getStartPlayTime());

            json.put("tcpLinkConnectResult", getTcpLinkConnectResult());
            json.put("tcpConnectTime", getTcpConnectTime());
            json.put("signalLinkConnectResult", getSignalLinkConnectResult());
            json.put("signalConnectTime", getSignalConnectTime());
            json.put("webrtcLinkConnectResult", getWebrtcLinkConnectResult());
            json.put("webrtcLinkConnectTime", getWebrtcLinkConnectTime());

            json.put("firstFrameTime", getFirstFrameTime());
            json.put("firstFrameReceiveTime", getFirstFrameReceiveTime());
            json.put("cloudEncodeType", getCloudEncodeType());
            json.put("sdkDecodeType", getSdkDecodeType());

            json.put("bitrate", getBitrate());
            json.put("fps", getFps());
            json.put("resolution", getResolution());

            json.put("videoStreamingType", getVideoStreamingType());
            json.put("streamingProtocol", getStreamingProtocol());
            json.put("outputFormat", getOutputFormat());
            // When no switch has been recorded the decodeChangeInfo key is left out, rather than
            // written as null.
            if (decodeChangeInfo != null) {
                JSONObject decodeChangeInfoJson = new JSONObject(getDecodeChangeInfo().toString());
                json.put("decodeChangeInfo", decodeChangeInfoJson);
            }
            json.put("surfaceResolution", getSurfaceResolution());

            json.put("stopPlayTime", getStopPlayTime());
            json.put("playTime", getPlayTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setFirstFrameTime(long firstFrameTime) {
        if (this.firstFrameTime <= 0) {
            this.firstFrameTime = firstFrameTime;
        }
    }

    public void setFirstFrameReceiveTime(long firstFrameReceiveTime) {
        if (this.firstFrameReceiveTime <= 0) {
            this.firstFrameReceiveTime = firstFrameReceiveTime;
        }
    }

    /**
     * Uses the first-positive rule, so an encoder type of 0 counts as unset and a later value can
     * replace it.
     */
    public void setCloudEncodeType(long cloudEncodeType) {
        if (this.cloudEncodeType <= 0) {
            this.cloudEncodeType = cloudEncodeType;
        }
    }

    /**
     * The first non-empty string wins, because TextUtils.isEmpty treats both null and "" as unset.
     * Resolution, protocol, output format and surface resolution use the same rule.
     */
    public void setSdkDecodeType(String sdkDecodeType) {
        if (TextUtils.isEmpty(this.sdkDecodeType)) {
            this.sdkDecodeType = sdkDecodeType;
        }
    }

    public void setBitrate(int bitrate) {
        if (this.bitrate <= 0) {
            this.bitrate = bitrate;
        }
    }

    public void setFps(int fps) {
        if (this.fps <= 0) {
            this.fps = fps;
        }
    }

    public void setResolution(String resolution) {
        if (TextUtils.isEmpty(this.resolution)) {
            this.resolution = resolution;
        }
    }

    public void setStreamingProtocol(String streamingProtocol) {
        if (TextUtils.isEmpty(this.streamingProtocol)) {
            this.streamingProtocol = streamingProtocol;
        }
    }

    public void setOutputFormat(String outputFormat) {
        if (TextUtils.isEmpty(this.outputFormat)) {
            this.outputFormat = outputFormat;
        }
    }

    public void setStartPlayTime(long startPlayTime) {
        if (this.startPlayTime <= 0) {
            this.startPlayTime = startPlayTime;
        }
    }

    /**
     * Unlike the write-once setters, a non-positive argument always goes through.
     * setStopPlayTime(0) clears the stop mark so that the next positive time can be stored. While
     * a positive stop time is held, other positive values are ignored. StatsUpdater.recordStop
     * relies on this to reset the mark after adding the pause to resumeTime.
     */
    public void setStopPlayTime(long stopPlayTime) {
        if ((this.stopPlayTime <= 0) || (stopPlayTime <= 0)) {
            this.stopPlayTime = stopPlayTime;
        }
    }

    public long getFirstFrameTime() {
        return firstFrameTime;
    }

    public long getFirstFrameReceiveTime() {
        return firstFrameReceiveTime;
    }

    public long getCloudEncodeType() {
        return cloudEncodeType;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFps() {
        return fps;
    }

    /**
     * Updates only when no positive play time is held yet, or when the argument is zero or less,
     * which clears it. A positive argument larger than resumeTime has resumeTime subtracted:
     * updatePlayTime(10000) with resumeTime 3000 stores 7000. An argument up to resumeTime is
     * stored unchanged.
     */
    public void updatePlayTime(long playTime) {
        if ((this.playTime <= 0) || (playTime <= 0)) {
            if ((playTime <= 0) || (playTime <= resumeTime)) {
                this.playTime = playTime;
            } else {
                this.playTime = playTime - resumeTime;
            }
        }
    }

    public void setSurfaceResolution(String surfaceResolution) {
        if (TextUtils.isEmpty(this.surfaceResolution)) {
            this.surfaceResolution = surfaceResolution;
        }
    }

    public void setDecodeChangeInfo(DecodeChangeInfo decodeChangeInfo) {
        this.decodeChangeInfo = decodeChangeInfo;
    }

    public DecodeChangeInfo getDecodeChangeInfo() {
        return decodeChangeInfo;
    }

    /**
     * Replaces resumeTime rather than adding to it; recordStop passes the old value plus the new
     * gap itself.
     */
    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    /**
     * These aliases map a second naming scheme onto the setters above, so they follow the same
     * first-value rules. setDecodeMessage writes into the device info's first-non-empty
     * decodeName.
     */
    public void setTcpConnectState(int state) { setTcpLinkConnectResult(state); }
    public void setTcpConnectCost(long cost) { setTcpConnectTime(cost); }
    public void setWsShakeState(int state) { setSignalLinkConnectResult(state); }
    public void setWsShakeCost(long cost) { setSignalConnectTime(cost); }
    public void setIceState(int state) { setWebrtcLinkConnectResult(state); }
    public void setIceConnectTime(long cost) { setWebrtcLinkConnectTime(cost); }
    public void setDecodeType(String type) { setSdkDecodeType(type); }
    public long getStartTime() { return getStartPlayTime(); }
    public DeviceInfo getDecoderInfo() { return getClientOsInfo(); }
    public void setDecodeMessage(String message) { getClientOsInfo().setDecodeName(message); }
}
