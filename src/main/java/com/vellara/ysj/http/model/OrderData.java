package com.vellara.ysj.http.model;

import java.io.Serializable;

/**
 *  description : 订单
 */
public class OrderData implements Serializable {

    private String orderId;
    private String packageName;
    private String productName;
    private String createTime;
    /** 1 待支付 2 已支付 3 已完成 4/7 已关闭 6 已取消 */
    private int orderStatus;
    /** 0 购买 1 续费 */
    private int orderType;
    private int quantity;
    private int instanceQuantity;
    /** 单位：分 */
    private double unitPrice;
    private double totalPrice;

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductName() {
        return productName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getInstanceQuantity() {
        return instanceQuantity;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }
}
