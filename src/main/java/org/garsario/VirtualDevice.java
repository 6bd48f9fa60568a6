/*
 * Bridges a WebRTC session to a proxy SDK's virtual camera and microphone: decoded remote video
 * arrives through onFrame and played-back PCM through onWebRtcAudioTrackSamplesReady, and both are
 * reshaped and pushed into the virtual devices. The proxy callbacks registered in start report
 * when a consumer opens or closes a device; they size the YUV and PCM buffers, choose the target
 * rotation and notify the VirtualEvents listener with a peer picked from the client map. Most
 * device state is guarded by one lock shared by the callbacks, the frame paths and the public
 * methods. start must run before frames are pushed, because it obtains the managers that pushVideo
 * and the audio path write to, and stop unregisters both callbacks and destroys the proxy context.
 */
package org.garsario;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Build;
import android.os.SystemClock;

import com.ixrevo.proxysdk.AudioFrameConfig;
import com.ixrevo.proxysdk.CameraProxyManager;
import com.ixrevo.proxysdk.DeviceProxyContext;
import com.ixrevo.proxysdk.MicrophoneProxyManager;
import com.ixrevo.proxysdk.VideoFrameConfig;
import com.ixrevo.proxysdk.VirDeviceInfo;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.JavaI420Buffer;
import org.webrtc.Logging;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.YuvHelper;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Acts both as a WebRTC playback-samples callback and as a video sink, so one instance is attached
 * to the audio device module and to a remote video track.
 */
public class VirtualDevice implements JavaAudioDeviceModule.PlaybackSamplesReadyCallback, VideoSink {
    //本地保存的调试信息
    private static final String mDumpYuvProp = "dump.vir_cam_yuv";
    private static final String TAG = "VirtualDevice";
    /**
     * Set by start and cleared by stop; getVirDeviceInfo refuses to query the proxy while it is
     * false.
     */
    private boolean isRunning;
    private DeviceProxyContext proxyContext;
    private final Object lock = new Object();
    private boolean mCheckYuvData;
    private boolean mDropFirstYuvFrame;
    /**
     * Target frame size of the virtual camera, replaced by the size the proxy reports on camera
     * start; onFrame compares incoming pixel counts against width times height.
     */
    private int virtualWidth = 1280;
    private int virtualHeight = 720;

    /**
     * Listener for device open, close and request events; the meaning of the three reserved values
     * depends on the caller, for example width, height and fps on camera start, or zeros on close.
     */
    public interface VirtualEvents {
        void onNotifyCallback(String peerName, int devType, int action, int reserved1, int reserved2, int reserved3);
    }

    /**
     * Device type codes passed as devType to VirtualEvents.onNotifyCallback.
     */
    public class VirtualDeviceType {
        public static final int kVirCamera = 0;             /*!< 虚拟相机设备 */
        public static final int kVirMicrophone = 1;         /*!< 虚拟麦克风设备 */
        public static final int kVirAudioOut = 2;           /*!< 虚拟扬声器设备 */
        public static final int kVirFlashLight = 3;         /*!< 虚拟闪光灯设备 */
        public static final int kAeExposureCompensation = 4;          /*!< 曝光补偿 */

        public static final int kAll = 100;              /*!< 所有的虚拟设备 */
    };
    private boolean mDumpYuv;
    /**
     * Open state reported by the proxy: 0 means closed, and onFrame only pushes frames while it is
     * above 0.
     */
    private int mCameraStatus;
    /**
     * Rotation in degrees the virtual camera expects, either 90 or 270, set in initCameraParams
     * and compared with each frame's rotation in pushVideo.
     */
    private int mCameraRotation;
    /**
     * Reused output buffer for one NV12/NV21 frame; null while the camera is stopped, which also
     * makes onFrame skip frames.
     */
    private ByteBuffer mYuvBuffer;
    private int mYuvBufferSize;
    FileOutputStream videoOutFile;
    private VirtualEvents virtualEvents;
    private boolean mAudioStatus;
    private int mPcmFrameBufSize;
    /**
     * Accumulates PCM until one full period is collected; mIdx is the next write position inside
     * it.
     */
    private byte[] mPcmFrameBuf;
    private int mIdx;
    private CameraProxyManager cameraProxyManager;
    private MicrophoneProxyManager microphoneProxyManager;
    private CameraProxyManager.CameraCallback cameraCallback;
    private MicrophoneProxyManager.MicrophoneCallback microphoneCallback;
    private VideoFileRenderer videoFileRenderer;

