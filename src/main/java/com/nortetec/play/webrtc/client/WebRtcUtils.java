/*
 * Converts ICE candidates to and from JSON objects with the keys sdpMid, sdpMLineIndex and
 * candidate. WebRtcClient uses getCandidate to send local candidates out, and parseIceCandidate
 * turns such text back into an IceCandidate.
 */
package com.nortetec.play.webrtc.client;

import android.text.TextUtils;

import org.webrtc.IceCandidate;

import org.json.JSONException;
import org.json.JSONObject;

public class WebRtcUtils {


    /**
     * Returns null unless the text is valid JSON with a non-empty sdpMid, an sdpMLineIndex of 0 or
     * more and a non-empty candidate; a missing index defaults to -1 and so yields null. JSON
     * errors are printed, not thrown.
     */
    public static IceCandidate parseIceCandidate(String result){
        IceCandidate iceCandidate = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String sdpMid = jsonObject.has("sdpMid") ? jsonObject.getString("sdpMid") : null;
                if (!TextUtils.isEmpty(sdpMid)) {
                    int sdpMLineIndex = jsonObject.has("sdpMLineIndex") ? jsonObject.getInt("sdpMLineIndex") : -1;
                    if (sdpMLineIndex >= 0) {
                        String candidate = jsonObject.has("candidate") ? jsonObject.getString("candidate") : null;
                        if (!TextUtils.isEmpty(candidate)) {
                            iceCandidate = new IceCandidate(sdpMid, sdpMLineIndex, candidate);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return iceCandidate;
    }


    /**
     * Null input or a JSON error gives null; the candidate's sdp field is written under the key
     * candidate.
     */
    public static String getCandidate(IceCandidate iceCandidate) {
        if (iceCandidate != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sdpMid", iceCandidate.sdpMid);
                jsonObject.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
                jsonObject.put("candidate", iceCandidate.sdp);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
