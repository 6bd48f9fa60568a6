package com.baidu.armvm.av;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

import com.baidu.armvm.av.audio.AudioParamsBean;
import com.baidu.armvm.av.camera2.Camera2ParamsBean;
import com.baidu.armvm.log.SWLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 云手机请求摄像头/麦克风时的本地采集：Camera2 -> H264编码，AudioRecord -> AAC编码，
 * 编码数据经 IAVcallback.sendAVData 发往云端。
 */
public class AVUtils {
    private static final String TAG = "AVUtils";
    private static final int TYPE_FRONT_VIDEO = 199;
    private static final int TYPE_BACK_VIDEO = 212;
    private static final int TYPE_AUDIO = 211;
    private static final int MAX_RESTART_NUM = 3;

    private static int sReStartNum = 0;
    private static HandlerThread sVideoThread;
    private static CameraDevice sCamera;
    private static CameraCaptureSession sSession;
    private static MediaCodec sVideoCodec;
    private static Surface sPreviewSurface;
    private static Thread sAudioThread;
    private static volatile boolean sAudioRunning;

    public static void setReStartNum(int num) {
        sReStartNum = num;
    }

    public static void clearState() {
        AVState.clearState();
    }

    public static void handlerLog(String msg) {
        SWLog.i(TAG, msg);
    }

    public static void handlerLog(Exception e, String msg) {
        SWLog.ex(TAG + " " + msg, e);
    }

    public static void handlerDebugLog(String msg) {
        SWLog.d(TAG, msg);
    }

    public static void pause() {
        AVState.setIsPaused(true);
    }

    public static void resume() {
        AVState.setIsPaused(false);
    }

    public static void releaseAV() {
        stopCamera();
        stopAudio();
        AVState.clearState();
    }