    public VirtualDevice(VirtualEvents virtualEvents) {
        Logging.d(TAG, "ctor");

        // Camera callback: start and stop change the shared frame state under the lock, then
        // report to the listener outside it, using the peer chosen by getClient.
        this.cameraCallback = new CameraProxyManager.CameraCallback() {
            @Override
            public void onStart(int type, int width, int height, int fps) {
                Logging.d(TAG, "camera onStart id: " + type + ", width: " + width + ", height: " + height + ", fps: " + fps);
                // The new size is stored before the buffer is resized so the next onFrame filters
                // frames against it.
                virtualWidth = width;
                virtualHeight = height;
                synchronized (lock) {
                    initCameraParams(type, width, height, fps);
                }

                String peerName = getClient();
                if (VirtualDevice.this.virtualEvents != null && peerName != null) {
                    // Recording the notified peer lets getVirDeviceInfo skip sending the same
                    // start event to this peer again.
                    VirtualDevice.this.mCameraPeerName = peerName;
                    VirtualDevice.this.virtualEvents.onNotifyCallback(peerName, VirtualDeviceType.kVirCamera, type, width, height, fps);
                }
            }

            @Override
            public void onStop(int type) {
                Logging.d(TAG, "camera onStop id: " + type);
                synchronized (lock) {
                    // Dropping the YUV buffer is what stops frame pushing, because onFrame
                    // requires a non-null buffer as well as a positive status.
                    mCameraStatus = type;
                    mYuvBuffer = null;
                    mDumpYuv = false;
                }

                String peerName = getClient();
                if (VirtualDevice.this.virtualEvents != null && peerName != null) {
                    VirtualDevice.this.mCameraPeerName = null;
                    VirtualDevice.this.virtualEvents.onNotifyCallback(peerName, VirtualDeviceType.kVirCamera, type, 0, 0, 0);
                }
            }

            @Override
            public void onRequest(int type, int requestType, int val1, int val2, int val3) {
                Logging.d(TAG, "camera OnRequest id: " + type + ", status: " + requestType + ", val1: " + val1 + ", val2: " + val2 + ", val3: " + val3);

                String peerName = getClient();
                if (VirtualDevice.this.virtualEvents != null && peerName != null) {
                    // Here the proxy's type is passed as devType and the request code as action,
                    // unlike onStart, which always passes kVirCamera.
                    VirtualDevice.this.virtualEvents.onNotifyCallback(peerName, type, requestType, val1, val2, val3);
                } else {
                    Logging.e(TAG, "onRequest failed, virtualEvents: " + VirtualDevice.this.virtualEvents + ", peerName: " + peerName);
                }
            }

            @Override
            public void onPause(int type) {
                Logging.d(TAG, "camera onPause id=" + type);

            }

            @Override
            public void onResume(int type) {
                Logging.d(TAG, "camera onPause id=" + type);

            }
        };

        // Microphone callback: val1 is the rate, val2 the channel count and val3 the period size,
        // as the log line names them.
        this.microphoneCallback = new MicrophoneProxyManager.MicrophoneCallback() {
            @Override
            public void onStart(int type, int val1, int val2, int val3) {
                Logging.d(TAG, "Microphone onStart id: " + type + ", rate: " + val1 + ", channels: " + val2 + ", period_size: " + val3);
                synchronized (lock) {
                    initMicrophoneParams(type, val1, val2, val3);
                }
                String peerName = getClient();
                if (VirtualDevice.this.virtualEvents != null && peerName != null) {
                    VirtualDevice.this.mMicrophonePeerName = peerName;
                    VirtualDevice.this.virtualEvents.onNotifyCallback(peerName, VirtualDeviceType.kVirMicrophone, type, val1, val2, val3);
                }
            }

            @Override
            public void onStop(int type) {
                Logging.d(TAG, "Microphone onStop id: " + type);
                // Clearing the status and buffer under the lock makes the audio path stop at its
                // next call, and resetting mIdx discards any partly filled period.
                synchronized (lock) {
                    mAudioStatus = false;
                    mPcmFrameBuf = null;
                    mIdx = 0;
                }
                String peerName = getClient();
                if (VirtualDevice.this.virtualEvents != null && peerName != null) {
                    VirtualDevice.this.mMicrophonePeerName = null;
                    VirtualDevice.this.virtualEvents.onNotifyCallback(peerName, VirtualDeviceType.kVirMicrophone, type, 0, 0, 0);
                }
            }

            @Override
            public void onRequest(int type) {

            }

            @Override
            public void onPause(int type) {

            }

            @Override
            public void onResume(int type) {

            }
        };

        this.virtualEvents = virtualEvents;
    }

