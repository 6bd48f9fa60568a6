/*
 * Abstract driver API; SocketFactory returns a WebSocketDriver through this type. It covers
 * registering with a server, starting streams, and sending media frames, audio samples, sensor
 * values and raw buffers. It also covers tuning encoder and video settings and managing channels
 * and key-value parameters. Most methods return an int status whose meaning is left to each
 * implementation, and a StreamListener can be attached with setListener.
 */
package com.smart.socket.driver;

import com.smart.socket.protocol.StreamListener;

public abstract class BaseDriver {
    public abstract int sendData(byte[] data);

    public abstract boolean isRunning();

    /**
     * Takes the server address as separate ip and port strings, as ISdk.start does.
     */
    public abstract int register(String ip, String port, String id, String channelVerCode, String ownerId, int audioType, int mediaType, int accType);

    public abstract int unRegister();

    public abstract int startUp();

    public abstract int setEncoderOption(int sampleRate, int profile, int channel);

    public abstract int setVideoParams(int cameraId, int fps, int width, int height, int frequency);

    public abstract int setFlag(String name, boolean value);

    public abstract void setLogLevel(int level);

    public abstract void setSize(int width, int height);

    public abstract void setListener(StreamListener streamProtocolListener);

    public abstract void reset();

    public abstract int setSensorValues(int dataType, float value1, float value2, float value3);

    /**
     * Java matches parameters by position, so implementations may name vlaue2 differently.
     */
    public abstract int setTransform(float transType, float value1, float vlaue2, float value3, float value4, float value5, float value6, float value7);

    public abstract int closeChannel(String channelName);

    public abstract int addParam(String key, String value);

    public abstract int getDeviceInfo(String key);

    public abstract int checkSupport(String channelId);

    public abstract int queryChannelStatus(int channelType);

    public abstract int sendFrame(int mediaType, int frameType, int frameLen, byte[] data);

    public abstract int submitSamples(int channels, int nSamSpace, int[] aacFrameSize, int[] data);

    public abstract int sendBuffer(byte[] data);

    public abstract int setEnabled(boolean check);

    public abstract int openChannel(String id, String name, int format, int sampleRate);

    public abstract int queryValue(String key);

    public abstract int removeParam(String key);

    public abstract int startStream(int resWidth, int resHeige, int camFront, int camBack,
                                    int gpsTime, int gpsApp, String appId, String urlSign);
}
