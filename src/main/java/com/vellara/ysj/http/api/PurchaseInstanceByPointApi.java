/*
 * Redeems points for instances of a chosen grade, sending instanceGrade and redemptionNumber set
 * through chained setters.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 积分购买实例
 */
public class PurchaseInstanceByPointApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/points/redemption/device";
    }

    private String instanceGrade;
    /**
     * A primitive int, so it is 0 if setRedemptionNumber is skipped.
     */
    private int redemptionNumber;

    public PurchaseInstanceByPointApi setInstanceGrade(String instanceGrade){
        this.instanceGrade = instanceGrade;
        return this;
    }

    public PurchaseInstanceByPointApi setRedemptionNumber(int redemptionNumber){
        this.redemptionNumber = redemptionNumber;
        return this;
    }

}
