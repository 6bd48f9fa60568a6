package com.smart.play.webrtc;

import org.webrtc.IceCandidate;

/**
 * 用于webrtc 信令的回调接口
 */
public interface SignalingListener {
    /**
     * 得到候选者对象的回调 用于回复offer时sdp交换的回调
     */
    void onIceCandidate(IceCandidate iceCandidate);

    /**
     * 信令消息的回调
     *
     * @param eventName 事件名
     * @param dataJson  信令数据
     */
    void onSignalingMessage(String eventName, String dataJson);

}
