package com.nortetec.base;

/**
 * Callbacks raised inside the SDK. The constants below are the string values passed to them.
 */
public interface InternalListener {

    /**
     * Passed as type to noSupportVideoStream and as msg to onFirstFrameRendered.
     */
    String TYPE_FIRST_VIDEO_STREAM = "firstVideoStream";
    /**
     * Passed as msg to protocolModeChangeNotify.
     */
    String TYPE_P2P_CHANGE_TCP_P2P = "p2pChangeTcpP2p";

    /**
     * 错误码通知
     *  @param err 错误码
     * @return true：拦截，false：不拦截
     */
    boolean errCodeNotify(int err);

    /**
     * 不支持的视频流
     * @param type {@link #TYPE_FIRST_VIDEO_STREAM  } 首次视频流类型
     */
     void noSupportVideoStream(String type);

    /**
     * 视频解码方式通知
     * @param reason 解码方式
     */

     void videoDecodeTypeNotify(String reason);

    /**
     * 协议模式改变通知
     *
     * @param msg    {@link #TYPE_P2P_CHANGE_TCP_P2P}
     */
    void protocolModeChangeNotify(String msg, String reason);

    /**
     * 渲染第一帧回调
     * @param msg {@link #TYPE_FIRST_VIDEO_STREAM}
     */
    void onFirstFrameRendered(String msg, String reason, boolean p2pIsVideoH265);
}
