/*
 * Maps a play info's connection mode and chosen line to concrete endpoints. checkThreeLineInfo
 * runs first and fills supportLines with each line whose addresses are present. getLineType then
 * checks a requested line against that set. The two getCurrent methods read playInfo.currentLine
 * to pick the control and UDP addresses. The two peer modes consult only the first entry of the
 * remote list, while plain TCP mode uses the play info's own fields.
 */
package com.nortetec.base.util;

import android.text.TextUtils;

import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.bean.SelectPlayInfo;

public class ControlLineUtil {
    /**
     * Appends to supportLines without clearing it first. An empty or unrecognised mode adds
     * nothing.
     */
    public static void checkThreeLineInfo(SWPlayInfo playInfo) {

        if (playInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(playInfo.getWebrtcMode())) {
            return;
        }

        // Peer webrtc needs both a websocket and a UDP address before a line counts. For example,
        // an entry with only remoteWsCuLine set yields no cuLine key.
        if (BaseConstants.WEBRTC_P2P_MODE.equals(playInfo.getWebrtcMode())) {
            if (playInfo.getWebrtcRemoteLists() != null && playInfo.getWebrtcRemoteLists().length > 0) {

                if (!TextUtils.isEmpty(playInfo.getWebrtcRemoteLists()[0].remoteWsIp)
                        && !TextUtils.isEmpty(playInfo.getWebrtcRemoteLists()[0].remoteUdpIp)
                ) {
                    playInfo.supportLines.add(BaseConstants.LINE_DEFAULT);
                }

                if (!TextUtils.isEmpty(playInfo.getWebrtcRemoteLists()[0].remoteWsCmccLine)
                        && !TextUtils.isEmpty(playInfo.getWebrtcRemoteLists()[0].remoteUdpCmccLine)
                ) {
                    playInfo.supportLines.add(BaseConstants.LINE_CMCC);
                }

                if (!TextUtils.isEmpty(playInfo.getWebrtcRemoteLists()[0].remoteWsCuLine)
                        && !TextUtils.isEmpty(playInfo.getWebrtcRemoteLists()[0].remoteUdpCuLine)
                ) {
                    playInfo.supportLines.add(BaseConstants.LINE_CU);
                }

                if (!TextUtils.isEmpty(playInfo.getWebrtcRemoteLists()[0].remoteWsCtLine)
                        && !TextUtils.isEmpty(playInfo.getWebrtcRemoteLists()[0].remoteUdpCtLine)
                ) {
                    playInfo.supportLines.add(BaseConstants.LINE_CT);
                }
            }
        } else if (BaseConstants.TCP_P2P_MODE.equals(playInfo.getWebrtcMode())) {

            // TCP peer mode needs only the TCP address of each line.
            if (playInfo.getWebrtcRemoteLists() != null && playInfo.getWebrtcRemoteLists().length > 0) {

                if (!TextUtils.isEmpty(playInfo.getWebrtcRemoteLists()[0].remoteTcpIp)
                ) {
                    playInfo.supportLines.add(BaseConstants.LINE_DEFAULT);
                }

                if (!TextUtils.isEmpty(playInfo.getWebrtcRemoteLists()[0].remoteTcpCmccLine)
                ) {
                    playInfo.supportLines.add(BaseConstants.LINE_CMCC);
                }

                if (!TextUtils.isEmpty(playInfo.getWebrtcRemoteLists()[0].remoteTcpCuLine)
                ) {
                    playInfo.supportLines.add(BaseConstants.LINE_CU);
                }

                if (!TextUtils.isEmpty(playInfo.getWebrtcRemoteLists()[0].remoteTcpCtLine)
                ) {
                    playInfo.supportLines.add(BaseConstants.LINE_CT);
                }
            }
        } else if (BaseConstants.TCP_NORMAL_MODE.equals(playInfo.getWebrtcMode())) {

            // Plain TCP reads the lines straight from the play info, with the control IP standing
            // for the default line.
            if (!TextUtils.isEmpty(playInfo.getControlIp())
            ) {
                playInfo.supportLines.add(BaseConstants.LINE_DEFAULT);
            }

            if (!TextUtils.isEmpty(playInfo.getCmccLine())
            ) {
                playInfo.supportLines.add(BaseConstants.LINE_CMCC);
            }

            if (!TextUtils.isEmpty(playInfo.getCuLine())
            ) {
                playInfo.supportLines.add(BaseConstants.LINE_CU);
            }

            if (!TextUtils.isEmpty(playInfo.getCtLine())
            ) {
                playInfo.supportLines.add(BaseConstants.LINE_CT);
            }
        }
    }

    /**
     * Returns the requested line when it is supported, else the default key, even if default
     * itself was never added. Example: with supportLines {default, ctLine}, a request for cuLine
     * gives default.
     */
    public static String getLineType(String lineType, SWPlayInfo playInfo) {
        if (playInfo == null) {
            return null;
        }
        return playInfo.supportLines.contains(lineType) ? lineType : BaseConstants.LINE_DEFAULT;
    }

