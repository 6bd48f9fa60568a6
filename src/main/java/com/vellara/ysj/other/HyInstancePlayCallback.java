package com.vellara.ysj.other;

import com.smart.sdk.SdkCallback;
import com.vellara.ysj.ui.activity.HyInstancePlayActivity;

/**
 * 云手机（Hy）SDK回调，转给播放页
 */
public class HyInstancePlayCallback extends SdkCallback {

    private final HyInstancePlayActivity mActivity;

    public HyInstancePlayCallback(HyInstancePlayActivity activity) {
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
    public void onAccessKeyExp(int code, String msg) {
        mActivity.onConnectFail(code, msg);
    }

    @Override
    public void onStop() {
        mActivity.onStopped();
    }

    @Override
    public void onFirstFrame(int width, int height) {
        mActivity.onFirstFrame();
    }
}