    @SuppressLint("MissingPermission")
    public static synchronized void openCamera(Context context, Camera2ParamsBean params, TextureView preview, IAVcallback callback) {
        stopCamera();
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            callback.onRequestPermission(Manifest.permission.CAMERA);
            return;
        }
        AVState.setsVideoState(AVState.AV_STATE_START_S);
        final int type = params.isFacingFront ? TYPE_FRONT_VIDEO : TYPE_BACK_VIDEO;
        try {
            sVideoThread = new HandlerThread("AVUtils_camera");
            sVideoThread.start();
            final Handler handler = new Handler(sVideoThread.getLooper());
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, params.width, params.height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, params.bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, params.fps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, params.iFrameInterval);
            format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, params.repeatPreviousFrameAfter * 1000L);
            sVideoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            sVideoCodec.setCallback(new EncodeCallback(type, callback, true), handler);
            sVideoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            final Surface input = sVideoCodec.createInputSurface();
            sVideoCodec.start();

            final List<Surface> targets = new ArrayList<>(Arrays.asList(input));
            SurfaceTexture texture = preview != null ? preview.getSurfaceTexture() : null;
            if (texture != null) {
                sPreviewSurface = new Surface(texture);
                targets.add(sPreviewSurface);
            }
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = manager.getCameraIdList()[0];
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && (facing == CameraCharacteristics.LENS_FACING_FRONT) == params.isFacingFront) {
                    cameraId = id;
                    break;
                }
            }
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    sCamera = camera;
                    try {
                        final CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                        for (Surface surface : targets) {
                            builder.addTarget(surface);
                        }
                        camera.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession session) {
                                sSession = session;
                                try {
                                    session.setRepeatingRequest(builder.build(), null, handler);
                                    AVState.setsVideoState(AVState.AV_STATE_START_E);
                                } catch (Exception e) {
                                    onCameraError(callback, e);
                                }
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession session) {
                                onCameraError(callback, new IllegalStateException("configure capture session failed"));
                            }
                        }, handler);
                    } catch (Exception e) {
                        onCameraError(callback, e);
                    }
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    onCameraError(callback, new IllegalStateException("camera error " + error));
                }
            }, handler);
        } catch (Exception e) {
            onCameraError(callback, e);
        }
    }

    private static void onCameraError(IAVcallback callback, Exception e) {
        callback.log(e, "openCamera");
        stopCamera();
        if (sReStartNum++ >= MAX_RESTART_NUM) {
            callback.onErr("open camera failed: " + e.getMessage());
        }
    }

    public static synchronized void stopCamera() {
        if (sSession != null) {
            sSession.close();
            sSession = null;
        }
        if (sCamera != null) {
            sCamera.close();
            sCamera = null;
        }
        if (sVideoCodec != null) {
            try {
                sVideoCodec.stop();
            } catch (Exception e) {
                handlerLog(e, "stopCamera");
            }
            sVideoCodec.release();
            sVideoCodec = null;
        }
        if (sPreviewSurface != null) {
            sPreviewSurface.release();
            sPreviewSurface = null;
        }
        if (sVideoThread != null) {
            sVideoThread.quitSafely();
            sVideoThread = null;
            AVState.setsVideoState(AVState.AV_STATE_STOP_E);
        }
    }

    @SuppressLint("MissingPermission")
    public static synchronized void startAudio(Context context, final AudioParamsBean params, final IAVcallback callback) {
        stopAudio();
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            callback.onRequestPermission(Manifest.permission.RECORD_AUDIO);
            return;
        }
        sAudioRunning = true;
        AVState.setsAudioState(AVState.AV_STATE_START_S);
        sAudioThread = new Thread("AVUtils_audio") {
            @Override
            public void run() {
                int channelConfig = params.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
                AudioRecord record = null;
                MediaCodec codec = null;
                try {
                    int size = AudioRecord.getMinBufferSize(params.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, params.sampleRate, channelConfig,
                            AudioFormat.ENCODING_PCM_16BIT, size * 2);
                    MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, params.sampleRate, params.channelCount);
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    format.setInteger(MediaFormat.KEY_BIT_RATE, params.bitRate);
                    codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    codec.start();
                    record.startRecording();
                    AVState.setsAudioState(AVState.AV_STATE_START_E);
                    byte[] pcm = new byte[size];
                    EncodeCallback output = new EncodeCallback(TYPE_AUDIO, callback, false);
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    while (sAudioRunning) {
                        int read = record.read(pcm, 0, pcm.length);
                        int in = codec.dequeueInputBuffer(10000);
                        if (read > 0 && in >= 0 && !AVState.isPaused()) {
                            codec.getInputBuffer(in).put(pcm, 0, read);
                            codec.queueInputBuffer(in, 0, read, System.nanoTime() / 1000, 0);
                        } else if (in >= 0) {
                            codec.queueInputBuffer(in, 0, 0, System.nanoTime() / 1000, 0);
                        }
                        int out;
                        while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                            output.onOutputBufferAvailable(codec, out, info);
                        }
                    }
                } catch (Exception e) {
                    callback.log(e, "startAudio");
                    callback.onErr("open mic failed: " + e.getMessage());
                } finally {
                    if (record != null) {
                        record.release();
                    }
                    if (codec != null) {
                        codec.release();
                    }
                    AVState.setsAudioState(AVState.AV_STATE_STOP_E);
                }
            }
        };
        sAudioThread.start();
    }

    public static synchronized void stopAudio() {
        sAudioRunning = false;
        if (sAudioThread != null) {
            try {
                sAudioThread.join(1000);
            } catch (InterruptedException e) {
                handlerLog(e, "stopAudio");
            }
            sAudioThread = null;
        }
    }

    /**
     * 编码输出：H264的sps(0)/pps(1)/I帧(2)/P帧(3)，AAC的配置帧(0)/数据帧(1)
     */
    private static class EncodeCallback extends MediaCodec.Callback {
        private final int type;
        private final IAVcallback callback;
        private final boolean video;

        EncodeCallback(int type, IAVcallback callback, boolean video) {
            this.type = type;
            this.callback = callback;
            this.video = video;
        }

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            ByteBuffer buffer = codec.getOutputBuffer(index);
            byte[] data = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(data);
            codec.releaseOutputBuffer(index, false);
            if (data.length == 0 || (video && AVState.isPaused())) {
                return;
            }
            boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (!video) {
                callback.sendAVData(type, config ? 0 : 1, data);
            } else if (config) {
                int pps = findStartCode(data, 4);
                callback.sendAVData(type, 0, pps > 0 ? Arrays.copyOf(data, pps) : data);
                if (pps > 0) {
                    callback.sendAVData(type, 1, Arrays.copyOfRange(data, pps, data.length));
                }
            } else {
                callback.sendAVData(type, (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? 2 : 3, data);
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            callback.log(e, "encode");
            callback.onErr(e.getMessage());
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        }

        private static int findStartCode(byte[] data, int from) {
            for (int i = from; i + 3 < data.length; i++) {
                if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 0 && data[i + 3] == 1) {
                    return i;
                }
            }
            return -1;
        }
    }
}
