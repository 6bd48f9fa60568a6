/*
 * Static controller that turns cloud-issued start and stop commands for the camera and microphone
 * into calls on AVUtils, with all state kept in static fields. The host first supplies the
 * context, window, preview TextureView, encode parameters and the sdk-collect flags. handlerOutput
 * checks those flags, builds a capture params bean from the encode parameters overridden by the
 * response values, and stores it with the callback. It then either asks the callback to request a
 * missing runtime permission or opens the device. openCamera and openMic re-check the stored
 * state, so they can be called again later. Opening the camera swaps the screen to the cloud
 * brightness after saving the local one, and closing restores it.
 */
package com.nortetec.base.av;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.TextureView;
import android.view.Window;

import com.baidu.armvm.av.AVUtils;
import com.baidu.armvm.av.IAVcallback;
import com.baidu.armvm.av.audio.AudioParamsBean;
import com.baidu.armvm.av.camera2.Camera2ParamsBean;
import com.baidu.armvm.log.SWLog;
import com.nortetec.base.bean.AVEncodeParamsBean;
import com.nortetec.base.bean.AVResponseBean;
import com.nortetec.base.util.CommonUtils;

import java.lang.ref.WeakReference;

/**
 * Camera2 Audio 采集相关属性变量，如上下文、Window、摄像头预览页面等由外部设置
 */
public class HandlerAV {

    /**
     * Type codes matched by the switch in handlerOutput; any other value makes it return false.
     */
    public static final int SENSOR_TYPE_AUDIO = 211;//麦克风
    public static final int SENSOR_TYPE_FRONT_VIDEO = 199;//前置摄像头
    public static final int SENSOR_TYPE_BACK_VIDEO = 212;//后置摄像头
    private static final String TAG = "HandlerAV";
    private static boolean isSdkCollectAudio;//是否由sdk观察类采集，而不用业务侧采集（业务侧没有麦克风采集驱动时需要）
    private static boolean isSdkCollectVideo;//是否由sdk观察类采集，而不用到业务侧采集（业务侧没有Camera采集驱动时需要）
    /**
     * Starts true; setting it false stops all capture, and handlerOutput then rejects every
     * request.
     */
    private static boolean hasControlPermission = true;//是否拥有控制权限
    /**
     * Set when an open request is accepted, even while permission is still missing; openCamera and
     * openMic do nothing unless their flag is set.
     */
    private static boolean sIsOpenCamera;
    private static boolean sIsOpenAudio;
    private static boolean sSaveEAV;//是否保存编码后的视音频数据流

    private static AVEncodeParamsBean sAvEncodeParamsBean;
    /**
     * Held weakly; openCamera returns without opening if it was never set or the view has been
     * collected.
     */
    private static WeakReference<TextureView> sPreviewTextureView;

    private static WeakReference<Context> sContext;
    private static Window sWindow;

    private static final float BRIGHT_MIN = 0.001f;
    private static final float BRIGHT_MAX = 255f;
    /**
     * Kept as Object and cast back to Camera2ParamsBean and AudioParamsBean in openCamera and
     * openMic; null until an open request is accepted.
     */
    private static Object sCamera2ParamsBean;
    private static Object sAudioParamsBean;
    /**
     * -1 means unset, and setBright(float) ignores anything not above BRIGHT_MIN, so -1 is never
     * applied. sLocalBright holds the system value scaled to 0–1.
     */
    private static float sLocalBright = -1f;
    private static float sCloudBright = -1f;
    /**
     * Used only when the object is an IAVcallback; otherwise no permission request is made and
     * openCamera or openMic start nothing.
     */
    private static Object sCameraIAVCallback, sMicIAVCallback;

    public static void setPreviewTextureView(TextureView textureView) {
        sPreviewTextureView = new WeakReference<>(textureView);
    }

    /**
     * @param window 用于设置亮度
     */
    public static void setWindow(Window window) {
        sWindow = window;
    }

