/*
 * Parses a JSON array of rule objects into a code-to-value map and exposes rule key names as
 * constants. Each element must carry both androidRuleCode and androidRuleValue to be kept.
 */
package com.nortetec.base.bean;

import android.text.TextUtils;

import com.baidu.armvm.log.SWLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidRuleBean {
    public static final String KEY_VERSION = "android_sdkversion_limit";
    public static final String KEY_X264 = "x264";
    public static final String KEY_HW264 = "hw264";
    public static final String KEY_HW265 = "h265";
    public static final String KEY_QUIC = "quic";
    public static final String KEY_WEBRTC_P2P = "webrtc-p2p";
    public static final String KEY_TCP_P2P = "tcp-p2p";
    public static final String KEY_EVA_DATA = "android_enable_evadata";
    public static final String KEY_ENCODE_MODE = "android_encode_mode";
    public static final String KEY_CONNECTION_MODE = "android_connection_mode";
    public static final String KEY_CONTROL = "control";
    private String ruleInfo;
    private Map<String, String> ruleMap = new HashMap<>();

    public String getRuleInfo() {
        return ruleInfo;
    }

    /**
     * The map is rebuilt only for non-empty text, so null or empty input keeps the previous rules.
     */
    public void setRuleInfo(String ruleInfo) {
        this.ruleInfo = ruleInfo;
        if (!TextUtils.isEmpty(ruleInfo)) {
            parseRuleInfo();
        }
    }


    private void parseRuleInfo() {
        try {
            if (ruleMap != null) {
                // Old rules are cleared before parsing, so a parse error leaves only the entries
                // read before it.
                ruleMap.clear();
            } else {
                ruleMap = new HashMap<>();
            }
            JSONArray jsonArray = new JSONArray(ruleInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null && jsonObject.has("androidRuleCode") && jsonObject.has("androidRuleValue")) {
                    // A duplicate code overwrites the earlier value.
                    ruleMap.put(jsonObject.getString("androidRuleCode"), jsonObject.getString("androidRuleValue"));
                }
            }
        } catch (JSONException e) {
            SWLog.ex("parseAndroidRuleInfo", e);
        }
    }

    /**
     * Returns the live map, so callers' changes affect this bean.
     */
    public Map<String, String> getRuleMap() {
        return ruleMap;
    }
}
