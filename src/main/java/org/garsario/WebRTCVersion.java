package org.garsario;

import org.webrtc.WebrtcBuildVersion;

/**
 * The WebRTC build the agent runs on, answered to the "version" signalling action
 * (webrtc::kSourceTimestamp in the C++ tree).
 */
public class WebRTCVersion {
    public static final String kSourceTimestamp = "WebRTC source stamp " + WebrtcBuildVersion.webrtc_branch
            + "." + WebrtcBuildVersion.webrtc_commit + " (" + WebrtcBuildVersion.webrtc_revision + ")";
}
