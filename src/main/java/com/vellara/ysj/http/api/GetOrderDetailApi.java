package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 订单详情
 */
public final class GetOrderDetailApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/order/detail";
    }

    private String orderId;

    public GetOrderDetailApi setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }
}
