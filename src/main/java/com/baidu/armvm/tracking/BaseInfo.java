/*
 * Collects one playback session's statistics and serializes them in toString as a JSON string,
 * nesting ClientOsInfo and, when present, DecodeChangeInfo as objects. Most connection, timing and
 * stream-start setters are write-once. They accept a value only while the field still holds its
 * unset marker (-1 or at most 0 for numbers, null or empty for strings), so the first event of a
 * session wins. The timing setters derive durations from startPlayTime, so it has to be set before
 * the first-frame and stop times for those durations to be filled. clearPlayInfo reopens the
 * per-play fields for the next session.
 */
package com.baidu.armvm.tracking;

import android.text.TextUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfo implements IStatisticalInfo {
    private static final String TAG = "BaseInfo";

    /**
     * sdkType has no setter, so every report carries this value; cloudPhoneType and
     * videoStreamingType start with defaults that their setters can replace.
     */
    private String sdkType = "Android";
    private String sdkVersion;
    private String soVersion;
    private String cloudPhoneType = "android";
    private ClientOsInfo clientOsInfo = new ClientOsInfo();
    private String packageName;
    private String padCode;
    /**
     * -1 marks not yet started; setStartPlayTime accepts a new value only while this is at most 0.
     */
    private long startPlayTime = -1;
    /**
     * Connect results use -1 as unset, and their setters accept a value only while the field is
     * exactly -1, so the first result recorded cannot be replaced.
     */
    private int tcpLinkConnectResult = -1;
    private long tcpConnectTime;
    private String streamingProtocol;
    private int signalLinkConnectResult = -1;
    private long signalConnectTime;
    private int webrtcLinkConnectResult = -1;
    private long webrtcLinkConnectTime;
    private long firstFrameTime;
    private long firstFrameReceiveTime;
    private long cloudEncodeType;
    private String sdkDecodeType;
    private int startBitrate;
    private int startFps;
    private String startResolution;
    private String videoStreamingType = "VideoStreaming";
    private int bitrate;
    private int fps;
    private String resolution;
    private String outputFormat;
    private DecodeChangeInfo decodeChangeInfo;
    private String surfaceResolution;
    private String logFile;
    private long stopPlayTime;
    private long playTime;
    private long freeTime;
    /**
     * Reported as is; no setter exists for this field.
     */
    private String dataUsageMode = "Stream";
    /**
     * toString divides this by 1024 * 1024 before reporting it.
     */
    private long dataUsage;
    private String sessionId;

    public String getSdkType() {
        return sdkType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSoVersion() {
        return soVersion;
    }

    public void setSoVersion(String soVersion) {
        this.soVersion = soVersion;
    }

    public String getCloudPhoneType() {
        return cloudPhoneType;
    }

    public void setCloudPhoneType(String cloudPhoneType) {
        this.cloudPhoneType = cloudPhoneType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public ClientOsInfo getClientOsInfo() {
        return clientOsInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPadCode() {
        return padCode;
    }

    public void setPadCode(String padCode) {
        this.padCode = padCode;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public long getStartPlayTime() {
        return startPlayTime;
    }

    public void setStartPlayTime(long startPlayTime) {
        // Write-once guard: the initial -1 and any value up to 0 count as unset. Once a positive
        // time is stored, later calls are ignored until clearPlayInfo.
        if (this.startPlayTime <= 0) {
            this.startPlayTime = startPlayTime;
        }
    }

    public int getTcpLinkConnectResult() {
        return tcpLinkConnectResult;
    }

    public void setTcpLinkConnectResult(int tcpLinkConnectResult) {
        // Only -1 counts as unset here, so storing 0 or any other code locks the field, while
        // passing -1 leaves it open.
        if (this.tcpLinkConnectResult == -1) {
            this.tcpLinkConnectResult = tcpLinkConnectResult;
        }
    }

    public long getTcpConnectTime() {
        return tcpConnectTime;
    }

    public void setTcpConnectTime(long tcpConnectTime) {
        // Keeps the first positive time. A 0 or negative argument is stored but leaves the field
        // open for the next call.
        if (this.tcpConnectTime <= 0) {
            this.tcpConnectTime = tcpConnectTime;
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

    public long getSignalConnectTime() {
        return signalConnectTime;
    }

    public void setSignalConnectTime(long signalConnectTime) {
        if (this.signalConnectTime <= 0) {
            this.signalConnectTime = signalConnectTime;
        }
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

    public void setWebrtcLinkConnectTime(long networkLinkConnectTime) {
        if (this.webrtcLinkConnectTime <= 0) {
            this.webrtcLinkConnectTime = networkLinkConnectTime;
        }
    }

    public long getFirstFrameTime() {
        return firstFrameTime;
    }

    public long getFirstFrameReceiveTime() {
        return firstFrameReceiveTime;
    }

    public void setFirstFrameReceiveTime(long firstFrameReceiveTime) {
        // Only the first positive receive time is kept. firstFrameTime is then the gap from
        // startPlayTime; for example, a start of 1000 and a receive of 1350 give 350. If
        // startPlayTime is not yet positive, firstFrameTime keeps its old value (0 after a clear).
        if (this.firstFrameReceiveTime <= 0) {
            this.firstFrameReceiveTime = firstFrameReceiveTime;
            if (startPlayTime > 0) {
                firstFrameTime = this.firstFrameReceiveTime - startPlayTime;
            }
        }
    }

    public long getCloudEncodeType() {
        return cloudEncodeType;
    }

    public void setCloudEncodeType(long cloudEncodeType) {
        // Same write-once rule as the time fields: a value is accepted only while the current type
        // is at most 0.
        if (this.cloudEncodeType <= 0) {
            this.cloudEncodeType = cloudEncodeType;
        }
    }

    public String getSdkDecodeType() {
        return sdkDecodeType;
    }

    public void setSdkDecodeType(String sdkDecodeType) {
        // String write-once: a value is accepted only while the current one is null or empty, as
        // TextUtils.isEmpty tests it.
        if (TextUtils.isEmpty(this.sdkDecodeType)) {
            this.sdkDecodeType = sdkDecodeType;
        }
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        // The current bitrate, fps and resolution are overwritten on every call, unlike their
        // start counterparts, which keep the first value.
        this.bitrate = bitrate;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getStartBitrate() {
        return startBitrate;
    }

    public void setStartBitrate(int startBitrate) {
        if (this.startBitrate <= 0) {
            this.startBitrate = startBitrate;
        }
    }

    public int getStartFps() {
        return startFps;
    }

    public void setStartFps(int startFps) {
        if (this.startFps <= 0) {
            this.startFps = startFps;
        }
    }

    public String getStartResolution() {
        return startResolution;
    }

    public void setStartResolution(String startResolution) {
        if (TextUtils.isEmpty(this.startResolution)) {
            this.startResolution = startResolution;
        }
    }

    public String getVideoStreamingType() {
        return videoStreamingType;
    }

    public void setVideoStreamingType(String videoStreamingType) {
        this.videoStreamingType = videoStreamingType;
    }

    public String getStreamingProtocol() {
        return streamingProtocol;
    }

    public void setStreamingProtocol(String streamingProtocol) {
        if (TextUtils.isEmpty(this.streamingProtocol)) {
            this.streamingProtocol = streamingProtocol;
        }
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        if (TextUtils.isEmpty(this.outputFormat)) {
            this.outputFormat = outputFormat;
        }
    }

    public DecodeChangeInfo getDecodeChangeInfo() {
        return decodeChangeInfo;
    }

    public void setDecodeChangeInfo(DecodeChangeInfo decodeChangeInfo) {
        this.decodeChangeInfo = decodeChangeInfo;
    }

    public String getSurfaceResolution() {
        return surfaceResolution;
    }

    public void setSurfaceResolution(String surfaceResolution) {
        if (TextUtils.isEmpty(this.surfaceResolution)) {
            this.surfaceResolution = surfaceResolution;
        }
    }

    public long getStopPlayTime() {
        return stopPlayTime;
    }

    public void setStopPlayTime(long stopPlayTime) {
        // Stores the stop time when none is recorded yet, and always when the argument is 0 or
        // negative, which resets it. If startPlayTime is positive, it then passes stop minus start
        // to setPlayTime; a start of 1000 and a stop of 61000 pass 60000.
        if (this.stopPlayTime <= 0 || stopPlayTime <= 0) {
            this.stopPlayTime = stopPlayTime;
            if (startPlayTime > 0) {
                setPlayTime(this.stopPlayTime - startPlayTime);
            }
        }
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        // Same rule as setStopPlayTime: the first positive value wins, and non-positive values
        // always overwrite. A positive duration larger than freeTime has freeTime taken off, so
        // 60000 with a freeTime of 5000 stores 55000; a duration not above freeTime is stored
        // whole. freeTime therefore has to be set before the stop time to be deducted.
        if (this.playTime <= 0 || playTime <= 0) {
            if (playTime > 0 && playTime > freeTime) {
                this.playTime = playTime - freeTime;
            } else {
                this.playTime = playTime;
            }
        }
    }

    public long getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(long freeTime) {
        // Overwrites freely and only affects a playTime computed after this call.
        this.freeTime = freeTime;
    }

    public long getDataUsage() {
        return dataUsage;
    }

    public void setDataUsage(long dataUsage) {
        this.dataUsage = dataUsage;
    }

    /**
     * Resets only the per-play fields. The identity fields, sessionId, cloudEncodeType,
     * sdkDecodeType, the start bitrate, fps and resolution, streamingProtocol and
     * surfaceResolution are kept. Because their setters are write-once, those kept fields still
     * refuse new values after a clear.
     */
    public void clearPlayInfo() {
        startPlayTime = -1;
        tcpLinkConnectResult = -1;
        tcpConnectTime = 0;
        signalLinkConnectResult = -1;
        signalConnectTime = 0;
        webrtcLinkConnectResult = -1;
        webrtcLinkConnectTime = 0;
        firstFrameTime = 0;
        firstFrameReceiveTime = 0;
        bitrate = 0;
        fps = 0;
        resolution = null;
        outputFormat = null;
        decodeChangeInfo = null;
        stopPlayTime = 0;
        playTime = 0;
        freeTime = 0;
        dataUsage = 0;
    }

    @Override
    public String toString() {
        // org.json removes a key when put is given null, so unset string fields are left out of
        // the output instead of appearing as null.
        JSONObject json = new JSONObject();
        try {
            json.put("sdkType", getSdkType());
            json.put("sdkVersion", getSdkVersion());
            json.put("soVersion", getSoVersion());
            json.put("cloudPhoneType", getCloudPhoneType());
            //sessionId
            json.put("sessionId", getSessionId());
            //clientOsInfo
            json.put("clientOsInfo", new JSONObject(getClientOsInfo().toString()));
            //packageName
            json.put("packageName", getPackageName());
            //padCode
            json.put("padCode", getPadCode());
            //logFile
            json.put("logFile", getLogFile());
            //startPlayTime
            json.put("startPlayTime", getStartPlayTime());
            //tcpLinkConnectResult
            json.put("tcpLinkConnectResult", getTcpLinkConnectResult());
            //tcpConnectTime
            json.put("tcpConnectTime", getTcpConnectTime());
            //signalLinkConnectResult
            json.put("signalLinkConnectResult", getSignalLinkConnectResult());
            //signalConnectTime
            json.put("signalConnectTime", getSignalConnectTime());
            //webrtcLinkConnectResult
            json.put("webrtcLinkConnectResult", getWebrtcLinkConnectResult());
            //webrtcLinkConnectTime
            json.put("webrtcLinkConnectTime", getWebrtcLinkConnectTime());
            //firstFrameTime
            json.put("firstFrameTime", getFirstFrameTime());
            //firstFrameReceiveTime
            json.put("firstFrameReceiveTime", getFirstFrameReceiveTime());
            //cloudEncodeType
            json.put("cloudEncodeType", getCloudEncodeType());
            //sdkDecodeType
            json.put("sdkDecodeType", getSdkDecodeType());
            //startBitrate
            json.put("startBitrate", getStartBitrate());
            //startFps
            json.put("startFps", getStartFps());
            //startResolution
            json.put("startResolution", getStartResolution());
            //bitrate
            json.put("bitrate", getBitrate());
            //fps
            json.put("fps", getFps());
            //resolution
            json.put("resolution", getResolution());
            //videoStreamingType
            json.put("videoStreamingType", getVideoStreamingType());
            //streamingProtocol
            json.put("streamingProtocol", getStreamingProtocol());
            //outputFormat
            json.put("outputFormat", getOutputFormat());
            //decodeChangeInfo
            if (decodeChangeInfo != null) {
                // Nested objects are rebuilt by parsing their own toString JSON; when
                // decodeChangeInfo is null the key is left out entirely.
                json.put("decodeChangeInfo", new JSONObject(getDecodeChangeInfo().toString()));
            }
            //surfaceResolution
            json.put("surfaceResolution", getSurfaceResolution());
            //stopPlayTime
            json.put("stopPlayTime", getStopPlayTime());
            //playTime
            json.put("playTime", getPlayTime());
            //dataUsageMode
            json.put("dataUsageMode", dataUsageMode);
            //dataUsage
            String dataUsageStr = new DecimalFormat("#.##").format(dataUsage / (1024d * 1024));
            // dataUsage is divided by 1024 * 1024, formatted with at most two decimals and stored
            // as a string: 1572864 gives "1.5" and 3145728 gives "3".
            json.put("dataUsage", dataUsageStr);
        } catch (JSONException e) {
            // On a JSONException the trace is printed, and the object built up to that point is
            // still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

}
