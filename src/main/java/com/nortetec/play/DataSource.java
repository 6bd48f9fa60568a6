/*
 * Holds the shared state of one play session (stream formats, listeners, tracking data, control
 * endpoint and option flags) and defines the full set of session operations with default results.
 * In this class every operation does nothing, returns a negative code, returns zero for counts and
 * times, or returns null for the key handler. State reaches it through setters before use, and
 * release later drops the listener and tracking references. Two nested listener interfaces carry
 * audio-stream, video-size and rotation change notices back with the source that raised them.
 */
package com.nortetec.play;

import com.baidu.armvm.state.CommonStates;
import com.baidu.armvm.tracking.BaseInfo;
import com.baidu.armvm.tracking.SdkTrackingData;
import com.baidu.armvm.videodecoder.TcpVideoDecoder;
import com.nortetec.base.InternalListener;
import com.nortetec.base.SWPlayInfo;

import java.util.ArrayList;
import java.util.List;

public class DataSource {
    public static final int TYPE_BACKGROUND = 1;
    public static final int TYPE_FOREGROUND = 2;

    private Format audioFormat;
    protected Format videoFormat;
    protected TcpVideoDecoder.VideoFormat tcpVideoFormat;
    protected InternalListener internalListener;
    public CommonStates commonStates;
    public BaseInfo baseInfo;
    public SdkTrackingData sdkTrackingData;
    protected String mProtocolType;
    protected String controlIp;
    protected int controlPort;
    protected byte[] lock = new byte[0];
    protected boolean started = false;
    protected int mId = 0;
    protected SWPlayInfo mSwPlayInfo;
    protected boolean mUseWs = false;
    protected boolean autoTcp = true;
    protected boolean isChangeVideoDecodeType = false;
    /**
     * Volatile, so a write to this flag on one thread is seen by reads on other threads without
     * taking a lock.
     */
    protected volatile boolean isErrCodeReport = false;
    /**
     * Starts as an empty list; nothing in this class adds to it.
     */
    protected List<Integer> supportEncryptList = new ArrayList<Integer>();
    protected OnAudioStreamChangedListener mOnAudioStreamChangedListener = null;
    protected OnVideoStreamChangedListener mOnVideoStreamChangedListener = null;
    /**
     * No method of this class writes these two fields, so they stay 0 until code outside the class
     * assigns them.
     */
    public int videoWidth;
    public int videoHeight;

    protected Format getAudioFormat() {
        return audioFormat;
    }

    protected void setAudioFormat(Format audioFormat) {
        this.audioFormat = audioFormat;
    }

    protected Format getVideoFormat() {
        return videoFormat;
    }

    protected void setVideoFormat(Format videoFormat) {
        this.videoFormat = videoFormat;
    }

    public TcpVideoDecoder.VideoFormat getTcpVideoFormat() {
        return tcpVideoFormat;
    }

    public void setTcpVideoFormat(TcpVideoDecoder.VideoFormat tcpVideoFormat) {
        this.tcpVideoFormat = tcpVideoFormat;
    }

    protected void setOnAudioStreamChangedListener(OnAudioStreamChangedListener onAudioStreamChangedListener) {
        this.mOnAudioStreamChangedListener = onAudioStreamChangedListener;
    }

    protected void setOnVideoStreamChangedListener(OnVideoStreamChangedListener onVideoStreamChangedListener) {
        this.mOnVideoStreamChangedListener = onVideoStreamChangedListener;
    }

    public void setSwPlayInfo(SWPlayInfo swPlayInfo) {
        this.mSwPlayInfo = swPlayInfo;
    }

    public String getProtocolType() {
        return mProtocolType;
    }

    public String getControlIp() {
        return controlIp;
    }

    public int getControlPort() {
        return controlPort;
    }

    public void setUseWs(boolean mUseWs) {
        this.mUseWs = mUseWs;
    }

    public void setInternalListener(InternalListener internalListener) {
        this.internalListener = internalListener;
    }

