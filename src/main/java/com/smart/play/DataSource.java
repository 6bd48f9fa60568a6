/*
 * Base type for a streaming session source. It holds shared playback state (stream formats, video
 * size, tracking data, listeners and option flags) and declares the control, input, media and
 * WebRTC operations with defaults that do nothing. Most int-returning operations answer -1 here,
 * the message sends answer -3 and setSessionId answers -5, so a caller gets a failure code unless
 * a subclass overrides the call. Its own logic is limited to setters and getters, with
 * setSdkTrackingData also caching the session's base info and release dropping the state object.
 */
package com.smart.play;

import android.view.MotionEvent;

import com.smart.base.ConnectionCallback;
import com.smart.base.PlayInfo2;

import sdk.core.decoder.HardDecoder;
import app.media.state.CommonStates2;
import app.media.stats.SessionInfo;
import app.media.stats.SessionReport;

public class DataSource {
    public static final int ACTION_KEY_DOWN = 1;
    public static final int ACTION_KEY_UP = 2;

    public static final int P_SENSOR_ACCELEROMETER = 1;
    public static final int P_SENSOR_CAMERA = 14;
    public static final int P_SENSOR_COMPASS = 3;
    public static final int P_SENSOR_GRAVITY = 4;
    public static final int P_SENSOR_GYROSCOPE = 7;
    public static final int P_SENSOR_LIGHT = 8;
    public static final int P_SENSOR_LOCATION = 12;
    public static final int P_SENSOR_MAGNETICFIELD = 2;
    public static final int P_SENSOR_MIC = 13;
    public static final int P_SENSOR_PRESSURE = 10;
    public static final int P_SENSOR_PROXIMITY = 9;
    public static final int P_SENSOR_STEPCOUNTER = 5;
    public static final int P_SENSOR_STEPDETECTOR = 6;
    public static final int P_SENSOR_TEMPERATURE = 11;


    /**
     * These are bit flags that can be combined; STREAM_MASK_AV is 0b11, or 3, meaning audio and
     * video together.
     */
    public static final int STREAM_MASK_AUDIO  = 0b01;
    public static final int STREAM_MASK_VIDEO  = 0b10;
    public static final int STREAM_MASK_AV = STREAM_MASK_VIDEO | STREAM_MASK_AUDIO;

    /**
     * Values 0 to 3 equal the Android MotionEvent action codes for down, up, move and cancel, so
     * those actions map one to one.
     */
    public static final int TOUCH_CANCEL = 3;
    public static final int TOUCH_DOWN = 0;
    public static final int TOUCH_MOVE = 2;
    public static final int TOUCH_ROLLER = 4;
    public static final int TOUCH_UP = 1;

    public static final int TYPE_BACKGROUND = 1;
    public static final int TYPE_FOREGROUND = 2;

    /**
     * This field is static, so one value is shared by every instance and subclass.
     */
    protected static String mProtocolType;
    public SessionInfo baseInfo;
    private StreamFormat audioFormat;
    public CommonStates2 commonStates;
    protected ConnectionCallback internalListener;
    protected boolean mUseWs;
    public SessionReport sdkTrackingData;
    protected HardDecoder.TcpVideoFormat tcpVideoFormat;
    /**
     * A zero-length array used only as an object to synchronize on; it carries no data.
     */
    protected byte[] lock = new byte[0];
    protected StreamFormat videoFormat;
    public int videoHeight;
    private PlayInfo2.EncodeConfig videoLevels[];
    public int videoWidth;
    protected boolean autoTcp = true;
    protected boolean isChangeVideoDecodeType;
    /**
     * Volatile, so a write on one thread is seen by reads on other threads without locking.
     */
    protected volatile boolean isErrCodeReport = false;
    /**
     * Both listeners start as null, so any code that fires them must check for null first.
     */
    protected AudioStreamChangedListener mOnAudioStreamChangedListener = null;
    protected VideoStreamChangedListener mOnVideoStreamChangedListener = null;
    protected int mId = 0;
    protected boolean started = false;