    /**
     * Returns the control endpoint of the current line. In the branches that switch on currentLine
     * it must be non-null, since a string switch on null throws NullPointerException, and an
     * unrecognised value uses the default address. Example: mode p2p with currentLine cuLine gives
     * remoteWsCuLine, remoteWsPort and p2p. Mode p2p with an empty remote list gives controlIp,
     * controlPort and tcp.
     */
    public static SelectPlayInfo getCurrentLineControlInfo(SWPlayInfo playInfo) {
        if (playInfo == null) {
            return null;
        }
        if (TextUtils.isEmpty(playInfo.getWebrtcMode())) {
            return null;
        }

        // These base values are returned when no branch below replaces them.
        String controlIp = playInfo.getControlIp();
        int controlPort = playInfo.getControlPort();
        // modes without a matching line branch are reported as tcp
        String webrtcMode = BaseConstants.TCP_NORMAL_MODE;

        if (BaseConstants.WEBRTC_P2P_MODE.equals(playInfo.getWebrtcMode())) {
            if (playInfo.getWebrtcRemoteLists() != null && playInfo.getWebrtcRemoteLists().length > 0) {
                switch (playInfo.currentLine) {
                    case BaseConstants.LINE_CT:
                        controlIp = playInfo.getWebrtcRemoteLists()[0].remoteWsCtLine;
                        break;

                    case BaseConstants.LINE_CU:
                        controlIp = playInfo.getWebrtcRemoteLists()[0].remoteWsCuLine;
                        break;

                    case BaseConstants.LINE_CMCC:
                        controlIp = playInfo.getWebrtcRemoteLists()[0].remoteWsCmccLine;
                        break;

                    case BaseConstants.LINE_DEFAULT:
                    default:
                        controlIp = playInfo.getWebrtcRemoteLists()[0].remoteWsIp;
                        break;
                }
                webrtcMode = BaseConstants.WEBRTC_P2P_MODE;
                controlPort = playInfo.getWebrtcRemoteLists()[0].remoteWsPort;
            }
        } else if (BaseConstants.TCP_P2P_MODE.equals(playInfo.getWebrtcMode())) {
            if (playInfo.getWebrtcRemoteLists() != null && playInfo.getWebrtcRemoteLists().length > 0) {
                switch (playInfo.currentLine) {
                    case BaseConstants.LINE_CT:
                        controlIp = playInfo.getWebrtcRemoteLists()[0].remoteTcpCtLine;
                        break;

                    case BaseConstants.LINE_CU:
                        controlIp = playInfo.getWebrtcRemoteLists()[0].remoteTcpCuLine;
                        break;

                    case BaseConstants.LINE_CMCC:
                        controlIp = playInfo.getWebrtcRemoteLists()[0].remoteTcpCmccLine;
                        break;

                    case BaseConstants.LINE_DEFAULT:
                    default:
                        controlIp = playInfo.getWebrtcRemoteLists()[0].remoteTcpIp;
                        break;
                }
                webrtcMode = BaseConstants.TCP_P2P_MODE;
                controlPort = playInfo.getWebrtcRemoteLists()[0].remoteTcpPort;
            }
        } else if (BaseConstants.TCP_NORMAL_MODE.equals(playInfo.getWebrtcMode())) {
            // Only the IP depends on the line here; every line shares controlPort.
            switch (playInfo.currentLine) {
                case BaseConstants.LINE_CT:
                    controlIp = playInfo.getCtLine();
                    break;

                case BaseConstants.LINE_CU:
                    controlIp = playInfo.getCuLine();
                    break;

                case BaseConstants.LINE_CMCC:
                    controlIp = playInfo.getCmccLine();
                    break;

                case BaseConstants.LINE_DEFAULT:
                default:
                    controlIp = playInfo.getControlIp();
                    break;
            }
            webrtcMode = BaseConstants.TCP_NORMAL_MODE;
            controlPort = playInfo.getControlPort();
        }

        return new SelectPlayInfo(controlIp, controlPort, webrtcMode);
    }


    /**
     * Returns the UDP media endpoint, which exists only in peer webrtc mode. Other modes, or an
     * empty remote list, yield a null IP, port 0 and the mode string unchanged. All lines share
     * remoteUdpPort, and currentLine switches only the IP.
     */
    public static SelectPlayInfo getCurrentLineUdpInfo(SWPlayInfo playInfo) {
        if (playInfo == null) {
            return null;
        }
        if (TextUtils.isEmpty(playInfo.getWebrtcMode())) {
            return null;
        }
        String udpIp = null;
        int udpPort = 0;

        if (BaseConstants.WEBRTC_P2P_MODE.equals(playInfo.getWebrtcMode())) {
            if (playInfo.getWebrtcRemoteLists() != null && playInfo.getWebrtcRemoteLists().length > 0) {
                switch (playInfo.currentLine) {
                    case BaseConstants.LINE_CT:
                        udpIp = playInfo.getWebrtcRemoteLists()[0].remoteUdpCtLine;
                        break;

                    case BaseConstants.LINE_CU:
                        udpIp = playInfo.getWebrtcRemoteLists()[0].remoteUdpCuLine;
                        break;

                    case BaseConstants.LINE_CMCC:
                        udpIp = playInfo.getWebrtcRemoteLists()[0].remoteUdpCmccLine;
                        break;


                    case BaseConstants.LINE_DEFAULT:
                    default:
                        udpIp = playInfo.getWebrtcRemoteLists()[0].remoteUdpIp;
                        break;
                }
                udpPort = playInfo.getWebrtcRemoteLists()[0].remoteUdpPort;
            }
        }


        return new SelectPlayInfo(udpIp, udpPort, playInfo.getWebrtcMode());
    }
}
