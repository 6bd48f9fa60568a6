/*
 * Static, process-wide manager that turns open and close requests for camera and microphone
 * streams into CameraController calls. handleOutput, or handleOutputJson after parsing a JSON
 * size, is the entry point: it builds a VideoConfig or AudioConfig from the shared MediaConfig,
 * applies the request's overrides and checks the runtime permission, then startCamera or
 * startAudio launches capture. All state lives in static fields. The sdkCollect flags must be set
 * true before any request is accepted, setPreviewView must have been called before startCamera
 * acts, and init supplies the context used for screen brightness. Opening video may raise screen
 * brightness, and closing it restores the saved level; reset tears everything down.
 */
package com.smart.base.capture;

import app.camera.CameraController;
import app.camera.CameraEventListener;
import app.camera.audio.AudioConfig;
import app.camera.video.VideoConfig;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.TextureView;
import android.view.Window;

import com.smart.base.config.MediaConfig;
import com.smart.base.config.ResolutionBean;
import com.smart.base.util.AppHelper;
import com.smart.log.SmartLog;

import java.lang.ref.WeakReference;

/**
 * 音视频采集管理器
 */

public class CaptureManager {

    /**
     * sdk TextureView
     */
    private static WeakReference<TextureView> previewView;

    /**
     * 媒体配置
     **/
    private static MediaConfig mediaConfig;

    /**
     * 本地亮度
     */
    private static float localBrightness = -1;

    /**
     * 云端返回亮度
     */
    private static float cloudBrightness = -1;

    /**
     * 视频流是否打开
     */
    private static boolean videoActive;

    /**
     * 音频是否打开
     */
    private static boolean audioActive;

    /**
     * 上下文
     */
    private static WeakReference<Context> appContext;

    /**
     * 窗口，用于调亮屏幕
     */
    private static Window appWindow;

    /**
     * 视频编码配置
     */
    private static Object videoConfig;

    /**
     * 音频编码配置
     */
    private static Object audioConfig;

    /**
     * 视频回调
     */
    private static Object videoCallback;

    /**
     * 音频回调
     */
    private static Object audioCallback;


    /**
     * 是否保存媒体文件
     */
    private static boolean saveMediaData = false;

    /**
     * SDK 是否负责视频采集
     */
    private static boolean sdkCollectVideo = false;


    /**
     * SDK 是否负责音频采集
     */
    private static boolean sdkCollectAudio = false;

    /**
     * 设置展示视图
     *
     * @param view TextureView
     */
    public static void setPreviewView(TextureView view) {
        // Held weakly so this static field does not by itself keep the view alive; startCamera
        // only checks that the reference object exists and passes on whatever get() yields.
        previewView = new WeakReference<>(view);
    }

    /**
     * 初始化
     *
     * @param c 上下文
     */
    public static void init(Context c) {
        // The context is kept weakly and used only for brightness: reading the system setting, and
        // applying a new level when no window is set.
        appContext = new WeakReference<>(c);
        CameraController.resetCameraState();
    }

    public static boolean isSdkCollectAudio() {
        return sdkCollectAudio;
    }

    public static boolean isSdkCollectVideo() {
        return sdkCollectVideo;
    }

    /**
     * Opens the camera only when handleOutput has marked video active and stored a config and a
     * CameraEventListener callback, and a preview view was set; otherwise it returns silently.
     * Brightness is raised and the restart count zeroed before each open.
     */
    public static void startCamera() {
        if (videoActive && videoConfig != null && previewView != null && videoCallback != null && videoCallback instanceof CameraEventListener) {
            SmartLog.i(12, "openCamera");
            CameraEventListener callback = (CameraEventListener) videoCallback;
            adjustBrightness();
            CameraController.setRestartCount(0);
            CameraController.openCamera(AppHelper.application, (VideoConfig) videoConfig, previewView.get(),
                    callback);
        }
    }

    /**
     * Audio needs no preview view and no brightness change; it starts only after handleOutput has
     * stored an active AudioConfig and a CameraEventListener callback, and silently does nothing
     * otherwise.
     */
    public static void startAudio() {
        if (audioActive && audioConfig != null && audioCallback != null && audioCallback instanceof CameraEventListener) {
            // The local shadows the static field of the same name, so the field must be read
            // through the class name.
            AudioConfig audioConfig = (AudioConfig) CaptureManager.audioConfig;
            CameraEventListener callback = (CameraEventListener) CaptureManager.audioCallback;
            CameraController.startAudio(audioConfig, callback);
        }
    }

    /**
     * Only pauses the controller; configs, callbacks and active flags are left as they are, unlike
     * closeDevices and reset.
     */
    public static void stopCapture() {
        CameraController.pause();
    }