    /**
     * Registers both callbacks, then checks whether the proxy already has a device open, so a
     * consumer that opened the camera or microphone before start still gets buffers sized;
     * everything runs under the lock so no frame sees half-built state. Always returns true.
     */
    public boolean start(Context context) {
        Logging.d(TAG, "start");
        synchronized (lock) {
            isRunning = true;
            proxyContext = DeviceProxyContext.getInstance(context);
            cameraProxyManager = proxyContext.getCameraProxyManager();
            boolean ret = cameraProxyManager.registerCallback(cameraCallback);
            if (!ret) {
                Logging.e(TAG, "registerCallback cameraCallback failed");
            }

            microphoneProxyManager = proxyContext.getMicrophoneProxyManager();

            microphoneProxyManager.registerCallback(microphoneCallback);
            if (!ret) {
                Logging.e(TAG, "registerCallback microphoneCallback failed");
            }

            // A status above 0 means the device is already open; val1 and val2 are taken as width
            // and height, matching the camera onStart arguments.
            VirDeviceInfo info = cameraProxyManager.getVirDeviceInfo();
            if (info != null && info.status > 0) {
                Logging.d(TAG, "The microphone is turned on, camera info: " + (int) info.status + ", " + info.val1 + ", " + info.val2 + ", " + info.val3);
                virtualWidth = info.val1;
                virtualHeight = info.val2;
                initCameraParams(info.status, info.val1, info.val2, info.val3);
            }

            VirDeviceInfo info1 = microphoneProxyManager.getVirDeviceInfo();
            if (info1 != null && info1.status > 0) {
                Logging.d(TAG, "The microphone is turned on, microphone info: " + (int) info1.status + ", " + info1.val1 + ", " + info1.val2 + ", " + info1.val3);
                initMicrophoneParams(info1.status, info1.val1, info1.val2, info1.val3);
            }

            return true;
        }
    }

    /**
     * Sends close notices to the current peer for any open device before tearing down, then resets
     * status, unregisters the callbacks and destroys the shared proxy context; start must be
     * called again before the device can be used.
     */
    public void stop() {
        Logging.d(TAG, "stop");

        // The peer is read once and reused for both notices; with no clients, nothing is sent.
        String peerName = getClient();
        if (mAudioStatus) {
            if (this.virtualEvents != null && peerName != null) {
                this.virtualEvents.onNotifyCallback(peerName, VirtualDeviceType.kVirMicrophone, 0, 0, 0, 0);
            }
        }

        if (mCameraStatus > 0) {
            if (this.virtualEvents != null && peerName != null) {
                this.virtualEvents.onNotifyCallback(peerName, VirtualDeviceType.kVirCamera, 0, 0, 0, 0);
            }
        }

        synchronized (lock) {
            isRunning = false;
            mCameraStatus = 0;
            mAudioStatus = false;
            microphoneProxyManager.unregisterCallback(microphoneCallback);
            cameraProxyManager.unregisterCallback(cameraCallback);
            proxyContext = null;
            DeviceProxyContext.destroy();
            mPcmFrameBuf = null;

            mCameraPeerName = null;
            mMicrophonePeerName = null;
        }
    }

