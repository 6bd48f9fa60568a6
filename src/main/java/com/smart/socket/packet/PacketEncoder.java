package com.smart.socket.packet;

import java.nio.ByteBuffer;

/**
 * 消息帧：4字节消息类型 + 4字节消息体长度（大端）+ 消息体，收发同一格式
 */
public class PacketEncoder {
    public static final int HEADER_LENGTH = 8;

    public static byte[] encode(int msgType, byte[] body) {
        int length = body == null ? 0 : body.length;
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + length);
        buffer.putInt(msgType);
        buffer.putInt(length);
        if (length > 0) {
            buffer.put(body);
        }
        return buffer.array();
    }

    /**
     * @return 消息类型，帧不完整时返回-1
     */
    public static int decodeType(ByteBuffer frame) {
        if (frame.remaining() < HEADER_LENGTH || frame.getInt(frame.position() + 4) != frame.remaining() - HEADER_LENGTH) {
            return -1;
        }
        return frame.getInt(frame.position());
    }

    public static ByteBuffer decodeBody(ByteBuffer frame) {
        ByteBuffer body = frame.duplicate();
        body.position(frame.position() + HEADER_LENGTH);
        return body.slice();
    }
}
