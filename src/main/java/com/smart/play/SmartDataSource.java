package com.smart.play;

import android.media.MediaFormat;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusPacketInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;

import com.smart.log.SmartLog;
import com.smart.socket.SocketFactory;
import com.smart.socket.driver.BaseDriver;
import com.smart.socket.protocol.StreamListener;
import com.smart.socket.schema.AckInfo;
import com.smart.socket.schema.ErrorInfo2;
import com.smart.socket.schema.ItemBuilder;
import com.smart.socket.schema.ItemDetails;
import com.smart.socket.schema.LoginRequest;
import com.smart.socket.schema.ModelTable;
import com.smart.socket.schema.NameTable;
import com.smart.socket.schema.NamedTable;
import com.smart.socket.schema.ScoreTable;
import com.smart.socket.schema.SensorTable;
import com.smart.socket.schema.StatsTable;
import com.smart.socket.schema.StatusTable;
import com.smart.socket.schema.ThreeIntTable;
import com.smart.socket.schema.CountTable;
import com.smart.base.PlayInfo2;
import com.smart.base.SdkEventAdapter;
import com.smart.base.capture.CaptureManager;
import com.smart.base.log.LogHelper;
import com.smart.base.log.DelayParser;
import com.smart.base.log.SessionInfo;
import com.smart.base.log.upload.collect.CollectData;
import com.smart.base.util.AppHelper;
import app.camera.CameraEventListener;
import sdk.core.decoder.HardDecoder.TcpVideoFormat;
import app.media.util.HandlerMessenger;
import app.media.stats.StatsUpdater;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartDataSource extends DataSource {
    private static final String TAG = "sDataSource";

    private int defaultWidth = 720;
    private int defaultHeight = 1280;
    private static Integer frameCounter = 0;

    private static Integer lastFps = 0;
    private static Long lastFpsTime = System.currentTimeMillis();

    private static Queue<DecoderInputBuffer> audioQueue;
    private static Queue<DecoderInputBuffer> videoQueue;
    private int netDelay = -1;
    private long refCount = 0;

    private String overrideHost = null;
    private int overridePort = 0;
    private int touchMode = 0;
    private EventHandler eventHandler = null;
    private WebrtcHandler mainHandler = null;
    public int connectMode = -1;
    private final byte[] lock = new byte[0];
    private int instanceId = 0;
    private OpusDecoder audioDecoder = null;
    private OpusEncoder audioEncoder = null;
    private boolean needAudioHead = true;
    private PlayInfo2 playParams = null;
    private int audioCode;
    private boolean connecting = false;
    private static StatsReporter statsReporter;

    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};

    public boolean reconnectable = false;
    //创建socket API对象
    private final BaseDriver socketApi;

    public SdkEventAdapter eventListener;

    static public String videoCodec;

    private static long bytesReceived = 0;
    private static long lastStatsTime = System.currentTimeMillis();

    private HandlerThread handlerThread;
    private long mForeGroundTimeOut;
    private long mBackgroundTimeOut;
    private StateTimer mForeGroundCountDownTimer;
    private StateTimer mBackgroundCountDownTimer;
    private Handler mTimeOutHandler;
    private String currentVideoFormat;

    private DataSourceObserver playEventSink;

    public SmartDataSource(int id, SdkEventAdapter eventListener) {
        this.instanceId = id;
        handlerThread = new HandlerThread("SmartDataSourceHandlerThread");
        handlerThread.start();
        eventHandler = new EventHandler(this, handlerThread.getLooper());
        playEventSink = new DataSourceObserver();
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            mainHandler = new WebrtcHandler(mainLooper);
        }
        this.eventListener = eventListener;
        synchronized (lock) {
            socketApi = SocketFactory.create();
            socketApi.setListener(socketListener);
        }
    }

    static void resetAll() {
        resetCounters();
    }

    private static void resetCounters() {
        SessionInfo.setPlayState(0);
        SessionInfo.setRetryState(0);
        SessionInfo.setStartTime(0L);
        SessionInfo.setEndTime(0L);
        SessionInfo.setDuration(0L);
        reconnectCount = 0;
    }

    @Override
    public int aAVTransReq(int endType) {
        synchronized (lock) {
            return socketApi.queryChannelStatus(endType);
        }
    }

    private void applyVideoStream() {
        SmartLog.i(TAG, "id:" + instanceId + ", onVideoStreamChanged, videoWidth(" + videoWidth + ") or videoHeight(" + videoHeight + ") invalid");
        if (videoWidth <= 0 || videoWidth > 65535 || videoHeight <= 0 || videoHeight > 65535) {
            return;
        }
        SessionInfo.setWidth(videoWidth);
        SessionInfo.setHeight(videoHeight);

        videoCodec = MediaFormat.MIMETYPE_VIDEO_AVC;
        if (baseInfo != null) {
            baseInfo.setDecodeType("H264HardDecode");
        }

        if (isChangeVideoDecodeType) {
            StatsUpdater.updateChangeResult(baseInfo, true);
            isChangeVideoDecodeType = false;
        }
        boolean videoFormatChanged = false;
        if (!videoCodec.equals(currentVideoFormat)) {
            videoFormatChanged = !TextUtils.isEmpty(currentVideoFormat);
            currentVideoFormat = videoCodec;
            if (internalListener != null) {
                internalListener.onVideoCodecChanged(videoCodec);
            }
        }
        setTcpVideoFormat(TcpVideoFormat.create(videoCodec, videoWidth, videoHeight, 0.0F, null));
        if (eventHandler != null) {
            Message message = eventHandler.obtainMessage();
            message.what = 999;
            message.arg1 = videoWidth;
            message.arg2 = videoHeight;
            eventHandler.sendMessage(message);
        }
        int rotation = videoWidth > videoHeight ? 1 : PlayerConfig.getFrameCounter();

        if (mOnVideoStreamChangedListener != null) {
            SmartLog.d(20, "nativeOnVideoStreamChanged videoWidth: " + videoWidth + ", videoHeight: " + videoHeight);
            mOnVideoStreamChangedListener.onVideoStreamChanged(this, rotation);
        }
        if (mOnVideoStreamChangedListener != null) {
            mOnVideoStreamChangedListener.onVideoStreamSizeChanged(this, videoWidth, videoHeight, videoFormatChanged);
        }
    }

    @Override
    public int getId() {
        synchronized (lock) {
            return instanceId;
        }
    }

    @Override
    protected long getRef() {
        return refCount;
    }


    @Override
    public void handleDisconnect(int code, String msg) {
        isErrCodeReport = true;
        if (internalListener != null) {
            internalListener.onDisconnect(code);
        }
        if (eventListener != null) {
            eventListener.onConnectStateChanged(false, code, msg);
        }
    }

    @Override
    protected void onReconnect(int triggerType, int code) {
        if (eventListener != null) {
            eventListener.onReconnect(triggerType, code);
        }
    }

    @Override
    public void onTouchEvent(int eventAction, int pointerCount, int[] xArray, int[] yArray, float[] pressureArray, int[] touchIdArray, MotionEvent event) {
        resetTime(true);
        SmartLog.d(16, "eventAction: " + eventAction + ", x: " + xArray[0] + ", y: " + yArray[0]);
        switch (eventAction) {
            //触摸
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                dispatchTouch(0, pointerCount, xArray, yArray, pressureArray, touchIdArray, event);
                break;
            //抬起
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Arrays.fill(xArray, 0, pointerCount, -1);
                Arrays.fill(yArray, 0, pointerCount, -1);
                Arrays.fill(pressureArray, 0, pointerCount, -1.0F);
                dispatchTouch(1, pointerCount, xArray, yArray, pressureArray, touchIdArray, event);
                break;
            //移动
            case MotionEvent.ACTION_MOVE:
                dispatchTouch(2, pointerCount, xArray, yArray, pressureArray, touchIdArray, event);
                break;
            //多点触摸抬起
            case MotionEvent.ACTION_POINTER_UP:
                //触屏自身判断
                if (touchMode != 0 && touchMode != 2) {
                    break;
                }
                int pIndex = event.getActionIndex();
                //消除之前启动时为0的pointer
                int pId = pIndex;
                if (pId >= 0 && pId < pointerCount) {
                    xArray[pId] = -1;
                    yArray[pId] = -1;
                    pressureArray[pId] = -1.0F;
                }
                dispatchTouch(1, pointerCount, xArray, yArray, pressureArray, touchIdArray, event);
                break;
            //鼠标事件
            case MotionEvent.ACTION_HOVER_MOVE:
                if (PlayerConfig.isStrictMode()) {
                    synchronized (lock) {
                        SmartLog.d(16, "mouse move x: " + xArray[0] + ", y: " + yArray[0]);
                    }
                }
                break;
            //鼠标滚动
            case MotionEvent.ACTION_SCROLL:
                pressureArray[0] = PlayerConfig.getMaxBufferSize();
                pressureArray[1] = PlayerConfig.getRetryCount2();
                int index = event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f ? 2 : 3;
                SmartLog.d(16, "ACTION_SCROLL step: " + pressureArray[0] + ", num: " + pressureArray[1] + ", index: " + index);
                dispatchTouch(4, index, xArray, yArray, pressureArray, touchIdArray, event);
                break;
            default:
                break;
        }
    }

    @Override
    protected int popAudioFrame(DecoderInputBuffer decoderInputBuffer, int inputBufferIndex) {
        synchronized (lock) {
            if (decoderInputBuffer == null) {
                return -1;
            }
            if (audioQueue == null || audioQueue.size() <= 0) {
                return -1;
            }
            DecoderInputBuffer queuedBuffer = audioQueue.poll();
            if (queuedBuffer == null) {
                return -1;
            }
            try {
                int numSamples = OpusPacketInfo.getNumSamples(audioDecoder, queuedBuffer.data, 0, queuedBuffer.data.length);
                byte[] pcm = new byte[numSamples * 4];
                audioDecoder.decode(queuedBuffer.data, 0, queuedBuffer.data.length, pcm, 0, numSamples, false);
                decoderInputBuffer.data = pcm;
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    @Override
    protected int popVideoFrame(DecoderInputBuffer decoderInputBuffer, int inputBufferIndex) {
        synchronized (lock) {
            if (decoderInputBuffer == null) {
                return -1;
            }
            DecoderInputBuffer queuedBuffer = null;
            if (videoQueue != null && videoQueue.size() > 0) {
                queuedBuffer = videoQueue.poll();
            }
            if (queuedBuffer == null) {
                return -1;
            }
            decoderInputBuffer.data = queuedBuffer.data;
            return 1;
        }
    }

    @Override
    public int reStart() {
        synchronized (lock) {
            if (!started) {
                return -3;
            }
            started = true;
            stop();
            handlerThread = new HandlerThread("SmartDataSourceHandlerThread");
            handlerThread.start();
            eventHandler = new EventHandler(this, handlerThread.getLooper());
            mainHandler = new WebrtcHandler(Looper.getMainLooper());
            resetCounters();
            reconnectCount = 0;
            resetTime(true);
            isErrCodeReport = false;
            return socketApi.unRegister();
        }
    }

    @Override
    protected void release() {
        super.release();
        SmartLog.i(TAG, "id:" + instanceId + ", sDataSource release");
        if (statsReporter != null) {
            statsReporter.release();
            statsReporter = null;
        }
        synchronized (lock) {
            socketApi.reset();
        }
    }

    @Override
    public int requestBack() {
        sendKeyEvent(1, 158);
        return sendKeyEvent(2, 158);
    }

    @Override
    public int requestHome() {
        sendKeyEvent(1, 172);
        return sendKeyEvent(2, 172);
    }

    @Override
    public int requestMenu() {
        sendKeyEvent(1, 139);
        return sendKeyEvent(2, 139);
    }

    @Override
    public int requestReconnect() {
        SmartLog.i(TAG, "sds requestReconnect!connection=" + connecting + " reconnectAble=" + reconnectable);
        if (connecting) {
            SmartLog.i(TAG, "sds websocket is connecting! Abandon the connection!");
            return -1;
        }
        if (reconnectable) {
            return -1;
        }
        return socketApi.unRegister();
    }

    @Override
    public void resetTime(boolean isResume) {
        SmartLog.d(14, "resetTime isResume: " + isResume + ", mTimeOutHandler: " + mTimeOutHandler);
        if (mTimeOutHandler != null) {
            Message message = mTimeOutHandler.obtainMessage();
            message.what = 1;
            message.obj = isResume;
            mTimeOutHandler.sendMessage(message);
        }
    }

    @Override
    public int screenSharing(int enable) {
        synchronized (lock) {
            return -1;
        }
    }

    @Override
    public int sendAudio(int type, byte[] data) {
        synchronized (lock) {
            if (type != 3) {
                if (type == 2) {//发送pcm数据
                    return this.encodeAudio(data);
                }
                return socketApi.sendBuffer(data);
            }
            return socketApi.sendBuffer(data);
        }
    }

    @Override
    public int sendAudioHead(int sampleRate, int profile, int channel) {
        synchronized (lock) {
            return socketApi.setEncoderOption(sampleRate, profile, channel);
        }
    }

    @Override
    public int sendCopy(String text) {
        synchronized (lock) {
            return socketApi.getDeviceInfo(text);
        }
    }

    @Override
    public int sendInputLocation(float longitude, float latitude, float altitude, float floor,
                                 float horizontalAccuracy, float verticalAccuracy, float speed, float direction, String timestamp) {
        synchronized (lock) {
            SmartLog.i(TAG, String.format("input location:longitude:%s,latitude:%s," +
                            "altitude:%s,floor:%s,horizontalaccuracy:%s," +
                            "verticalaccuracy:%s,speed:%s,direction:%s," +
                            "timestamp:%s", longitude, latitude, altitude,
                    floor, horizontalAccuracy, verticalAccuracy, speed, direction, timestamp));
            return socketApi.setTransform(longitude, latitude, altitude, floor, horizontalAccuracy,
                    verticalAccuracy, speed, direction);
        }
    }

    @Override
    public int sendKeyEvent(int action, int scanCode) {
        if (commonStates != null && !commonStates.isControlEnabled()) {
            return -5;
        }
        synchronized (lock) {
            SmartLog.i(TAG, "action : " + action + ", scanCode : " + scanCode);
            resetTime(true);
            return socketApi.setFlag(String.valueOf(scanCode), action == 1);
        }
    }

    @Override
    public int sendString(String text) {
        synchronized (lock) {
            return socketApi.closeChannel(text);
        }
    }

    @Override
    public int sendTransparentMsgReq(int id, String name, String content) {
        synchronized (lock) {
            return socketApi.addParam(name, content);
        }
    }

    @Override
    public int sendTransparentMsgReq(int id, byte[] data, String name) {
        synchronized (lock) {
            String content = Base64.encodeToString(data, Base64.DEFAULT);
            return socketApi.addParam(name, content);
        }
    }

    @Override
    public int sendTransparentMsgRes(int id, int code, String reply) {
        synchronized (lock) {
            return socketApi.addParam("", reply);
        }
    }

    @Override
    public int sendVideo(int type, byte[] data) {
        synchronized (lock) {
            return socketApi.sendData(data);
        }
    }

    @Override
    public int sendVideoHead(int width, int height, int fps, byte[] sps, byte[] pps) {
        synchronized (lock) {
            byte[] frame = new byte[sps.length + pps.length];
            System.arraycopy(sps, 0, frame, 0, sps.length);
            System.arraycopy(pps, 0, frame, sps.length, pps.length);
            return socketApi.sendFrame(width, height, fps, frame);
        }
    }

    @Override
    public void sendWebrtcCandidate(String candidateName, int sdpMLineIndex, String candidate) {
        synchronized (lock) {
           socketApi.openChannel(candidate, candidateName, sdpMLineIndex, 1);
        }
    }

    @Override
    public void sendWebrtcSdp(String sdp) {
        synchronized (lock) {
            socketApi.removeParam(sdp);
        }
    }

    @Override
    void setId(int id) {
        super.setId(id);
        synchronized (lock) {
            instanceId = id;
        }
    }

    @Override
    public void setInputChange(int mode) {
        synchronized (lock) {
            socketApi.setLogLevel(mode);
        }
    }

    @Override
    public void setNoOpsTimeOut(long beforeTime, long afterTime) {
        mForeGroundTimeOut = beforeTime * 1000L;
        mBackgroundTimeOut = afterTime * 1000L;
        SmartLog.d(14, "setNoOpsTimeOut mForeGroundTimeOut: " + mForeGroundTimeOut + ", mBackgroundTimeOut: mBackgroundTimeOut" + mBackgroundTimeOut);
        if (mForeGroundTimeOut > 0 || mBackgroundTimeOut > 0) {
            mTimeOutHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    SmartLog.d(14, "msg.what: " + msg.what + ", msg.obj： " + msg.obj +
                            ", mForeGroundCountDownTimer: " + mForeGroundCountDownTimer + ", mBackgroundCountDownTimer: " + mBackgroundCountDownTimer);
                    switch (msg.what) {
                        case 0:
                            if (mForeGroundTimeOut > 0) {
                                mForeGroundCountDownTimer = new StateTimer(2, mForeGroundTimeOut, 1000L);
                            }
                            if (mBackgroundTimeOut > 0) {
                                mBackgroundCountDownTimer = new StateTimer(1, mBackgroundTimeOut, 1000L);
                            }
                            break;
                        case 1:
                            boolean isResume = (Boolean) msg.obj;
                            if (isResume) {
                                if (mForeGroundCountDownTimer != null) {
                                    mForeGroundCountDownTimer.cancel();
                                    mForeGroundCountDownTimer.start();
                                }
                                if (mBackgroundCountDownTimer != null) {
                                    mBackgroundCountDownTimer.cancel();
                                }
                            } else {
                                if (mForeGroundCountDownTimer != null) {
                                    mForeGroundCountDownTimer.cancel();
                                }
                                if (mBackgroundCountDownTimer != null) {
                                    mBackgroundCountDownTimer.cancel();
                                    mBackgroundCountDownTimer.start();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            HandlerMessenger.sendEmptyMessage(mTimeOutHandler, 0);
        }
    }

    @Override
    public void setReconnectable(boolean reconnectAble) {
        Log.e(TAG, "setReconnectable: " + reconnectAble);
        reconnectable = reconnectAble;
        synchronized (lock) {
            if (socketApi != null && reconnectAble) {
                return;
            }
            Log.e(TAG, "writeApi is null, Reconnect set error");
        }
    }

    public void setDisplayPause(int mode) {
        synchronized (lock) {
            return;
        }
    }

    @Override
    public void setRotation(int rotation, int screenRotation) {
        synchronized (lock) {
            socketApi.setSize(rotation, screenRotation);
        }
    }

    @Deprecated
    @Override
    public int setSessionId(String sessionId) {
        synchronized (lock) {
            if (socketApi == null) {
                Log.e(TAG, "writeApi is null, setSessionId error: ");
                return -1;
            }
            return socketApi.queryValue(sessionId);
        }
    }

    @Deprecated
    @Override
    protected void collectDecodeTime(int decodeTime) {
        SmartLog.i(TAG, "collectDecodeTime " + decodeTime);
        if ("tcp".equals(mProtocolType)) {
            synchronized (frameCounter) {
                frameCounter++;
            }
        }
    }

    @Override
    @Deprecated
    protected void collectVideoRenderer() {
    }

    @Override
    protected int start() {
        synchronized (lock) {
            resetCounters();
            reconnectCount = 0;
            resetTime(true);
            isErrCodeReport = false;
            return socketApi.startUp();
        }
    }

    @Override
    protected void stop() {
        synchronized (lock) {
            started = false;
            SmartLog.ex("hard decode stop stack: ", new Exception("sds stop track"));
            if (mainHandler != null) {
                mainHandler.removeMessages(10001);
                mainHandler = null;
            }
            if (mTimeOutHandler != null) {
                mTimeOutHandler.removeCallbacksAndMessages(null);
                mTimeOutHandler = null;
            }
            socketApi.reset();
            if (mBackgroundCountDownTimer != null) {
                mBackgroundCountDownTimer.cancel();
                mBackgroundCountDownTimer = null;
            }
            if (mForeGroundCountDownTimer != null) {
                mForeGroundCountDownTimer.cancel();
                mForeGroundCountDownTimer = null;
            }
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
            if (eventHandler != null) {
                eventHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public int writeSensor(int sensorType, float sensorX, float sensorY, float sensorZ) {
        synchronized (lock) {
            if (socketApi == null) {
                return -1;
            }
            return socketApi.setSensorValues(sensorType, sensorX, sensorY, sensorZ);
        }
    }

    public boolean isSocketReady() {
        return !isDisconnected();
    }

    protected void sendTouchEvent(int action, int pointerCount, int[] xArray, int[] yArray, float[] pressureArray, int[] touchIdArray, MotionEvent event) {
        dispatchTouch(action, pointerCount, xArray, yArray, pressureArray, touchIdArray, event);
    }

    public boolean isDisconnected() {
        if (socketApi != null) {
            return !socketApi.isRunning();
        }
        return true;
    }

    private static int reconnectCount = 0;
    StreamListener socketListener = new StreamListener() {

        @Override
        public void onProtocolMessage(int msgType, Table message) {
            Message msg = eventHandler.obtainMessage();
            switch (msgType) {
                case 1003: {
                    ItemDetails itemDetails = (ItemDetails) message;
                    msg.what = 4;
                    msg.obj = mProtocolType;
                    eventHandler.sendMessage(msg);
                    if ("tcp".equals(mProtocolType)) {
                        audioCode = itemDetails.getAudioCode();
                        if (audioCode == 1) {
                            int sampleRate = itemDetails.getSampleRate();
                            int channel = itemDetails.getChannel();
                            try {
                                audioDecoder = new OpusDecoder(sampleRate, channel);
                                SmartLog.i("TAG", "OpusDecoder init success");
                            } catch (Exception e) {
                                SmartLog.e(TAG, String.format("OpusDecoder init err,aCode:%d,sampleRate:%d,channel:%d", audioCode, sampleRate, channel));
                                e.printStackTrace();
                            }
                        }
                        if (eventHandler != null) {
                            Message statsMsg = eventHandler.obtainMessage();
                            statsMsg.what = 999;
                            statsMsg.arg1 = videoWidth;
                            statsMsg.arg2 = videoHeight;
                            eventHandler.sendMessage(statsMsg);
                        }
                    }
                    break;
                }
                case 4000: {
                    StatusTable statusTable = (StatusTable) message;
                    Map<String, Object> map = new HashMap<>();
                    map.put("rotation", statusTable.getRotation());
                    map.put("fps", statusTable.getFps());
                    map.put("bitrate", statusTable.getBitrate());
                    map.put("width", statusTable.getWidth());
                    map.put("height", statusTable.getHeight());

                    videoWidth = statusTable.getWidth();
                    videoHeight = statusTable.getHeight();

                    msg.what = 14;
                    msg.obj = new JSONObject(map).toString();
                    eventHandler.sendMessage(msg);
                    if ("tcp".equals(mProtocolType)) {
                        applyVideoStream();
                        // 更新码率到界面
                        Message statsMessage = eventHandler.obtainMessage();
                        statsMessage.what = 204;
                        statsMessage.obj = buildStatsJson(statusTable.getBitrate(), statusTable.getFps(), statusTable.getWidth(), statusTable.getHeight());
                        eventHandler.sendMessage(statsMessage);
                    }
                    break;
                }
                case 4005: {
                    ScoreTable scoreTable = (ScoreTable) message;
                    msg.what = 11;
                    msg.arg1 = scoreTable.getType();
                    msg.arg2 = scoreTable.getState();
                    eventHandler.sendMessage(msg);
                    break;
                }
                case 4006: {
                    ThreeIntTable threeIntTable = (ThreeIntTable) message;
                    Map<String, Object> mapNative = new HashMap<>();
                    mapNative.put("type", threeIntTable.getType());
                    mapNative.put("state", threeIntTable.getState());
                    mapNative.put("samplerate", threeIntTable.getSampleRate());
                    msg.what = 12;
                    msg.obj = new JSONObject(mapNative).toString();
                    eventHandler.sendMessage(msg);
                    break;
                }
                case 4007: {
                    StatsTable statsTable = (StatsTable) message;
                    Map<String, Object> mapWsCallback = new HashMap<>();
                    mapWsCallback.put("type", statsTable.getType());
                    mapWsCallback.put("state", statsTable.getState());
                    mapWsCallback.put("width", statsTable.getWidth());
                    mapWsCallback.put("height", statsTable.getHeight());
                    msg.what = 13;
                    msg.obj = new JSONObject(mapWsCallback).toString();
                    eventHandler.sendMessage(msg);
                    break;
                }
                case 4008: {
                    ModelTable modelTable = (ModelTable) message;
                    msg.what = 27;
                    msg.arg1 = modelTable.getState();
                    eventHandler.sendMessage(msg);
                    break;
                }
                case 4001: {
                    SensorTable sensorTable = (SensorTable) message;
                    msg.what = 18;
                    msg.obj = sensorTable.getSensorList();
                    eventHandler.sendMessage(msg);
                    break;
                }
                case 2011: {
                    NameTable nameTable = (NameTable) message;
                    try {
                        JSONObject json = new JSONObject(nameTable.getContent());

                        if ("APPLY_CTRL_ANSWER".equals(json.getString("messageType"))
                                && json.getBoolean("accept")) {
                            Message msg2 = eventHandler.obtainMessage();
                            msg2.what = 2;
                            eventHandler.sendMessage(msg2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    msg.what = 24;
                    msg.obj = nameTable.getContent();
                    eventHandler.sendMessage(msg);
                    break;
                }
                case 1008: {
                    NamedTable namedTable = (NamedTable) message;
                    msg.what = 15;
                    msg.arg1 = 1;
                    msg.obj = namedTable.getData();
                    Bundle data = new Bundle();
                    data.putString("msg", namedTable.getMessage());
                    msg.setData(data);
                    eventHandler.sendMessage(msg);
                    break;
                }
                case 2008: {
                    LoginRequest res = (LoginRequest) message;
                    msg.what = 16;
                    msg.arg1 = res.getCode();
                    msg.obj = res.getData();
                    Bundle loginData = new Bundle();
                    loginData.putString("msg", res.getMessage());
                    msg.setData(loginData);
                    eventHandler.sendMessage(msg);
                    break;
                }
                case 1005: {
                    ErrorInfo2 errorInfo = (ErrorInfo2) message;
                    SmartLog.i(TAG, "OfferR code=" + errorInfo.getCode() + ",msg=" + errorInfo.getMessage());
                    if (errorInfo.getCode() != 0) {
                        eventListener.onOfferResult(1);
                    } else {
                        msg.what = 5;
                        msg.obj = errorInfo.getSdp();
                        eventHandler.sendMessage(msg);
                    }
                    break;
                }
                case 1007:
                    msg.what = 6;
                    msg.arg1 = 1007;
                    eventHandler.sendMessage(msg);
                    break;
                case 2007: {
                    ItemBuilder candidateInfo = (ItemBuilder) message;
                    Map<String, Object> mapCandidate = new HashMap<>();
                    mapCandidate.put("mid", candidateInfo.getMid());
                    mapCandidate.put("mlineindex", String.valueOf(candidateInfo.getMlineIndex()));
                    mapCandidate.put("candidate", candidateInfo.getCandidate());
                    JSONObject candidateJson = new JSONObject(mapCandidate);
                    msg.what = 7;
                    msg.obj = candidateJson.toString();
                    eventHandler.sendMessage(msg);
                    break;
                }
                case 4003: {
                    AckInfo ackInfo = (AckInfo) message;
                    msg.what = 20;
                    msg.arg1 = ackInfo.getType();
                    msg.obj = ackInfo.getContent();
                    eventHandler.sendMessage(msg);
                    break;
                }
                case 2013: {
                    CountTable curTable = (CountTable) message;
                    msg.what = 25;
                    msg.obj = curTable.getCount();
                    eventHandler.sendMessage(msg);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onStringMessage(int msgType, String str) {
            Message msg = eventHandler.obtainMessage();
            switch (msgType) {
                case 2009:
                    msg.what = 22;
                    int delay = Integer.parseInt(str);
                    msg.arg2 = delay;
                    netDelay = delay;
                    eventHandler.sendMessage(msg);
                    break;
                case 1099:
                    msg.what = 3;
                    msg.arg1 = 60501099;
                    msg.obj = "推流服务异常，连接断开[1099:" + str + "]";
                    eventHandler.sendMessage(msg);
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onRawMessage(int msgType, byte[] data) {
            switch (msgType) {
                case 4009:
                    if ("tcp".equals(mProtocolType)) {
                        String jsonStr = collectStats(data);
                        if (jsonStr != null) {
                            Message message = eventHandler.obtainMessage();
                            message.what = 204;
                            message.obj = jsonStr;
                            eventHandler.sendMessage(message);
                        }
                        if (videoQueue == null) {
                            videoQueue = new ConcurrentLinkedQueue<>();
                        }
                        if (data.length > 24) {
                            DecoderInputBuffer decoderInputBuffer = new DecoderInputBuffer(data);
                            videoQueue.offer(decoderInputBuffer);
                        }
                        if (videoQueue.size() > 1024) {
                            videoQueue.poll();
                        }
                    }
                    break;
                case 4010:
                    if ("tcp".equals(mProtocolType)) {
                        if (audioQueue == null) {
                            audioQueue = new ConcurrentLinkedQueue<>();
                        }
                        if (data.length > 20) {
                            DecoderInputBuffer decoderInputBuffer = new DecoderInputBuffer(data);
                            audioQueue.offer(decoderInputBuffer);
                        }
                        if (audioQueue.size() > 1024) {
                            audioQueue.poll();
                        }

                        if (needAudioHead) {
                            needAudioHead = false;
                            handleAudioFormat(2, 48000, 2);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStreamingChanged(boolean isStreaming) {
            connecting = isStreaming;
        }

        @Override
        public void onError(int errorCode) {
            SmartLog.i(TAG, "onDisconnect errCode=" + errorCode);
            Message msg = eventHandler.obtainMessage();
            CollectData.getInstance().setErrorCode(String.valueOf(errorCode));
            if (reconnectCount > 10) {
                if (errorCode == 6051098) {
                    handleDisconnect(60510006, "网络连接不可用");
                } else {
                    handleDisconnect(60510005, "网络连接不可用");
                }

            } else {
                if (errorCode == 60510007) {
                    msg.arg1 = 60510005;
                    msg.arg2 = errorCode;
                    msg.obj = reconnectCount;
                    msg.what = 26;
                    eventHandler.sendMessage(msg);
                    SmartLog.i(TAG, "重连次数=" + reconnectCount);
                    reconnectCount++;
                    CollectData.getInstance().setReconnectCount(reconnectCount);
                }
            }
        }

        @Override
        public void onAuthenticated(int streamState) {
            started = true;
            if (streamState > 1) {
                Message msg4 = eventHandler.obtainMessage();
                msg4.what = 1;
                msg4.arg1 = 1;
                msg4.arg2 = 0;
                eventHandler.sendMessage(msg4);
                CollectData.getInstance().setReconnectSuccessTime(System.currentTimeMillis());
            }
            if (playParams != null && playParams.getEnabled()) {
                eventListener.onStart();
            } else {
                Message msg = eventHandler.obtainMessage();
                msg.what = 2;
                eventHandler.sendMessage(msg);
            }
        }
    };

    private void handleAudioFormat(int profile, int sampleRate, int channel) {
        if (sampleRate < 8000 || sampleRate > 96000 || channel <= 0 || channel > 2) {
            SmartLog.i(TAG, "id:" + instanceId + ", onAudioStreamChanged, sampleRate(" + sampleRate + ") or channelCount(" + channel + ") invalid");
            return;
        }
        int audioFormatIndex = 0;
        while (true) {
            int[] rates = SAMPLE_RATES;
            if (audioFormatIndex >= rates.length) {
                audioFormatIndex = 4;
                break;
            } else if (rates[audioFormatIndex] == sampleRate) {
                break;
            } else {
                audioFormatIndex++;
            }
        }
        byte index1 = (byte) (((profile + 1) << 3) | (audioFormatIndex >> 1));
        byte index2 = (byte) (((audioFormatIndex << 7) & 0x80));
        byte index3 = (byte) (channel << 3);
        byte[] data = new byte[]{index1, (byte) (index2 | index3)};
        List<byte[]> hardInfo = new ArrayList<>(1);
        hardInfo.add(data);
        setAudioFormat(TcpAudioFormat.create(MediaFormat.MIMETYPE_AUDIO_OPUS, channel, sampleRate, profile, null));
        if (mOnAudioStreamChangedListener != null) {
            mOnAudioStreamChangedListener.onAudioStreamChanged(this);
        }
    }

    public int setRetainConnection(boolean retainConnection) {
        if (socketApi != null) {
            return socketApi.setEnabled(retainConnection);
        }
        return -1;
    }

    public int connectStream(String channelId, int channelNo, int https, String userId, int flag,
                             String sessionId, String instanceNo, String sdkVersion, int deviceType,
                             int resolutionLevel, String rgb, int connectType) {
        synchronized (lock) {
            String host1;
            int port1;
            if (overrideHost != null && overridePort > 0) {
                host1 = overrideHost;
                port1 = overridePort;
            } else {
                host1 = channelId;
                port1 = channelNo;
            }
            if (statsReporter != null) {
                statsReporter.setAddress(host1 + ":" + port1);
            }
            SessionInfo.setAppInfo(instanceNo, sessionId, host1, port1, userId, flag);
            String url = (https == 1 ? ("wss://" + host1 + ":" + port1) : ("ws://" + host1 + ":" + port1));
            return socketApi.register(url, instanceNo, sessionId, rgb, sdkVersion, deviceType, resolutionLevel, connectType);
        }
    }

    private String collectStats(byte[] frame) {
        bytesReceived += frame.length;
        long now = System.currentTimeMillis();
        long durationMs = now - lastStatsTime;
        long seconds = durationMs / 1000;
        String jsonStr = null;
        if (seconds > 0) {
            double currentTcpSpeedKbps = (double) bytesReceived * 8 / (double) (seconds * 1000);
            JSONObject json = new JSONObject();
            try {
                json.put("width", defaultWidth);
                json.put("height", defaultHeight);
                json.put("fps", lastFps);
                json.put("bitrate", (int) currentTcpSpeedKbps);
                json.put("netDelay", netDelay);
                json.put("lastDelayTime", System.currentTimeMillis());

            } catch (JSONException exp) {
                exp.printStackTrace();
            }
            jsonStr = json.toString();
            bytesReceived = 0;
            lastStatsTime = System.currentTimeMillis();
        }
        return jsonStr;
    }

    private String buildStatsJson(int bitrate, int fps, int width, int height) {
        JSONObject json = new JSONObject();
        try {
            json.put("width", width);
            json.put("height", height);
            json.put("fps", fps);
            json.put("bitrate", bitrate);
            json.put("netDelay", netDelay);
            json.put("lastDelayTime", System.currentTimeMillis());
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return json.toString();
    }

    public int setPlayParams(int muting, int resolutionLevel, int mediaType, int encrypted, int phoneState,
                             int cloudEncodeType, String rgb, String sessionInfo) {
        synchronized (lock) {
            Log.d(TAG, "set_PlayParams extraData : " + sessionInfo);
            return socketApi.startStream(muting, resolutionLevel, mediaType, encrypted, phoneState, cloudEncodeType, rgb, sessionInfo);
        }
    }

    public int startPlay(PlayInfo2 playInfo, String packageName, int connectMode, int encrypt,
                         PlayInfo2.EncodeConfig encodeConfig, int resolutionLevel) {
        if (playInfo.getErrorCode() != 0) {
            return playInfo.getErrorCode();
        }
        playParams = playInfo;
        this.connectMode = connectMode;

        if (statsReporter == null) {
            statsReporter = new StatsReporter(commonStates.getSessionState());
        }
        statsReporter.setInstanceNo(playInfo.getInstanceNo());
        statsReporter.setUserId(String.valueOf(playInfo.getUserId()));
        statsReporter.setSessionId(playInfo.getSessionId());
        statsReporter.setDownloadUrl(playInfo.getDownloadUrl());

        String channelId = playInfo.getChannelId();
        int channelNo = playInfo.getChannelNo();
        mProtocolType = "tcp";
        int connectType;
        if ("tcpP2P".equals(playInfo.getConnectType())) {
            PlayInfo2.StreamAddress[] streamAddresses = playInfo.getStreamAddresses();
            if (streamAddresses != null && streamAddresses.length > 0) {
                PlayInfo2.StreamAddress streamAddress = streamAddresses[0];
                if (streamAddress != null && !TextUtils.isEmpty(streamAddress.tcpDomain) && streamAddress.tcpPort > 0) {
                    channelId = streamAddress.tcpDomain; // 赋值ip
                    channelNo = streamAddress.tcpPort; // 赋值端口
                    mProtocolType = "tcpP2P";
                }
            }
            connectType = 1;
        } else if ("p2p".equals(playInfo.getConnectType())) {
            PlayInfo2.StreamAddress[] streamAddresses = playInfo.getStreamAddresses();
            if (streamAddresses != null && streamAddresses.length > 0) {
                PlayInfo2.StreamAddress streamAddress = streamAddresses[0];
                if (streamAddress != null && streamAddress.valid && !TextUtils.isEmpty(streamAddress.webSocketDomain) && streamAddress.webSocketPort > 0) {
                    channelId = streamAddress.webSocketDomain; // 赋值ip
                    channelNo = streamAddress.webSocketPort; // 赋值端口
                }
            }
            encrypt = !mUseWs ? 1 : 0;
            this.connectMode = 3;
            mProtocolType = "p2p";
            connectType = 1;
        } else if ("gw".equals(playInfo.getConnectType())) {
            channelId = playInfo.getGatewayHost();
            channelNo = playInfo.getGatewayPort();
            encrypt = !mUseWs ? 1 : 0;
            this.connectMode = 4;
            mProtocolType = "gw";
            connectType = 2;
        } else {
            connectType = 2;
        }
        SessionInfo.setExtra(mProtocolType);
        int flag = commonStates != null ? commonStates.getPlayFlag() : 0;
        int resultCode = connectStream(channelId, channelNo, encrypt, playInfo.getUserId(), flag, playInfo.getSessionId(), playInfo.getInstanceNo(), "2.1.5.002", 2, resolutionLevel, "", connectType);
        if (resultCode == 0) {
            int width = playInfo.getWidth();
            int height = playInfo.getHeight();
            int bitrate = playInfo.getGop();
            int cloudEncodeType = playInfo.getEncodeType();
            int fps = playInfo.getMaxFps();
            playInfo.getMinFps();
            playInfo.getVideoQuality();
            String instanceNo = playInfo.getInstanceNo();
            playInfo.getResolutionLevel();
            int audioOnly = playInfo.getAudioOnly() == 1 ? 1 : 0;
            PlayInfo2.EncodeConfig[] encodeConfigs = playInfo.getEncodeConfigs();
            if (encodeConfigs != null && encodeConfigs.length > 0) {
                PlayInfo2.EncodeConfig firstConfig = encodeConfigs[0];
                if (firstConfig != null) {
                    width = firstConfig.width;
                    height = encodeConfigs[0].height;
                    bitrate = encodeConfigs[0].bitrate;
                }
            }
            if (!AppHelper.isAutoRetry() && encodeConfig != null) {
                cloudEncodeType = encodeConfig.encodeType;
                width = encodeConfig.width;
                height = encodeConfig.height;
                fps = encodeConfig.maxFps;
                int minFps = encodeConfig.minFps;
                bitrate = encodeConfig.bitrate;
                int gop = encodeConfig.gop;
            }
            if (1 == touchMode && playInfo != null) {
                cloudEncodeType = playInfo.getEncodeType();
                width = playInfo.getWidth();
                height = playInfo.getHeight();
                fps = playInfo.getMaxFps();
                playInfo.getMinFps();
                bitrate = playInfo.getGop();
                playInfo.getVideoQuality();
                playInfo.getResolutionLevel();
                audioOnly = playInfo.getAudioOnly() == 1 ? 1 : 0;
                playInfo.getResolutionLevel();
            }

            SessionInfo.setWidth(width);
            SessionInfo.setHeight(height);
            SessionInfo.setFps(fps);
            SessionInfo.setBitrate(bitrate);
            if (baseInfo != null) {
                baseInfo = sdkTrackingData.getBaseInfo();
                baseInfo.setPackageName(packageName);
                baseInfo.setInstanceNo(instanceNo);
                baseInfo.setCloudEncodeType(cloudEncodeType);
                baseInfo.setResolution(width + "x" + height);
                baseInfo.setFps(fps);
                baseInfo.setBitrate(bitrate);
                if (playInfo != null) {
                    baseInfo.setSessionId(playInfo.getSessionId());
                }
                baseInfo.setStreamingProtocol(mProtocolType);
            }
            int encodeMode = audioOnly == 0 ? 1 : 3;
            int successCode = setPlayParams(AppHelper.getPrefInt("com.matrix.play.SharedSdkParams", "keyEncodeType"), width, height, fps, bitrate, encodeMode, packageName, "");
            if (playInfo != null) {
                packRegions(playInfo.getEncodeConfigs());

                if (this.connectMode == 4) {
                    setGateWayControlInfo(playInfo.getRelayHost(), playInfo.getRelayPort());
                }
            }
            return successCode;
        }
        return resultCode;
    }

    @Deprecated
    public int setVideoQuality(int cloudEncodeType, int frequency, int width, int height, int fps, int bitrate, int minFps) {
        return setVideoLevel(width, height, fps, bitrate, minFps);
    }

    @Deprecated
    public int setQualityPreset(int level) {
        int width = 720;
        int height = 1280;
        int fps = 30;
        int bitrate;
        switch (level) {
            case 1:
                width = 1080;
                height = 1920;
                fps = 60;
                bitrate = 8 * 1024;
                break;
            case 2:
                bitrate = 4 * 1024;
                break;
            case 3:
                bitrate = 1024;
                break;
            case 0:
            default:
                bitrate = 2 * 1024;
                break;
        }
        return setVideoLevel(width, height, 1, bitrate, fps);
    }

    public int setVideoLevel(int width, int height, int videoQuality, int bitrate, int fps) {
        SmartLog.d(TAG, "setVideoLevel: width=" + width + ", height= " + height + ",videoQuality=" + videoQuality + ",bitrate=" + bitrate + ",fps=" + fps);
        synchronized (lock) {
            SessionInfo.setBitrate(bitrate);
            SessionInfo.setFps(fps);
            SessionInfo.setVideoQuality(videoQuality);
            return socketApi.setVideoParams(width, height, videoQuality, bitrate, fps);
        }
    }

    @Deprecated
    public void setTouchMode(int mode) {
        synchronized (lock) {
            touchMode = mode;
        }
    }

    /**
     * 打包区域和媒体流信息
     *
     * @param list 编码配置
     * @return -1
     */
    @Deprecated
    public int packRegions(PlayInfo2.EncodeConfig[] list) {
        synchronized (lock) {
            if (list != null) {
                ByteBuffer buffer = ByteBuffer.allocate(list.length * 44);
                buffer.order(ByteOrder.nativeOrder());
                for (int i = 0; i < list.length; i++) {
                    PlayInfo2.EncodeConfig encodeConfig = list[i];
                    if (encodeConfig != null) {
                        encodeConfig.maxPercent = 150;
                        encodeConfig.minPercent = 100;
                        buffer.putInt(encodeConfig.getWidth());
                        buffer.putInt(encodeConfig.getProfile());
                        buffer.putInt(encodeConfig.getFps());
                        buffer.putInt(encodeConfig.getBitrate());
                        buffer.putInt(encodeConfig.getBitrate());
                        buffer.putInt(encodeConfig.getEncodeType());
                        buffer.putInt(encodeConfig.getHeight());
                        buffer.putInt(encodeConfig.getGop());
                        buffer.putInt(encodeConfig.getMaxPercent());
                        buffer.putInt(encodeConfig.getMinFps());
                        buffer.putInt(encodeConfig.minPercent);
                    }
                }
            }
            return -1;
        }
    }

    private byte[] pendingAudioBytes;

    public int encodeAudio(byte[] bytes) {
        synchronized (lock) {
            if (pendingAudioBytes != null && pendingAudioBytes.length > 0) {
                byte[] mergedArray = new byte[pendingAudioBytes.length + bytes.length];
                System.arraycopy(pendingAudioBytes, 0, mergedArray, 0, pendingAudioBytes.length);
                System.arraycopy(bytes, 0, mergedArray, pendingAudioBytes.length, bytes.length);
                bytes = mergedArray;
            }
            // 每帧 1280 字节 PCM，对应 320 个采样
            int inLen = bytes.length / 1280;
            byte[] buff = new byte[1280];
            byte[] encodeOut = new byte[320 * inLen];
            int leftLen = bytes.length % buff.length;
            try {
                if (audioEncoder == null) {
                    audioEncoder = new OpusEncoder(16000, 2, OpusApplication.OPUS_APPLICATION_VOIP);
                }
                for (int i = 0; i < inLen; i++) {
                    System.arraycopy(bytes, i * buff.length, buff, 0, buff.length);
                    int encodedLen = audioEncoder.encode(buff, 0, 320, encodeOut, 0, encodeOut.length);
                    socketApi.sendBuffer(Arrays.copyOf(encodeOut, encodedLen));
                }
            } catch (OpusException e) {
                SmartLog.e(TAG, "opus encode error: " + e.getMessage());
                return -1;
            }
            if (leftLen > 0) {
                pendingAudioBytes = new byte[leftLen];
                System.arraycopy(bytes, inLen * buff.length, pendingAudioBytes, 0, pendingAudioBytes.length);
            } else {
                pendingAudioBytes = null;
            }

            return 0;
        }
    }

    /**
     * DataSource主通道:WebrtcHandler
     *
     * @param useMainChannel 是否主通道
     * @param msg            消息
     */
    protected void sendMessageTo(boolean useMainChannel, Message msg) {
        if (useMainChannel) {
            if (mainHandler != null) {
                mainHandler.sendMessage(msg);
            }
        } else {
            if (eventHandler != null) {
                eventHandler.sendMessage(msg);
            }
        }
    }

    protected void sendMessageDelayedTo(boolean useMainChannel, Message msg, long delayTime) {
        if (useMainChannel) {
            if (mainHandler != null) {
                mainHandler.sendMessageDelayed(msg, delayTime);
            }
        } else {
            if (eventHandler != null) {
                eventHandler.sendMessageDelayed(msg, delayTime);
            }
        }
    }

    protected void dispatchTouch(int action, int pointerCount, int[] xArray, int[] yArray, float[] pressureArray, int[] touchIdArray, MotionEvent event) {
        Log.d(TAG, "sendTouchEvent:ret==mEventHandler " + eventHandler);
        if (commonStates != null && !commonStates.isControlEnabled()) {
            if (eventHandler != null && eventHandler.owner != null) {
                eventHandler.owner.eventListener.onTouchResult(-2, pointerCount, xArray, yArray, pressureArray, touchIdArray, event);
            }
            Log.e(TAG, "sendTouchEvent:ret== 不允许控制");
            return;
        }
        int ret;
        synchronized (lock) {
            ret = socketApi.submitSamples(action, pointerCount, xArray, yArray);
        }
        if (eventHandler != null && eventHandler.owner != null) {
            eventListener.onTouchResult(ret, pointerCount, xArray, yArray, pressureArray, touchIdArray, event);
        }
    }

    private final class StateTimer extends CountDownTimer {
        private int type;

        public StateTimer(int type, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.type = type;
        }

        @Override
        public void onFinish() {
            if (eventListener != null) {
                long milliSecond = mForeGroundTimeOut;
                if (type == 1) {
                    milliSecond = mBackgroundTimeOut;
                }
                SmartLog.d(14, "MyCountDownTimer onFinish mType: " + type + ", milliSecond: " + milliSecond);
                stop();
                if (commonStates != null && !commonStates.isDestroyed()) {
                    commonStates.setStopReason(type);
                    eventListener.onNoOpsTimeout(type, milliSecond);
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            SmartLog.d(14, "MyCountDownTimer onTick mType: " + type + ", millisUntilFinished: " + millisUntilFinished);
        }
    }

    private class WebrtcHandler extends Handler {
        public WebrtcHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10001) {
                onCreateWebrtcClient(msg.arg1);
            }
        }
    }

    private static class EventHandler extends Handler {
        private SmartDataSource owner;
        int errorCount;

        EventHandler(SmartDataSource owner, Looper looper) {
            super(looper);
            this.owner = owner;
            errorCount = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "EventHandler handleMessage: " + msg.what + ";msg.obj" + msg.obj);
            Bundle data = msg.getData();
            switch (msg.what) {
                case 1: {
                    // 重连上报
                    if (owner != null && owner.commonStates != null) {
                        if (owner.commonStates.getSessionState() != null) {
                            owner.commonStates.getSessionState().setState(1);
                        }
                    }
                    if (msg.arg1 == 1) {
                        if (owner != null && owner.commonStates != null) {
                            owner.commonStates.setReconnectTime(System.currentTimeMillis());
                        }
                    }
                    if (owner != null && owner.eventListener != null) {
                        DelayParser.setReconnected(true);
                        owner.onReconnect(msg.arg1, msg.arg2);
                    }
                    break;
                }
                case 2: {
                    int state = 0;
                    if (owner != null && owner.commonStates != null) {
                        if (owner.commonStates.getSessionState() != null) {
                            state = owner.commonStates.getSessionState().getRestartCount();
                        }
                    }
                    SmartLog.i(TAG, "handleMessage, DS_EVENT_ON_CONNECTED!!" + state);
                    if (owner != null && owner.commonStates != null) {
                        owner.commonStates.setReconnectTime(-1L);
                    }

                    if (owner != null && SessionInfo.getPlayState() > 0) {
                        StatsUpdater.updateReconnect(owner.sdkTrackingData,
                                SessionInfo.getPlayState(),
                                System.currentTimeMillis() - SessionInfo.getStartTime());
                    }
                    if (owner == null || owner.commonStates == null || owner.commonStates.getSessionState() == null || owner.commonStates.getSessionState().getState() != 1) {
                        if (owner != null && owner.commonStates != null && owner.commonStates.getSessionState() != null) {
                            owner.commonStates.getSessionState().setState(2);
                        }
                    }
                    if (owner != null && owner.eventListener != null) {
                        owner.eventListener.onConnected();
                    }
                    if (state != 0) {
                        // 重连webrtc
                        if (owner != null) {
                            owner.onReCreateWebrtcClient();
                        }
                        if (owner != null && owner.baseInfo != null) {
                            SmartLog.i(TAG, "PLAY_ONWSSHAKE_SUCCESSED state: 0, reconnectNum: 1");
                            owner.baseInfo.setWsShakeState(0);
                            if (msg.arg1 == 0) {
                                owner.baseInfo.setWsShakeCost(System.currentTimeMillis() - owner.baseInfo.getStartTime());
                            }
                        }
                    }
                    resetAll();
                    if (owner != null) {
                        reconnectCount = 0;
                    }
                    break;
                }
                case 3: {
                    if (owner.eventListener != null) {
                        if (owner.commonStates != null && !owner.commonStates.isDestroyed()) {
                            if (owner.isChangeVideoDecodeType) {
                                StatsUpdater.updateChangeResult(owner.baseInfo, false);
                                owner.isChangeVideoDecodeType = false;
                            }
                            owner.commonStates.setStopReason(msg.arg1);
                            if (owner.commonStates.getSessionState() != null && owner.commonStates.getSessionState().getState() == 1 ||
                                    owner.isErrCodeReport) {
                                break;
                            }
                            LogHelper.logError(msg.arg1);
                            if (60520008 == msg.arg1 && PlayerConfig.isDecodeEnabled()) {
                                if (owner != null && owner.internalListener != null) {
                                    owner.internalListener.onRequest("requestH264");
                                }
                                break;
                            }
                            String desc = null;
                            if (null != msg.obj) {
                                desc = (String) msg.obj;
                            }
                            if (owner != null) {
                                owner.handleDisconnect(msg.arg1, desc);
                            }
                        }
                    }
                    break;
                }
                case 4:
                    SmartLog.d(TAG, "DS_EVENT_ON_PLAY_RES msg=" + msg.obj);
                    if (!"tcp".equals(msg.obj)) {
                        owner.socketApi.checkSupport("");
                    }
                    break;
                case 5:
                    owner.onWebrtcSdp((String) msg.obj);
                    break;
                case 6:
                    SmartLog.d(TAG, "ANSWER_R");
                    owner.playEventSink.onAnswer(msg.arg1);
                    break;
                case 7:
                    owner.onWebrtcCandidate((String) msg.obj);
                    break;
                case 11: {
                    Log.e(TAG, "handleMessage: type:" + msg.arg1 + "state:" + msg.arg2);
                    if (owner.eventListener != null) {
                        owner.eventListener.onResolutionChanged(msg.arg1, msg.arg2);
                    }
                    break;
                }
                case 12: {
                    int typeNative = 0;
                    int stateNative = 0;
                    int samplerateNative = 0;
                    try {
                        JSONObject nativeData = new JSONObject((String) msg.obj);
                        typeNative = nativeData.getInt("type");
                        stateNative = nativeData.getInt("state");
                        samplerateNative = nativeData.getInt("samplerate");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (owner.eventListener != null) {
                        if (!CaptureManager.handleOutputJson(211, stateNative, (String) msg.obj, new CameraEventListener() {
                            @Override
                            public void onRawData(byte[] data) {
                                owner.sendAudio(3, data);
                            }

                            @Override
                            public void onLog(String str) {
                                SmartLog.i(TAG, str);
                            }

                            @Override
                            public void onFatalError(String err) {
                                SmartLog.i(TAG, "onErr sErrNum: " + errorCount);
                                if (errorCount == 0) {
                                    LogHelper.logWithLevel(60520005, TAG + " " + err);
                                }
                                errorCount += 1;
                            }

                            @Override
                            public void onAudioStarted(int sampleRate, int profile, int channel) {
                                if (owner != null) {
                                    owner.sendAudioHead(sampleRate, profile, channel);
                                }
                            }

                            @Override
                            public void onVideoConfig(int width, int height, int frameType, byte[] sps, byte[] pps) {
                                if (owner != null) {
                                    owner.sendVideoHead(width, height, frameType, sps, pps);
                                }
                            }

                            @Override
                            public void onEncodedFrame(int avType, int frameType, byte[] packet) {
                                SmartLog.d(12, "sendAVData avType: " + avType + ", frameType: " + frameType + ", len: " + packet.length);
                                switch (avType) {
                                    case 199:
                                    case 212:
                                        if (owner != null) {
                                            owner.sendVideo(frameType, packet);
                                        }
                                        break;
                                    case 211:
                                        if (owner != null) {
                                            owner.sendAudio(frameType, packet);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onError(Exception e, String stage) {
                                SmartLog.ex(TAG + " " + stage, e);
                            }

                            @Override
                            public void onStatus(String statusJson) {
                                if (owner != null && owner.eventListener != null) {
                                    owner.eventListener.onCaptureStatus(statusJson);
                                }
                            }
                        })) {
                            owner.playEventSink.onAudioState(typeNative, stateNative, samplerateNative);
                        }
                    } else if (owner.eventListener != null && !CaptureManager.handleOutputJson(211, 0, (String) msg.obj, null)) {
                        owner.playEventSink.onAudioState(typeNative, stateNative, samplerateNative);
                    }
                    break;
                }
                case 13: {
                    int type = 0;
                    int state = 0;
                    int width = 0;
                    int height = 0;
                    try {
                        JSONObject wsData = new JSONObject((String) msg.obj);
                        type = wsData.getInt("type");
                        state = wsData.getInt("state");
                        width = wsData.getInt("width");
                        height = wsData.getInt("height");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    owner.playEventSink.onVideoState(212, state, width, height);
                    SmartLog.d(12, "PLAY_ONSENSORINPUT_ON type:" + msg.arg1 + " on param:" + msg.obj);
                    if (owner.eventListener != null) {
                        if (!CaptureManager.handleOutputJson(type == 1 ? 199 : 212, state, (String) msg.obj, new CameraEventListener() {
                            @Override
                            public void onRawData(byte[] data) {
                                owner.sendAudio(3, data);
                            }

                            @Override
                            public void onLog(String str) {
                                SmartLog.i(TAG, str);
                            }

                            @Override
                            public void onFatalError(String err) {
                                SmartLog.i(TAG, "onErr sErrNum: " + errorCount);
                                if (errorCount == 0) {
                                    LogHelper.logWithLevel(60520005, TAG + " " + err);
                                }
                                errorCount += 1;
                            }

                            @Override
                            public void onAudioStarted(int sampleRate, int profile, int channel) {
                                if (owner != null) {
                                    owner.sendAudioHead(sampleRate, profile, channel);
                                }
                            }

                            @Override
                            public void onVideoConfig(int width, int height, int frameType, byte[] sps, byte[] pps) {
                                if (owner != null) {
                                    owner.sendVideoHead(width, height, frameType, sps, pps);
                                }
                            }

                            @Override
                            public void onEncodedFrame(int avType, int frameType, byte[] packet) {
                                SmartLog.d(12, "sendAVData avType: " + avType + ", frameType: " + frameType + ", len: " + packet.length);
                                switch (avType) {
                                    case 199:
                                    case 212:
                                        if (owner != null) {
                                            owner.sendVideo(frameType, packet);
                                        }
                                        break;
                                    case 211:
                                        if (owner != null) {
                                            owner.sendAudio(frameType, packet);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onError(Exception e, String stage) {
                                SmartLog.ex(TAG + " " + stage, e);
                            }

                            @Override
                            public void onStatus(String statusJson) {
                                if (owner != null && owner.eventListener != null) {
                                    owner.eventListener.onCaptureStatus(statusJson);
                                }
                            }
                        })) {
                            owner.playEventSink.onVideoState(212, state, width, height);
                        }
                    } else if (owner.eventListener != null && !CaptureManager.handleOutputJson(msg.arg1, state, (String) msg.obj, null)) {
                        owner.playEventSink.onVideoState(212, state, width, height);
                    }
                    break;
                }
                case 14: {
                    int rotation = 0;
                    int fps = 0;
                    int bitrate = 0;
                    int width = 0;
                    int height = 0;
                    try {
                        JSONObject playInfo = new JSONObject((String) msg.obj);
                        rotation = playInfo.getInt("rotation");
                        fps = playInfo.getInt("fps");
                        bitrate = playInfo.getInt("bitrate");
                        width = playInfo.getInt("width");
                        height = playInfo.getInt("height");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PlayerConfig.setRotation(rotation);
                    if (owner.mOnVideoStreamChangedListener != null) {
                        owner.mOnVideoStreamChangedListener.onVideoStreamChanged(owner, rotation);
                    }
                    if (owner.eventListener != null) {
                        owner.eventListener.onRotationChanged(rotation);
                    }
                    owner.playEventSink.onPlayInfo(rotation, fps, bitrate, width, height);
                    break;
                }
                case 15: {
                    String content = msg.obj instanceof String ? (String) msg.obj : null;
                    String message = data.getString("msg", null);
                    int arg1 = msg.arg1;
                    if (owner.eventListener != null) {
                        owner.eventListener.onRecordStateChanged(arg1, message, content);
                    }
                    break;
                }
                case 16: {
                    String content = msg.obj instanceof String ? (String) msg.obj : null;
                    String message = data.getString("msg", null);
                    int arg1 = msg.arg1;
                    if (msg.obj instanceof String) {
                        message = (String) msg.obj;
                    }
                    if (owner.eventListener != null) {
                        owner.eventListener.onRecordError(arg1, message, content);
                    }
                    break;
                }
                case 18:
                    if (owner.eventListener != null) {
                        String sensorList = null;
                        if (msg.obj != null && msg.obj instanceof String) {
                            sensorList = (String) msg.obj;
                        }
                        owner.eventListener.onSensorListChanged(sensorList);
                    }
                    break;
                case 19:
                    if (owner.eventListener != null) {
                        owner.eventListener.onStreamStateChanged(msg.arg1, msg.arg2);
                    }
                    break;
                case 20:
                    if (owner.eventListener != null) {
                        owner.eventListener.onTransparentMsg(msg.arg1, (String) msg.obj);
                    }
                    break;
                case 22:
                    if (owner.eventListener != null) {
                        owner.eventListener.onNetworkDelay(msg.arg2);
                    }
                    // 计算fps
                    if ("tcp".equals(DataSource.mProtocolType) && System.currentTimeMillis() - lastFpsTime >= 1000) {
                        synchronized (frameCounter) {
                            lastFps = frameCounter;
                            frameCounter = 0;
                            lastFpsTime = System.currentTimeMillis();
                        }
                    }
                    break;
                case 24:
                    if (owner.eventListener != null) {
                        String jsonStr = (String) msg.obj;
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            String messageType = json.getString("messageType");
                            if ("APPLY_CTRL".equals(messageType)) {
                                owner.eventListener.onApplyControl(jsonStr);
                            } else if ("APPLY_CTRL_ANSWER".equals(messageType)) {
                                try {
                                    owner.eventListener.onApplyControlAnswer(jsonStr, json.getBoolean("accept"));
                                } catch (Exception e) {
                                    Log.e(TAG, "paas msg convert err");
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "paas msg convert err");
                            e.printStackTrace();
                        }
                    }
                    break;
                case 25: {
                    Object obj = msg.obj;
                    int uploadType = obj == null ? -1 : ((Integer) obj).intValue();
                    owner.eventListener.onTrackDataUpload(uploadType);
                    break;
                }
                case 26: {
                    StringBuilder builder = new StringBuilder("DS_WEBSOCKET_DISCONNECTED msg=")
                            .append(msg.arg2)
                            .append(",pauseState:");
                    SmartLog.d(TAG, builder.append(owner != null
                            ? (Object) Integer.valueOf(owner.commonStates.getSessionState().getState()) : "null").toString());
                    if (owner != null && owner.commonStates.getSessionState().getState() != 1) {
                        owner.setReconnectable(false);
                        owner.requestReconnect();
                        CollectData.getInstance().setReconnectStartTime(System.currentTimeMillis());
                        break;
                    }
                    owner.commonStates.setStopReason(msg.arg1);
                    owner.commonStates.setDisconnected(true);
                    break;
                }
                case 27: {
                    int state1 = msg.arg1;
                    Log.e(TAG, "DS_EVENT_ON_INPUT_CURSOR: state:" + state1);
                    owner.eventListener.onInputCursor(state1);
                    break;
                }
                case 204: {
                    String log = (String) msg.obj;
                    SmartLog.i(TAG, "tcp status info " + log);
                    SessionInfo.setNetDelay(DelayParser.parseDelayTime(log));
                    if (owner != null) {
                        StatsUpdater.updateNetworkDelay(owner.sdkTrackingData, log);

                        if (!"tcp".equals(DataSource.mProtocolType)) {
                            owner.onGetWebrtcPlayInfo(log);
                        } else {
                            if (owner.eventListener != null) {
                                owner.eventListener.onPlayInfo(log);
                            }
                        }
                    }
                    break;
                }
                case 250:
                    if (msg.arg1 == 0 && msg.arg2 == 1) {
                        if (owner != null) {
                            owner.onReCreateWebrtcClient();
                        }
                    }
                    if (owner != null && owner.baseInfo != null) {
                        SmartLog.i(TAG, "PLAY_ONWSSHAKE_SUCCESSED state: " + msg.arg1 + ", reconnectNum: " + msg.arg2);
                        owner.baseInfo.setWsShakeState(msg.arg1);
                        if (msg.arg1 == 0) {
                            owner.baseInfo.setWsShakeCost(System.currentTimeMillis() - owner.baseInfo.getStartTime());
                        }
                    }
                    break;
                case 253:
                    if (owner != null && owner.baseInfo != null) {
                        SmartLog.i(TAG, "PLAY_TCP_CONNECTED state: " + msg.arg1 + ", reconnectNum: " + msg.arg2);
                        owner.baseInfo.setTcpConnectState(msg.arg1);
                        if (msg.arg1 == 0) {
                            owner.baseInfo.setTcpConnectCost(System.currentTimeMillis() - owner.baseInfo.getStartTime());
                        }
                    }
                    break;
                case 999:
                    if (owner.eventListener != null) {
                        owner.eventListener.onVideoSizeChanged(msg.arg1, msg.arg2);
                    }
                    break;
                case 10002:
                    if (owner != null) {
                        owner.onGetWebrtcState();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