    /**
     * Full teardown: devices are stopped first, then the controller is released, and every stream
     * field returns to its initial value (-1 brightness, inactive, null). The sdkCollect flags and
     * saveMediaData are not touched, so they carry over, but init, setPreviewView and a new open
     * request are needed again.
     */
    public static void reset(){
        closeDevices();

        CameraController.release();
        mediaConfig = null;
        videoCallback = null;
        audioCallback = null;
        localBrightness = -1;
        cloudBrightness = -1;
        videoActive = false;
        audioActive = false;

        appContext = null;
        appWindow = null;
        videoConfig = null;
        audioConfig = null;
        // setPreviewView may never have been called, so the reference can be null here.
        if(previewView != null){
            previewView.clear();
            previewView = null;
        }
    }

    public static void startCapture() {
        CameraController.resume();
    }


    /**
     * 调亮屏幕
     */
    private static void adjustBrightness() {
        // Acts only when a cloud level above 0.001 is present and video is open; with the -1
        // sentinel nothing changes. The current system level is saved first so closing video can
        // restore it: a system value of 255 gives 1.0, the fallback 125 gives about 0.49.
        if (cloudBrightness > 0.001f && videoActive) {
            // Without a context the previous localBrightness is kept, possibly -1, in which case
            // restoring it on close does nothing.
            if (appContext != null) {
                localBrightness = readSystemBrightness(appContext.get()) / 255.0f;
            }
            SmartLog.i(12, "setBright sLocalBright: " + localBrightness + ", sCloudBright: " + cloudBrightness);
            setScreenBrightness(cloudBrightness);
        }
    }


    /**
     * 关闭设备
     */
    public static void closeDevices() {
        // Stops audio and video together without clearing configs, callbacks or active flags; the
        // restart count is zeroed before the stop request, as in the video close path of
        // handleOutput.
        CameraController.setRestartCount(0);

        CameraController.stopAudioEncoder();
        CameraController.requestStop();
        CameraController.stopAudioEncoder();
    }

    public static void setSdkCollectAudio(boolean sdkCollectAudio) {
        CaptureManager.sdkCollectAudio = sdkCollectAudio;
    }

    /**
     * An empty or null string parses to null, so open requests return false while close requests
     * (action 0) still succeed; malformed JSON yields an all-zero bean, which keeps the sizes and
     * sample rate from MediaConfig.
     */
    public static boolean handleOutputJson(int type, int action, String resolution, Object callback) {
        return handleOutput(type, action, ResolutionBean.parse(resolution), callback);
    }


    public static void setSdkCollectVideo(boolean sdkCollectVideo) {
        CaptureManager.sdkCollectVideo = sdkCollectVideo;
    }

