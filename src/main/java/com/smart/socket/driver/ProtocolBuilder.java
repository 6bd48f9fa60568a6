/*
 * Encodes each kind of outgoing message into a byte array. These include registration, login,
 * stream and video setup, media frames, audio samples, sensor and transform readings, key-value
 * updates, channel info and raw binary. SocketFactory keeps the DefaultProtocolBuilder it creates
 * in a static field and passes that instance to each WebSocketDriver it builds.
 */
package com.smart.socket.driver;

import com.smart.socket.error.SdkException;

public interface ProtocolBuilder {
    byte[] encodeStream(int streamType, int frameSeq, int streamFlag, int encType, String appId);

    byte[] encodeOption(int sampleRate, int profile, int channel);

    byte[] encodeVideoParams(int cameraId, int len, int images, int width, int height, int frequency, int quality, int resFps, String videoId, String subId ,String ownerType);

    byte[] encodeHeader(int consumerType, int videoView);

    byte[] encodeCommand(int name, String extData, int extLen, String errorMsg);

    byte[] encodeQuery(String key, String value);

    byte[] encodeRegistration(String userId, String pw, int type, int ver, String channelVerCode);

    byte[] encodeUpdate(String key, String value);

    byte[] encodePair(String key, String value);

    byte[] encodeFrame(int mediaType, int camera, int pictureType, byte[] data);

    /**
     * The only method here declared to throw SdkException, so callers of encodeFlagged must handle
     * that exception.
     */
    byte[] encodeFlagged(String key, boolean value, String imei)throws SdkException;

    byte[] encodeFlags(boolean isAccept, boolean isSuccess, String applyCtrlType);

    byte[] encodeText(int i, String text);

    byte[] encodeSensor(int sensorType, float x, float y, float z, String quanternionArrayStr);

    byte[] encodeTimestamped(long millis, String deviceSn);

    byte[] encodeSamples(int len, int encodec, int[] channel, int[] audioRate, String ownerType);

    byte[] encodeTransform(float gpsFlag, float transX, float transY, float transZ, float plane, float scaleX, float scaleY, float authorFlag, String appId);

    byte[] encodeLogin(String vio, String sio, String regionId);

    byte[] encodeChannelInfo(String channelName, String msgType, String pulishCode, int qlpId, int channelType, String sid, int controllable);

    byte[] encodeDelete(String key, String value);

    /**
     * Takes a ready byte payload tagged with only an int message type.
     */
    byte[] encodeBinary(int msgType, byte[] data);
}
