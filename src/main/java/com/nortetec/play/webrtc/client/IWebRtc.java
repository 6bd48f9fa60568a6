/*
 * Callback through which a WebRTC client reports events and ICE candidates; the string constants
 * are the type keys passed to onWebRtcCallBack, with the matching payload given as an untyped
 * Object.
 */
package com.nortetec.play.webrtc.client;

import org.webrtc.IceCandidate;

public interface IWebRtc {
    String CRWI_INFO = "CRWI";
    String FPS_INFO = "fps";
    String TYPE_ANSWER_SDP = "answerSdp";
    String TYPE_ICE_CONNECT_STATE = "iceConnectState";
    String TYPE_ICE_CONNECT_CONNECTED = "iceConnectConnected";
    String TYPE_ICE_CONNECT_FAILED = "iceConnectFailed";
    String TYPE_ANSWER_CANDIDATE = "answerCandidate";
    String TYPE_VIDEO_RECEIVE_INFO = "VideoReceiveStream";
    String TYPE_RTC_STATS = "RTCStats";

    void onWebRtcCallBack(String type, Object info);

    void onIceCandidate(IceCandidate candidate);
}
