/*
 * Gives empty bodies to a wide set of SDK callbacks so a subclass overrides only the ones it
 * needs. Many named callbacks carry no logic of their own and forward their arguments to a more
 * generic one, so overriding the generic method also catches every callback routed to it. It also
 * acts as both session listener and notify listener of PlayerSession, routing progress and notify
 * calls into the same scheme.
 */
package com.smart.base;

import android.view.MotionEvent;

public abstract class SdkEventAdapter implements PlayerSession.SessionListener, PlayerSession.NotifyListener {
    public void onStart() {
    }

    public void onStop() {
    }

    public void onState(int code) {
    }

    public void onBitrateChanged(int bitrate) {
    }

    public void onRateChanged(int delay) {
    }

    public void onSizeChanged(int width, int height) {
    }

    public void onDimension(int width, int height) {
    }

    public void onLevel(int level) {
    }

    public void onLabel(String type) {
    }

    public void onRangeChanged(int duration, int fps) {
    }

    public void onResolutionChanged(int width, int height) {
        // A resolution change reaches onReady with only the width; the height is not passed on.
        onReady(width);
    }

    public void onDuration(int dur) {
    }

    public void onFps(int fps) {
    }

    public void onDelay(int delay) {
    }

    public void onCountdown(int tm) {
    }

    public void onTextStateChanged(String text, boolean start) {
    }

    public void onTextReceived(String text) {
    }

    public void onMessage(int code, String message) {
    }

    public void onMessageWithExtra(int code, String message, String data) {
    }

    public void onMotionEvent(int action, int pointerCount, int[] pointerIds, int[] positions, float[] pressures, int[] flags, MotionEvent event) {
    }

    public void onReady(int code) {
    }

    public void onTextEvent(String text) {
    }

    public void onToggle(boolean value, int code) {
    }

    public void onToggleDetail(boolean value, int code, String detail) {
    }

    public void onInfo(String text) {
    }

    public void onTimestamp(int width, long height) {
    }

    /**
     * The two progress integers are passed on to onSizeChanged, arriving there as its width and
     * height arguments.
     */
    @Override
    public void onProgress(PlayerSession session, int progress, int width) {
        onSizeChanged(progress, width);
    }

    @Override
    public void onStatus(PlayerSession session, int status) {

    }
    @Override
    public void onError(PlayerSession session, int errCode, int extra) {

    }

    public void onPairMessage(int code, String message, String extra) {
    }

    /**
     * onConnected lands in onStop, so a subclass overriding onStop also receives connection
     * events.
     */
    public void onConnected() { onStop(); }

    public void onVideoSizeChanged(int width, int height) { onSizeChanged(width, height); }

    public void onNetworkDelay(int delay) { onRateChanged(delay); }

    public void onRotationChanged(int rotation) { onLevel(rotation); }

    public void onApplyControl(String text) { onTextReceived(text); }

    public void onApplyControlAnswer(String text, boolean accept) { onTextStateChanged(text, accept); }

    public void onInputCursor(int state) { onCountdown(state); }

    public void onPlayInfo(String info) { onInfo(info); }

    public void onNetInfo(String info) { onInfo(info); }

    public void onNoOpsTimeout(int type, long timeout) { onTimestamp(type, timeout); }

    public void onConnectStateChanged(boolean connected, int code, String detail) { onToggleDetail(connected, code, detail); }

    /**
     * This overload, told apart from the session onError by its boolean first argument, forwards
     * to onToggleDetail just like onConnectStateChanged.
     */
    public void onError(boolean value, int code, String detail) { onToggleDetail(value, code, detail); }

    public void onTouchResult(int result, int pointerCount, int[] xs, int[] ys, float[] pressures, int[] flags, MotionEvent event) {
        onMotionEvent(result, pointerCount, xs, ys, pressures, flags, event);
    }

    /**
     * The first-frame width and height arrive in the session onError as its errCode and extra
     * arguments.
     */
    public void onFirstFrame(PlayerSession session, int width, int height) { onError(session, width, height); }

    public void onStreamStateChanged(int type, int state) { onDimension(type, state); }

    public void onRecordStateChanged(int code, String message, String data) { onMessageWithExtra(code, message, data); }

    public void onRecordError(int code, String message, String data) { onPairMessage(code, message, data); }

    /**
     * Both reconnect callbacks pass only their type to onReady, so onReady cannot tell them apart
     * from each other or from a resolution change.
     */
    public void onReconnect(int type, int code) { onReady(type); }

    public void onReconnecting(int type, int code) { onReady(type); }

    public void onTransparentMsg(int type, String content) { onMessage(type, content); }

    public void onSensorListChanged(String sensors) { onLabel(sensors); }

    /**
     * These four have no generic target and do nothing unless overridden.
     */
    public void onCaptureStatus(String status) {
    }

    public void onTrackDataUpload(int type) {
    }

    public void onOfferResult(int code) {
    }

    public void onStarted(int state) {
    }

    /**
     * Notifications become onSessionError calls, the channel arriving as the reason argument.
     */
    @Override
    public void onNotify(PlayerSession session, int channel, String payload) { onSessionError(session, channel, payload); }

    public void onSessionError(PlayerSession session, int reason, String message) {
    }
}