    /**
     * @param context 用于设置亮度
     */
    public static void setContext(Context context) {
        sContext = new WeakReference<>(context);
        // AVUtils.clearState runs on every context change, not only the first.
        AVUtils.clearState();
    }

    /**
     * @param isCollect sdk收集
     */
    public static void setSdkCollectAudio(boolean isCollect) {
        HandlerAV.isSdkCollectAudio = isCollect;
    }

    public static boolean isSdkCollectAudio() {
        return isSdkCollectAudio;
    }

    public static boolean isSdkCollectVideo() {
        return isSdkCollectVideo;
    }


    /**
     * @param isCollect sdk收集
     */
    public static void setSdkCollectVideo(boolean isCollect) {
        HandlerAV.isSdkCollectVideo = isCollect;
    }

    public static void setHasControlPermission(boolean has) {
        HandlerAV.hasControlPermission = has;
        if (!hasControlPermission) {//取消控制权限
            // stop does not clear the stored params or open flags; only release does.
            stop();
        }
    }

    public static void setCloudBright(float bright) {
        HandlerAV.sCloudBright = bright;
        // Applied at once whether or not the camera is open; openCamera applies it again after
        // saving the local brightness.
        setBright(bright);
    }

    /**
     * @param encodeParamsBean : 云控音视频编码参数
     */
    public static void setAVEncodeParams(AVEncodeParamsBean encodeParamsBean) {
        HandlerAV.sAvEncodeParamsBean = encodeParamsBean;
    }

    /**
     * 云控音视频
     *
     * @param type          SENSOR_TYPE_*
     * @param operationType 0:停止，其他值：打开
     * @param paramsJson    接口下发的参数
     * @return 是否有效
     */
    public static boolean handlerOutput(int type, int operationType, String paramsJson, Object callback) {
        // parse returns null for an empty string, which makes an open request return false. A stop
        // request still succeeds because the null check comes after the stop branch.
        return handlerOutput(type, operationType, AVResponseBean.parse(paramsJson), callback);
    }

    public static boolean handlerOutput(int type, int operationType, AVResponseBean avResponseBean, Object callback) {
        SWLog.i(TAG, "handlerOutput isSdkCollectVideo: " + isSdkCollectVideo() + ", isSdkCollectAudio: " + isSdkCollectAudio()
                + ", type: " + type + ", state: " + operationType + ", hasControlPermission: " + hasControlPermission);
        switch (type) {
            case SENSOR_TYPE_FRONT_VIDEO:
            case SENSOR_TYPE_BACK_VIDEO:       //视频
                // Both flags are checked before operationType, so even a stop request is refused
                // when the SDK is not collecting or control permission is off.
                if (!isSdkCollectVideo() || !hasControlPermission) {
                    return false;
                }
                if (operationType == 0) {//关闭
                    sCamera2ParamsBean = null;
                    sCameraIAVCallback = null;
                    AVUtils.setReStartNum(0);
                    AVUtils.stopCamera();
                    // Restores the brightness saved in setBright(); when none was saved it is
                    // still -1 and nothing changes.
                    setBright(sLocalBright);//恢复本地亮度
                    sIsOpenCamera = false;
                    return true;
                }
                if (avResponseBean == null) {
                    SWLog.i(12, "AVResponseBean parse fail");
                    return false;
                }
                sCameraIAVCallback = callback;
                sIsOpenCamera = true;
                Camera2ParamsBean camera2ParamsBean = (Camera2ParamsBean) getCamera2ParamsBean();
                // Overrides the size only when both values are positive. For example, width 640
                // with height 0 keeps the encode-param size, whose default is 1280x720.
                if (avResponseBean.getWidth() > 0 && avResponseBean.getHeight() > 0) {
                    camera2ParamsBean.width = avResponseBean.getWidth();
                    camera2ParamsBean.height = avResponseBean.getHeight();
                }
                if (type == SENSOR_TYPE_FRONT_VIDEO) {
                    camera2ParamsBean.isFacingFront = false;//后置
                }
                // Can only switch saving on; when false, the value copied from the encode params
                // stays.
                if (sSaveEAV) {
                    camera2ParamsBean.isSaveVideoData = true;
                }
                sCamera2ParamsBean = camera2ParamsBean;
                // Params and callback are already stored, so true is returned after asking for
                // permission, and a later openCamera call can start with the same settings.
                if (CommonUtils.sApplication.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (sCameraIAVCallback instanceof IAVcallback) {
                        IAVcallback iavCallback = (IAVcallback) sCameraIAVCallback;
                        iavCallback.onRequestPermission(Manifest.permission.CAMERA);
                    }
                    return true;
                }
                openCamera();
                return true;
            case SENSOR_TYPE_AUDIO:       //音频
                if (!isSdkCollectAudio() || !hasControlPermission) {
                    return false;
                }
                if (operationType == 0) {//关闭
                    sAudioParamsBean = null;
                    sMicIAVCallback = null;
                    AVUtils.stopAudio();
                    sIsOpenAudio = false;
                    return true;
                }
                if (avResponseBean == null) {
                    SWLog.i(12, "AVResponseBean parse fail");
                    return false;
                }
                sIsOpenAudio = true;
                sMicIAVCallback = callback;
                AudioParamsBean audioParamsBean = (AudioParamsBean) getAudioParamsBean();
                // The sample rate from the response wins only when positive; otherwise the
                // encode-param rate stays (default 8000).
                if (avResponseBean.getSamples() > 0) {
                    audioParamsBean.sampleRate = avResponseBean.getSamples();
                }
                if (sSaveEAV) {
                    audioParamsBean.isSaveAudioData = true;
                }
                sAudioParamsBean = audioParamsBean;
                // Same permission handling as the camera branch, with openMic as the later call
                // that uses the stored state.
                if (CommonUtils.sApplication.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    if (sMicIAVCallback instanceof IAVcallback) {
                        IAVcallback iavCallback = (IAVcallback) sMicIAVCallback;
                        iavCallback.onRequestPermission(Manifest.permission.RECORD_AUDIO);
                    }
                    return true;
                }
                openMic();
                return true;
            default:
                return false;
        }
    }

