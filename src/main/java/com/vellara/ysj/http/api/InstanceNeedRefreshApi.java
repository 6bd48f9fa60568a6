package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.HttpData;

/**
 *  description : 实例列表是否需要刷新
 */
public final class InstanceNeedRefreshApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/myInstance/refresh";
    }

    public final static class Bean extends HttpData<Bean.Data> {

        public final static class Data {
            /** "1" 需要刷新 */
            private String refresh;

            public String getRefresh() {
                return refresh;
            }
        }
    }
}
