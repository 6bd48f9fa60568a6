package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 创建购买订单
 */
public final class CreateOrderApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/order/create";
    }

    public CreateOrderApi setPackageId(int packageId) {
        this.packageId = packageId;
        return this;
    }

    public CreateOrderApi setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public CreateOrderApi setRomVersion(String romVersion) {
        this.romVersion = romVersion;
        return this;
    }

    public CreateOrderApi setPayType(String payType) {
        this.payType = payType;
        return this;
    }

    private Integer packageId;

    private Integer quantity;

    /** 安卓版本 10 / 12 */
    private String romVersion;

    private String payType;

    public final static class Bean {

        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }
}
