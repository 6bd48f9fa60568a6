package com.vellara.ysj.app;

import com.dranevel.app.BuildConfig;

/**
 * 常量
 */
public final class Constants {

    /** 支付宝异步通知地址（由服务端接收） */
    public static final String ALIPAY_URL = BuildConfig.HOST_URL + "/p/pay/alipay/notify";
}
