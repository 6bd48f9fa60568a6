package com.smart.sdk;

import android.app.Activity;

import com.smart.sdk.base.ISdk;

import java.util.HashMap;

/**
 * 云手机SDK
 */
public class CloudPhoneSdk extends BaseSdk implements ISdk {

    public CloudPhoneSdk(Activity activity) {
        super(activity);
    }

    @Override
    public void init(HashMap config) {
        initPhone(config);
    }

    @Override
    public void start(String accessKey, String secretKey) {
        startPhone(accessKey, secretKey);
    }

    @Override
    public void stop() {
        stopPhone();
    }
}
