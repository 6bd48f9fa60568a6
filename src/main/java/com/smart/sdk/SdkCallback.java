package com.smart.sdk;

import android.view.MotionEvent;

/**
 * 云手机SDK的回调，接入方按需覆写
 */
public abstract class SdkCallback {
    public void onInitSuccess() {
    }

    public void onInitFail(int code, String msg) {
    }

    public void onConnectSuccess() {
    }

    public void onConnectFail(int code, String msg) {
    }

    public void onAccessKeyExp(int code, String msg) {
    }

    public void onDisconnect(int code) {
    }

    public void onStop() {
    }

    public void onFirstFrame(int width, int height) {
    }

    public void onChangeResolution(int width, int height) {
    }

    public void onPhoneRotation(int rotation) {
    }

    public void onDelayTime(int delay) {
    }

    public void onReconnect(int type) {
    }

    public void onSensor(int type, int status) {
    }

    public void onCloudNotify(int type, String msg) {
    }

    public void onSendTransMsgRes(String msg) {
    }

    public void onTransMsg(String from, String msg) {
    }

    public void onOutCopy(String text) {
    }

    public void onApplyCtrl(String msg) {
    }

    public void onApplyCtrlAnswer(String msg, boolean accept) {
    }

    public void onRequestPermission(String permission) {
    }

    public void onInfo(String info) {
    }

    public void setRotationRes(int rotation) {
    }

    public void onTouch(int action, int pointerCount, int[] xs, int[] ys, float[] pressures, int width, int height,
                        MotionEvent event, long timestamp) {
    }
}
