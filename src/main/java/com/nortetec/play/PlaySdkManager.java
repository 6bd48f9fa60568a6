/*
 * Runs one streaming session to a remote device on Android. It picks a streaming protocol and a
 * video encode type from a parsed play-info object, builds a data source and a player around an
 * SdkView, and forwards input, sensor, audio/video and message calls to that data source. Callers
 * run the static init once per process, construct the manager, then call setParams and start, with
 * pause/resume, stop and release afterwards. Reconnect, stop and release stages are posted to a
 * private HandlerThread through ManagerHandler, so the old player is torn down and the session
 * rebuilt through setParams and start off the caller's thread. mSwPlayer is guarded by lockPlayer
 * and mSwDataSource by lockDataSource, and where both are held together lockPlayer is taken first.
 */
package com.nortetec.play;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.baidu.armvm.api.SdkView;
import com.baidu.armvm.log.BLog;
import com.baidu.armvm.log.ILogTypes;
import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.mciwebrtc.MciHandlerException;
import com.baidu.armvm.state.CommonStates;
import com.baidu.armvm.tracking.BaseInfo;
import com.baidu.armvm.tracking.SdkTrackingData;
import com.baidu.armvm.tracking.StatisticalInfo;
import com.baidu.armvm.tracking.TrackingUtils;
import com.baidu.armvm.util.HandlerUtils;
import com.baidu.armvm.videorender.TcpVideoRender;
import com.baidu.armvm.videorender.webrtc.widget.WebRtcViewRender;
import com.nortetec.base.InternalListener;
import com.nortetec.base.PlayInitListener;
import com.nortetec.base.SWDataSourceListener;
import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.SWTcping;
import com.nortetec.base.ScreenHelper;
import com.nortetec.base.av.HandlerAV;
import com.nortetec.base.bean.AVEncodeParamsBean;
import com.nortetec.base.check265.CheckH265;
import com.nortetec.base.so.HandlerNetworkRequest;
import com.nortetec.base.uplog.AesUtils;
import com.nortetec.base.uplog.LogBean;
import com.nortetec.base.uplog.StatisticsHelper;
import com.nortetec.base.uplog.UploadUtils;
import com.nortetec.base.util.CommonUtils;
import com.nortetec.base.util.ControlLineUtil;
import com.nortetec.play.webrtc.SWDataSourceWebrtc;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides managing the session, the class holds the public integer codes that sendSensorData,
 * sendAVData and the quality setters switch on. InternalListener callbacks from the data source
 * come back into this class, which then decides whether to retry on its own or pass an error on to
 * the app listener.
 */
public class PlaySdkManager implements ILogTypes {
    private static final String TAG = "PlaySdkManager";
    public static final int VIDEO_LEVEL_AUTO = 0;
    public static final int VIDEO_LEVEL_SD = 1;
    public static final int VIDEO_LEVEL_HD = 2;
    public static final int VIDEO_LEVEL_STANDARD = 3;
    public static final int VIDEO_LEVEL_FLUENCY = 4;
    public static final int VIDEO_LEVEL_MAX = 5;
    /**
     * The AAC and H264 frame-type groups reuse the same small integers, so a frameType value
     * passed to sendAVData does not by itself say which group it came from. The data source
     * interprets it according to avType.
     */
    public static final int AUDIO_ENCODEC_AAC_SPECIAL_FRAME = 0;
    public static final int AUDIO_ENCODEC_AAC_ORDINARY_FRAME = 1;
    public static final int AUDIO_ENCODEC_H264_SPS_FRAME = 0;
    public static final int AUDIO_ENCODEC_H264_PPS_FRAME = 1;
    public static final int AUDIO_ENCODEC_H264_I_FRAME = 2;
    public static final int AUDIO_ENCODEC_H264_P_FRAME = 3;
    /**
     * sendSensorData(int, float) accepts pedometer, proximity, ambient light, temperature, step
     * detector and pressure. The float[] overload accepts accelerometer, altimeter, gyro,
     * magnetometer, gravity and compass. sendAVData accepts the audio code and both camera codes.
     * Any other code returns -2.
     */
    public static final int SENSOR_TYPE_LOCATION = 201;   //地理位置
    public static final int SENSOR_TYPE_ACCELEROMETER = 202; //3轴加速度计
    public static final int SENSOR_TYPE_ALTIMETER = 203;  //高度计
    public static final int SENSOR_TYPE_GYRO = 204;       //陀螺仪
    public static final int SENSOR_TYPE_MAGNETOMETER = 205; //磁力计
    public static final int SENSOR_TYPE_PEDOMETER = 206; //计步器
    public static final int SENSOR_TYPE_PROXIMITY = 207;//距离传感器
    public static final int SENSOR_TYPE_AMBIENT_LIGHT = 208;//光线亮度传感器
    public static final int SENSOR_TYPE_TEMPERATURE = 209;//温度传感器
    public static final int SENSOR_TYPE_FRONT_VIDEO = 199;//前置摄像头
    public static final int SENSOR_TYPE_AUDIO = 211;//麦克风
    public static final int SENSOR_TYPE_BACK_VIDEO = 212;//后置摄像头
    public static final int TYPE_BACKGROUND = 1;   //后台暂停
    public static final int TYPE_FOREGROUND = 2;   //前台暂停
    /**
     * 重力传感器
     **/
    public static final int SENSOR_TYPE_GRAVITY = 213;
    /**
     * 图片、视频服务数据
     **/
    public static final int SENSOR_TYPE_PICTURE = 214;
    /**
     * 步测器
     **/
    public static final int SENSOR_TYPE_STEP_DETECTOR = 215;
    /**
     * 气压传感器
     **/
    public static final int SENSOR_TYPE_PRESSURE = 216;
    /**
     * 罗盘
     **/
    public static final int SENSOR_TYPE_COMPASS = 217;
    /**
     * Message codes for ManagerHandler. Each one maps to a single internal step that runs on
     * mHandlerThread, so stops, releases and rebuilds never overlap one another.
     */
    private static final int HANDLER_RCONNECT_STOP = 20;
    private static final int HANDLER_RCONNECT_START = 21;
    private static final int HANDLER_SDK_STOP = 25;
    private static final int HANDLER_SDK_RELEASE = 26;
    private static final int HANDLER_TEST_NET_STATE = 27;
    private static final int HANDLER_SDK_RECONNECT = 28;
    /**
     * Error 196612 is retried on its own up to three times. Each retry is posted to the handler
     * 500 ms later. The fourth occurrence without a rendered first frame in between falls through
     * to normal error handling.
     */
    private static final int MAX_196612_RECONNECT = 3;
    private static final long RECONNECT_196612_SLEEP_TIME = 500L;
    /**
     * Process-wide state. sIsInited becomes true only after the native library has loaded
     * successfully. A failed init leaves it false, so init can be called again.
     */
    private static boolean sIsInited = false;
    /**
     * When true, init loads the bundled library by name and skips the download path, so
     * sCurrentSoType has no effect.
     */
    private static Boolean sUseLocalSo = false;
    private static boolean sUseWebRtc = false;
    /**
     * Passed to the library check in the download path. The ten-argument init overrides it with 3
     * before delegating.
     */
    private static int sCurrentSoType = 1;
    /**
     * mOriginalApiLevel keeps the value the caller gave setParams. mApiLevel is the working copy:
     * setParams forces it to 3 for p2p or 4 for gw, and protocol switches restore it from the
     * original.
     */
    private int mOriginalApiLevel;
    private int mApiLevel;
    private SWDataSource mSwDataSource;
    private Activity mActivity;
    private SWPlayInfo mSWPlayInfo;
    private String mPackageName;
    private String mPadCode;
    private SWPlayerImpl mSwPlayer;
    /**
     * The encode type being requested. It is -1 until first resolved; the data source's mime
     * report maps to 10 for HEVC and 2 otherwise. mChangeVideoDecodeType, when positive, overrides
     * the resolved value in setParams after a decode failure and is cleared only by
     * internalRelease.
     */
    private int mVideoDecodeType = -1;
    private int mChangeVideoDecodeType = -1;
    private boolean isChangeVideoDecodeType = false;
    private SdkView mSdkView;
    private SWPlayInfo.VideoLevel[] mVideoLevels = null;
    private SWPlayInfo.VideoLevel mVideoLevel = null;
    private SWDataSourceListener mSWDataSourceListener;
    /**
     * 1 selects software decoding and 2 hardware. It comes from the isSWDecode flag and is
     * switched to 1 when hardware H264 decoding fails or switchToSoftDecode is called.
     */
    private int mDecodeType = 2;
    private int mUseSSL;
    private int mBusinessType = 0;
    private int mAutoControlVideoQuality = 0;
    public boolean mIsAudioResume = true;
    public boolean mHasErrCode = false;
    protected volatile boolean isReportErrCode = false;
    /**
     * The line chosen through setSelectLine or switchBackupServer. setParams resolves it into
     * mSWPlayInfo.currentLine through ControlLineUtil.
     */
    private String selectLine = "";
    /**
     * Set only by internalStop and never cleared in this class. After that, setParams returns
     * 10016, start returns -3, and reConnect, reStart and the decode-failure handler do nothing.
     */
    protected volatile boolean isStoped = false;
    private boolean mCanSwitchDecodeMode = true;
    private boolean mIsSdkCollectVideo = false;
    private boolean mIsSdkCollectAudio = false;
    private boolean mVideoTimestamp = true;
    private boolean mAudioTimestamp = false;
    private int mDiscardVideoNum = 30;
    /**
     * Lets handleHardDecodeError schedule only one decode-mode switch per start. start clears it.
     */
    private AtomicBoolean mIsSwitchDecodeModing = new AtomicBoolean(false);
    /**
     * Becomes positive only through setForceUseEncodeType. It is read when the H265 stream mode is
     * 2, and it is reset to -1 after an HEVC hardware decode failure.
     */
    private int mForceUseEncodeType = -1;
    /**
     * Counts unsupported-stream reports since the last rendered first frame. onFirstFrameRendered
     * and internalRelease reset it.
     */
    private int mHandlerNoSupportStreamNum = 0;
    private boolean useWs = false;
    private HandlerThread mHandlerThread;
    private ManagerHandler mManagerHandler;
    /**
     * The protocol forced on the next setParams, as read by checkStreamingMode: 1 tcp, 3 p2p, 4
     * tcpP2P. 0 leaves the normal selection alone. Any value of 1 or more also makes reConnect
     * rebuild the whole session instead of asking the data source to reconnect in place.
     */
    private int restartStreamingProtocol = 0;
    private boolean autoTcp = true;
    /**
     * Reset in each setParams, so the JNI exception hook installed there reacts only to the first
     * exception of each session.
     */
    boolean isMciHandlerException = false;
    private final Object lockPlayer=new Object();
    private final Object lockDataSource=new Object();
    protected int navBarState = -1;
    protected boolean remoteKeyboardActive = true;
    private AtomicInteger err196612ReconnectCount = new AtomicInteger(0);

