package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 取消订单
 */
public final class CancelOrderApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/order/cancel";
    }

    private String orderId;

    public CancelOrderApi setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }
}
