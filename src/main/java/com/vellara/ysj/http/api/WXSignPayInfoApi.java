/*
 * Request definition whose getApi supplies the endpoint path, with the order id set through a
 * setter that returns this for chaining.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

public class WXSignPayInfoApi implements IRequestApi {

    private String orderId;

    @Override
    public String getApi() {
        return "/p/pay/wx/get/transit";
    }

    public WXSignPayInfoApi setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }
}