    /**
     * Returns false when type is not 199, 212 or 211, when the SDK is not set to collect that kind
     * of media, or when an open request has no resolution; otherwise true, including when a
     * permission is missing. Action 0 closes the stream; any other value opens it with a freshly
     * built config that replaces the previous config and callback.
     */
    public static boolean handleOutput(int type, int action, ResolutionBean resolution, Object callback) {
        SmartLog.i(12, "handlerOutput isSdkCollectVideo: " + isSdkCollectVideo() + ", isSdkCollectAudio: " + isSdkCollectAudio() + ", type: " + type + ", state: " + action);

        switch (type) {
            // 后置摄像头
            case 199:
            // 摄像头
            case 212:
                // sdkCollectVideo starts false, so camera requests are refused until
                // setSdkCollectVideo(true) is called.
                if (isSdkCollectVideo()) {
                    // 关闭
                    if (action == 0) {
                        // Closing needs no resolution. The saved local brightness is restored, and
                        // setScreenBrightness ignores it if none was recorded (-1).
                        videoConfig = null;
                        videoCallback = null;
                        CameraController.setRestartCount(0);
                        CameraController.requestStop();
                        setScreenBrightness(localBrightness);
                        videoActive = false;
                        break;
                    }
                    if (resolution == null) {
                        SmartLog.i(12, "AVResponseBean parse fail");
                        return false;
                    }
                    // The callback and active flag are set before startCamera, which checks both;
                    // a callback that is not a CameraEventListener is still stored, but
                    // startCamera then does nothing.
                    videoCallback = callback;
                    videoActive = true;
                    videoConfig = createVideoConfig();
                    VideoConfig config = (VideoConfig) videoConfig;
                    // Both dimensions must be positive to override: width 640 and height 480 give
                    // 640x480, while width 640 with height 0 keeps the sizes copied by
                    // createVideoConfig.
                    if(resolution.getWidth() > 0 && resolution.getHeight() > 0) {
                        config.width = resolution.getWidth();
                        config.height = resolution.getHeight();
                    }
                    // Only type 199 changes the facing; type 212 keeps the VideoConfig value.
                    if (type == 199) {
                        config.isFacingFront = false;
                    }
                    // This can only force saving on; when saveMediaData is false the value copied
                    // from mediaConfig stands.
                    if (saveMediaData) {
                        config.isSaveVideoData = true;
                    }
                    SmartLog.i(12, "SENSOR_TYPE_CAMERA, width=" + resolution.getWidth());
                    SmartLog.i(12, "SENSOR_TYPE_CAMERA, height=" + resolution.getHeight());
                    // Without the camera permission nothing is opened, the callback gets the
                    // permission name through onStatus, and true is still returned; video stays
                    // marked active with its config, so a later startCamera call can open it.
                    if (AppHelper.application.checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (videoCallback != null && videoCallback instanceof CameraEventListener) {
                            ((CameraEventListener) videoCallback).onStatus(Manifest.permission.CAMERA);
                        }
                        return true;
                    }
                    startCamera();
                    return true;
                } else {
                    return false;
                }
            // 音频
            case 211:
                // sdkCollectAudio starts false, so audio requests are refused until
                // setSdkCollectAudio(true) is called.
                if (isSdkCollectAudio()) {
                    // 关闭
                    if (action == 0) {
                        // Closing audio stops only the audio encoder and leaves any video stream
                        // running.
                        audioConfig = null;
                        audioCallback = null;
                        CameraController.stopAudioEncoder();
                        audioActive = false;
                        break;
                    }
                    if (resolution == null) {
                        SmartLog.i(12, "AVResponseBean parse fail");
                        return false;
                    }
                    audioActive = true;
                    audioCallback = callback;
                    audioConfig = createAudioConfig();
                    AudioConfig config = (AudioConfig) audioConfig;
                    // Only a positive samplerate overrides: 16000 replaces the copied value (8000
                    // for a default MediaConfig), while 0 keeps it.
                    if (resolution.getSampleRate() > 0) {
                        config.sampleRate = resolution.getSampleRate();
                    }
                    if (saveMediaData) {
                        config.isSaveAudioData = true;
                    }
                    // As for video, a missing permission is reported through onStatus and true is
                    // returned with audio still marked active.
                    if (AppHelper.application.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (audioCallback != null && audioCallback instanceof CameraEventListener) {
                            ((CameraEventListener) audioCallback).onStatus(Manifest.permission.RECORD_AUDIO);
                        }
                        return true;
                    }
                    startAudio();
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
        // Reached only through the break in the close branches.
        return true;
    }

    /**
     * 创建音频编码结构
     *
     * @return 音频编码数据
     */
    private static Object createAudioConfig() {
        // Starts from AudioConfig's own defaults and copies MediaConfig values only when one is
        // set; mediaConfig is null after reset, so requests then get those defaults plus their own
        // overrides.
        AudioConfig config = new AudioConfig();
        if (mediaConfig != null) {
            config.bitRate = mediaConfig.audioBitrate;
            config.sampleRate = mediaConfig.sampleRate;
            config.channelCount = mediaConfig.channelCount;
            config.isSaveAudioData = mediaConfig.isSaveAudioData;
        }

        return config;
    }

    /**
     * 创建视频编码数据
     *
     * @return 视频编码数据
     */
    private static Object createVideoConfig() {
        // Same pattern as createAudioConfig: VideoConfig defaults, overwritten by mediaConfig when
        // it is set.
        VideoConfig config = new VideoConfig();
        if (mediaConfig != null) {
            config.width = mediaConfig.width;
            config.height = mediaConfig.height;

            config.bitrate = mediaConfig.videoBitrate;
            config.fps = mediaConfig.fps;
            config.iFrameInterval = mediaConfig.iFrameInterval;
            config.repeatPreviousFrameAfter = mediaConfig.repeatPreviousFrameAfter;
            config.isSaveVideoData = mediaConfig.isSaveVideoData;
        }
        return config;
    }

    /**
     * 设置屏幕亮度
     *
     * @param birghtessValue 亮度值
     */
    private static void setScreenBrightness(float birghtessValue) {
        // Values at or below 0.001, including the -1 sentinel, are ignored, so restoring an
        // unrecorded level does nothing. A window, when present, is used instead of the context.
        if (birghtessValue > 0.001f) {
            SmartLog.i(12, "setAppScreenBrightness birghtessValue: " + birghtessValue);
            if (appWindow != null) {
                AppHelper.applyBrightness(appWindow, birghtessValue);
            } else {
                AppHelper.setBrightness(appContext.get(), birghtessValue);
            }
        }
    }

    /**
     * 读取系统屏幕亮度
     *
     * @param context 上下文
     * @return 系统亮度值
     */
    public static float readSystemBrightness(Context context) {
        // Reads the raw screen_brightness setting and falls back to 125 when it is missing or
        // unreadable; adjustBrightness divides by 255 to get a 0..1 level.
        return Settings.System.getFloat(context.getContentResolver(), "screen_brightness", 125);
    }
}
