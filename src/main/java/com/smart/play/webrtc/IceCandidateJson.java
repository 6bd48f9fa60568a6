/*
 * Serialises an ICE candidate's mid, line index and SDP line into a JSON string.
 */
package com.smart.play.webrtc;

import org.webrtc.IceCandidate;

import org.json.JSONException;
import org.json.JSONObject;

public class IceCandidateJson {

    /**
     * 将 candidate 转换为 json
     */
    public static String toJson(IceCandidate candidate) {
        // Stays null for a null candidate or a JSON failure, so callers can receive null.
        String candStr = null;
        if (candidate != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("sdpMid", candidate.sdpMid);
                obj.put("sdpMLineIndex", candidate.sdpMLineIndex);
                obj.put("candidate", candidate.sdp);
                candStr = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return candStr;
    }
}
