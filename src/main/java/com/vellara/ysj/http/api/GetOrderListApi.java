package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.OrderData;

import java.util.List;

/**
 *  description : 订单列表
 */
public final class GetOrderListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/order/list";
    }

    public final static class Bean extends HttpData<Void> {
        private int total;
        private List<OrderData> rows;

        public int getTotal() {
            return total;
        }

        public List<OrderData> getRows() {
            return rows;
        }
    }
}