    /**
     * The callback passes the source itself, so one listener attached to several sources can tell
     * which one changed.
     */
    protected interface AudioStreamChangedListener {
        void onAudioStreamChanged(DataSource dataSource);
    }

    protected interface VideoStreamChangedListener {
        void onVideoStreamChanged(DataSource dataSource, int state);

        void onVideoStreamSizeChanged(DataSource dataSource, int width, int height, boolean flag);
    }

    /**
     * Returns -1, the default failure code, until a subclass overrides it; the other stub
     * operations below behave the same way.
     */
    public int aAVTransReq(int channel) {
        return -1;
    }

    public void audioPauseOrResume(boolean pause) {
    }

    public int avConf(int cameraid, int width, int height, int bitrate) {
        return -1;
    }

    public int avPlay(int camid) {
        return -1;
    }

    protected void collectDecodeTime(int useTimeInMs) {
    }

    protected void collectVideoRenderer() {
    }

    public int currentControlMode() {
        return -1;
    }

    public int getId() {
        return -1;
    }

    /**
     * audioFormat is private, so subclasses reach it only through this getter and setAudioFormat,
     * whereas videoFormat is protected and can be used directly.
     */
    protected StreamFormat getAudioFormat() {
        return this.audioFormat;
    }

    public HardDecoder.TcpVideoFormat getTcpVideoFormat() {
        return tcpVideoFormat;
    }

    protected long getRef() {
        return 0;
    }

    protected StreamFormat getVideoFormat() {
        return videoFormat;
    }

    protected int getVideoFrameCount() {
        
        return 0;
    }

    public int getVideoLevel() {
        return -1;
    }

    protected void handleDisconnect(int errorType, String errorDesc) {
    }

    public int keepLive() {
        return -1;
    }

    protected void onCreateWebrtcClient(int resultCode) {
    }

    protected void onGetWebrtcPlayInfo(String playInfo) {
    }

    protected void onGetWebrtcState() {
    }

    protected void onReCreateWebrtcClient() {
    }

    protected void onReconnect(int state, int errorCode) {
    }

    public void onTouchEvent(int action, int pointerCount, int[] ids, int[] xCoords, float[] pressures, int[] touchs, MotionEvent event) {
    }

    protected void onWebrtcCandidate(String candidate) {
    }

    protected void onWebrtcSdp(String sdp) {
    }

    public void pause() {
    }

    /**
     * The base returns -1 and leaves the given buffer untouched, so any data it already held stays
     * in place.
     */
    protected int popAudioFrame(DecoderInputBuffer decoderInputBuffer, int type) {
        return -1;
    }

    protected int popVideoFrame(DecoderInputBuffer decoderInputBuffer, int type) {
        return -1;
    }

    public int reStart() {
        return -1;
    }

    /**
     * Only the state reference is dropped; listeners, formats and tracking data keep their values.
     */
    protected void release() {
        this.commonStates = null;
    }

    public int requestBack() {
        return -1;
    }

    public int requestHome() {
        return -1;
    }

    public int requestMenu() {
        return -1;
    }

    public int requestReconnect() {
        return -1;
    }

    protected void resetTime(boolean rest) {
    }

    public void resume() {
    }

    public int screenCast(int controlMode) {
        return -1;
    }

    public int screenSharing(int controlMode) {
        return -1;
    }

    public int sendAnswer(String answer) {
        return -1;
    }

    public int sendAudio(int length, byte[] audio) {
        return -1;
    }

    public int sendAudioHead(int rate, int channel, int bits) {
        return -1;
    }

    public int sendCandidate(String media, String label, int index) {
        return -1;
    }

    public int sendControlGrant(boolean controlGrant) {
        return -1;
    }

    public int sendCopy(String message) {
        return -1;
    }

    public int sendInputLocation(float x, float y, float mW, float mH, float left, float top, float right, float bottom, String host) {
        return -1;
    }

