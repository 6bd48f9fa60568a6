/*
 * Bean bundling the values of a connection: session id, server token, pad code, access key pair
 * and expiry time, plus nested stream and control results. Every field has a plain getter and
 * setter. Nothing is derived or checked, so fields that are never set stay null.
 */
package com.vellara.ysj.http.model;

public class ConnectData {

    private String sessionId;
    private String serverToken;
    private String padCode;
    private String accessKey;
    /**
     * Held as plain text in memory next to the access key, and returned unchanged by its getter.
     */
    private String accessSecretKey;
    /**
     * Kept as a string, so callers must parse it themselves before comparing it with a clock.
     */
    private String expireTime;
    /**
     * Nested results are held by reference, so the getters return the same instance the setters
     * received.
     */
    private StreamResultData streamResult;
    private ControlResultData controlResult;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getServerToken() {
        return serverToken;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public String getPadCode() {
        return padCode;
    }

    public void setPadCode(String padCode) {
        this.padCode = padCode;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessSecretKey() {
        return accessSecretKey;
    }

    public void setAccessSecretKey(String accessSecretKey) {
        this.accessSecretKey = accessSecretKey;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public StreamResultData getStreamResult() {
        return streamResult;
    }

    public void setStreamResult(StreamResultData streamResult) {
        this.streamResult = streamResult;
    }

    public ControlResultData getControlResult() {
        return controlResult;
    }

    public void setControlResult(ControlResultData controlResult) {
        this.controlResult = controlResult;
    }
}
