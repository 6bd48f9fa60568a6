/*
 * Parses the JSON response that describes a streaming session into a ConnectionConfig: session
 * identifiers, a preemption flag, a list of stream strategy codes and the stream server endpoints.
 * parseConfig returns null when the text is not JSON, when code is missing or not 0, when data is
 * missing, or when a field that must convert (code, data, the strings or preemption) fails.
 * Otherwise it returns a config whose absent fields keep their defaults. The endpoint list holds
 * at most one StreamEndpoint, built from streamInfo.
 */
package com.smart.base.config;

import com.smart.log.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionConfig {
    private String instanceNo;
    private String sessionId;
    private String appPackage;
    private String userId;

    /**
     * Default strategy codes, kept unless the response carries a non-empty streamStrategyList
     * array.
     */
    private String[] streamStrategyList = {"1","2","4"};

    private boolean preemption;

    /**
     * An empty list unless parseConfig replaces it with a one-element list built from streamInfo.
     */
    private List<StreamEndpoint> streamServers;

    public void setStreamStrategyList(String[] streamStrategyList) {
        this.streamStrategyList = streamStrategyList;
    }

    public String getInstanceNo() {
        return instanceNo;
    }

    public List<StreamEndpoint> getStreamServers() {
        return streamServers;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isPreemption() {
        return preemption;
    }

    public void setStreamServers(List<StreamEndpoint> streamServers) {
        this.streamServers = streamServers;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setInstanceNo(String instanceNo) {
        this.instanceNo = instanceNo;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns the array itself, so a caller that changes its entries changes this config.
     */
    public String[] getStreamStrategyList() {
        return streamStrategyList;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setPreemption(boolean preemption) {
        this.preemption = preemption;
    }

    /**
     * Starts with preemption false and an empty mutable endpoint list, so getStreamServers is not
     * null for a config parsed without streamInfo.
     */
    public ConnectionConfig(){
        new ArrayList<>();
        new ArrayList<>();

        preemption = false;
        streamServers = new ArrayList<>();
    }

    public static ConnectionConfig parseConfig(String json){
        JSONObject jsonObject = null;
        try {
            // A syntax error leaves jsonObject null, and the method returns null just below.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonObject == null ){
            return null;
        }

        // Only an envelope with code 0 and a data member is accepted, and from here on jsonObject
        // refers to data. A non-integer code or non-object data throws, which also yields null.
        if(jsonObject.has("code")){
            try {
                if(jsonObject.getInt("code") ==0 && jsonObject.has("data")){
                    jsonObject = jsonObject.getJSONObject("data");
                }else{
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }

        try {
            ConnectionConfig config = new ConnectionConfig();
            // Each field is copied only when present. A preemption value that cannot be read as a
            // boolean throws into the outer catch, and the whole parse returns null.
            if(jsonObject.has("instanceNo")){
                config.setInstanceNo(jsonObject.getString("instanceNo"));
            }
            if(jsonObject.has("sessionId")){
                config.setSessionId(jsonObject.getString("sessionId"));
            }
            if(jsonObject.has("appPackage")){
                config.setAppPackage(jsonObject.getString("appPackage"));
            }
            if(jsonObject.has("userId")){
                config.setUserId(jsonObject.getString("userId"));
            }
            if(jsonObject.has("preemption")){
                config.setPreemption(jsonObject.getBoolean("preemption"));
            }

            if(jsonObject.has("streamStrategyList")){
                try{
                    JSONArray array =  jsonObject.getJSONArray("streamStrategyList");
                    // An empty array keeps the default list, while ["3"] replaces it with {"3"}; a
                    // member that is not an array is caught locally and also keeps the default.
                    if(array != null && array.length() > 0){
                        String[] list = new String[array.length()];
                        for (int i =0 ; i < array.length(); i++){
                            list[i] = array.getString(i);
                        }
                        config.setStreamStrategyList(list);
                    }


                }catch (JSONException e){
                    // 解析失败时保留默认策略列表
                }
            }

            if(jsonObject.has("streamInfo")){
                try {
                    JSONObject streamInfo = jsonObject.getJSONObject("streamInfo");
                    if(streamInfo != null){
                        // Ports use optInt, so "8080" becomes 8080 and a non-numeric port becomes
                        // 0 instead of failing the parse.
                        StreamEndpoint streamEndpoint = new StreamEndpoint();
                        if(streamInfo.has("tcpDomain")){
                            streamEndpoint.setTcpDomain(streamInfo.getString("tcpDomain"));
                        }
                        if(streamInfo.has("tcpPort")){
                            streamEndpoint.setTcpPort(streamInfo.optInt("tcpPort"));
                        }

                        if(streamInfo.has("udpDomain")){
                            streamEndpoint.setUdpDomain(streamInfo.getString("udpDomain"));
                        }
                        if(streamInfo.has("udpPort")){
                            streamEndpoint.setUdpPort(streamInfo.optInt("udpPort"));
                        }

                        if(streamInfo.has("webSocketDomain")){
                            streamEndpoint.setWebSocketDomain(streamInfo.getString("webSocketDomain"));
                        }
                        if(streamInfo.has("webSocketPort")){
                            streamEndpoint.setWebSocketPort(streamInfo.optInt("webSocketPort"));
                        }
                        List<StreamEndpoint> streamEndpoints = new ArrayList<>();
                        streamEndpoints.add(streamEndpoint);
                        config.setStreamServers(streamEndpoints);
                    }
                }catch (JSONException e){
                    // A streamInfo that is not an object is only logged; the config keeps its
                    // empty endpoint list and is still returned.
                    SmartLog.e("json parse:err");
                }

            }else{
                SmartLog.e("parse: not has streamInfo");
            }

            config.setProtocol("tcp");
            return config;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setProtocol(String tcp) {
    }
}