    public int sendKeyEvent(int code, int keyAction) {
        return -1;
    }

    /**
     * Message sends default to -3 rather than the -1 used elsewhere, so a caller that compares
     * only against -1 will not catch these.
     */
    public int sendString(String string) {
        return -3;
    }

    public int sendTransparentMsgReq(int type, String journalId, String msg) {
        return -3;
    }

    /**
     * The byte-array overload moves the journal id to the last position, so its argument order
     * differs from the string version.
     */
    public int sendTransparentMsgReq(int type, byte[] data, String journalId) {
        return -3;
    }

    public int sendTransparentMsgRes(int type, int errorCode, String msg) {
        return -3;
    }

    public int sendVideo(int length, byte[] data) {
        return -1;
    }

    public int sendVideoHead(int width, int height, int rotation, byte[] sps, byte[] pps) {
        return -1;
    }

    public void sendWebrtcCandidate(String sdpMid, int sdpLineIndex, String sdp) {
    }

    public void sendWebrtcSdp(String sdp) {
    }

    public int setConnectParams(String host, String address, String groupId, String name, String model, int videoWidth, int videoHeight, int audioChannel) {
        return -1;
    }

    public void setDiscardVideoFrameNum(int discardVideoFrameNum) {
    }

    public void setFixedResolution(boolean isFixed) {
    }

    public void setGateWayControlInfo(String code, int mode) {
    }

    /**
     * Package-private, so only classes in this package can assign the id.
     */
    void setId(int id) {
        this.mId = id;
    }

    public void setInputChange(int inputState) {
    }

    public void setInternalListener(ConnectionCallback l) {
        this.internalListener = l;
    }

    protected void setNoOpsTimeOut(long timeout, long timeoutMax) {

    }

    protected void setOnAudioStreamChangedListener(AudioStreamChangedListener l) {
        this.mOnAudioStreamChangedListener = l;
    }

    protected void setOnVideoStreamChangedListener(VideoStreamChangedListener l) {
        this.mOnVideoStreamChangedListener = l;
    }

    public void setObserver(DataSourceObserver observer) {
    }

    public void setReconnectable(boolean isSelf) {
    }

    public void setRotation(int rotation, int rotateMode) {
    }

    protected void setAudioFormat(StreamFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setAutoTcp(boolean autoTcp) {
        this.autoTcp = autoTcp;
    }

    public void setChangeVideoDecodeType(boolean isChangeVideoDecodeType) {
        this.isChangeVideoDecodeType = isChangeVideoDecodeType;
    }

    public void setCommonStates(CommonStates2 commonStates) {
        this.commonStates = commonStates;
    }

    /**
     * baseInfo is refreshed only for a non-null report; passing null clears the report but leaves
     * the earlier baseInfo in place.
     */
    public void setSdkTrackingData(SessionReport sdkTrackingData) {
        this.sdkTrackingData = sdkTrackingData;
        if (sdkTrackingData != null) {
            this.baseInfo = sdkTrackingData.getBaseInfo();
        }
    }

    public void setTcpVideoFormat(HardDecoder.TcpVideoFormat tcpFormat) {
        this.tcpVideoFormat = tcpFormat;
    }

    public void setUseWs(boolean useWs) {
        this.mUseWs = useWs;
    }

    protected void setVideoFormat(StreamFormat videoFormat) {
        this.videoFormat = videoFormat;
    }

    /**
     * Defaults to -5, which differs from the -1 and -3 codes used by the other stubs.
     */
    public int setSessionId(String sessionId) {
        return -5;
    }

    public int setStreamParams(int videoWidth, int videoHeight,int maxFps,int bitrate, int mode, int gop, String domain, String port) {
        return -1;
    }

    public boolean started() {
        return false;
    }

    protected int start() {
        return -1;
    }

    protected void stop() {
    }

    public int writeSensor(int type, float x, float y, float z) {
        return -1;
    }

    public void setYSPlayInfo(PlayInfo2 playInfo) {
    }
}
