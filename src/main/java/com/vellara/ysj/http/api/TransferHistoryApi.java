/*
 * Lists instance transfer records. distinguishType, the only parameter, stays null unless its
 * setter is called, and no reply model is declared here.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 过户记录API
 */
public class TransferHistoryApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/myInstance/transfer/records";
    }

    private String distinguishType;

    public TransferHistoryApi setDistinguishType(String distinguishType){
        this.distinguishType = distinguishType;
        return this;
    }

}