    public void setAutoTcp(boolean autoTcp) {
        this.autoTcp = autoTcp;
    }

    /**
     * baseInfo is refreshed only for a non-null argument, so passing null clears sdkTrackingData
     * but leaves the previous baseInfo in place until release.
     */
    public void setSdkTrackingData(SdkTrackingData sdkTrackingData) {
        this.sdkTrackingData = sdkTrackingData;
        if (sdkTrackingData != null) {
            this.baseInfo = sdkTrackingData.getBaseInfo();
        }
    }

    public void setChangeVideoDecodeType(boolean changeVideoDecodeType) {
        this.isChangeVideoDecodeType = changeVideoDecodeType;
    }

    public void setCommonStates(CommonStates commonStates) {
        this.commonStates = commonStates;
    }

    /**
     * Set Play instance uniq id
     *
     * @param id
     */
    void setId(int id) {
        // Package-private, so only classes in the same package can assign the id; mId stays 0
        // until this is called.
        mId = id;
    }

    /**
     * Only these four references are dropped; formats, stream listeners, the control endpoint, the
     * play info and all flags keep their values.
     */
    protected void release() {
        commonStates = null;
        internalListener = null;
        sdkTrackingData = null;
        baseInfo = null;
    }

    /**
     * The default starts nothing, leaves started false and reports -1.
     */
    protected int start() {
        return -1;
    }

    protected void stop() {

    }

    public void resume() {

    }

    public void pause() {

    }
    /**
     * Default reference value is 0.
     */
    protected long getRef() {
        return 0;
    }

    /**
     * Default leaves the buffer untouched and returns -1 for any timeout; popAudioFrame behaves
     * the same way.
     */
    protected int popVideoFrame(DecoderInputBuffer buffer, int timeout) {
        return -1;
    }

    protected int popAudioFrame(DecoderInputBuffer buffer, int timeout) {
        return -1;
    }

    /**
     * Both frame counts default to 0, which reads as an empty queue.
     */
    protected int getVideoFrameCount() {
        return 0;
    }

    protected int getAudioFrameCount() {
        return 0;
    }

    protected void collectDecodeTime(int time) {

    }

    protected void setNoOpsTimeOut(long timeout, long delaytimeout) {

    }

    protected void collectVideoRenderer() {

    }

    protected void resetTime(boolean force) {

    }

    /**
     * Disconnect and reconnect notices are ignored by default, including the attempt number and
     * total passed to onReconnecting.
     */
    protected void handleDisconnect(int code, String str) {

    }

    protected void onReconnecting(int times, int total) {

    }

    protected int recordVideo(String path) {
        return -1;
    }

    public void saveVideo(String path) {

    }

    protected void onGetWebrtcState() {

    }
    /*webrtc sdp*/

    protected void onWebrtcSdp(String sdp) {

    }

    public void sendWebrtcSdp(String sdp) {

    }

    public void sendWebrtcCandidate(String sdp, int sdpMLineIndex, String sdpMid) {

    }

    protected void onWebrtcCandidate(String sdp) {

    }

    protected void onCreateWebrtcClient(int screenSize) {

    }

    protected void onReCreateWebrtcClient() {

    }

    protected void onGetWebrtcPlayInfo(String res) {

    }

    /**
     * Callers get null here, so a key handler must be null-checked before use.
     */
    protected SWKeyEvent getKeyEventHandler() {
        return null;
    }

    /**
     * Defaults differ between methods: most return -1, this one and several messaging calls return
     * -3, and setSessionId returns -5, so a caller comparing against one code gets a different
     * value per method.
     */
    public int sendInputString(byte[] utfString) {
        return -3;
    };

    public int setVideoLevel(int level) {
        return -1;
    }

    public int setVideoLevels(SWPlayInfo.VideoLevel[] levels) {
        return -1;
    }

    /**
     * The seven-argument overload returns -3, while the single-level overload above returns -1.
     */
    public int setVideoLevel(int bitrate, int framerate, int maxframerate, int res, int mode, int maxqp, int minqp) {
        return -3;
    }

