package com.smart.socket.protocol;

import com.google.flatbuffers.Table;

/**
 * 推流通道的消息回调
 */
public interface StreamListener {
    void onProtocolMessage(int msgType, Table message);

    void onStringMessage(int msgType, String str);

    void onRawMessage(int msgType, byte[] data);

    void onStreamingChanged(boolean isStreaming);

    void onError(int errorCode);

    void onAuthenticated(int streamState);
}
