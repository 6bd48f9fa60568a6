/*
 * Provides an abstract callback base whose methods are all empty by default, so a subclass
 * overrides only the connection, media, sensor and messaging events it cares about. The one method
 * with a body, the two-argument onDisconnected, forwards to the one-argument form.
 */
package com.nortetec.coresdk;

import java.util.List;

/**
 * The class has no abstract methods, but it cannot be instantiated directly, so callers must
 * supply a subclass or an anonymous class.
 */
public abstract class CoreSdkCallback {

    public void onInit(int code, String msg) {

    }

    public void onConnected() {

    }

    public void onRemoteKeyboardActive(boolean visible){

    }

    public void onCloudAppEvent(int id,int event) {

    }

    public void onDecodeVideoType(int videoType) {

    }

    public void onCloudNotify(int notify,String data) {

    }

    public void onPlayInfo(String info) {

    }

    public void onControlTime(int seconds) {

    }

    public void onControlVideo(int videoCount,int videoBitRate) {

    }

    public void onKeyboardType(int type) {

    }

    public void onCameraOpen(boolean opened) {

    }

    public void onSensorInput(int sensor, int action, String input){

    }

    public void onTransparentMsg(int id, String typ, String text) {

    }

    public void onTransparentMsgFail(int id, String type, String text) {

    }

    public void onDisconnected(int reason) {

    }

    public void onReconnecting(int ttl) {

    }

    public void onScreenRotation(int isLandScape) {

    }

    public void onScreenSharing(boolean isSharing, boolean isAudio) {

    }

    public void onRequestPermission(String permit){

    }

    public void onControlAuthChangeNotify(int authCode) {

    }

    public void onControlQueryAuthReq(int authCode) {

    }

    public void onControlUserCount(int userCount) {

    }

    public void onVideoSizeChanged(int videoWidth, int videoHeight) {

    }

    public void onRenderedFirstFrame(int width, int height) {

    }

    public void onCopyToRemoteRes(int code) {

    }

    public void onSupportMsgEncryptTypes(List<Integer> codes){

    }

    public void onOutputClipper(String data){

    }

    public void onTelphoneCall(String phoneNum) {

    }

    public void onOutputBright(float brightness){

    }

    public void onSensorControlResult(int sensorType, int result){

    }

    public void onSensorControlPermissionChanged(int sensorType, boolean isAllow){

    }

    public void onStreamingProtocol(int protocol){

    }

    public void onBackupServer(String serverAddress) {

    }

    public void onGameVideo(String path, String base64Cover, int duration) {

    }

    public void onGameScreenshots(String jpgBytes, byte[] base64) {

    }

    public void onNavBarState(int state){

    }

    /**
     * Drops downloadUrl and forwards to onDisconnected(int). A subclass that overrides only the
     * one-argument form still receives disconnects reported through this overload. A subclass that
     * overrides this one without calling super stops that forwarding.
     */
    public void onDisconnected(int reason, String downloadUrl) {
        onDisconnected(reason);
    }
}
