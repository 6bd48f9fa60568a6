/*
 * Drives camera video and microphone audio capture through static state. internalOpenCamera
 * creates a VideoCapture session and startAudio creates an AudioEncoder, and both report to the
 * shared EncodeListener, which routes audio to handleAudioData and video to handleVideoData. Those
 * methods split or frame the encoded bytes, pass them to the CameraEventListener, and optionally
 * append them to files. Stops go through stopCameraInternal, which coordinates with CameraState
 * and may defer the stop to a watcher thread, and onError triggers restartCamera, which retries a
 * limited number of times. Two monitors are used: the lock array guards the session, and static
 * synchronized methods lock the class.
 */
package app.camera;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.view.TextureView;

import app.camera.audio.AudioConfig;
import app.camera.audio.AudioEncoder;
import app.camera.video.CameraUtil;
import app.camera.video.VideoCapture;
import app.camera.video.VideoConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraController {

    /**
     * Non-null only between internalOpenCamera and stopCamera; while it is set, internalOpenCamera
     * returns without opening another session.
     */
    private static VideoCapture cameraSession;
    /**
     * Zero-length array used only as a monitor; stopCamera and internalOpenCamera hold it while
     * they touch cameraSession.
     */
    private static char[] lock = new char[0];
    private static Context context;
    private static CameraEventListener listener;
    private static VideoConfig videoConfig;
    private static AudioEncoder audioEncoder;
    private static AudioConfig audioConfig;

    /**
     * Shared by audio and video: whichever of startAudio and internalOpenCamera ran last decides
     * whether both streams are written to files.
     */
    private static boolean saveEnabled;
    private static BufferedOutputStream audioOutput;
    private static BufferedOutputStream videoOutput;

    /**
     * Last SPS and PPS split out of a keyframe; while either is null, the next such keyframe also
     * triggers onVideoConfig.
     */
    private static byte[] spsData;
    private static byte[] ppsData;
    /**
     * Counts consecutive restarts. It is reset to 0 whenever a keyframe with SPS and PPS is
     * parsed, so only back-to-back failures count toward the limit in restartCamera.
     */
    private static int restartCount;
    /**
     * True while a deferred-stop watcher thread runs, so stopCameraInternal does not start another
     * one.
     */
    private static volatile boolean stopping;
    private static TextureView previewView;//may null

    /**
     * Shared by the video session and the audio encoder. Copies length bytes from the buffer's
     * current position into a new array, which advances the buffer, then routes codec type 2 to
     * audio and type 1 to video; other types and null or empty buffers are dropped.
     */
    private static EncodeListener callback = new EncodeListener() {
        @Override
        public void onEncodedData(int codecType, ByteBuffer byteBuffer, int offset, int length) {

            if(byteBuffer==null) return;
            if(length<=0) return;
            byte[] outData = new byte[length] ;
            byteBuffer.get(outData);

            if(codecType==2){
                handleAudioData(outData, offset, length);
            }else {
                if(codecType==1){
                    handleVideoData(outData, offset, length);
                }
            }

        }

        @Override
        public void onCodecSpecific(byte[] csd) {
            // Reads the listener once into a local, so a concurrent release that clears the field
            // cannot cause a null call between the check and the use.
            CameraEventListener l = listener;
            if(l!=null){
                l.onRawData( csd);
            }
        }
    };


    /**
     * Uses the app's external files directory, falling back to a path built from the package name
     * when that lookup throws or yields null. A non-null result always ends with a slash, and the
     * result is null when no context is stored.
     */
    public static String getSavePath() {
        String savePath = null;
        if(context!=null){
            try{
                savePath = context.getExternalFilesDir(null).getPath();
            }catch (Exception e){
            }
            if(savePath==null){
                if(context!=null){
                    savePath = "/sdcard/Android/data/" + context.getPackageName() + "/files/";
                }
            }
            if (savePath!=null && !savePath.endsWith("/")) {
                savePath += "/";
            }
        }
        return savePath;
    }


    /**
     * Returns at once if the internal state is already 5. Otherwise it marks 4 for the teardown,
     * releases the session, closes the video file and clears the SPS/PPS cache and preview, then
     * marks 5. It runs under lock so it cannot interleave with internalOpenCamera.
     */
    private static void stopCamera() {
        synchronized (lock) {

            if(5 == CameraState.getInternalState()){
                return;
            }
            log("camera stopCamera start mCamera2Handler = "+ cameraSession);
            CameraState.setInternalState(4);

            if (cameraSession != null) {
                cameraSession.release();
                cameraSession = null;
            }
            closeVideoStream();
            // Clearing these makes the first SPS/PPS keyframe after a reopen report onVideoConfig
            // again.
            spsData = null;
            ppsData = null;
            previewView = null;

            CameraState.setInternalState(5);
            log("camera stopCamera end");
        }
    }

    /**
     * Pauses audio and sets switching before an internal stop. requestedState is therefore left as
     * it was, the stop watcher will not reopen the camera, and openCamera is refused until resume
     * clears the flag.
     */
    public static void pause(){
        if(audioEncoder!=null){
            audioEncoder.setPaused(true);
        }
        log("pause");
        CameraState.setSwitching(true);
        stopCameraInternal(true);
    }

    /**
     * Stops audio first, then the camera, and clears listener last so the log calls made while
     * stopping still reach it.
     */
    public static synchronized void release() {
        stopAudioEncoder();
        requestStop();
        CameraUtil.reset();
        listener = null;
        context = null;
        videoConfig = null;
    }

    /**
     * Only clears the switching flag and unpauses audio; it does not reopen the camera itself.
     */
    public static void resume(){
        log("resume");
        CameraState.setSwitching(false);
        if(audioEncoder!=null){
            audioEncoder.setPaused(false);
        }
    }

    /**
     * Asks the encoder to stop and waits up to 2000 ms via join. It then releases the encoder even
     * if the wait was interrupted; release failures are printed, and the audio file is still
     * closed.
     */
    public static void stopAudioEncoder() {
        if(audioEncoder!=null){
            audioEncoder.requestStop();
            try{
                audioEncoder.join(2000);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            try{
                audioEncoder.release();
            }catch (Exception e){
                e.printStackTrace();
            }
            closeAudioStream();
            audioEncoder = null;
        }
    }

    /**
     * Also drops audioConfig, so writeAdtsHeader leaves later headers unset until startAudio
     * stores a new config.
     */
    private static synchronized void closeAudioStream() {
        if(audioOutput!=null){
            try {
                audioOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                audioOutput = null;
            }
        }
        audioConfig = null;
    }

    /**
     * Public stop: it records that the caller wants the camera stopped, unlike the internal path
     * used by pause.
     */
    public static synchronized void requestStop()  {
        stopCameraInternal(false);
    }

    private static void closeVideoStream() {
        if(videoOutput!=null){
            try {
                videoOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                videoOutput = null;
            }
        }
    }

    /**
     * Entry to stopCamera used by the restart thread and the stop watcher thread.
     */
    static void stopCameraQuiet() {
        stopCamera();
    }

    public static void resetCameraState() {
        CameraState.setSwitching(false);
        CameraState.reset();
    }

    /**
     * Expects each buffer to start with a four-byte start code, so the NAL type is read from byte
     * 4. An SPS buffer is split into SPS, PPS and an IDR frame if one is present. IDR buffers are
     * sent with flag 2 and all others with flag 3.
     */
    private static void handleVideoData(byte[] outData, int offset, int length) {
        log("handVideoData offset: "+offset);
        log("handVideoData length: "+length);
        StringBuilder sb = new StringBuilder();
        for (byte b : outData) {
            sb.append(String.format("%02X", b));
        }
        log("handVideoData data: "+sb.length());

        if (listener != null && outData!=null && outData.length>0) {
            int headLen = 4;
            byte nalType = outData[headLen];
            // Type 7 is an H.264 SPS; the code treats this buffer as SPS followed by PPS and
            // possibly an IDR slice.
            if ((nalType & 0x1F) == 7) {
                //SPS+PPS 自构造
                boolean needSendHead = false;
                // Index of the last SPS byte, one before the PPS start code; when it is not
                // positive, nothing is sent for this buffer.
                int nIndex1 = findPpsStartIndex(outData);
                log("handVideoData ppsStartIndex: "+nIndex1);
                if (nIndex1 > 0) {
                    // Example: in a 100-byte buffer with the PPS start code at 10 and the IDR
                    // start code at 18, nIndex1 is 9 and spsLen is 10. nIndex2 is 17, so ppsLen is
                    // 8 and iFrameLen is 82.
                    int spsLen = nIndex1+1;
                    int ppsLen = length - spsLen;
                    // Stays -1 when no IDR start code follows, so only SPS and PPS are taken and
                    // no frame is sent.
                    int iFrameLen = -1;
                    int nIndex2 = findIFrameStart(outData,nIndex1);
                    log("handVideoData spsLen: "+spsLen);
                    log("handVideoData ppsLen: "+ppsLen);
                    log("handVideoData iFrameStartIndex: "+nIndex2);
                    if(nIndex2>0){
                        ppsLen = nIndex2+1-spsLen;
                        iFrameLen = length - ppsLen - spsLen;
                        log("handVideoData ppsLen: "+ppsLen);
                        log("handVideoData iFrameLen: "+iFrameLen);
                    }
                    if (spsLen > 0 && ppsLen > 0) {
                        restartCount = 0;
                        // Only the first SPS/PPS after startup or a stop reports onVideoConfig;
                        // later keyframes just refresh the cache.
                        if(spsData == null || ppsData==null){
                            needSendHead = true;
                        }
                        //sps sps下标能确定 sps pps根据长度靠后取
                        spsData = new byte[spsLen];
                        System.arraycopy(outData, offset, spsData, 0, spsLen);
                        ppsData = new byte[ppsLen];
                        // The PPS copy starts at the PPS start code itself, one past the last SPS
                        // byte.
                        System.arraycopy(outData, offset + nIndex1+1, ppsData, 0, ppsLen);
                        log("handVideoData needSendHead="+needSendHead);
                        if(needSendHead){
                            listener.onVideoConfig(264,videoConfig.width,videoConfig.height,spsData, ppsData);
                        }
                        log("handVideoData iFrameLen: "+iFrameLen);
                        if (iFrameLen > 0) {
                            byte[] iFrameData = new byte[iFrameLen];
                            System.arraycopy(outData, offset + nIndex2 + 1, iFrameData, 0, iFrameLen);
                            listener.onEncodedFrame(212, 2, iFrameData);
                        }
                    }
                }
            } else if ((nalType & 0x1F) == 5) {
                //IDR 帧
                listener.onEncodedFrame(212, 2, outData);
            } else {
                //非IDR 不用发送SPS、PPS、IDR
                listener.onEncodedFrame(212, 3, outData);
            }

        }
        // Written unsplit whether or not a listener is set; writeToFile does nothing unless saving
        // is enabled and the file was opened.
        writeToFile(1, outData);

    }

    public static void setRestartCount(int restartCount) {
        CameraController.restartCount = restartCount;
    }

    /**
     * Does the work on a new thread after a 30 ms pause, so the caller returns at once.
     */
    public static synchronized void restartCamera(String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(30);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }

                // The counter starts at 0 and rises once per attempt. Four restarts run, and the
                // fifth call without a good keyframe in between reports a fatal error, sets
                // internal state 3 and stops the camera.
                if (restartCount > 3) {
                    if(listener!=null){
                        listener.onFatalError("restartCamera 3 times failed");
                    }
                    CameraState.setInternalState(3);
                    stopCameraQuiet();
                    return;
                }
                log("restart Camera start sRestartNum: " + restartCount );
                restartCount++;
                if(context!=null&& videoConfig !=null&& listener!=null){
                    // Snapshots the fields first because stopCameraQuiet clears previewView, and
                    // the reopen needs the old values.
                    Context context = CameraController.context;
                    VideoConfig cameraConfig = CameraController.videoConfig;
                    CameraEventListener cameraListener = listener;
                    TextureView previewView = CameraController.previewView;
                    stopCameraQuiet();
                    try{
                        Thread.sleep(50);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    // If a stop arrived meanwhile (outside state 4 or 5), the device is only
                    // marked closed instead of reopened. The encode-type flag is passed when the
                    // error message asks for it.
                    if(4 ==CameraState.getOutVideoState()
                            ||5== CameraState.getOutVideoState()){
                        CameraState.setInternalState(5);
                    }else{
                        internalOpenCamera(context, cameraConfig,msg!=null&&msg.contains("need change encode type"),previewView, cameraListener);
                    }
                }
                log("restart Camera end");


            }
        }).start();

    }

    /**
     * Prefixes each AAC payload with a 7-byte ADTS header whose length field includes the header,
     * so a 200-byte payload becomes a 207-byte frame. Two-byte payloads are reported with flag 0
     * and all others with flag 1, and the framed bytes go to the audio file.
     */
    private static void handleAudioData(byte[] outData, int offset, int length) {
        log("handAudioData offset: "+offset);
        log("handAudioData length: "+length);
        StringBuilder sb = new StringBuilder();
        for (byte b : outData) {
            sb.append(String.format("%02X",b));
        }
        log("handAudioData data: "+sb);
        if(outData!=null&&outData.length>0){
            int newLen = length + 7;
            byte[] adts = new byte[newLen];
            writeAdtsHeader(adts, newLen);
            System.arraycopy(outData, offset, adts, 7, length);
            if (listener != null) {
                if(length==2){
                    listener.onEncodedFrame(211, 0, adts);
                }else{
                    listener.onEncodedFrame(211, 1, adts);
                }
            }
            writeToFile(2, adts);
        }
    }

    /**
     * Maps a rate to its ADTS sampling-frequency index, for example 44100 to 4 and 16000 to 8; any
     * rate not listed falls back to 11, the same as 8000.
     */
    public static int toAacSampleRateIndex(int sampleRate) {
        int index = 11;
        switch (sampleRate) {
            case 96000:
                index = 0;
                break;
            case 88200:
                index = 1;
                break;
            case 64000:
                index = 2;
                break;
            case 48000:
                index = 3;
                break;
            case 44100:
                index = 4;
                break;
            case 32000:
                index = 5;
                break;
            case 24000:
                index = 6;
                break;
            case 22050:
                index = 7;
                break;
            case 16000:
                index = 8;
                break;
            case 12000:
                index = 9;
                break;
            case 11025:
                index = 10;
                break;
            case 8000:
                index = 11;
                break;
            case 7350:
                index = 12;
                break;
            default:
                break;
        }
        return index;
    }


    /**
     * Scans for a 00 00 00 01 start code followed by NAL type 8 and keeps the last match,
     * returning the index just before it, or 0 when nothing matches. The loop stops five bytes
     * before the end so i + 4 stays in bounds.
     */
    private static int findPpsStartIndex(byte[] outData) {
        int nIndex = 0;
        if (outData==null) return nIndex;
        int len = outData.length;
        int end = len - 5;
        for (int i = 0; i < end; i++) {
            if (((outData[i] == 0x00)
                    && (outData[i + 1] == 0x00)
                    && (outData[i + 2] == 0x00)
                    && (outData[i + 3] == 0x01)
                    && ((outData[i + 4] & 0x1F) == 8))) {
                nIndex = i - 1;
            }
        }
        if(nIndex> 5||nIndex<end) return nIndex;
        return 0;
    }

    /**
     * Writes the 7-byte ADTS header for a frame of packetLen bytes.
     */
    private static synchronized void writeAdtsHeader(byte[] packet, int packetLen) {
        // Returns without touching packet when no audio config is set, leaving those seven bytes
        // as allocated.
        if (audioConfig == null) return;
        int profile = 2; // AAC LC
        int freqIdx = toAacSampleRateIndex(audioConfig.sampleRate);
        int chanCfg = audioConfig.channelCount; // Channel Configuration

        packet[0] = (byte) 0xFF;             // 11111111          = syncword
        packet[1] = (byte) 0xF1;             // 1111 | 0 | 00 | 1 = syncword | MPEG-4 | Layer | no-crc
        // For AAC LC at 44100 Hz (index 4) with 2 channels: (1 << 6) + (4 << 2) + (2 >> 2) = 80.
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        // The 13-bit length is spread over three bytes. For 207, byte 3 gets 207 >> 11 = 0 in its
        // low bits, byte 4 gets (207 & 0x7FF) >> 3 = 25, and byte 5 gets ((207 & 7) << 5) + 0x1F =
        // 255.
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        // 0x1F here and 0xFC in byte 6 set the buffer fullness bits to all ones and declare one
        // raw data block per frame.
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }




    /**
     * Does nothing unless saving is enabled. Creates audio/ or video/ under the save path, names
     * the file with a yyyyMMdd_HHmmss timestamp and a .aac or .h264 suffix, and opens a buffered
     * stream into the matching field. Failures are printed and the field is not replaced.
     */
    private static void openOutputFile(int codecType) {

        if(!saveEnabled) return;
        String savePath = getSavePath();
        String folder = savePath + "video/";
        if (2 == codecType) {
            folder = savePath + "audio/";
        }
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = format.format(new Date());

        String fileName = folder+"video_" + date + ".h264";
        if (2 == codecType) {
            fileName = folder+"audio_" + date + ".aac";
        }
        File file = new File(fileName);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            if (2 == codecType) {
                audioOutput = new BufferedOutputStream(new FileOutputStream(file));
            } else {
                videoOutput = new BufferedOutputStream(new FileOutputStream(file));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as findPpsStartIndex but for NAL type 5, starting at fromIndex; returns the index
     * one before the last IDR start code, or 0 if there is none.
     */
    private static int findIFrameStart(byte[] outData,int fromIndex) {
        int nIndex = 0;
        if (outData==null) return nIndex;
        int len = outData.length;
        int end = len - 5;
        for (int i = fromIndex; i < end; i++) {
            if (((outData[i] == 0x00)
                    && (outData[i + 1] == 0x00)
                    && (outData[i + 2] == 0x00)
                    && (outData[i + 3] == 0x01)
                    && ((outData[i + 4] & 0x1F) == 5))) {
                nIndex = i - 1;
            }
        }
        if(nIndex> 5||nIndex<end) return nIndex;
        return 0;
    }

    /**
     * Type 2 goes to the audio stream and any other type to the video stream. Disabled saving or a
     * missing stream skips the write, and I/O errors are only printed.
     */
    private static void writeToFile(int codecType, byte[] outData) {
        if(!saveEnabled) return;
        try {
            if (2 == codecType) {
                if(audioOutput!=null){
                    audioOutput.write(outData, 0, outData.length);
                }
            } else {
                if(videoOutput!=null){
                    videoOutput.write(outData, 0, outData.length);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an external call records 4 as the requested state, so after a pause a pending open
     * request survives.
     */
    private static synchronized void stopCameraInternal(final boolean isInternalCall)  {
        log("stopCamera internalState："+ CameraState.getInternalState()+", outState: "+CameraState.getOutVideoState()+"，isInternalCall： "+isInternalCall);
        if(!isInternalCall){
            CameraState.setRequestedState(4);
        }

        // A repeated stop while the outside state is already 4 is ignored.
        if(CameraState.getOutVideoState()==4){
            return;
        }
        CameraState.setOutVideoState(4);

        final int STOP_TIME_OUT = 30000;
        // While the internal state is 2, the stop is deferred to a watcher thread instead of
        // tearing down immediately.
        if (2 == CameraState.getInternalState()) {

            if(!stopping){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int stopTime = 0;
                        stopping = true;
                        // Polls every 50 ms for up to 30000 ms while the internal state stays 2,
                        // leaving early if a new open sets the outside state to 2.
                        while (2 == CameraState.getInternalState() && stopTime < STOP_TIME_OUT && stopping) {
                            if(2 == CameraState.getOutVideoState()){
                                //// 关闭中并且需要重新开启
                                break;
                            }
                            try {
                                Thread.sleep(50);
                                stopTime += 50;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // After the wait it stops the camera. If the last caller request was an
                        // open and no pause is in effect, it reopens the camera with the stored
                        // parameters.
                        if(stopping){
                            stopCameraQuiet();
                            CameraState.setOutVideoState(5);
                            stopping = false;

                            if(2 == CameraState.getRequestedState()&&!CameraState.isSwitching()){
                                log("need startCamera");
                                if(context!=null&& videoConfig !=null&& listener!=null){
                                    internalOpenCamera(context, videoConfig,false,previewView, listener);
                                }
                            }
                        }
                    }
                }).start();
            }

        } else {
            // Any other internal state: the stop runs synchronously.
            stopCamera();
            CameraState.setOutVideoState(5);
        }

    }

    /**
     * Refused while switching is set by pause; otherwise records an open request and opens.
     */
    public static synchronized void openCamera(Context context, VideoConfig cameraConfig, TextureView previewView,CameraEventListener cameraListener ) {
        if(CameraState.isSwitching()) return;
        openCameraWithState(context, cameraConfig, previewView, cameraListener, false);
    }

    /**
     * When restart is true the requested state is kept. previewView is stored before opening
     * because the restart and watcher threads reopen with it.
     */
    private static synchronized void openCameraWithState(Context context,VideoConfig cameraConfig, TextureView previewView,CameraEventListener cameraListener,boolean restart) {
        if(!restart){
            CameraState.setRequestedState(2);
        }
        CameraState.setOutVideoState(2);
        CameraUtil.reset();
        CameraController.previewView = previewView;
        internalOpenCamera(context, cameraConfig,false, previewView, cameraListener);
    }

    /**
     * Opens only from internal state 1 or 5 and only when no session exists; other states or a
     * null config return silently. It sets state 2 before building the session, stores context,
     * config and listener for later restarts, opens the video file, then calls prepare before
     * open.
     */
    public static void internalOpenCamera(Context context, VideoConfig cameraConfig, boolean encodeChange, TextureView previewView, CameraEventListener cameraListener) {
        log("internalOpenCamera internalState："+ CameraState.getInternalState() +", outState: "+CameraState.getOutVideoState());
        if (5 == CameraState.getInternalState() || 1 == CameraState.getInternalState()) {

            synchronized (lock) {
                if (cameraConfig == null || cameraSession != null){
                    return;
                }
                CameraState.setInternalState(2);
                CameraController.context = context;
                CameraController.videoConfig = cameraConfig;
                cameraSession = new VideoCapture( encodeChange,previewView);
                cameraSession.setEncodeListener(callback);
                CameraController.listener = cameraListener;
                saveEnabled = cameraConfig.isSaveVideoData;
                openOutputFile(1);
                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                cameraSession.prepare(cameraManager,cameraConfig);
                cameraSession.open();
            }
        }

    }

    /**
     * Replaces any running encoder and stores its config and listener, also overwriting the
     * saveEnabled and listener used by video. It opens the audio file, reports onAudioStarted with
     * a buffer size of 0, then calls start and startEncoding in that order.
     */
    public static void startAudio(AudioConfig audioConfig, CameraEventListener listener) {
        if(audioConfig==null) return;

        stopAudioEncoder();
        CameraController.audioConfig = audioConfig;
        saveEnabled = audioConfig.isSaveAudioData;
        CameraController.listener = listener;
        audioEncoder = new AudioEncoder(audioConfig);
        audioEncoder.setEncodeListener(callback);
        openOutputFile(2);
        CameraController.listener.onAudioStarted(0, audioConfig.sampleRate, audioConfig.channelCount);
        audioEncoder.start();
        audioEncoder.startEncoding();
    }

    /**
     * Delivered only while a listener is set.
     */
    public static void log(String msg) {
        if(listener!=null){
            listener.onLog(msg);
        }
    }

    /**
     * A null exception also sends msg through onLog. Whether or not a listener exists, every call
     * schedules restartCamera, which counts toward the restart limit.
     */
    public static void onError(Exception e,String msg) {
        if(listener!=null){
            if(e==null){
                listener.onLog(msg);
            }
            listener.onError(e,msg);
        }
        log("handlerLog restartCamera");
        restartCamera(msg);
    }


}
