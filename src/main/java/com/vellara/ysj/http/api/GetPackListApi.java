package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.GameData;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.PackageData;

import java.util.List;

/**
 *  description : 套餐列表
 */
public final class GetPackListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/package/list";
    }

    public GetPackListApi setInstanceGrade(String instanceGrade) {
        this.instanceGrade = instanceGrade;
        return this;
    }

    private String instanceGrade;

    public final static class Bean extends HttpData<Bean.Data> {

        public String getMsg() {
            return getMessage();
        }

        public final static class Data {
            private List<PackageData> packageList;
            /** 游戏套餐 */
            private List<GameData> appList;

            public List<PackageData> getPackageList() {
                return packageList;
            }

            public List<GameData> getAppList() {
                return appList;
            }
        }
    }
}