    //数据源内部事件回调：协议切换、首帧、解码类型、错误码
    private InternalListener mInternalListener = new InternalListener() {
        // A protocol-change notice rebuilds the session: p2p sessions restart as tcpP2P (4), every
        // other mode as tcp (1). mApiLevel returns to the caller's value. Because
        // restartStreamingProtocol is now at least 1, reConnect takes the full stop-and-rebuild
        // path.
        @Override
        public void protocolModeChangeNotify(String mode, String info) {
            if (mSWPlayInfo != null && "p2p".equals(mSWPlayInfo.getWebrtcMode())) {
                restartStreamingProtocol = 4;
            } else {
                restartStreamingProtocol = 1;
            }
            mApiLevel = mOriginalApiLevel;
            PlaySdkManager.this.reConnect();
        }

        // A rendered first frame cancels the pending network probe and clears both retry counters.
        // The 196612 and unsupported-stream limits therefore count failures since the last good
        // frame, not over the whole session.
        @Override
        public void onFirstFrameRendered(String id, String msg, boolean isReconnect) {
            PlaySdkManager.this.removeNetTest();
            PlaySdkManager.this.reset196612ReconnectInfo();
            mHandlerNoSupportStreamNum = 0;
            synchronized (lockPlayer) {
                if (mSwPlayer != null) {
                    mSwPlayer.removeFirstFrameTimeout();
                    SWLog.i("id:" + mSwPlayer.getId() + " first frame notify， num： " + mHandlerNoSupportStreamNum);
                } else {
                    SWLog.i("first frame notify， num： " + mHandlerNoSupportStreamNum);
                }
            }
            // Frames after a reconnect stop here, so baseInfo keeps the first-frame time and
            // surface size of the initial connection only.
            if (isReconnect) {
                return;
            }
            if (baseInfo != null) {
                long firstFrameTime = System.currentTimeMillis();
                baseInfo.setFirstFrameReceiveTime(firstFrameTime);
                if (mSdkView != null) {
                    baseInfo.setSurfaceResolution(mSdkView.getWidth() + "x" + mSdkView.getHeight());
                }
            }
        }

        @Override
        public void videoDecodeTypeNotify(String mimeType) {
            try {
                if (mSWDataSourceListener != null) {
                    // Nothing is recorded when no listener is set, so mVideoDecodeType keeps its
                    // previous value in that case.
                    int decodeType = "video/hevc".equals(mimeType) ? 10 : 2;
                    mVideoDecodeType = decodeType;
                    mSWDataSourceListener.onDecodeVideoType(decodeType);
                }
            } catch (Exception e) {
                SWLog.ex(TAG, e);
            }
        }

        @Override
        public void noSupportVideoStream(String msg) {
            // Each report forces encode type 2 for the next setParams. The third report without a
            // first frame in between gives up: it sends 65520 through errCodeNotify and then a
            // non-reconnecting disconnect. Example: reports 1 and 2 rebuild the session; report 3
            // reports the error.
            mHandlerNoSupportStreamNum++;
            SWLog.i("need reconnect for not support video Stream， num： " + mHandlerNoSupportStreamNum);
            mChangeVideoDecodeType = 2;
            if (mHandlerNoSupportStreamNum >= 3) {
                if (mInternalListener != null) {
                    mInternalListener.errCodeNotify(65520);
                }
                if (mSWDataSourceListener != null) {
                    mSWDataSourceListener.onDisconnected(false, 65520);
                }
            } else {
                PlaySdkManager.this.reConnect();
            }
        }

        // Returns whether the caller should surface the error. false means this class has already
        // scheduled a retry itself. Every code is recorded in the tracking data first, whichever
        // branch follows.
        @Override
        public boolean errCodeNotify(int errCode) {
            TrackingUtils.handlerErrCode(sdkTrackingData, errCode);
            // needReconnect increments its counter only for 196612. The first three calls cancel
            // the first-frame timeout and post HANDLER_SDK_RECONNECT 500 ms later. The fourth call
            // falls through to the checks below.
            if (PlaySdkManager.this.needReconnect(errCode)) {
                synchronized (lockPlayer) {
                    if (mSwPlayer != null) {
                        mSwPlayer.removeFirstFrameTimeout();
                    }
                }
                HandlerUtils.sendEmptyMessageDelayed(mManagerHandler, HANDLER_SDK_RECONNECT, RECONNECT_196612_SLEEP_TIME);
                return false;
            }
            // A network error moves on to the next control mode from the server rules. -1 means no
            // mode is left, and the error then falls through. Mode 3 keeps the current mApiLevel;
            // any other mode restores the caller's original value.
            if (Util.checkIsNetworkError(errCode)) {
                int nextControlMode = ControlRuleUtil.getNextControlMode(mSWPlayInfo);
                SWLog.i("getNextControlMode: " + nextControlMode);
                if (nextControlMode != -1) {
                    restartStreamingProtocol = nextControlMode;
                    if (nextControlMode != 3) {
                        mApiLevel = mOriginalApiLevel;
                    }
                    PlaySdkManager.this.reConnect();
                    return false;
                }
            }
            // Reaching here the error is final: the player's first-frame timeout is cancelled and
            // true tells the caller to report it.
            synchronized (lockPlayer) {
                if (mSwPlayer != null) {
                    mSwPlayer.removeFirstFrameTimeout();
                }
                return true;
            }
        }
    };

    public int getNavBarState() {
        return navBarState;
    }

    public boolean isRemoteKeyboardActive() {
        return remoteKeyboardActive;
    }

    public static void setUseWebRtc(boolean isUseWebRtc) {
        sUseWebRtc = isUseWebRtc;
    }

    public static boolean isUseWebRtc() {
        return sUseWebRtc;
    }

    //自动检测H265参数
    public static void setAutoCheckH265(boolean allowH265) {
        CheckH265.setAllowH265(allowH265);
    }

    //手动触发H265检测
    public static void requestCheckH265(){
        CheckH265.requestCheckH265();
    }

    /**
     * 重置196612重连信息
     */
    private void reset196612ReconnectInfo() {
        this.err196612ReconnectCount.set(0);
    }

    /**
     * 是否需要重连，错误码196612时最多重连3次
     *
     * @param errCode 错误码
     */
    private boolean needReconnect(int errCode) {
        // Because of the short-circuit, the counter moves only for 196612. With the maximum at 3,
        // counter values 1, 2 and 3 return true and 4 or more return false, until
        // reset196612ReconnectInfo sets it back to 0.
        if (errCode == 196612 && this.err196612ReconnectCount.incrementAndGet() <= MAX_196612_RECONNECT) {
            SWLog.i("reconnect for 196612, num： " + this.err196612ReconnectCount.get());
            return true;
        }
        return false;
    }

    /**
     * 设置协议模式
     *
     * @param mode 协议模式
     */
    public void setProtocolMode(int mode) {
        // Stored globally in CommonUtils, so it applies to every manager. checkStreamingMode reads
        // 1 as tcp, 2 gw, 3 p2p and 4 tcpP2P. setParams clears it when the server rules define a
        // control mode, and release clears it too.
        CommonUtils.setProtocolMode(mode);
    }

    /**
     * A global setting read by setParams. Mode 2 uses mForceUseEncodeType or 2. Mode 3 uses the
     * saved keyEncodeType. Any other mode uses the saved autoEncodeType.
     */
    public void setH265StreamMode(int mode) {
        CommonUtils.setH265StreamMode(mode);
    }

    /**
     * Starts as true for p2p play info. Protocol mode 3 then forces true and mode 2 forces false,
     * whatever the info says.
     */
    private boolean checkUseP2P(SWPlayInfo swPlayInfo) {
        boolean result = (swPlayInfo != null && "p2p".equals(swPlayInfo.getWebrtcMode()));
        if (3 == CommonUtils.getProtocolMode()) {
            result = true;
        } else if (2 == CommonUtils.getProtocolMode()) {
            result = false;
        }
        return result;
    }

    /**
     * @param width   宽
     * @param height  高
     * @param bitrate 码率
     * @param maxFps  帧率（0-120）
     */
    public void setStreamConfig(int width, int height, int bitrate, int maxFps) {
        // Every bound is checked before anything is built, so one bad argument logs and leaves the
        // current level untouched. Valid values go through setVideoLevel(VideoLevel), which also
        // stamps the resolved encode type and remembers the level for rebuilds.
        if(width < 0){
            Log.e(TAG, "setStreamConfig width param value " + width + " is less than 0.");
            return;
        }
        if(height < 0){
            Log.e(TAG, "setStreamConfig height param value " + height + " is less than 0.");
            return;
        }
        if(bitrate < 0){
            Log.e(TAG, "setStreamConfig bitrate param value " + bitrate + " is less than 0.");
            return;
        }
        if(maxFps < 0 || maxFps > 120){
            Log.e(TAG, "setStreamConfig fps param value " + maxFps + " is less than 0 or greater than 120.");
            return;
        }
        SWPlayInfo.VideoLevel videoLevel = new SWPlayInfo.VideoLevel();
        videoLevel.width = width;
        videoLevel.height = height;
        videoLevel.bitrate = bitrate;
        videoLevel.maxFps = maxFps;
        setVideoLevel(videoLevel);
    }

    /**
     * 设置是否不跟随屏幕旋转
     */
    public void setNotScreenRotation(boolean rotate) {
        // commonStates is null after internalRelease, so this and the other commonStates setters
        // do nothing once the manager is released.
        if (commonStates != null) {
            commonStates.setNotScreenRotation(rotate);
        }
    }

    /**
     * 是否允许控制事件; true:允许 false:禁止
     */
    public void setControlEvent(boolean enable) {
        if (commonStates != null) {
            commonStates.setEnableControlEvent(enable);
        }
    }

    public static void setSoType(int soType) {
        sCurrentSoType = soType;
    }

    public static void setRequestH265Url(String h265ListUrl){
        CheckH265.setUrl(h265ListUrl);
    }

    public static void setRequestH265Timeout(long recheckRequestTimeout,int requestTimeout){
        CheckH265.setRecheckRequestTimeout(recheckRequestTimeout);
        CheckH265.setRequestTimeout(requestTimeout);
    }

    /**
     * 用于集成本地so,内部不再从服务端下载so,同时设置为true会导致setSoType失效
     */
    public static void setUseLocalSo(boolean useLocalSo) {
        // Must be set before init to take effect. init's library-loading branch reads it, and the
        // WebRTC stage of the ten-argument init receives it too.
        sUseLocalSo = useLocalSo;
    }

    public static void setSdkHandleNotSupportVideo(boolean needSdkHandle) {
        Util.setSdkHandleNotSupportVideo(needSdkHandle);
    }

    public static void init(Application ctx, String libFullPath, int logLevel,
                            Boolean openLibLog, PlayInitListener listener, String host, String dc, String sc, Boolean using64Bitso, String logFilePath) {
        // This entry point forces so type 3 and chains a second stage. When the core library loads
        // (result 0), it marks the log as ready, queries H265 support, uploads that info and
        // initialises the WebRTC data source, whose own listener delivers the final callback. A
        // failure goes straight to the caller's listener.
        StatisticsHelper.setFilePath(logFilePath);
        setSoType(3);
        init(ctx, libFullPath, logLevel, openLibLog, (resultCode, msg) -> {
            if (resultCode == 0) {
                SWLog.setSoLoadSuccess(true);
                CheckH265.getH265SupportInfo();
                StatisticsHelper.upLogH265Info();
                SWDataSourceWebrtc.setUseLocalSo(sUseLocalSo);
                SWDataSourceWebrtc.init(ctx, logLevel, openLibLog, true, host, dc, sc, using64Bitso, listener);
            } else if (listener != null) {
                listener.initCallBack(resultCode, msg);
            }
        }, host, dc, sc, using64Bitso, logFilePath, 1, false);
    }
    
    /**
     * Delegates to the private init with the attempt counter at 1. Unlike the ten-argument
     * overload, it neither sets so type 3 nor runs the WebRTC stage.
     */
    public static void init(Application ctx, String libFullPath, int logLevel,
                            Boolean openLibLog, PlayInitListener listener, String host, String dc, String sc, Boolean using64Bitso, String logFilePath, boolean onlySupportHD) {
        init(ctx, libFullPath, logLevel, openLibLog, listener, host, dc, sc, using64Bitso, logFilePath, 1, onlySupportHD);
    }

