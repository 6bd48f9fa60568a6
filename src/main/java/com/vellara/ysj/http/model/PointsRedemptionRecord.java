/*
 * Record of one points redemption: the points spent, what was redeemed, when, for which instance,
 * and the duration as both a type string and an int. The fields are plain values with getters and
 * setters, and nothing is derived.
 */
package com.vellara.ysj.http.model;

public class PointsRedemptionRecord {

    /**
     * 兑换积分
     */
    private int redemptionPointNumber;

    /**
     * 兑换内容
     */
    private String pointType;

    /**
     * 兑换时间
     */
    private String redemptionTime;

    /**
     * 实例编号
     */
    private String instanceCode;

    /**
     * 实例时长
     */
    private String durationType;


    /**
     * 对应 实例时长
     */
    private int redemptionDuration;

    /**
     * An int, so the points count reads 0 when it was never set.
     */
    public int getRedemptionPointNumber() {
        return redemptionPointNumber;
    }

    public void setRedemptionPointNumber(int redemptionPointNumber) {
        this.redemptionPointNumber = redemptionPointNumber;
    }

    public String getPointType() {
        return pointType;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    /**
     * The time stays a string as received, with no date parsing.
     */
    public String getRedemptionTime() {
        return redemptionTime;
    }

    public void setRedemptionTime(String redemptionTime) {
        this.redemptionTime = redemptionTime;
    }

    public String getInstanceCode() {
        return instanceCode;
    }

    public void setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    public String getDurationType() {
        return durationType;
    }

    public void setDurationType(String durationType) {
        this.durationType = durationType;
    }

    /**
     * Numeric counterpart of durationType. No code here keeps the two consistent, so a caller
     * changing one should also set the other.
     */
    public int getRedemptionDuration() {
        return redemptionDuration;
    }

    public void setRedemptionDuration(int redemptionDuration) {
        this.redemptionDuration = redemptionDuration;
    }
}
