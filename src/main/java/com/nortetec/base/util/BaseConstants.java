/*
 * Holds the string keys shared by the line-selection code: the connection mode values compared
 * against a play info's mode, and the four line keys.
 */
package com.nortetec.base.util;

public interface BaseConstants {
    String WEBRTC_GATE_WAY_MODE = "gw";
    String WEBRTC_P2P_MODE = "p2p";
    String TACTICS_WEBRTC = "webrtc";
    String TACTICS_TCP = "tcp";
    String TCP_NORMAL_MODE = "tcp";
    String TCP_P2P_MODE = "tcpP2P";//p2p
    String NONE_MODE = "none";
    String LINE_DEFAULT = "default";
    String LINE_CMCC = "cmccLine";
    String LINE_CU = "cuLine";
    String LINE_CT = "ctLine";
}