    /**
     * Schedules one delayed check on a new single-thread executor; if the camera is still closed
     * when it fires, the listener is told with status 0. shutdown right after schedule lets the
     * pending delayed task still run under the default executor policy, after which the thread
     * ends.
     */
    public void delayClose(int delayMs) {
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.schedule(() -> {
            synchronized (lock) {
                if (mCameraStatus == 0) {
                    String peerName = getClient();
                    if (VirtualDevice.this.virtualEvents != null && peerName != null) {
                        Logging.e(TAG, "delay close camera");
                        VirtualDevice.this.virtualEvents.onNotifyCallback(peerName, VirtualDeviceType.kVirCamera, mCameraStatus, 0, 0, 0);
                    }
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }

    /**
     * Sizes the I420-sized output buffer and resets per-session flags. For 1280x720, val1 * val2 *
     * 3 / 2 = 1382400 bytes. The buffer is only replaced when it is missing or too small, so a
     * smaller later size keeps the larger buffer; a type of 2 selects 270 degrees and any other
     * type 90.
     */
    private void initCameraParams(int type, int val1, int val2, int val3) {

        mYuvBufferSize = val1 * val2 * 3 / 2;
        if (mYuvBufferSize > 0 && (mYuvBuffer == null || mYuvBuffer.capacity() < mYuvBufferSize)) {
            mYuvBuffer = ByteBuffer.allocateDirect(mYuvBufferSize);
        }
        // The next frame after every camera start is discarded in onFrame.
        mDropFirstYuvFrame = true;
        mCameraStatus = type;
        if (type == 2) {
            mCameraRotation = 270;
        } else {
            mCameraRotation = 90;
        }
        mCheckYuvData = true;
    }

    /**
     * One period is channels times 2 bytes times period size, for example 2 * 2 * 1024 = 4096
     * bytes. A size of 0 or less leaves the buffer null, which makes the audio path copy nothing.
     */
    private void initMicrophoneParams(int type, int val1, int val2, int val3) {
        mAudioStatus = true;
        mPcmFrameBufSize = val2 * 2 * val3;
        if (mPcmFrameBuf == null || mPcmFrameBuf.length != mPcmFrameBufSize) {
            mPcmFrameBuf = mPcmFrameBufSize > 0 ? new byte[mPcmFrameBufSize] : null;
        }
        mIdx = 0;
    }

    //回调回来的PCM数据攒满一帧后推送到虚拟麦克风
    @Override
    public void onWebRtcAudioTrackSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
        // Copies the incoming samples into the period buffer and pushes each full period. With a
        // 4096-byte period and 1920-byte callbacks, mIdx goes 1920, 3840, then the third call
        // copies 256 bytes, pushes, wraps to 0 and stores the other 1664 bytes at the front.
        synchronized (lock) {
            if (mAudioStatus) {
                if (mPcmFrameBuf != null) {
                    byte[] data = audioSamples.getData();
                    int offset = 0;
                    while (offset < data.length) {
                        int len = Math.min(data.length - offset, mPcmFrameBufSize - mIdx);
                        System.arraycopy(data, offset, mPcmFrameBuf, mIdx, len);
                        mIdx += len;
                        offset += len;
                        if(mIdx >= mPcmFrameBufSize){
                            mIdx = 0;
                            if (microphoneProxyManager != null) {
                                // The rate and channel count in the pushed frame come from the
                                // WebRTC samples, not from the values the microphone reported on
                                // start.
                                AudioFrameConfig config = new AudioFrameConfig(audioSamples.getSampleRate(), audioSamples.getChannelCount(), 0L);
                                boolean ret = microphoneProxyManager.putAudioFrame(mPcmFrameBuf, mPcmFrameBufSize, config);
                                if (!ret) {
                                    Logging.e(TAG, "putAudioFrame failed");
                                }
                            } else {
                                Logging.e(TAG, "microphoneProxyManager is null");
                            }
                        }
                    }
                }
            } else {
                Logging.w(TAG, "onWebRtcAudioPlayerSamplesReady, but mic is closed");
            }
        }
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        // Frames arriving while the camera is closed are only logged; frames of a different pixel
        // count than the virtual size are dropped silently.
        synchronized (lock) {
            if (mCameraStatus > 0) {

                if (mDropFirstYuvFrame) {
                    Logging.d(TAG, "onFrame, dropping the first frame.");
                    mDropFirstYuvFrame = false;
                    return;
                }

                if (mYuvBuffer != null) {
                    int width = videoFrame.getBuffer().getWidth();
                    int height = videoFrame.getBuffer().getHeight();
                    // Comparing areas rather than width and height lets a 720x1280 portrait frame
                    // pass for a 1280x720 target.
                    if (width * height == virtualWidth * virtualHeight) {
                        pushVideo(videoFrame);
                    }
                }
            } else {
                VideoFrame.Buffer buffer = videoFrame.getBuffer();
                Logging.w(TAG, "onFrame, but camera is closed, width: " + buffer.getWidth() + " height: " + buffer.getHeight());
            }
        }
    }

    /**
     * Rotates an I420 buffer by the given degrees into a new buffer, swapping width and height for
     * 90 and 270. The input is released here, so callers must only use the returned buffer
     * afterwards.
     */
    private VideoFrame.I420Buffer Rotate(VideoFrame.I420Buffer rotate, int degress) {
        int dstWidth = rotate.getWidth();
        int dstHeight = rotate.getHeight();
        if (degress == 90 || degress == 270) {
            dstWidth = rotate.getHeight();
            dstHeight = rotate.getWidth();
        }
        JavaI420Buffer frameBuffer = JavaI420Buffer.allocate(dstWidth, dstHeight);
        YuvHelper.I420Rotate(rotate.getDataY(), rotate.getStrideY(),
                rotate.getDataU(), rotate.getStrideU(),
                rotate.getDataV(), rotate.getStrideV(),
                frameBuffer.getDataY(), frameBuffer.getStrideY(),
                frameBuffer.getDataU(), frameBuffer.getStrideU(),
                frameBuffer.getDataV(), frameBuffer.getStrideV(),
                rotate.getWidth(), rotate.getHeight(), degress);
        rotate.release();
        return frameBuffer;
    }

    /**
     * Rotates the buffer, then fits the rotated image inside the original size with its aspect
     * kept and copies it to the top-left of a black canvas. For a 1280x720 input at 90 degrees,
     * the rotated 720x1280 image is scaled to 405x720 and placed on a black 1280x720 frame.
     */
    private VideoFrame.I420Buffer RotateAndScale(VideoFrame.I420Buffer buffer, int degress) {
        int dstWidth = buffer.getWidth();
        int dstHeight = buffer.getHeight();
        if (degress == 90 || degress == 270) {
            dstWidth = buffer.getHeight();
            dstHeight = buffer.getWidth();
        }
        JavaI420Buffer bufferRotate = JavaI420Buffer.allocate(dstWidth, dstHeight);
        YuvHelper.I420Rotate(buffer.getDataY(), buffer.getStrideY(),
                buffer.getDataU(), buffer.getStrideU(),
                buffer.getDataV(), buffer.getStrideV(),
                bufferRotate.getDataY(), bufferRotate.getStrideY(),
                bufferRotate.getDataU(), bufferRotate.getStrideU(),
                bufferRotate.getDataV(), bufferRotate.getStrideV(),
                buffer.getWidth(), buffer.getHeight(), degress);

        int rotateWidth = bufferRotate.getWidth();//必须先旋转再缩放
        int rotateHeight = bufferRotate.getHeight();//必须先旋转再缩放
        float srcWidth = buffer.getWidth();
        float srcHeight = buffer.getHeight();
        float scaleWidth;
        float scaleHeight;
        // For portrait sources the width is kept and the height follows the rotated aspect; if
        // that would exceed the source height, both are shrunk so the height fits. The else branch
        // does the same with the axes swapped.
        if (srcWidth <= srcHeight) {
            scaleWidth = srcWidth;
            scaleHeight = (float) rotateHeight / rotateWidth * scaleWidth;
            if (scaleHeight > srcHeight) {
                scaleWidth *= srcHeight / scaleHeight;
                scaleHeight = srcHeight;
            }
        } else {
            scaleHeight = srcHeight;
            scaleWidth = (float) rotateWidth / rotateHeight * scaleHeight;
            if (scaleWidth > srcWidth) {
                scaleHeight *= srcWidth / scaleWidth;
                scaleWidth = srcWidth;
            }
        }


        VideoFrame.I420Buffer bufferScale = (VideoFrame.I420Buffer) JavaI420Buffer.cropAndScaleI420(bufferRotate,
                0, 0, bufferRotate.getWidth(), bufferRotate.getHeight(), (int) scaleWidth, (int) scaleHeight);

        // Both the input and the rotated intermediate are released here, so the caller's buffer is
        // consumed.
        buffer.release();
        bufferRotate.release();
        JavaI420Buffer bufferCopy = JavaI420Buffer.allocate((int) srcWidth, (int) srcHeight);
        setBlack(bufferCopy);
        YuvHelper.I420Copy(bufferScale.getDataY(), bufferScale.getStrideY(),
                bufferScale.getDataU(), bufferScale.getStrideU(),
                bufferScale.getDataV(), bufferScale.getStrideV(),
                bufferCopy.getDataY(), bufferCopy.getStrideY(),
                bufferCopy.getDataU(), bufferCopy.getStrideU(),
                bufferCopy.getDataV(), bufferCopy.getStrideV(),
                bufferScale.getWidth(), bufferScale.getHeight());

        bufferScale.release();
        return bufferCopy;
    }

    /**
     * Converts one frame to the virtual camera's size, rotation and pixel layout, writes it into
     * mYuvBuffer and pushes it to the camera proxy; runs under the lock taken by onFrame and
     * releases every I420 buffer it creates.
     */
    private void pushVideo(VideoFrame videoFrame) {
        VideoFrame.Buffer buffer = videoFrame.getBuffer();
        int src_width = buffer.getWidth();
        int src_height = buffer.getHeight();
        // Resizes to the virtual size when the pixel count differs; src_width and src_height keep
        // the size before this step.
        if (src_width * src_height != virtualWidth * virtualHeight) {
            VideoFrame.I420Buffer i420buffer = buffer.toI420();
            VideoFrame.Buffer bufferScale = JavaI420Buffer.cropAndScaleI420(i420buffer,
                    0, 0, i420buffer.getWidth(), i420buffer.getHeight(), virtualWidth, virtualHeight);
            i420buffer.release();
            buffer = bufferScale;
        }
        VideoFrame.I420Buffer i420buffer = buffer.toI420();
        if (videoFrame.getRotation() != mCameraRotation) {
            // The difference between the wanted rotation and the frame's rotation picks the path;
            // for example a target of 90 with a frame at 0 gives 90.
            int rotate = mCameraRotation - videoFrame.getRotation();
            // A landscape source that needs a quarter turn is cropped to a fixed window, scaled to
            // the swapped virtual size and then rotated by 90, so the output stays virtualWidth by
            // virtualHeight in area.
            if (src_width > src_height && (rotate == 90 || rotate == 270)) {
                int x = 0;
                int y = 0;
                int src_width_crop = 0;
                int src_height_crop = 0;
                if (virtualWidth > 640){
                    src_width_crop = 405;
                    src_height_crop = 720;
                    x = 437;
                }else {
                    src_width_crop = 360;
                    src_height_crop = 480;
                    x = 140;
                }
                VideoFrame.Buffer cropBuffer = i420buffer.cropAndScale(x, y, src_width_crop, src_height_crop, virtualHeight, virtualWidth);
                i420buffer.release();

                i420buffer = cropBuffer.toI420();
                i420buffer = Rotate(i420buffer, 90);
                cropBuffer.release();
            } else {
                // A positive difference is turned into its complement, so 90 becomes 270 and 180
                // stays 180; a negative one is negated, so -180 becomes 180.
                if (rotate > 0) {
                    rotate = 360 - rotate;
                } else {
                    rotate = -rotate;
                }
                i420buffer = Rotate(i420buffer, rotate);
            }
        }
        int cts_fmt = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Before Android S the V plane is passed first, so the interleaved chroma comes out in
            // VU order and the frame is labelled NV21; later versions pass U first and label it
            // YUV_420_888.
            YuvHelper.I420ToNV12(i420buffer.getDataY(), i420buffer.getStrideY(), i420buffer.getDataV(), i420buffer.getStrideV(), i420buffer.getDataU(), i420buffer.getStrideU(), mYuvBuffer, i420buffer.getWidth(), i420buffer.getHeight());
            cts_fmt = ImageFormat.NV21;
        } else {
            YuvHelper.I420ToNV12(i420buffer.getDataY(), i420buffer.getStrideY(), i420buffer.getDataU(), i420buffer.getStrideU(), i420buffer.getDataV(), i420buffer.getStrideV(), mYuvBuffer, i420buffer.getWidth(), i420buffer.getHeight(), i420buffer.getWidth(), i420buffer.getHeight());
            cts_fmt = ImageFormat.YUV_420_888;
        }

        //丢弃数据全为0的异常YUV帧（绿屏）
        if (mCheckYuvData) {
            // Looks at 15 bytes of the first luma row starting at half the virtual width, for
            // example bytes 640 to 654 at 1280 wide; if all are 0 the frame is dropped without
            // being pushed.
            if (isAllZero(mYuvBuffer.array(), virtualWidth / 2, 15)) {
                Logging.w(TAG, "putVideoFrame failed, drop the green frames");
                i420buffer.release();
                return;
            }
        } else {
            mCheckYuvData = false;
        }

        // Dumping is one-shot: the flag is cleared before the write, so only a single frame is
        // saved per request.
        if (mDumpYuv) {
            mDumpYuv = false;
            writeBufferToFile("yuv", mYuvBuffer, mYuvBufferSize);
        }

        // The width and height come from the final I420 buffer, so a rotated frame is reported
        // with its swapped dimensions.
        VideoFrameConfig config = new VideoFrameConfig(i420buffer.getWidth(), i420buffer.getHeight(), cts_fmt, 0, 0, 0L);
        boolean ret = cameraProxyManager.putVideoFrame(mYuvBuffer.array(), mYuvBufferSize, config);
        if (!ret) {
            Logging.e(TAG, "putVideoFrame failed");
        }

        i420buffer.release();

    }

    // black: Y 0, U and V 128
    private static void setBlack(JavaI420Buffer buffer) {
        ByteBuffer y = buffer.getDataY();
        ByteBuffer u = buffer.getDataU();
        ByteBuffer v = buffer.getDataV();
        while (y.hasRemaining()) y.put((byte) 0);
        while (u.hasRemaining()) u.put((byte) 128);
        while (v.hasRemaining()) v.put((byte) 128);
    }

    /**
     * Logs up to len bytes as space-separated uppercase hex pairs; len is clamped to the array
     * length, so a larger value never reads past the end.
     */
    public static void printBytesAsHex(byte[] data, int len) {
        // 确保输出长度不超过数组的实际长度
        int length = Math.min(data.length, len);

        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hexString.append(String.format("%02X ", data[i]));
        }

        Logging.d(TAG, "yuv buf: " + hexString.toString().trim());
    }

    /**
     * Returns true when every byte in the range is 0; the caller must make sure startIndex +
     * length fits in the array.
     */
    public static boolean isAllZero(byte[] yuv, int startIndex, int length) {
        for (int i = startIndex; i < startIndex + length; i++) {
            if (yuv[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes length bytes from the buffer's backing array, starting at its array offset, to a file
     * named after the current time in milliseconds; any failure is only printed.
     */
    private void writeBufferToFile(String fileType, ByteBuffer data, int length) {
        Logging.d(TAG, "writeBufferToFile...");
        Long timestamp = System.currentTimeMillis();
        String fileName = "/data/media/" + Long.toString(timestamp) + "." + fileType;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            fos.write(data.array(), data.arrayOffset(), length);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the open state of both devices from the proxy and re-sends a start notice when
     * exactly one client is connected and it differs from the peer already told; getClientEx
     * returns null with zero or several clients, so no notice is sent then.
     */
    public void getVirDeviceInfo() {
        synchronized (lock) {
            if (!isRunning) {
                Logging.e(TAG, "getVirDeviceInfo failed, VirtualDevice is not start");
                return;
            }
            VirDeviceInfo info = cameraProxyManager.getVirDeviceInfo();
            if (info != null && info.status > 0) {
                Logging.d(TAG, "The camera is turned on, camera info: " + (int) info.status + ", " + info.val1 + ", " + info.val2 + ", " + info.val3);
                // The local status is synced to the proxy's value so onFrame starts pushing even
                // if no onStart callback was seen.
                if (mCameraStatus != info.status) {
                    mCameraStatus = info.status;
                }
                String peerName = getClientEx();
                if (this.virtualEvents != null && peerName != null) {
                    if (!peerName.equals(mCameraPeerName)) {
                        this.virtualEvents.onNotifyCallback(peerName, VirtualDeviceType.kVirCamera, info.status, info.val1, info.val2, info.val3);
                    }else{
                        Logging.d(TAG, "no need to onNotifyCallback, is same peer");
                    }
                }else{
                    Logging.d(TAG, "no need to onNotifyCallback, mClientCnts: " + mPeerConnectionClients.size());
                }
            }

            VirDeviceInfo info1 = microphoneProxyManager.getVirDeviceInfo();
            if (info1 != null && info1.status > 0) {
                Logging.d(TAG, "The microphone is turned on, microphone info: " + (int) info1.status + ", " + info1.val1 + ", " + info1.val2 + ", " + info1.val3);
                boolean weStatus = info1.status > 0;
                if (mAudioStatus != weStatus) {
                    mAudioStatus = weStatus;
                }

                String peerName = getClientEx();
                if (this.virtualEvents != null && peerName != null) {
                    if (!peerName.equals(mMicrophonePeerName)) {
                        this.virtualEvents.onNotifyCallback(peerName, VirtualDeviceType.kVirMicrophone, info1.status, info1.val1, info1.val2, info1.val3);
                    }else{
                        Logging.d(TAG, "no need to onNotifyCallback, is same peer");
                    }
                }else{
                    Logging.d(TAG, "no need to onNotifyCallback, mClientCnts: " + mPeerConnectionClients.size());
                }
            }
        }
    }

    /**
     * Maps each remote id to the elapsed-realtime value at which it was last added; re-adding the
     * same id refreshes its time.
     */
    private HashMap<String, Long> mPeerConnectionClients = new HashMap<>();
    /**
     * Peers that were last told the camera or microphone started; cleared on stop so a later query
     * notifies again.
     */
    private String mCameraPeerName;
    private String mMicrophonePeerName;

    public void addClient(String remoteId) {
        synchronized (lock) {
            mPeerConnectionClients.put(remoteId, SystemClock.elapsedRealtime());
        }
        Logging.d(TAG, "addClient, mPeerConnectionClients size: " + mPeerConnectionClients.size());
    }

    public void removeClient(String remoteId) {
        synchronized (lock) {
            mPeerConnectionClients.remove(remoteId);
        }
        Logging.d(TAG, "removeClient, mPeerConnectionClients size: " + mPeerConnectionClients.size());
    }

    /**
     * Returns null with no clients and the only key with one client. With several clients it keeps
     * the entry with the smallest time, so the earliest added client wins; for times 5000 and 3000
     * it returns the one at 3000.
     */
    public String getClient() {
        synchronized (lock) {
            String client = null;
            Long latestUpdateTime = (long) 0;
            if (mPeerConnectionClients.isEmpty()) {
                return null;
            }

            if (mPeerConnectionClients.size() == 1) {
                for (Map.Entry<String, Long> entry : mPeerConnectionClients.entrySet()) {
                    Logging.d(TAG, "getClient, mPeerConnectionClients size: 1");
                    return entry.getKey();
                }
                return null;
            }

            for (Map.Entry<String, Long> entry : mPeerConnectionClients.entrySet()) {
                if (latestUpdateTime == 0 || latestUpdateTime > entry.getValue()) {
                    Logging.d(TAG, "getClient, update time, new: " + entry.getValue() + ", old: " + latestUpdateTime);
                    latestUpdateTime = entry.getValue();
                    client = entry.getKey();
                }
            }
            return client;
        }
    }

    /**
     * Reads the map without taking the lock; it returns a peer only when exactly one client is
     * present and null otherwise.
     */
    public String getClientEx() {
        if (mPeerConnectionClients.size() == 1) {
            for (Map.Entry<String, Long> entry : mPeerConnectionClients.entrySet()) {
                return entry.getKey();
            }
        }

        return null;
    }

}