    public int getVideoLevel() {
        return -1;
    }

    public int setSessionId(String req) {
        return -5;
    }

    public int copyToRemote(byte[] text, boolean append) {
        return -1;
    }

    public void setExtraData(int mode, String value) {

    }

    public void setGateWayControlInfo(String controlIp, int controlPort) {

    }

    public void setReconnectable(boolean reconnectable) {

    }

    protected interface OnAudioStreamChangedListener {
        void onAudioStreamChanged(DataSource dataSource);
    }

    /**
     * onVideoStreamChanged receives the new width and height plus a changed flag; onScreenRotation
     * receives only the rotation value.
     */
    protected interface OnVideoStreamChangedListener {
        void onVideoStreamChanged(DataSource dataSource, int width, int height, boolean changed);

        void onScreenRotation(DataSource dataSource, int rotation);
    }

    public int sendKeyEvent(int keycode, int action) {
        return -1;
    }

    public int sendTransparentMsgReq(int msgType, String content, String txid) {
        return -3;
    }

    /**
     * The byte-array form of the request defaults to -3, the same as the String form.
     */
    public int sendTransparentMsgReq(int msgType, byte[] content, String txid) {
        return -3;
    }

    public int sendTransparentMsgRes(int msgid, int reterror, String errorMSg) {
        return -3;
    }

    public int aAVTransReq(int enable) {
        return -1;
    }

    /**
     * Send acceleration sensor data
     *
     * @param x
     * @param y
     * @param z
     */
    public int sendInputAccelerometer(float x, float y, float z) {
        return -1;
    }

    public int sendInputAltimeter(float altitude, float accuracy) {
        return -1;
    }

    public int sendInputCompass(float x, float y, float z) {
        return -1;
    }

    /**
     * All nine controller values are ignored and -1 is returned.
     */
    public int sendInputGameController(int controllerId, int buttons, int leftTrigger, int rightTrigger, int leftThumbX,
            int leftThumbY, int rightThumbX, int rightThumbY, int extra) {
        return -1;
    }

    public int sendInputGravity(float x, float y, float z) {
        return -1;
    }

    public int sendInputGyro(float x, float y, float z) {
        return -1;
    }

    public int sendInputLight(float value) {
        return -1;
    }

    /**
     * The location fields and the extra string are ignored by default.
     */
    public int sendInputLocation(float longitude, float latitude, float altitude, float floor, float horizontalAccuracy,
            float verticalAccuracy, float speed, float direction, String extra) {
        return -1;
    }

    public int sendInputMagnetometer(float x, float y, float z) {
        return -1;
    }

    public int sendInputPressure(float value) {
        return -1;
    }

    public int sendInputProximity(float value) {
        return -1;
    }

    public int sendInputStepCount(float value) {
        return -1;
    }

    public int sendInputStepDetector(float value) {
        return -1;
    }

    public int sendInputTemperature(float value) {
        return -1;
    }

    public int sendAudio(int type, byte[] data) {
        return -1;
    }

    public int sendVideo(int type, byte[] data) {
        return -1;
    }

    public int keepLive() {
        return -1;
    }

    public int reStart() {
        return -1;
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

    public int screenCast(int requestType) {
        return -1;
    }

    public int screenSharing(int requestType) {
        return -1;
    }

    public int sendControlGrant(boolean isGrant) {
        return -1;
    }

    public int currentControlMode() {
        return -1;
    }

    /**
     * Pause, resume, resolution, frame-discard and timestamp requests are no-ops by default.
     */
    public void audioPauseOrResume(boolean isPauseOrResume) {
    }

    public void setFixedResolution(boolean isFixed) {
    }

    public int sendKeyboardType(int keyboardType) {
        return -3;
    }
    
    public void setDiscardVideoFrameNum(int num) {
    }

    public int setNavBarState(int isHidden) {
        return -3;
    }

    public void requestTimeStamp(boolean isRequestTimeStamp, boolean isRequestTimeStampWithDelay) {
    }
}