    private static void init(Application ctx, String libFullPath, int logLevel,
                            Boolean openLibLog, PlayInitListener listener, String host, String dc, String sc, Boolean using64Bitso, String logFilePath,
                            int num, boolean onlySupportHD) {
        // A second init after a success answers 0 at once without loading anything. The listener
        // is invoked synchronously in that case.
        if (sIsInited) {
            if (listener != null) {
                listener.initCallBack(0, "Already initialized!");
            }
            return;
        }
        CommonUtils.sApplication = ctx;
        StatisticsHelper.setFilePath(logFilePath);
        // Local branch: the bundled library is loaded by name when sUseLocalSo is set, otherwise
        // the given file path. Any Throwable, including a link error, becomes result 10005,
        // uploaded with a freshly generated random token for the error log.
        if (sUseLocalSo || !TextUtils.isEmpty(libFullPath)) {
            try {
                if (sUseLocalSo) {
                    System.loadLibrary("mci");
                } else {
                    System.load(libFullPath);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                LogBean.setServerToken(AesUtils.getRandomPass(8));
                StatisticsHelper.upErrLog(10005, "errCode：-12, info: can't find so");
                if (listener != null) {
                    listener.initCallBack(10005, "errCode：-12, info: can't find so");
                }
                return;
            }
            SWRuntime.getInstance().init(ctx, libFullPath, logLevel, openLibLog, logFilePath);
            sIsInited = true;
            if (listener != null) {
                listener.initCallBack(0, "load local so!");
            }
        } else {
            // Download branch: the library check runs and calls back through the listener below. A
            // 10005 failure whose message contains -11 is retried up to attempt 3, switching to
            // 32-bit libraries when the message reports a 64-bit mismatch. Example: attempt 1
            // fails, then 2, then 3, and the third failure reaches the caller.
            HandlerNetworkRequest handlerNetworkRequest = new HandlerNetworkRequest();
            SWLog.e(15, "initCallBack num: " + num);
            handlerNetworkRequest.checkLib(host, dc, sc, using64Bitso, onlySupportHD, sCurrentSoType, ctx, new PlayInitListener() {
                @Override
                public void initCallBack(int resultCode, String msg) {
                    SWLog.e(15, "initCallBack resultCode: " + resultCode + ", msg: " + msg);
                    if(resultCode == 0){
                        SWRuntime.getInstance().init(ctx, libFullPath, logLevel, openLibLog, logFilePath);
                    }
                    if (resultCode == 10005 && !TextUtils.isEmpty(msg) && msg.contains("-11") && num < 3) {
                        boolean using64Bitso1 = using64Bitso;
                        if(msg.contains("64-bit instead of 32-bit")){
                            using64Bitso1 = false;
                        }
                        SWLog.e(15, "using64Bitso : " + using64Bitso1);
                        init(ctx, libFullPath, logLevel, openLibLog, listener, host, dc, sc, using64Bitso1, logFilePath, num + 1, onlySupportHD);
                        return;
                    }
                    // sIsInited is set only on success. Failures are uploaded before the caller's
                    // listener hears the result.
                    if (resultCode != 0) {
                        StatisticsHelper.upErrLog(10005, msg);
                    }else {
                        sIsInited = true;
                    }
                    if (listener != null) {
                        listener.initCallBack(resultCode, msg);
                    }
                    handlerNetworkRequest.release();
                }
            });
        }
    }

    /**
     * Defaults to hardware decoding.
     */
    public PlaySdkManager(Context ctx) {
        this(ctx, false);
    }

    /**
     * A shared state object read by the data source and the player. setParams hands whichever
     * instance is current at that moment to the new data source, so a replacement through
     * setCommonStates affects only sessions built afterwards.
     */
    private CommonStates commonStates = new CommonStates();

    public void setCommonStates(CommonStates commonStates) {
        this.commonStates = commonStates;
    }

    /**
     * baseInfo is taken from sdkTrackingData once, so both fields refer to the same tracking
     * record for the manager's lifetime.
     */
    private SdkTrackingData sdkTrackingData = new SdkTrackingData();
    private BaseInfo baseInfo = sdkTrackingData.getBaseInfo();

    /**
     * Sets up tracking and log identity, picks the decode type, starts the private HandlerThread
     * on which every ManagerHandler step runs, and creates the first player. The play state is
     * left as resumed (pause state 2), so a resume() before any pause() is ignored.
     */
    public PlaySdkManager(Context ctx, Boolean isSWDecode) {
        baseInfo.setSdkVersion("2.30.0");
        baseInfo.setSoVersion(SWRuntime.getInstance().getSoVersion());
        baseInfo.setLogFile(SWRuntime.sLogDir);
        SWLog.i(" PlaySdkManager raw isSWDecode: " + isSWDecode);
        LogBean.clearInfo();
        HandlerAV.setContext(ctx);
        if (commonStates != null && commonStates.getPlayState() != null) {
            commonStates.getPlayState().setReleaseState(0);
        }
        LogBean.clearInfo();
        LogBean.setSdkVersion2("2.30.0");//外部版本号字段
        Integer sdkVersionCode = Integer.valueOf("88");
        if (sdkVersionCode != null) {
            LogBean.setSdkVersionCode2(sdkVersionCode);//外部版本号字段
        }
        LogBean.setSdkType("android tcp sdk");
        restartStreamingProtocol = 0;
        if (isSWDecode) {
            mDecodeType = 1;
        } else {
            mDecodeType = 2;
        }
        // Only an Activity is kept. With any other Context, mActivity stays null, player
        // recreation later receives null, and pause treats the screen as not finishing.
        if (ctx != null && ctx instanceof Activity) {
            mActivity = (Activity) ctx;
        }
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mManagerHandler = new ManagerHandler(mHandlerThread.getLooper());
        synchronized (lockPlayer) {
            mSwPlayer = SWPlayerImpl.create(ctx, mDecodeType);
        }
        // Global screen and encode overrides are reset for each new manager.
        ScreenHelper.setForceLandScape(false);
        mForceUseEncodeType = -1;
        if (commonStates != null) {
            commonStates.setReportErrCode(true);
        }
        if (commonStates != null && commonStates.getPlayState() != null) {
            commonStates.getPlayState().setPauseState(2);
            commonStates.getPlayState().setResumeState(1);
        }
    }


    public void setForcePortrait(Boolean checked) {
        Util.setForcePortrait(checked);
        CommonUtils.setForcePortrait(checked);
    }

    public SdkView getMCISdkView() {
        return mSdkView;
    }

    /**
     * Swaps in a fresh player of the requested decode type. The old player is detached and
     * released under lockPlayer, so no other call sees a half-released player.
     */
    public void setSWPlayer(Boolean isSWDecode) {
        SWLog.i("raw isSWDecode: " + isSWDecode);
        if (isSWDecode) {
            mDecodeType = 1;
        } else {
            mDecodeType = 2;
        }
        synchronized (lockPlayer) {
            if (mSwPlayer != null) {
                mSwPlayer.detachDisplay();
                mSwPlayer.release();
                mSwPlayer = null;
            }
            mSwPlayer = SWPlayerImpl.create(mActivity, mDecodeType);
        }
    }

    public void setSWDataSourceListener(SWDataSourceListener swDataSourceListener) {
        this.mSWDataSourceListener = swDataSourceListener;
    }

    /**
     * The decode choice is applied before validation, so even an empty string replaces the player.
     * An empty string returns -1 without any error upload or listener call.
     */
    public int setParams(String jsonString, boolean isSWDecode, String packageName, int apiLevel,
                         int useTLS, SdkView sdkView, SWDataSourceListener listener) {
        setSWPlayer(isSWDecode);
        if(TextUtils.isEmpty(jsonString)){
            SWLog.e(TAG, "setParams content param value is empty.");
            return -1;
        }
        return setParams(jsonString, packageName, apiLevel, useTLS, sdkView, listener);
    }

    /**
     * Null info returns 20101 without reporting anything. Any other failure is reported through
     * handleParseDeviceInfoFail using the info's string form.
     */
    public int setParams(SWPlayInfo swPlayInfo, boolean isSWDecode, String packageName, int apiLevel,
                         int useSSL, SdkView sdkView, SWDataSourceListener listener) {
        setSWPlayer(isSWDecode);
        if(swPlayInfo == null){
            SWLog.e(TAG, "setParams swPlayInfo param value is null.");
            return 20101;
        }
        int result = setParams(swPlayInfo, packageName, apiLevel, useSSL, sdkView, listener);
        handleParseDeviceInfoFail(swPlayInfo.toString(), result);
        return result;
    }

    public int setParams(String jsonString, String packageName, int apiLevel, int useSSL, SdkView sdkView, SWDataSourceListener listener) {
        // Parsing may give null, which the core setParams turns into 20003, and that result is
        // then reported with the raw string.
        SWPlayInfo swPlayInfo = SWPlayInfo.parse(jsonString);
        int result = setParams(swPlayInfo, packageName, apiLevel, useSSL, sdkView, listener);
        handleParseDeviceInfoFail(jsonString, result);
        return result;
    }

    /**
     * Non-zero results are logged and uploaded. If a listener exists and no error has been
     * reported yet, the stored error code becomes 20003 whatever the result. Unless play is paused
     * (state 1), the real result then goes to the internal listener and to onDisconnected as
     * non-reconnecting.
     */
    private void handleParseDeviceInfoFail(String jsonString, int result) {
        if (result != 0) {
            SWLog.i("setParams failed content: " + jsonString);
            StatisticsHelper.upErrLog(result, jsonString);
            if (mSWDataSourceListener != null &&
                    commonStates != null && !commonStates.isReportErrCode()) {
                commonStates.setErrCode(20003);
                if (commonStates == null || commonStates.getPlayState() == null || commonStates.getPlayState().getPauseState() != 1) {
                    if (mInternalListener != null) {
                        mInternalListener.errCodeNotify(result);
                    }
                    mSWDataSourceListener.onDisconnected(false, result);
                }
            }
        }
    }

    /**
     * Validates the info and server rules, chooses the protocol and encode type, then builds a
     * data source matching the display view and wires it to the player and a display. 0 means
     * ready for start. Other results: 10016 after stop, 20003 for null info or a non-zero info
     * result code, the rule parser's code, 20109 when no protocol is usable, and 10017/10018 when
     * the player or data source was released meanwhile.
     */
    public int setParams(SWPlayInfo swPlayInfo, String packageName, int apiLevel, int useSSL, SdkView sdkView,
                         SWDataSourceListener listener) {
        if (isStoped) {
            SWLog.e("CoreSdk is stopped");
            return 10016;
        }
        mSWPlayInfo = swPlayInfo;
        int result = 20003;
        if (mSWPlayInfo == null) {
            SWLog.e("setParams mSWPlayInfo is null");
            return result;
        }
        SWLog.i("setParams start apiLevel: " + apiLevel + " useSSL:" + useSSL);
        int ruleControlVersionResult = ControlRuleUtil.parseControlVersionRule(mSWPlayInfo);
        if (ruleControlVersionResult != 0) {
            SWLog.e("parseControlRule failed ret: " + ruleControlVersionResult + ", setParams mSWPlayInfo: " + mSWPlayInfo);
            return ruleControlVersionResult;
        }
        mPackageName = packageName;
        // The original level is kept so protocol switches can restore it after the p2p/gw branch
        // below overwrites mApiLevel.
        mOriginalApiLevel = apiLevel;
        mApiLevel = mOriginalApiLevel;
        mUseSSL = useSSL;
        LogBean.setPckName(packageName);//内部使用打点增加packageName字段
        // When the server rules define a control mode, the global protocol override is cleared, so
        // checkStreamingMode's protocol-mode steps do not apply to this session.
        if (ControlRuleUtil.parseControlModeRule(mSWPlayInfo) != -1) {
            CommonUtils.setProtocolMode(0);
        }
        String mode = checkStreamingMode(mSWPlayInfo);
        SWLog.i("setParams mode: " + mode);
        if (TextUtils.isEmpty(mode)) {
            SWLog.e("checkStreamingMode failed \n" + mSWPlayInfo);
            return 20109;
        }
        ControlLineUtil.checkThreeLineInfo(mSWPlayInfo);
        mSWPlayInfo.currentLine = ControlLineUtil.getLineType(selectLine, mSWPlayInfo);//判断当前正在使用的线路类型
        isMciHandlerException = false;
        // Installs a global hook for exceptions raised in JNI callbacks. Only the first one after
        // this setParams is uploaded, turned into error 10014 and used to disconnect the current
        // data source. release clears the hook.
        MciHandlerException.sWebrtcException = (e, msg) -> {//只处理第一次JNI回调异常
            if (!isMciHandlerException) {
                isMciHandlerException = true;
                StatisticsHelper.upErrLog(10014, msg, 1);
                SWLog.ex("JNICallJavaException", e);
                if (mInternalListener != null) {
                    mInternalListener.errCodeNotify(10014);
                }
                synchronized (lockDataSource) {
                    if (mSwDataSource != null) {
                        mSwDataSource.handleDisconnect(10014, "WebRtcJNICallJavaException");
                    }
                }
            }
        };
        // WebRTC modes render on the hardware path. The working level becomes 3 for p2p or 4 for
        // gw, which is what lets reConnect reconnect in place, and a software player is swapped
        // for one created with decode type 2. mDecodeType itself is left unchanged.
        if ("gw".equals(mSWPlayInfo.getWebrtcMode()) || "p2p".equals(mSWPlayInfo.getWebrtcMode())) {
            if ("p2p".equals(mSWPlayInfo.getWebrtcMode())) {
                mApiLevel = 3;
            } else {
                mApiLevel = 4;
            }
            sdkView.setUsingSoftDecode(2);
            synchronized (lockPlayer) {
                if (mSwPlayer != null && mSwPlayer instanceof SWPlayerSoftImpl) {
                    mSwPlayer = SWPlayerImpl.create(mActivity, 2);
                }
            }
        } else {
            sdkView.setUsingSoftDecode(1);
        }
        mSdkView = sdkView;
        // Local keyboard text is sent as UTF-8 bytes. A local key press is sent as type -1, which
        // sendKeyEvent turns into a home, back or menu request, or into a down-up pair.
        mSdkView.setSdkViewCallback(new SdkView.SdkViewCallback() {
            @Override
            public void onTextChanged(String text) {
                BLog.d("local_keyboard", text);
                try {
                    sendInputString(text.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    SWLog.ex(TAG, e);
                }
            }

            @Override
            public void onKeyDown(int keyCode) {
                sendKeyEvent(-1, keyCode);
            }
        });
        View display = sdkView.getSwDisplay();
        mSWDataSourceListener = listener;
        // Clears the previous session's error record, so handleParseDeviceInfoFail, pause and
        // resume treat this attempt as error-free.
        if (commonStates != null) {
            commonStates.setReportErrCode(false);
            commonStates.setErrCode(-1);
            commonStates.setErrTime(-1);
        }
        if (!TextUtils.isEmpty(mSWPlayInfo.getPackageName())) {
            mPackageName = mSWPlayInfo.getPackageName();
            LogBean.setPckName(mSWPlayInfo.getPackageName());//mSWPlayInfo下发的包名优先级高
        }
        if (mSWPlayInfo.getResultCode() == 0) {
            mPadCode = mSWPlayInfo.getPadCode();
            // Levels remembered from an earlier session replace the server's list only when there
            // are more than two of them.
            if (mVideoLevels != null && mVideoLevels.length > 2) {
                mSWPlayInfo.setVideoLevels(mVideoLevels);
            }
            // First resolution of the encode type: the saved keyEncodeType, else the first level's
            // positive encodeType, else 2. Example: nothing saved and level 0 carrying encodeType
            // 10 gives 10.
            if (mVideoDecodeType < 0) {
                int controlDecodeType = CommonUtils.getEncodeType("keyEncodeType");
                if (controlDecodeType < 0) {
                    if (mSWPlayInfo.getVideoLevels() != null && mSWPlayInfo.getVideoLevels().length > 0 &&
                            mSWPlayInfo.getVideoLevels()[0] != null && mSWPlayInfo.getVideoLevels()[0].encodeType > 0) {
                        controlDecodeType = mSWPlayInfo.getVideoLevels()[0].encodeType;
                    } else {
                        controlDecodeType = 2;
                    }
                }
                mVideoDecodeType = controlDecodeType;
            }
            // The H265 stream mode picks a candidate, which a server encode rule may replace, also
            // setting whether decode switching is allowed. A positive candidate wins over the
            // resolved type, and a positive mChangeVideoDecodeType from an earlier failure wins
            // over both. Example: candidate -1, resolved 10, change type 2 gives 2.
            int controlDecodeType;
            switch (CommonUtils.getH265StreamMode()) {
                case 2:
                    controlDecodeType = mForceUseEncodeType > 0 ? mForceUseEncodeType : 2;
                    break;
                case 3:
                    controlDecodeType = CommonUtils.getEncodeType("keyEncodeType");
                    break;
                default:
                    controlDecodeType = CommonUtils.getEncodeType("autoEncodeType");
                    break;
            }
            int ruleDecodeType = ControlRuleUtil.parseEncodeModeRule(mSWPlayInfo, controlDecodeType);
            if (ruleDecodeType != -1) {
                mCanSwitchDecodeMode = ControlRuleUtil.isSupportSwitchEncodeMode(mSWPlayInfo);
                controlDecodeType = ruleDecodeType;
            }
            mVideoDecodeType = controlDecodeType > 0 ? controlDecodeType : mVideoDecodeType;
            mVideoDecodeType = mChangeVideoDecodeType > 0 ? mChangeVideoDecodeType : mVideoDecodeType;
            // Software decoding never keeps type 10: the rule's value for 2 is used instead, or 2
            // itself when no rule applies.
            if (mDecodeType == 1) {
                if (mVideoDecodeType == 10) {
                    int toH264 = ControlRuleUtil.parseEncodeModeRule(mSWPlayInfo, 2);
                    mVideoDecodeType = toH264 != -1 ? toH264 : 2;
                }
                if (baseInfo != null) {
                    baseInfo.setSdkDecodeType("H264SoftDecode");
                }
                LogBean.setDecodeType("H264SoftDecode");//内部使用编字段
            }
            SWLog.i("setParams decodeType: " + mVideoDecodeType + ", mForceUseEncodeType: " + mForceUseEncodeType
                    + ", mDecodeType: " + mDecodeType);
            // The final type is stamped on the info, on every level and on the caller's chosen
            // level, so the data source and later setVideoLevel calls agree.
            if (mSWPlayInfo.getVideoLevels() != null) {
                mSWPlayInfo.setEncodeType(mVideoDecodeType);
                for (SWPlayInfo.VideoLevel videoLevel : mSWPlayInfo.getVideoLevels()) {
                    if (videoLevel != null) {
                        videoLevel.setEncodeType(mVideoDecodeType);
                    }
                }
            }
            if (mVideoLevel != null) {
                mVideoLevel.encodeType = mVideoDecodeType;
            }
            mSWPlayInfo.setEncodeType(mVideoDecodeType);
            // The player can be released by release() on another thread between these steps, so
            // lockPlayer is taken again and the null check repeated before each use. The kind of
            // data source follows the display view: a WebRTC render view gets the WebRTC source,
            // anything else the plain one.
            synchronized (lockPlayer) {
                if(mSwPlayer == null){
                    SWLog.e("mSwPlayer is already release");
                    return 10017;
                }
                synchronized (lockDataSource) {
                    if (display instanceof WebRtcViewRender) {
                        mSwDataSource = new SWDataSourceWebrtc((WebRtcViewRender) display, mSwPlayer.getId(), mSWDataSourceListener);
                    } else {
                        mSwDataSource = new SWDataSource(mSwPlayer.getId(), mSWDataSourceListener);
                    }
                }
            }
            isChangeVideoDecodeType = false;
            // Values kept from earlier setter calls (business type, websocket use, auto tcp,
            // quality control, timestamps, discard count) are replayed onto the new data source.
            // Settings made before setParams, or before a rebuild, therefore survive it.
            synchronized (lockDataSource) {
                if (mSwDataSource == null) {
                    SWLog.e("mSwDataSource is already release");
                    return 10018;
                }
                mSwDataSource.setChangeVideoDecodeType(isChangeVideoDecodeType);
                mSwDataSource.setSdkTrackingData(sdkTrackingData);
                mSwDataSource.setAutoTcp(autoTcp);
                mSwDataSource.setInternalListener(mInternalListener);
                mSwDataSource.setSwPlayInfo(mSWPlayInfo);
                mSwDataSource.setCommonStates(commonStates);
                mSwDataSource.setBusinessType(mBusinessType);
                mSwDataSource.setUseWs(useWs);
                mSwDataSource.setPlayParams(mSWPlayInfo, mPackageName, mApiLevel, mUseSSL, mVideoLevel);
                mSwDataSource.setBusinessType(mBusinessType);
                mSwDataSource.setAutoControlVideoQuality(mAutoControlVideoQuality);
                mSwDataSource.requestTimeStamp(mAudioTimestamp, mVideoTimestamp);
                mSwDataSource.setDiscardVideoFrameNum(mDiscardVideoNum);
            }
            synchronized (lockPlayer) {
                if(mSwPlayer == null){
                    SWLog.e("mSwPlayer is already release 2");
                    return 10017;
                }
                mSwPlayer.setDataSource(mSwDataSource);
            }
            // A TcpVideoRender display picks soft or hard rendering from mDecodeType. Any other
            // display uses the SdkView's TCP view in hard mode, and if that view is null no
            // display is attached at all.
            BaseDisPlay swDisplay = null;
            TcpVideoRender surface = null;
            if (display instanceof TcpVideoRender) {
                surface = (TcpVideoRender) display;
                if (mDecodeType == 1) {
                    SWLog.i("useSoftDecode");
                    ((TcpVideoRender) display).setSoftRender(true);
                    swDisplay = new SWViewDisplay();
                } else {
                    SWLog.i("useHardDecode");
                    ((TcpVideoRender) display).setSoftRender(false);
                    swDisplay = new HardDisplay();
                }
            } else {
                surface = (TcpVideoRender) sdkView.getTcpView();
                if (surface != null) {
                    surface.setSoftRender(false);
                    swDisplay = new HardDisplay();
                }
            }
            synchronized (lockPlayer) {
                if(mSwPlayer == null){
                    SWLog.e("mSwPlayer is already release 3");
                    return 10017;
                }
                if (swDisplay != null) {
                    swDisplay.setSurfaceView(surface);
                    mSwPlayer.setDisplay(swDisplay);
                }
                mSwPlayer.setOnVideoSizeChangedListener(mSWDataSourceListener);
                // The player error listener is attached only for software decoding.
                if (mDecodeType == 1) {
                    mSwPlayer.setOnPlayerErrorListener(mSWDataSourceListener);
                }
            }
            // The final levels are remembered, so a rebuild and setVideoLevel(int) can index them.
            mVideoLevels = mSWPlayInfo.getVideoLevels();
            result = 0;
        }
        SWLog.i("setParams end ret: " + result);
        return result;
    }

    /**
     * Picks the streaming mode through a chain of overrides, each replacing the earlier result
     * when its mode is valid in the info. The order is: the info's ordered mode list, mApiLevel 3
     * or 4, the global protocol mode, then restartStreamingProtocol. Only if nothing was chosen
     * and the rules define no control mode does it fall back to the info's own mode, then p2p,
     * tcpP2P and tcp. Each accepted choice is written back into the info; null means no mode is
     * valid.
     */
    private String checkStreamingMode(SWPlayInfo swPlayInfo) {
        String result = null;
        if (swPlayInfo != null) {
            String[] swPlayInfoModeList = swPlayInfo.getStreamModeList();
            if (swPlayInfoModeList != null) {
                // List codes map as 1 p2p, 2 tcpP2P, 3 gw and 4 tcp. An entry whose mode is not
                // valid lets the loop try the next one. Example: list {"3","4"} with gw invalid
                // and tcp valid gives tcp.
                for (String mode : swPlayInfoModeList) {
                    if (!TextUtils.isEmpty(mode)) {
                        switch (mode) {
                            case "1":
                                if (swPlayInfo.checkControlInfoIsValid("p2p")) {
                                    swPlayInfo.setWebrtcMode("p2p");
                                    result = "p2p";
                                }
                                break;
                            case "2":
                                if (swPlayInfo.checkControlInfoIsValid("tcpP2P")) {
                                    swPlayInfo.setWebrtcMode("tcpP2P");
                                    result = "tcpP2P";
                                }
                                break;
                            case "3":
                                if (swPlayInfo.checkControlInfoIsValid("gw")) {
                                    swPlayInfo.setWebrtcMode("gw");
                                    result = "gw";
                                }
                                break;
                            case "4":
                                if (swPlayInfo.checkControlInfoIsValid("tcp")) {
                                    swPlayInfo.setWebrtcMode("tcp");
                                    result = "tcp";
                                }
                                break;
                        }
                    }
                    if (!TextUtils.isEmpty(result)) {
                        break;
                    }
                }
            }
            if (3 == mApiLevel) {
                if (swPlayInfo.checkControlInfoIsValid("p2p")) {
                    swPlayInfo.setWebrtcMode("p2p");
                    result = "p2p";
                }
            } else if (4 == mApiLevel) {
                if (swPlayInfo.checkControlInfoIsValid("gw")) {
                    swPlayInfo.setWebrtcMode("gw");
                    result = "gw";
                }
            }
            // Modes 1 and 2 are checked apart from 3 and 4. Since the mode has one value, at most
            // one of these branches applies.
            if (1 == CommonUtils.getProtocolMode()) {
                if (swPlayInfo.checkControlInfoIsValid("tcp")) {
                    swPlayInfo.setWebrtcMode("tcp");
                    result = "tcp";
                }
            } else if (2 == CommonUtils.getProtocolMode()) {
                if (swPlayInfo.checkControlInfoIsValid("gw")) {
                    swPlayInfo.setWebrtcMode("gw");
                    result = "gw";
                }
            }
            if(3 == CommonUtils.getProtocolMode()){
                if(swPlayInfo.checkControlInfoIsValid("p2p")){
                    swPlayInfo.setWebrtcMode("p2p");
                    result = "p2p";
                }
            }else if(4 == CommonUtils.getProtocolMode()){
                if(swPlayInfo.checkControlInfoIsValid("tcpP2P")){
                    swPlayInfo.setWebrtcMode("tcpP2P");
                    result = "tcpP2P";
                }
            }
            // A pending restart protocol has the last word. If its mode is not valid, the earlier
            // choice stays and only a log line is written.
            if (restartStreamingProtocol == 1) {
                if (swPlayInfo.checkControlInfoIsValid("tcp")) {
                    swPlayInfo.setWebrtcMode("tcp");
                    result = "tcp";
                } else {
                    SWLog.i(TAG, "restart don't support Tcp");
                }
            } else if(restartStreamingProtocol == 4) {
                if(swPlayInfo.checkControlInfoIsValid("tcpP2P")){
                    swPlayInfo.setWebrtcMode("tcpP2P");
                    result = "tcpP2P";
                }else{
                    SWLog.i(TAG, "restart don't support TcpP2P");
                }
            } else if(restartStreamingProtocol == 3) {
                if(swPlayInfo.checkControlInfoIsValid("p2p")){
                    swPlayInfo.setWebrtcMode("p2p");
                    result = "p2p";
                }else{
                    SWLog.i(TAG, "restart don't support WebrtcP2P");
                }
            }
            // The info's own mode is kept when valid. Any mode string other than gw, tcpP2P or p2p
            // falls to a tcp check.
            if (TextUtils.isEmpty(result) && ControlRuleUtil.parseControlModeRule(swPlayInfo) == -1) {
                if (!TextUtils.isEmpty(swPlayInfo.getWebrtcMode())) {
                    switch(swPlayInfo.getWebrtcMode()){
                        case "gw":
                            if (swPlayInfo.checkControlInfoIsValid("gw")) {
                                swPlayInfo.setWebrtcMode("gw");
                                result = "gw";
                            }
                            break;
                        case "tcpP2P":
                            if(swPlayInfo.checkControlInfoIsValid("tcpP2P")){
                                swPlayInfo.setWebrtcMode("tcpP2P");
                                result = "tcpP2P";
                            }
                            break;
                        case "p2p":
                            if(swPlayInfo.checkControlInfoIsValid("p2p")){
                                swPlayInfo.setWebrtcMode("p2p");
                                result = "p2p";
                            }
                            break;
                            default:
                                if (swPlayInfo.checkControlInfoIsValid("tcp")) {
                                    swPlayInfo.setWebrtcMode("tcp");
                                    result = "tcp";
                                }
                                break;
                    }
                }
                if (TextUtils.isEmpty(result)) {//优先级（p2p>tcpP2P>tcp）
                    if (swPlayInfo.checkControlInfoIsValid("p2p")) {
                        swPlayInfo.setWebrtcMode("p2p");
                        result = "p2p";
                    } else if (swPlayInfo.checkControlInfoIsValid("tcpP2P")) {
                        swPlayInfo.setWebrtcMode("tcpP2P");
                        result = "tcpP2P";
                    } else if (swPlayInfo.checkControlInfoIsValid("tcp")) {
                        swPlayInfo.setWebrtcMode("tcp");
                        result = "tcp";
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs on the handler thread and tears down the current session: audio capture stops, the data
     * source reference is dropped, and the player is stopped and detached. With isStop true the
     * player is released and nulled and a start is posted 500 ms later. With false it is released
     * with false, kept, and nothing is posted. After internalStop has run, both references are
     * left as they are.
     */
    private void internalReconnectStop(boolean isStop) {
        synchronized (lockPlayer) {
            if (mSwPlayer != null) {
                mSwPlayer.setOnHardDecodeErrorListener(null);//在mSwPlayer进行stop前进行赋空
            }
        }
        HandlerAV.stop();//释放音频
        synchronized (lockDataSource) {
            if (!isStoped) {
                mSwDataSource = null;
            }
        }
        synchronized (lockPlayer) {
            if (mSwPlayer != null && !isStoped) {
                SWLog.i("id:" + mSwPlayer.getId() + " internalReconnectStop restartNow: " + isStop);
                mSwPlayer.stop();
                mSwPlayer.detachDisplay();
                if (isStop) {
                    mSwPlayer.release();
                    mSwPlayer = null;
                } else {
                    mSwPlayer.release(false);
                }
            }
        }
        if (isStop) {
            // Any start already queued is removed first, so several stops in a row lead to a
            // single rebuild.
            HandlerUtils.removeMessages(mManagerHandler, HANDLER_RCONNECT_START);
            HandlerUtils.sendEmptyMessageDelayed(mManagerHandler, HANDLER_RCONNECT_START, 500);
        }
    }

    /**
     * Creates a new player and replays setParams with the stored arguments, so
     * restartStreamingProtocol, mChangeVideoDecodeType and mDecodeType set by the failure handlers
     * take effect. It then restores the audio state and starts in reconnect mode.
     */
    private void internalReconnectStart() {
        SWLog.i("internalReconnectStart mDecodeType: " + mDecodeType);
        synchronized (lockPlayer) {
            mSwPlayer = SWPlayerImpl.create(mActivity, mDecodeType);
        }
        setParams(mSWPlayInfo, mPackageName, mApiLevel, mUseSSL, mSdkView, mSWDataSourceListener);
        audioPauseOrResume(mIsAudioResume);//recreate，还原播放状态
        int ret = start(false);
        SWLog.i("id:" + mSwPlayer.getId() + " internalReconnectStart ret: " + ret);
    }

    /**
     * Public start: resets upload state, stamps the start time and starts full-link quality
     * collection, then delegates to start(true). A server rule overrides the caller's setEvaData
     * choice: 1 turns collection on, any other value except -1 turns it off.
     */
    public int start() {
        LogBean.setIsWebRtc(0);//内部使用打点增加进入网络方式字段
        UploadUtils.clearState();
        UploadUtils.setIsFirstStart(true);
        long startPlayTime = System.currentTimeMillis();
        if (baseInfo != null) {
            baseInfo.clearPlayInfo();
            baseInfo.setStartPlayTime(startPlayTime);
            LogBean.setStartPlayTime(startPlayTime);
        }
        boolean checked = false;
        checked = commonStates.isEvaData();
        //全链路数据采集，服务端规则存在时覆盖端上设置
        int controlRuleResult = ControlRuleUtil.parseEvaDataRule(mSWPlayInfo);
        if (controlRuleResult != -1) {
            if (controlRuleResult == 1) {
                checked = true;
            } else {
                checked = false;
            }
        }
        FullLinkVideoQualityUtil.start(mPadCode, checked, commonStates.isEvaDataInstant());
        return start(true);
    }

    /**
     * Shared by the first start and by reconnects. It clears per-run error and decode state,
     * attaches the data source, applies a video level and starts the player. Returns -3 after
     * stop, -2 without a player, and otherwise the player's own result.
     */
    private int start(boolean isFirst) {
        if (isStoped) {
            SWLog.e("CoreSdk is already stop");
            return -3;
        }
        SWLog.i("start");
        if (isFirst) {
            Util.setIsFirstVideoReceive(false);
            UploadUtils.setIsAutoReconnect(false);//用于打点计数
        } else {
            UploadUtils.restartClear();
            UploadUtils.setIsAutoReconnect(true);//用于打点计数
        }
        isReportErrCode = false;
        if (commonStates != null) {
            commonStates.setReportErrCode(false);
            commonStates.setHardDecodeError(false);
            commonStates.setNeedRestartHardDecode(false);
            commonStates.setErrCode(-1);
            commonStates.setErrTime(-1);
            commonStates.setHardDecodeIsInited(false);
            commonStates.setReConnecttingTime(-1);
        }
        mIsSwitchDecodeModing.set(false);
        if (commonStates != null && commonStates.getPlayState() != null) {
            commonStates.getPlayState().clear();
        }
        HandlerAV.setSdkCollectVideo(mIsSdkCollectVideo);
        HandlerAV.setSdkCollectAudio(mIsSdkCollectAudio);
        int ret;
        synchronized (lockPlayer) {
            if (mSwPlayer != null) {
                mSwPlayer.setOnHardDecodeErrorListener(((errCode, errMsg) -> handleHardDecodeError(errCode, errMsg)));
                synchronized (lockDataSource) {
                    if (mSwDataSource != null) {
                        if (commonStates != null) {
                            mSwDataSource.setReconnectable(commonStates.isReconnectable());
                        }
                        mSwPlayer.setDataSource(mSwDataSource);
                    }
                    // With default levels allowed, level 1 is requested when the caller never
                    // chose a level; otherwise the chosen level is sent again, so a rebuild keeps
                    // the user's quality. setVideoLevel takes lockDataSource again, which a Java
                    // monitor allows for the same thread.
                    if (CommonUtils.isAllowDefaultVideoLevels()) {
                        if (mVideoLevel == null) {
                            if (mSwDataSource != null) {
                                mSwDataSource.setVideoLevel(1);
                            }
                        } else {
                            setVideoLevel(mVideoLevel);
                        }
                    }
                }
                Util.setVideoHeight(0);
                Util.setVideoWidth(0);
                Util.setVideoChanged(false);
                LogBean.setVideoLevels(mVideoLevels);
                if (mSwPlayer != null) {
                    ret = mSwPlayer.start();
                    // A network probe is posted six seconds before the no-video timeout. Example:
                    // a 10000 ms timeout probes after 4000 ms, and any timeout of 6000 ms or less
                    // probes at once. onFirstFrameRendered cancels it.
                    HandlerUtils.sendEmptyMessageDelayed(mManagerHandler, HANDLER_TEST_NET_STATE,
                            Util.getNoVideoDataTimeout() > 6000 ? Util.getNoVideoDataTimeout() - 6000 : 0);
                } else {
                    ret = -6;
                }
            } else {
                ret = -2;
            }
        }
        // The listener is told streaming protocol 1 on every start, reconnects included, whatever
        // mode was chosen.
        if(mSWDataSourceListener != null){
            mSWDataSourceListener.onStreamingProtocol(1);
        }
        SWLog.i("start end res: " + ret);
        return ret;
    }

    public void removeNetTest() {
        HandlerUtils.removeMessages(mManagerHandler, HANDLER_TEST_NET_STATE);
    }

    /**
     * Logs TCP reachability of the control endpoint, when known, and of three public hosts on port
     * 443. Each check runs on its own thread, so the handler thread is not held for the native
     * probes. An empty native result is logged as a failure.
     */
    protected void testNetState() {
        Map<String, Integer> tcpPings = new HashMap<>();
        synchronized (lockDataSource) {
            if (mSwDataSource != null && !TextUtils.isEmpty(mSwDataSource.getControlIp())) {
                tcpPings.put(mSwDataSource.getControlIp(), mSwDataSource.getControlPort());
            }
        }
        tcpPings.put("www.baidu.com", 443);
        tcpPings.put("www.tencent.com", 443);
        tcpPings.put("www.taobao.com", 443);
        for (Map.Entry entry : tcpPings.entrySet()) {
            new Thread(() -> {
                    StringBuilder sb = new StringBuilder();
                    sb.append("ping " + entry.getKey() + "\n");
                    int length = sb.length();
                    sb.append(SWTcping.nativeTcping((String) entry.getKey(), (int) entry.getValue(), 5));
                    if (length == sb.length()) {
                        sb.append(" fail!");
                    }
                    SWLog.d("core_ping", sb.toString().replace("%", "%%"));
            }).start();
        }
    }

    /**
     * Records whether an error was already reported, marks pause state 1 and stores the pause time
     * that resume measures from. Unless the activity is finishing, it also stops audio, sends
     * transport request 0 and turns off reconnects on the data source.
     */
    public void pause() {
        SWLog.i("pause");
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.resume();
            }
        }
        if (commonStates != null) {
            mHasErrCode = commonStates.isReportErrCode();
        }
        if (commonStates != null && commonStates.getPlayState() != null) {
            commonStates.getPlayState().setPauseState(1);
        }
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.resetTime(false);
                if (mActivity == null || !mActivity.isFinishing()) {
                    HandlerAV.pause();
                    mSwDataSource.aAVTransReq(0);
                    mSwDataSource.setReconnectable(false);
                }
            }
        }
        Util.setPauseTime(System.currentTimeMillis());
        synchronized (lockPlayer) {
            if (mSwPlayer != null) {
                mSwPlayer.pause();
            }
        }
        SWLog.i("pause end");
    }

    /**
     * The flag is kept so that resume and internalReconnectStart can apply it again to a player.
     */
    public void audioPauseOrResume(boolean isResume) {
        mIsAudioResume = isResume;
        synchronized (lockPlayer) {
            if (mSwPlayer != null) {
                mSwPlayer.audioPauseResume(isResume);
            }
        }
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.audioPauseOrResume(isResume);
            }
        }
    }

    public boolean isAudioResume() {
        return mIsAudioResume;
    }

    /**
     * Acts only after pause (state 1). It then ends in one of three ways: report 10007 and leave
     * the session paused, resume normally, or resume and then reconnect.
     */
    public void resume() {
        int pauseState = 0;
        if (commonStates != null && commonStates.getPlayState() != null) {
            pauseState = commonStates.getPlayState().getPauseState();
        }
        SWLog.i("resume pauseState: " + pauseState);
        if (1 != pauseState) {
            SWLog.i("resume don't call pasue");
            return;
        }
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.resume();
            }
        }
        long currentTime = System.currentTimeMillis();
        long errTime = -1;
        long reconnectTime = -1;
        if (commonStates != null) {
            errTime = commonStates.getErrTime();
            reconnectTime = commonStates.getReConnecttingTime();
        }
        // Gaps are measured from the pause, from the last error and from the start of
        // reconnecting. An errTime of -1 makes timeoutErrGap huge, but the errTime > 0 term below
        // stops it from counting.
        long timeoutPauseGap = currentTime - Util.getPauseTime();
        long timeoutErrGap = currentTime - errTime;
        long timeoutReconnecttingGap = 0;
        if (reconnectTime > 0) {
            timeoutReconnecttingGap = currentTime - reconnectTime;
            SWLog.i("resume currentTime： " + currentTime + ", reConnecttingTime: " + reconnectTime + ", reconnectGap: " + timeoutReconnecttingGap);
        }
        boolean isReturn = false;
        boolean isRestart = false;
        // With an error reported since pause: a timeout gives 10007, a network error gives resume
        // plus reconnect, anything else gives 10007. Example with pause timeout 30 s and error gap
        // 5 s: pause at 0, error at 10, resume at 40 gives pause gap 40 >= 35, error gap 30 >= 30,
        // and 40 > 30, so it times out.
        if (!mHasErrCode) {
            boolean isTimeout = timeoutReconnecttingGap > Util.getPauseTimeout() + Util.getPauseErrGap() ||
                    timeoutErrGap >= Util.getPauseTimeout() && timeoutPauseGap >= Util.getPauseTimeout() + Util.getPauseErrGap() && errTime > 0 && timeoutPauseGap > timeoutErrGap;
            if (commonStates != null && commonStates.isReportErrCode()) {
                if (isTimeout) {
                    isReturn = true;
                } else if (commonStates != null) {
                    if (Util.checkIsNetworkError(String.valueOf(commonStates.getErrCode()))) {
                        SWLog.i("resume restart, timeoutErrGap： " + timeoutErrGap + ", timeoutPauseGap: " + timeoutPauseGap + ", errorCode: " + commonStates.getErrCode());
                        isRestart = true;
                    } else {
                        isReturn = true;
                    }
                }
            }
        } else {
            // An error that was already reported before pause makes resume return without a second
            // 10007 notice.
            isReturn = true;
        }
        if (isReturn) {
            int errCode = commonStates != null ? commonStates.getErrCode() : -1;
            SWLog.i("resume return, timeoutErrGap： " + timeoutErrGap + ", timeoutPauseGap: " + timeoutPauseGap + ", errorCode: " + errCode
                    + ", mSWDataSourceListener = " + mSWDataSourceListener + ", mHasErrCode: " + mHasErrCode);
            if (mSWDataSourceListener != null
                    && !mHasErrCode) {
                LogBean.setPauseErrCode(errCode);
                StatisticsHelper.upErrLog(10007);
                if (mInternalListener != null) {
                    mInternalListener.errCodeNotify(10007);
                }
                mSWDataSourceListener.onDisconnected(false, 10007);
            }
            return;
        }
        boolean reportErrCode = commonStates != null && commonStates.isReportErrCode();
        // A hardware decode failure that came in while paused only set this flag in
        // handleHardDecodeError. It is acted on now, by reconnecting after the resume.
        if (!reportErrCode && commonStates != null && commonStates.isNeedRestartHardDecode()) {
            SWLog.i("resume restart, isReportErrCode: " + reportErrCode + ", isNeedRestartHardDecode() true");
            isRestart = true;
        }
        HandlerAV.resume();//重新开始音频传输
        if (commonStates != null) {
            commonStates.setErrTime(-1);
        }
        if (commonStates != null && commonStates.getPlayState() != null) {
            commonStates.getPlayState().setPauseState(2);
            commonStates.getPlayState().setResumeState(1);
        }
        // Reconnect permission and transport request 3 undo what pause set on the data source.
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.setReconnectable(true);
                mSwDataSource.resetTime(true);
                mSwDataSource.aAVTransReq(3);
            }
        }
        synchronized (lockPlayer) {
            if (mSwPlayer != null) {
                mSwPlayer.resume();
                mSwPlayer.audioPauseResume(mIsAudioResume);
            }
        }
        if (commonStates != null && commonStates.getPlayState() != null) {
            commonStates.getPlayState().setResumeState(2);
        }
        SWLog.i("resume end");
        // The reconnect runs last, after the play state is already marked resumed.
        if (isRestart) {
            reConnect();
        }
    }

    /**
     * Full stop: uploads a 66666 marker if quality collection was on, ends collection and posts
     * internalStop. It then stops the player on the caller's thread, removing its hardware-error
     * callback first so a late decode error cannot start a switch.
     */
    public void stop() {
        if (FullLinkVideoQualityUtil.sAllowCollectEvaData) {
            LogBean.setErrCode(66666);
            StatisticsHelper.upErrLog(66666);
        }
        FullLinkVideoQualityUtil.destroy();
        stop(false);
        synchronized (lockPlayer) {
            if (mSwPlayer != null) {
                SWLog.d(TAG, "stop()" + mSwPlayer.mId);
                mSwPlayer.setOnHardDecodeErrorListener(null);//在mSwPlayer进行stop前进行赋空
                mSwPlayer.stop();
            }
        }
    }

    /**
     * false posts internalStop. true removes any pending reconnect messages and posts a
     * reconnect-stop with isStop false, which stops and keeps the player without queueing a start.
     */
    public void stop(boolean allowReconnect) {
        SWLog.i("stop allowRestart: " + allowReconnect);
        if (baseInfo != null) {
            long stopPlayTime = System.currentTimeMillis();
            baseInfo.setStopPlayTime(stopPlayTime);
        }
        if(!allowReconnect){
            HandlerUtils.sendEmptyMessage(mManagerHandler, HANDLER_SDK_STOP);
        }else{
            Message msg=new Message();
            msg.what=HANDLER_RCONNECT_STOP;
            msg.obj=false;
            HandlerUtils.removeMessages(mManagerHandler, HANDLER_RCONNECT_STOP);
            HandlerUtils.removeMessages(mManagerHandler, HANDLER_RCONNECT_START);
            HandlerUtils.sendMessage(mManagerHandler, msg);
        }
        SWLog.i("stop end");
    }

    /**
     * Synchronized on this instance. It sets isStoped, which setParams, start, reConnect, reStart
     * and the decode-failure handler check, clears errors and the app listener so no further
     * disconnects reach the caller, and stops audio. The stopping state goes 1 and then 2.
     */
    private synchronized void internalStop() {
        SWLog.i("internalStop");
        if (commonStates != null && commonStates.getPlayState() != null) {
            commonStates.getPlayState().setStoppingState(1);
        }
        isStoped = true;
        if (commonStates != null) {
            commonStates.setReportErrCode(false);
            commonStates.setErrCode(-1);
        }
        mSWDataSourceListener = null;
        HandlerAV.stop();
        if (commonStates != null && commonStates.getPlayState() != null) {
            commonStates.getPlayState().setStoppingState(2);
        }
        SWLog.i("internalStop end");
    }

    /**
     * Clears the JNI hook and the global protocol mode, posts internalRelease, and releases the
     * player at once on the calling thread. The posted step later removes the handler and its
     * thread.
     */
    public void release() {
        SWLog.i("release");
        MciHandlerException.sWebrtcException = null;
        HandlerUtils.sendEmptyMessage(mManagerHandler, HANDLER_SDK_RELEASE);
        CommonUtils.setProtocolMode(0);
        synchronized (lockPlayer) {
            if (mSwPlayer != null) {
                mSwPlayer.detachDisplay();
                mSwPlayer.release();
                mSwPlayer = null;
            }
        }
        SWLog.i("release end");
    }

    /**
     * Runs as a handler step. It removes all pending messages, nulls the handler and quits the
     * thread safely, so later calls that post messages hand a null handler to HandlerUtils.
     * Session fields are then cleared, including the decode-change and unsupported-stream state.
     */
    private void internalRelease() {
        SWLog.i("internalRelease");
        HandlerAV.release();
        if (commonStates != null && commonStates.getPlayState() != null) {
            commonStates.getPlayState().setReleaseState(1);
        }
        if (mManagerHandler != null) {
            mManagerHandler.removeCallbacksAndMessages(null);
            mManagerHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        commonStates = null;
        mSWPlayInfo = null;
        mChangeVideoDecodeType = -1;
        mHandlerNoSupportStreamNum = 0;
        mVideoLevel = null;
        mVideoLevels = null;
        mSdkView = null;
        synchronized (lockDataSource) {
            mSwDataSource = null;
        }
        mActivity = null;
        mIsSdkCollectVideo = false;
        mIsSdkCollectAudio = false;
        if (commonStates != null && commonStates.getPlayState() != null) {
            commonStates.getPlayState().setReleaseState(2);
        }
        SWLog.i("internalRelease end");
    }

    /**
     * Levels are 1-based in mVideoLevels, so level 1 maps to index 0. Level 0, or a level above
     * the array length, is still sent to the data source but not remembered, and a rebuild then
     * reapplies the previous choice.
     */
    public void setVideoLevel(int level) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null && level >= 0) {
                UploadUtils.setIsUserChangerVideoQuality(true, level);//内部使用统计用户切换视频质量
                if (sdkTrackingData != null) {
                    sdkTrackingData.setChangeQuality(true);
                }
                mSwDataSource.setVideoLevel(level);
            }
        }
        if (mVideoLevels != null && level > 0 && level < mVideoLevels.length + 1) {
            mVideoLevel = mVideoLevels[level - 1];
        }
    }

    /**
     * Resolves the encode type the same way setParams does when it is still unknown, stamps it on
     * the level, remembers the level for rebuilds, and sends its fields when a data source exists.
     * A null level is ignored.
     */
    public void setVideoLevel(SWPlayInfo.VideoLevel videoLevel) {
        if (videoLevel != null) {
            int controlDecodeType = -1;
            if (mVideoDecodeType < 0) {
                controlDecodeType = CommonUtils.getEncodeType("keyEncodeType");
                if (controlDecodeType < 0) {
                    if (videoLevel != null && videoLevel.encodeType > 0) {
                        controlDecodeType = videoLevel.encodeType;
                    } else {
                        controlDecodeType = 2;
                    }
                }
                mVideoDecodeType = controlDecodeType;
            }
            videoLevel.setEncodeType(mVideoDecodeType);
            mVideoLevel = videoLevel;
            synchronized (lockDataSource) {
                if (mSwDataSource != null) {
                    UploadUtils.setIsUserChangerVideoQuality(true, videoLevel.videoQuality);//内部使用统计用户切换视频质量
                    if (sdkTrackingData != null) {
                        sdkTrackingData.setChangeQuality(true);
                    }
                    mSwDataSource.setVideoLevel(videoLevel.getEncodeType(), videoLevel.getResolutionLevel(),
                            videoLevel.getWidth(), videoLevel.getHeight(), videoLevel.getVideoQuality(),
                            videoLevel.getBitrate(), videoLevel.getMaxFps());
                }
            }
        }
    }

    /**
     * @param encodeType      编码格式
     * @param resolutionLevel 分辨率id
     * @param width           width
     * @param height          height
     * @param videoQuality    图像质量
     * @param bitrate         码率
     * @param maxFps          帧率
     */
    public void setVideoLevel(int encodeType, int resolutionLevel, int width, int height, int videoQuality, int bitrate, int maxFps) {
        // The raw values are sent but not remembered, so a rebuild does not apply them again.
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                if (sdkTrackingData != null) {
                    sdkTrackingData.setChangeQuality(true);
                }
                mSwDataSource.setVideoLevel(encodeType, resolutionLevel, width, height, videoQuality, bitrate, maxFps);
            }
        }
    }

    /**
     * The array is stored even with no data source. Encode types are stamped and the levels
     * forwarded only when a data source exists and the array is non-empty; setParams later reuses
     * a stored array longer than two.
     */
    public void setVideoLevels(SWPlayInfo.VideoLevel[] videoLevels) {
        synchronized (lockDataSource) {
            mVideoLevels = videoLevels;
            if (mSwDataSource != null && videoLevels != null && videoLevels.length > 0) {
                if (mVideoDecodeType < 0) {
                    int controlDecodeType = CommonUtils.getEncodeType("keyEncodeType");
                    if (controlDecodeType < 0) {
                        SWPlayInfo.VideoLevel firstVideoLevel = videoLevels[0];
                        if (firstVideoLevel != null && firstVideoLevel.encodeType > 0) {
                            controlDecodeType = videoLevels[0].encodeType;
                        } else {
                            controlDecodeType = 2;
                        }
                    }
                    mVideoDecodeType = controlDecodeType;
                }
                SWLog.i("setVideoLevels decodeType: " + mVideoDecodeType);
                for (SWPlayInfo.VideoLevel videoLevel : videoLevels) {
                    if (videoLevel != null) {
                        videoLevel.setEncodeType(mVideoDecodeType);
                    }
                }
                mSwDataSource.setVideoLevels(videoLevels);
            }
        }
    }

    public int getVideoLevel() {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                return mSwDataSource.getVideoLevel();
            }
        }
        // -2 means there is no data source yet or any more.
        return -2;
    }

    /**
     * Not stored here, so unlike the business type it is not replayed onto a data source built by
     * a later setParams.
     */
    public void setNoOpsTimeOut(long foregroundTimeOut, long backgroundTimeOut) {
        if(foregroundTimeOut < 0){
            Log.e(TAG, "setNoOpsTimeOut foregroundTimeOut param value " + foregroundTimeOut + " is less than 0.");
            return;
        }
        if(backgroundTimeOut < 0){
            Log.e(TAG, "setNoOpsTimeOut backgroundTimeOut param value " + backgroundTimeOut + " is less than 0.");
            return;
        }
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.setNoOpsTimeOut(foregroundTimeOut, backgroundTimeOut);
            }
        }
    }

    /**
     * Type -1 means a whole key press: home, back and menu have their own requests, and other
     * codes send action 1 then 2. Android's ACTION_DOWN (0) and ACTION_UP (1) become 1 and 2; any
     * other type passes through. Example: an ACTION_UP sends action 2.
     */
    public void sendKeyEvent(int type, int value) {
        SWLog.d(8, "sendKeyEvent action : " + type + ", keyCode: " + value);
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                if (type == -1) {
                    switch (value) {
                        case KeyEvent.KEYCODE_HOME:
                            mSwDataSource.requestHome();
                            break;
                        case KeyEvent.KEYCODE_BACK:
                            mSwDataSource.requestBack();
                            break;
                        case KeyEvent.KEYCODE_MENU:
                            mSwDataSource.requestMenu();
                            break;
                        default:
                            mSwDataSource.sendKeyEvent(1, value);
                            mSwDataSource.sendKeyEvent(2, value);
                            break;
                    }
                } else if (type == KeyEvent.ACTION_DOWN) {
                    mSwDataSource.sendKeyEvent(1, value);
                } else if (type == KeyEvent.ACTION_UP) {
                    mSwDataSource.sendKeyEvent(2, value);
                } else {
                    mSwDataSource.sendKeyEvent(type, value);
                }
            }
        }
    }

    /**
     * Each sensor call needs control permission. No data source, no permission or a code outside
     * the listed ones returns -2.
     */
    public int sendSensorData(int type, float data) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                if (!mSwDataSource.getHasControlPermission()) {
                    SWLog.d(TAG, "sendSensorData no permission");
                    return -2;
                }
                switch (type) {
                    case PlaySdkManager.SENSOR_TYPE_PEDOMETER:
                        return mSwDataSource.sendInputStepCount(data);//计步器
                    case PlaySdkManager.SENSOR_TYPE_PROXIMITY:
                        return mSwDataSource.sendInputProximity(data);  //距离传感器
                    case PlaySdkManager.SENSOR_TYPE_AMBIENT_LIGHT:
                        return mSwDataSource.sendInputLight(data);    //光线亮度传感器
                    case PlaySdkManager.SENSOR_TYPE_TEMPERATURE:
                        return mSwDataSource.sendInputTemperature(data);//温度传感器
                    case PlaySdkManager.SENSOR_TYPE_STEP_DETECTOR:
                        return mSwDataSource.sendInputStepDetector(data);
                    case PlaySdkManager.SENSOR_TYPE_PRESSURE:
                        return mSwDataSource.sendInputPressure(data);
                }
            }
        }
        return -2;
    }

    public int sendSensorData(int type, float[] data) {
        if(type < 0){
            Log.e(TAG, "sendSensorData type param value " + type + " is less than 0.");
            return -2;
        }
        if(data == null || data.length == 0){
            Log.e(TAG, "sendSensorData data param value is empty.");
            return -2;
        }
        // Only the first three values are read as x, y and z, and the loop stops at index 2.
        // Shorter arrays leave the rest at 0. Example: {1.5f} sends x 1.5, y 0, z 0.
        float x = 0, y = 0, z = 0;
        for (int i = 0; i < data.length; i++) {
            switch (i) {
                case 0:
                    x = data[i];
                    break;
                case 1:
                    y = data[i];
                    break;
                case 2:
                    z = data[i];
                    break;
                default:
                    Log.d(TAG, "sendSensorData type = " + type + " not support");
                    break;
            }
            if (i == 2) {
                break;
            }
        }
        SWLog.d(11, "sendSensorData type = " + type + ", x: " + x + ", y: " + y + ", z: " + z);
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                if (!mSwDataSource.getHasControlPermission()) {
                    SWLog.d(TAG, "sendSensorData no permission");
                    return -2;
                }
                switch (type) {
                    case PlaySdkManager.SENSOR_TYPE_ACCELEROMETER:
                        return mSwDataSource.sendInputAccelerometer(x, y, z); //3轴加速度计
                    case PlaySdkManager.SENSOR_TYPE_ALTIMETER:
                        // The altimeter takes only the first two values.
                        return mSwDataSource.sendInputAltimeter(x, y);        //高度计
                    case PlaySdkManager.SENSOR_TYPE_GYRO:
                        return mSwDataSource.sendInputGyro(x, y, z);        //陀螺仪
                    case PlaySdkManager.SENSOR_TYPE_MAGNETOMETER:
                        return mSwDataSource.sendInputMagnetometer(x, y, z);     //磁力计
                    case PlaySdkManager.SENSOR_TYPE_GRAVITY:
                        return mSwDataSource.sendInputGravity(x, y, z);
                    case PlaySdkManager.SENSOR_TYPE_COMPASS:
                        return mSwDataSource.sendInputCompass(x, y, z);
                }
            }
        }
        return -2;
    }

    public int sendLocationData(float lng, float lat, float altitude, float floor, float horizontalAccuracy,
                                float verticalAccuracy, float speed, float direction, String timestamp) {
        SWLog.d(11, "sendLocationData longitude: " + lng + ", latitude: " + lat + ", altitude: " + altitude + ", floor: "
                + floor + ", horizontalAccuracy: " + horizontalAccuracy + ", verticalAccuracy: " + verticalAccuracy + ", speed: " + speed
                + ", direction: " + direction + ", timestamp: " + timestamp);
        // Location needs control permission like the sensors; -2 covers both no data source and no
        // permission.
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                if (!mSwDataSource.getHasControlPermission()) {
                    SWLog.d(TAG, "sendSensorData no permission");
                    return -2;
                }
                return mSwDataSource.sendInputLocation(lng, lat, altitude, floor, horizontalAccuracy,
                        verticalAccuracy, speed, direction, timestamp);
            }
        }
        return -2;
    }

    /**
     * Arguments are checked before locking. Audio goes to sendAudio, both camera codes go to
     * sendVideo, and frameType is passed unchanged.
     */
    public int sendAVData(int avType, int frameType, byte[] data) {
        if(avType < 0){
            Log.e(TAG, "sendAVData avType param value " + avType + " is less than 0.");
            return -2;
        }
        if(frameType < 0){
            Log.e(TAG, "sendAVData frameType param value " + frameType + " is less than 0.");
            return -2;
        }
        if(data == null || data.length == 0){
            Log.e(TAG, "sendAVData data param value is empty.");
            return -2;
        }
        SWLog.d(12, "sendAVData avType: " + avType + ", frameType: " + frameType + ", len: " + data.length);
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                if (!mSwDataSource.getHasControlPermission()) {
                    SWLog.d(TAG, "sendSensorData no permission");
                    return -2;
                }
                switch (avType) {
                    case PlaySdkManager.SENSOR_TYPE_AUDIO:
                        return mSwDataSource.sendAudio(frameType, data);
                    case PlaySdkManager.SENSOR_TYPE_BACK_VIDEO:
                    case PlaySdkManager.SENSOR_TYPE_FRONT_VIDEO:
                        return mSwDataSource.sendVideo(frameType, data);
                }
            }
        }
        return -2;
    }

    public void setExtraData(int type, String json) {
        // With no data source or an empty JSON string the call does nothing and logs nothing.
        synchronized (lockDataSource) {
            if (mSwDataSource != null && !TextUtils.isEmpty(json)) {
                if(type < 0){
                    Log.e(TAG, "setExtraData type param value " + type + " is less than 0.");
                    return;
                }
                if(TextUtils.isEmpty(json)){
                    Log.e(TAG, "setExtraData info param value is empty.");
                    return;
                }
                mSwDataSource.setExtraData(type, json);
            }
        }
    }

    public int sendTransparentMsgReq(int type, String value, String serviceName) {
        // A negative type or an empty service name returns -2, the same as a missing data source.
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                if(type < 0){
                    Log.e(TAG, "sendTransparentMsgReq type param value " + type + " is less than 0.");
                    return -2;
                }
                if(TextUtils.isEmpty(serviceName)){
                    Log.e(TAG, "sendTransparentMsgReq binderService param value is empty.");
                    return -2;
                }
                return mSwDataSource.sendTransparentMsgReq(type, value, serviceName);
            }
        }
        return -2;
    }

    public int sendTransparentMsgReq(int type, String msg, String serviceName, int timeOut) {
        if (mSwDataSource != null) {
            if (type < 0) {
                Log.e(TAG, "sendTransparentMsgReq type param value " + type + " is less than 0.");
                return -2;
            }
            if (TextUtils.isEmpty(serviceName)) {
                Log.e(TAG, "sendTransparentMsgReq binderService param value is empty.");
                return -2;
            }
            return mSwDataSource.sendTransparentMsgReq(type, msg, serviceName, timeOut);
        }
        return -2;
    }

    /**
     * This byte overload does not check type or service name before forwarding.
     */
    public int sendTransparentMsgReq(int type, byte[] value, String serviceName) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                return mSwDataSource.sendTransparentMsgReq(type, value, serviceName);
            }
        }
        return -2;
    }

    public void saveVideo(String path) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.saveVideo(path);
            }
        }
    }

    /**
     * Two fixed zero arguments are inserted between the button mask and the stick axes.
     */
    public int sendJoystickInput(int index, int pressed, int buttons,
                                  int lx, int ly, int rx, int ry) {
        SWLog.d(8, "sendJoystickInput index: " + index + ", pressed : " + pressed + ", buttons : " + buttons + ", lx : " + lx +
                ", ly : " + ly + ", rx : " + rx + ", ry : " + ry);
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                if(index < 0){
                    Log.e(TAG, "sendJoystickInput index param value " + index + " is less than 0 ");
                    return -2;
                }
                if(pressed < 0){
                    Log.e(TAG, "sendJoystickInput pressed param value " + pressed + " is less than 0 ");
                    return -2;
                }
                if(buttons < 0){
                    Log.e(TAG, "sendJoystickInput buttons param value " + buttons + " is less than 0 ");
                    return -2;
                }
                return mSwDataSource.sendInputGameController(index, pressed, buttons,
                        0, 0, lx, ly, rx, ry);
            }
        }
        return -2;
    }

    public String getPadCode() {
        return mPadCode;
    }

    public String getVersion() {
        return "2.30.0";
    }

    /**
     * Stored and replayed by setParams, so it survives rebuilds.
     */
    public void setBusinessType(int businessType) {
        if(businessType < 0){
            Log.e(TAG, "setBusinessType type param value " + businessType + " is less than 0 ");
            return;
        }
        mBusinessType = businessType;
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.setBusinessType(businessType);
            }
        }
    }

    /**
     * Not stored, so it applies only to the current data source.
     */
    public void setInstanceType(int type) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                if(type < 0){
                    Log.e(TAG, "setInstanceType type param value " + type + " is less than 0 ");
                    return;
                }
                mSwDataSource.setInstanceType(type);
            }
        }
    }

    public void setControlBitrate(boolean isOpen) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.setControlBitrate(isOpen ? 1 : 0);
            }
        }
    }

    /**
     * Stored as 1 or 0 and replayed by setParams onto each new data source.
     */
    public void setAutoControlVideoQuality(boolean isOpen) {
        mAutoControlVideoQuality = isOpen ? 1 : 0;
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.setAutoControlVideoQuality(isOpen ? 1 : 0);
            }
        }
    }

    /**
     * Wheel events go straight into the display view's own touch handling rather than to the data
     * source.
     */
    public void sendRoller(MotionEvent motionEvent) {
        if (mSdkView != null && motionEvent != null) {
            mSdkView.getSwDisplay().onTouchEvent(motionEvent);
        }
    }

    /**
     * count goes to the roller step and distance to the roller number.
     */
    public void setRollerStep(int count, int distance) {
        Util.setRollerStep(count);
        Util.setRollerNum(distance);
    }

    public void setUseCloudMouse(boolean supportMouse) {
        Util.setUseMouse(supportMouse);
    }

    public void setAdjustCloudMouse(int timeout) {
        Util.setAdjustMouseCursorTime(timeout);
    }

    /**
     * Asks for a response by default.
     */
    public void copyToRemote(byte[] value) {
        copyToRemote(value, true);
    }

    public void copyToRemote(byte[] value, boolean needResponse) {
        if(value == null || value.length == 0){
            Log.e(TAG, "copyToRemote value param value is empty.");
            return;
        }
        synchronized (lockDataSource) {
            if (mSwDataSource != null && value != null && value.length > 0) {
                mSwDataSource.copyToRemote(value, needResponse);
            }
        }
    }

    /**
     * Reached from the local keyboard callback installed in setParams as well as from callers.
     */
    public void sendInputString(byte[] value) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                if(value == null || value.length == 0){
                    Log.e(TAG, "sendInputString value param value is empty.");
                    return;
                }
                BLog.d("local_keyboard", Arrays.toString(value));
                mSwDataSource.sendInputString(value);
            }
        }
    }

    public void sendKeyboardType(int type) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                if(type < 0){
                    Log.e(TAG, "sendKeyboardType type param value " + type + " is less than 0 ");
                    return;
                }
                mSwDataSource.sendKeyboardType(type);
            }
        }
    }

    /**
     * 1 shows the remote navigation bar and 2 hides it.
     */
    public void setNavBarVisible(boolean visible) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.setNavBarState(visible ? 1 : 2);
            }
        }
    }

    /**
     * Turning on the remote keyboard first hides the local one. The data source receives 1 for
     * active and 0 for inactive.
     */
    public void setRemoteKeyboardActive(boolean active) {
        if(active) {
            hideLocalKeyboard();
        }
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.setRemoteKeyboardActive(active ? 1 : 0);
            }
        }
    }

    /**
     * postDelayed with 0 queues the change on the view's UI thread, so this also works from other
     * threads. mSdkView is checked again inside because internalRelease may clear it in between.
     */
    protected void hideLocalKeyboard() {
        try{
            if (mSdkView != null) {
                mSdkView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if (mSdkView != null) {
                                mSdkView.setLocalInputActive(false);
                            }
                        }catch (Exception e){
                            SWLog.ex("hideLocalKeyboard inner", e);
                        }
                    }
                }, 0);
            }
        }catch (Exception e){
            SWLog.ex("hideLocalKeyboard", e);
        }
    }

    /**
     * There are two paths. A WebRTC session (mApiLevel 3 or 4) with no forced restart protocol and
     * a live data source reconnects in place after its error record is cleared. Otherwise the
     * session is rebuilt through a reconnect-stop whose default isStop is true, so the player is
     * released and a start is posted. A pending stop is replaced, so a burst of errors leads to
     * one rebuild.
     */
    public void reConnect() {
        SWLog.i("reConnect isStoped：" + isStoped + ", mApiLevel: " + mApiLevel + ", restartStreamingProtocol: " + restartStreamingProtocol);
        synchronized (lockDataSource) {
            if (restartStreamingProtocol < 1 &&
                    mSwDataSource != null && !isStoped && (mApiLevel == 3 || mApiLevel == 4
            )) {
                if (commonStates != null) {
                    commonStates.setReportErrCode(false);
                    commonStates.setErrCode(-1);
                }
                TrackingUtils.handlerFreeTime(sdkTrackingData, baseInfo);
                mSwDataSource.requestReconnect();
                return;
            }
            if (!isStoped) {
                TrackingUtils.handlerFreeTime(sdkTrackingData, baseInfo);
                HandlerUtils.removeMessages(mManagerHandler, HANDLER_RCONNECT_STOP);
                HandlerUtils.sendEmptyMessage(mManagerHandler, HANDLER_RCONNECT_STOP);
                SWLog.i("reConnect end");
            }
        }
    }

    /**
     * Always takes the rebuild path and also drops a pending start, so a reconnect already in its
     * 500 ms wait is replaced by this one.
     */
    public void reStart() {
        SWLog.i("reStart isStopped：" + isStoped);
        if (!isStoped) {
            TrackingUtils.handlerFreeTime(sdkTrackingData, baseInfo);
            HandlerUtils.removeMessages(mManagerHandler, HANDLER_RCONNECT_STOP);
            HandlerUtils.removeMessages(mManagerHandler, HANDLER_RCONNECT_START);
            HandlerUtils.sendEmptyMessage(mManagerHandler, HANDLER_RCONNECT_STOP);
            SWLog.i("reStart end");
        }
    }

    /**
     * Rebuilds with software decoding; setParams then turns encode type 10 into the H264 choice.
     */
    public void switchToSoftDecode() {
        mDecodeType = 1;
        HandlerUtils.sendEmptyMessage(mManagerHandler, HANDLER_RCONNECT_STOP);
    }

    public void setAdjustMouseHover(int time) {
        Util.setAdjustMouseHover(time);
    }

    public void setNoVideoDataTimeout(long pauseTimeout) {
        if(pauseTimeout < 0){
            Log.e(TAG, "setNoVideoDataTimeout times param value " + pauseTimeout + " is less than 0.");
            return;
        }
        Util.setNoVideoDataTimeout(pauseTimeout);
    }

    public void setIgnoreTouchResolution(boolean mIgnoreTouchResolution) {
        Util.setIgnoreTouchResolution(mIgnoreTouchResolution);
    }

    /**
     * Only 0 and 1 are accepted; anything else is logged and ignored.
     */
    public void setDefaultRotation(int rotation) {
        if(rotation == 0 || rotation == 1){
            Util.setVideoScreenRotation(rotation);
        }else{
            Log.e(TAG, "setDefaultRotation rotation param value " + rotation + " is not equal 0 or 1.");
        }
    }

    /**
     * setParams may override this when a server encode rule applies.
     */
    public void autoSwitchDecodeMode(boolean autoSwitch) {
        mCanSwitchDecodeMode = autoSwitch;
    }

    public void setPauseTimeout(long timeout) {
        if(timeout < 0){
            Log.e(TAG, "setPauseTimeout pauseTimeout param value " + timeout + " is less than 0.");
            return;
        }
        Util.setPauseTimeout(timeout);
    }

    public void setGameScreenRotate(boolean fullScreen) {
        ScreenHelper.setGameRotate(fullScreen);
    }

    /**
     * Stored so start can apply it again on every run.
     */
    public void setUseSdkCollectVideo(boolean input) {
        mIsSdkCollectVideo = input;
        HandlerAV.setSdkCollectVideo(input);
    }

    public void setUseSdkCollectAudio(boolean input) {
        mIsSdkCollectAudio = input;
        HandlerAV.setSdkCollectAudio(input);
    }

    /**
     * 设置语音音频参数
     */
    public void setAVEncodeParams(AVEncodeParamsBean paramsBean) {
        // A null bean is logged and ignored.
        if(paramsBean == null){
            Log.e(TAG, "setAVEncodeParams paramsBean param value is null.");
            return;
        }
        HandlerAV.setAVEncodeParams(paramsBean);
    }

    public void setWindow(Window window) {
        HandlerAV.setWindow(window);
    }

    public void openMic() {
        HandlerAV.openMic();
    }

    public void openCamera() {
        HandlerAV.openCamera();
    }

    public void setSaveEncodeAV(boolean isSave) {
        HandlerAV.setSaveEncodeAV(isSave);
    }

    /**
     * Stored and replayed by setParams, so the request survives rebuilds.
     */
    public void requestTimeStamp(boolean requestAudioTimestamp, boolean requestVideoTimestamp) {
        mAudioTimestamp = requestAudioTimestamp;
        mVideoTimestamp = requestVideoTimestamp;
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.requestTimeStamp(requestAudioTimestamp, requestVideoTimestamp);
            }
        }
    }

    /**
     * Stored and replayed by setParams onto each new data source.
     */
    public void setDiscardVideoFrameNum(int num) {
        mDiscardVideoNum = num;
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.setDiscardVideoFrameNum(num);
            }
        }
    }

    /**
     * Non-positive values are ignored. Once set, the override is reset to -1 only by an HEVC
     * hardware failure or a new manager.
     */
    public void setForceUseEncodeType(int type) {
        if(type <= 0){
            return;
        }
        mForceUseEncodeType = type;
    }

    public String getProtocolType() {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                return mSwDataSource.getProtocolType();
            }
        }
        return null;
    }

    public void setCheckYuvCut(boolean checkYuvCut) {
        if (commonStates != null) {
            commonStates.setCheckCutYuv(checkYuvCut);
        }
    }

    public int screenSharing(int type) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                return mSwDataSource.screenSharing(type);
            }
        }
        return -2;
    }

    public void setOnlineType(int onlineType) {
        if (commonStates != null) {
            commonStates.setOnlineType(onlineType);
        }
    }

    public void setFixedResolution(boolean reset) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.setFixedResolution(reset);
            }
        }
    }

    public void setOrientation(int rotation) {
        if (mSdkView != null) {
            mSdkView.setOrientation(rotation);
        }
    }

    public int sendControlGrant(boolean isGranted) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                return mSwDataSource.sendControlGrant(isGranted);
            }
        }
        return -1;
    }

    public int currentControlMode() {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                return  mSwDataSource.currentControlMode();
            }
        }
        return -1;
    }

    public int keepLive() {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                return mSwDataSource.keepLive();
            }
        }
        return -1;
    }

    public int screenCast(int action) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                return mSwDataSource.screenCast(action);
            }
        }
        return -1;
    }

    /**
     * Stored in the shared state, which start copies to the data source, and applied to the
     * current data source as well.
     */
    public void setReconnectable(boolean isReconnectable) {
        if (commonStates != null) {
            commonStates.setReconnectable(isReconnectable);
        }
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.setReconnectable(isReconnectable);
            }
        }
    }

    /**
     * Returns -4 without a data source, but the id is still stored in the play info, so a data
     * source built later from that info receives it.
     */
    public int setSessionId(String sessId) {
        if (mSWPlayInfo != null) {
            mSWPlayInfo.setSessionId(sessId);
        }
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                return mSwDataSource.setSessionId(sessId);
            }
        }
        return -4;
    }

    /**
     * Stored and replayed by setParams onto each new data source.
     */
    public void setUseWs(boolean useWs) {
        this.useWs = useWs;
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.setUseWs(useWs);
            }
        }
    }

    public void setAutoTcp(boolean autoTcp) {
        this.autoTcp = autoTcp;
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                mSwDataSource.setAutoTcp(autoTcp);
            }
        }
    }

    public SdkTrackingData getSdkTrackingData() {
        return sdkTrackingData;
    }

    /**
     * Thresholds go into the statistical info of the same tracking record the data source
     * receives.
     */
    public void setTrackingDataThreshold(int netWorkDelay,
                                         float packetLossRate,
                                         int receiveFrameDelay) {
        if (sdkTrackingData != null) {
            StatisticalInfo statisticalInfo = sdkTrackingData.getStatisticalInfo();
            if (statisticalInfo != null) {
                statisticalInfo.setNetWorkDelayThreshold(netWorkDelay);
                statisticalInfo.setPacketLossRateThreshold(packetLossRate);
                statisticalInfo.setReceiveFrameDelayThreshold(receiveFrameDelay);
            }
        }
    }

    public void setVideoStreamingType(String videoStreamingType) {
        if (baseInfo == null) {
            return;
        }
        baseInfo.setVideoStreamingType(videoStreamingType);
    }

    public void setCloudPhoneType(String cloudPhoneType) {
        if (baseInfo == null) {
            return;
        }
        baseInfo.setCloudPhoneType(cloudPhoneType);
    }

    /**
     * 是否采集全链路数据
     */
    public void setEvaData(boolean checked) {
        // After release commonStates is null, and the setting is then dropped.
        if (commonStates == null) {
            return;
        }
        commonStates.setEvaData(checked);
    }

    public void setEvaDataInstant(boolean checked) {
        if (commonStates == null) {
            return;
        }
        commonStates.setEvaDataInstant(checked);
    }

    /**
     * Called by the player when hardware decoding fails; only the first failure per start acts.
     * With switching allowed: while paused it only flags a restart for resume; otherwise HEVC
     * falls back to H264 hardware (reported as 10015 in stream mode 2, else 10010) and saves that
     * choice, and H264 falls back to software; either way the session is rebuilt. With switching
     * off, the error goes to the app, unless HEVC can still fall back silently. The
     * hard-decode-error flag is set last, blocking repeats until start clears it.
     */
    private void handleHardDecodeError(int errCode, String errMsg) {
        SWLog.d(TAG, " onErrorCallBack errCode: " + errCode + " errMsg: " + errMsg);
        int pauseState = 0;
        if (commonStates != null && commonStates.getPlayState() != null) {
            pauseState = commonStates.getPlayState().getPauseState();
        }
        if (!isStoped) {
            if (mCanSwitchDecodeMode) {
                if (!mIsSwitchDecodeModing.get() && commonStates != null && !commonStates.isReportErrCode() && !commonStates.isHardDecodeError()) {
                    mIsSwitchDecodeModing.set(true);
                    if (pauseState == 1) {
                        if (commonStates != null) {
                            commonStates.setNeedRestartHardDecode(true);
                        }
                    } else {
                        // The HEVC check uses the mime type the data source last reported. The
                        // fallback type comes from the server encode rule for 2, or 2 itself, and
                        // also becomes mChangeVideoDecodeType so the rebuild in setParams uses it.
                        if ("video/hevc".equals(SWDataSource.sDecodeMimeType)) {
                            //H265硬解失败切换到H264硬解
                            errCode = CommonUtils.getH265StreamMode() == 2 ? 10015 : 10010;
                            int decodeType = ControlRuleUtil.parseEncodeModeRule(mSWPlayInfo, 2);
                            mVideoDecodeType = decodeType != -1 ? decodeType : 2;
                            mForceUseEncodeType = -1;
                            mChangeVideoDecodeType = mVideoDecodeType;
                            CommonUtils.saveEncodeType("keyEncodeType", mChangeVideoDecodeType);
                            TrackingUtils.handlerChangedStartDecodeInfo("H265HardDecode",
                                    "H264HardDecode", baseInfo);
                        } else {
                            //H264硬解失败切换到软解
                            mDecodeType = 1;
                            int decodeType = ControlRuleUtil.parseEncodeModeRule(mSWPlayInfo, 2);
                            mChangeVideoDecodeType = decodeType != -1 ? decodeType : 2;
                            TrackingUtils.handlerChangedStartDecodeInfo("H264HardDecode",
                                    "H264SoftDecode", baseInfo);
                        }
                        StatisticsHelper.upErrLog(errCode);//统计上传硬解异常
                        isChangeVideoDecodeType = true;
                        HandlerUtils.sendEmptyMessage(mManagerHandler, HANDLER_RCONNECT_STOP);
                    }
                }
            } else if (mSWDataSourceListener != null &&
                    commonStates != null && !commonStates.isReportErrCode()
                    && !commonStates.isHardDecodeError()) {
                if(commonStates != null){
                    commonStates.setErrCode(errCode);
                }
                if (pauseState != 1) {
                    int reportCode = errCode;
                    // With switching disallowed, only HEVC gets a fallback rebuild. When the
                    // substituted code differs from errCode the app is not told; any other error
                    // disconnects the app without reconnecting.
                    if ("video/hevc".equals(SWDataSource.sDecodeMimeType)) {
                        mVideoDecodeType = 2;
                        mForceUseEncodeType = -1;
                        mChangeVideoDecodeType = 2;
                        reportCode = CommonUtils.getH265StreamMode() == 2 ? 10015 : 10010;
                        CommonUtils.saveEncodeType("keyEncodeType", mVideoDecodeType);
                        isChangeVideoDecodeType = true;
                        TrackingUtils.handlerChangedStartDecodeInfo("H265HardDecode",
                                "H264HardDecode", baseInfo);
                        HandlerUtils.sendEmptyMessage(mManagerHandler, HANDLER_RCONNECT_STOP);
                    }
                    StatisticsHelper.upErrLog(reportCode);
                    if (reportCode == errCode) {
                        if (mInternalListener != null) {
                            mInternalListener.errCodeNotify(errCode);
                        }
                        mSWDataSourceListener.onDisconnected(false, errCode);
                    }
                }
            }
        }
        if (commonStates != null) {
            commonStates.setHardDecodeError(true);
        }
    }

    public void setSelectLine(String line) {
        selectLine = line;
    }

    /**
     * Maps each supported line to 1 for the current line and 0 otherwise. Without play info it
     * returns an empty object. Example: lines a and b with b current gives {"a":0,"b":1}.
     */
    public String getSupportLineInfo() {
        JSONObject obj = new JSONObject();
        if (mSWPlayInfo != null) {
            try {
                for (String line : mSWPlayInfo.supportLines) {
                    obj.put(line, TextUtils.equals( mSWPlayInfo.currentLine, line) ? 1 : 0);
                }
            } catch (JSONException e) {
                SWLog.ex(TAG, e);
            }
        }
        SWLog.i("getSupportLineInfo: " + obj);
        return obj.toString();
    }

    /**
     * Fails for unknown lines and for the current line. Otherwise it records the line and forces a
     * rebuild that keeps the protocol family: p2p restarts as 3, tcpP2P as 4, anything else as tcp
     * 1. With restartStreamingProtocol now at least 1, reConnect skips the in-place path, and
     * setParams resolves the new line.
     */
    public boolean switchBackupServer(String line) {
        if (mSWPlayInfo != null && mSWPlayInfo.supportLines.contains(line)) {
            if (TextUtils.equals(mSWPlayInfo.currentLine, line)) {
                SWLog.e("switchBackupServer: 当前线路和切换线路相同");
                return false;
            }
            selectLine = line;
            if("p2p".equals(mSWPlayInfo.getWebrtcMode())){
                restartStreamingProtocol = 3;
            }else if("tcpP2P".equals(mSWPlayInfo.getWebrtcMode())){
                restartStreamingProtocol = 4;
            }else{
                restartStreamingProtocol = 1;
            }
            SWLog.i("switchBackupServer:" + line);
            reConnect();
        } else {
            SWLog.e("switchBackupServer: 切换的线路不存在");
            return false;
        }
        return true;
    }

    /**
     * -1 means there is no data source.
     */
    public int acquireSensorControl(int sensorType) {
        synchronized (lockDataSource) {
            if (mSwDataSource != null) {
                return mSwDataSource.acquireSensorControl(sensorType);
            }
        }
        return -1;
    }

    /**
     * Handles every posted step on mHandlerThread's looper, so the stop, release, reconnect and
     * probe steps run one at a time, in the order of their due times.
     */
    private class ManagerHandler extends Handler{
        public ManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case HANDLER_RCONNECT_STOP:
                    boolean isStop=true;
                    // Messages without a Boolean obj mean a full rebuild that releases the player
                    // and posts a start. Only stop(true) sends false.
                    if(msg.obj instanceof Boolean){
                        isStop=(boolean)msg.obj;
                    }
                    internalReconnectStop(isStop);
                    break;
                case HANDLER_RCONNECT_START:
                    internalReconnectStart();
                    break;
                case HANDLER_SDK_STOP:
                    internalStop();
                    break;
                case HANDLER_SDK_RELEASE:
                    internalRelease();
                    break;
                case HANDLER_TEST_NET_STATE:
                    testNetState();
                    break;
                // The delayed 196612 retry enters reConnect here, on the handler thread.
                case HANDLER_SDK_RECONNECT:
                    reConnect();
                    break;
            }
        }
    }
}
