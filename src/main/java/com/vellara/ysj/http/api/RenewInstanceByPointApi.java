/*
 * Spends points to renew one existing instance, sent as a single InstanceChannelData together with
 * a redemption number.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

/**
 *  description : 续费实例
 */
public class RenewInstanceByPointApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/points/redemption";
    }

    private InstanceChannelData instance;
    /**
     * Being a primitive, this holds 0 until it is set, while the instance field stays null.
     */
    private int redemptionNumber;

    public RenewInstanceByPointApi setInstance(InstanceChannelData instance){
        this.instance = instance;
        return this;
    }

    public RenewInstanceByPointApi setRedemptionNumber(int redemptionNumber){
        this.redemptionNumber = redemptionNumber;
        return this;
    }

}
