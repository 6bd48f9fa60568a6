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

}
