package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.HttpData;

import java.io.Serializable;

/**
 *  description : 是否满足首购优惠
 */
public final class CheckPurchaseApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/order/check/first";
    }

    public final static class Bean extends HttpData<Bean.Data> implements Serializable {

        public final static class Data implements Serializable {
            private boolean satisfy;

            public boolean getSatisfy() {
                return satisfy;
            }
        }
    }
}
