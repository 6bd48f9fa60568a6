package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 创建续费订单
 */
public final class CreateRenewOrderApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/order/renew";
    }

    public CreateRenewOrderApi setPackageId(int packageId) {
        this.packageId = packageId;
        return this;
    }

    public CreateRenewOrderApi setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public CreateRenewOrderApi setPayType(int payType) {
        this.payType = payType;
        return this;
    }

    public CreateRenewOrderApi setOrderType(int orderType) {
        this.orderType = orderType;
        return this;
    }

    public CreateRenewOrderApi setInstances(List<InstanceChannelData> instances) {
        this.instances = instances;
        return this;
    }

    private Integer packageId;

    private Integer quantity;

    private Integer payType;

    /** 1 续费 */
    private Integer orderType;

    private List<InstanceChannelData> instances;

    public final static class Bean {

        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }
}