    public static void resume() {
        AVUtils.resume();
    }

    public static void pause() {
        AVUtils.pause();
    }

    /**
     * Leaves the open flags, params and callbacks in place and does not restore brightness.
     */
    public static void stop() {
        AVUtils.setReStartNum(0);
        AVUtils.stopAudio();
        AVUtils.stopCamera();
        AVUtils.stopAudio();
    }

    public static void release() {
        // Clears all state except the sdk-collect flags, hasControlPermission, sSaveEAV and the
        // preview view, which releaseView clears.
        stop();
        AVUtils.releaseAV();
        sCameraIAVCallback = null;
        sMicIAVCallback = null;
        sAvEncodeParamsBean = null;
        sLocalBright = -1f;
        sCloudBright = -1f;
        sIsOpenCamera = false;
        sIsOpenAudio = false;
        sContext = null;
        sWindow = null;
        sCamera2ParamsBean = null;
        sAudioParamsBean = null;
    }


    public static void openMic() {
        // Each guard returns silently, so this starts audio only after an accepted open request
        // has stored params and an IAVcallback.
        if (!sIsOpenAudio) {
            return;
        }
        if (sAudioParamsBean == null) {
            return;
        }
        if (sMicIAVCallback == null) {
            return;
        }
        if (sMicIAVCallback instanceof IAVcallback) {
            IAVcallback callback = (IAVcallback) sMicIAVCallback;
            AVUtils.startAudio(CommonUtils.sApplication, (AudioParamsBean) sAudioParamsBean, callback);
        }
    }

    public static void openCamera() {
        if (!sIsOpenCamera) {
            return;
        }
        if (sCamera2ParamsBean == null) {
            return;
        }
        if (sCameraIAVCallback == null) {
            return;
        }
        // Unlike the mic, the camera also needs a live preview view.
        if (sPreviewTextureView == null || sPreviewTextureView.get() == null) {
            return;
        }
        if (sCameraIAVCallback instanceof IAVcallback) {
            IAVcallback callback = (IAVcallback) sCameraIAVCallback;
            // Runs before the camera opens so the local brightness is read before the cloud value
            // replaces it.
            setBright();
            AVUtils.setReStartNum(0);

            AVUtils.openCamera(CommonUtils.sApplication, (Camera2ParamsBean) sCamera2ParamsBean, sPreviewTextureView.get(), callback);
        }
    }

