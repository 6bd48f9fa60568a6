/*
 * Receives what CameraController reports outward: codec config and encoded frames, audio start
 * parameters, logs, recoverable errors, and the fatal error after repeated restarts fail.
 */
package app.camera;

public interface CameraEventListener {

    void onStatus(String msg);

    void onRawData(byte[] csd);
    void onEncodedFrame(int codecType, int flags, byte[] encodedData);

    void onAudioStarted(int bufferSize, int sampleRate, int channelCount);

    void onVideoConfig(int csdType, int width, int height,byte[] sps,byte[] pps);

    void onLog(String msg);
    void onError(Exception e,String msg);
    void onFatalError(String msg);
}
