package com.vellara.ysj.other;

import com.nortetec.commonplaysdk.BgsSdkCallback;
import com.vellara.ysj.ui.activity.BdInstancePlayActivity;

/**
 * 百度云机 SDK 回调，转给播放页
 */
public final class InstancePlayCallback extends BgsSdkCallback {

    private final BdInstancePlayActivity mActivity;

    public InstancePlayCallback(BdInstancePlayActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onInitSuccess() {
        mActivity.onInitSuccess();
    }

    @Override
    public void onInitFail(int code, String msg) {
        mActivity.onInitFail(code, msg);
    }

    @Override
    public void onConnectSuccess() {
        mActivity.onConnectSuccess();
    }

    @Override
    public void onConnectFail(int code, String msg) {
        mActivity.onConnectFail(code, msg);
    }

    @Override
    public void onDisconnected(int errorCode) {
        mActivity.onDisconnected(errorCode, BdPhoneErrorCode.Companion.getReadableMessage(errorCode));
    }

    @Override
    public void onStopped() {
        mActivity.onStopped();
    }

    @Override
    public void onRenderedFirstFrame(int width, int height) {
        mActivity.onRenderedFirstFrame();
    }

    @Override
    public void onRequestPermission(String permission) {
        mActivity.onRequestPermission(permission);
    }

    @Override
    public void onOutputClipper(String text) {
        mActivity.onOutputClipper(text);
    }

    @Override
    public void onPlayInfo(String info) {
        mActivity.onPlayInfo(info);
    }
}
