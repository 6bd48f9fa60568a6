package com.smart.base.log;

import app.media.stats.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报用的终端信息：设备信息加网络类型和运营商
 */
public class OsInfo extends DeviceInfo {
    private static final OsInfo instance = new OsInfo();
    private String network;
    private String operator;

    public static OsInfo getInstance() {
        return instance;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String toJsonStr() {
        try {
            JSONObject json = new JSONObject(toString());
            json.put("network", network);
            json.put("operator", operator);
            return json.toString();
        } catch (JSONException e) {
            return toString();
        }
    }
}