    /**
     * @param bSave 保存编码后的视音频数据流
     */
    public static void setSaveEncodeAV(boolean bSave) {
        sSaveEAV = bSave;
    }

    /**
     * Builds a new bean on each call, taking the encode params when set and AudioParamsBean's own
     * defaults otherwise.
     */
    private static Object getAudioParamsBean() {
        AudioParamsBean audioParamsBean = new AudioParamsBean();
        if (sAvEncodeParamsBean != null) {
            audioParamsBean.bitRate = sAvEncodeParamsBean.audioBitrate;
            audioParamsBean.sampleRate = sAvEncodeParamsBean.sampleRate;
            audioParamsBean.channelCount = sAvEncodeParamsBean.channelCount;
            audioParamsBean.isSaveAudioData = sAvEncodeParamsBean.isSaveAudioData;
        }
        return audioParamsBean;
    }

    private static Object getCamera2ParamsBean() {
        Camera2ParamsBean camera2ParamsBean = new Camera2ParamsBean();
        if (sAvEncodeParamsBean != null) {
            camera2ParamsBean.width = sAvEncodeParamsBean.width;
            camera2ParamsBean.height = sAvEncodeParamsBean.height;
            camera2ParamsBean.bitrate = sAvEncodeParamsBean.videoBitrate;
            camera2ParamsBean.fps = sAvEncodeParamsBean.fps;
            camera2ParamsBean.iFrameInterval = sAvEncodeParamsBean.iFrameInterval;
            camera2ParamsBean.repeatPreviousFrameAfter = sAvEncodeParamsBean.repeatPreviousFrameAfter;
            camera2ParamsBean.isSaveVideoData = sAvEncodeParamsBean.isSaveVideoData;
        }
        return camera2ParamsBean;
    }


    /**
     * 控制屏幕亮度，value 不大于 BRIGHT_MIN 时不做设置
     */
    private static void setBright(float value) {
        // The threshold skips the -1 sentinel and 0. The window is used in preference to the
        // context, and only the context path is wrapped in try.
        if (value > BRIGHT_MIN) {
            SWLog.i(12, "setAppScreenBrightness birghtessValue: " + value);
            if (sWindow != null) {
                CommonUtils.setAppScreenBrightness(sWindow, value);
            } else {
                try {
                    if (sContext != null && sContext.get() != null) {
                        CommonUtils.setAppScreenBrightness(sContext.get(), value);
                    }
                } catch (Exception e) {
                    SWLog.ex("setBright error: ", e);
                }
            }
        }
    }

    private static void setBright() {
        // Acts only when a cloud brightness is set and a camera open request was accepted.
        if (sCloudBright > BRIGHT_MIN && sIsOpenCamera) {
            try {
                if (sContext != null && sContext.get() != null) {
                    // The system value (0–255) is divided by 255, so 125 gives about 0.49. Without
                    // a context, the previous sLocalBright stays.
                    sLocalBright = getScreenBrightness(sContext.get()) / BRIGHT_MAX;
                }
            } catch (Exception e) {
                SWLog.ex("setBright error: ", e);
            }
            SWLog.i(12, "setBright sLocalBright: " + sLocalBright + ", sCloudBright: " + sCloudBright);
            setBright(sCloudBright);
        }
    }

    /**
     * 读取系统 screen_brightness（0～255），未设置时为125
     *
     * @param context context
     * @return screen_brightness
     */
    public static float getScreenBrightness(Context context) {
        //获取当前屏幕亮度值
        return Settings.System.getFloat(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    public static void releaseView() {
        // After this, openCamera does nothing until setPreviewTextureView is called again.
        sPreviewTextureView = null;
    }
}
