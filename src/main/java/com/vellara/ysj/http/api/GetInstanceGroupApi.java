package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceGroupData;

import java.util.List;

/**
 *  description : 分组列表
 */
public final class GetInstanceGroupApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/group/list";
    }

    public final static class Bean extends HttpData<Void> {
        private int total;
        private List<InstanceGroupData> rows;

        public int getTotal() {
            return total;
        }

        @SuppressWarnings("rawtypes")
        public List getRows() {
            return rows;
        }
    }
}
