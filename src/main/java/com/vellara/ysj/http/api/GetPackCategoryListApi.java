package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.HttpData;

import java.io.Serializable;
import java.util.List;

/**
 *  description : 套餐分类（实例等级）
 */
public final class GetPackCategoryListApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/package/category";
    }

    public final static class Bean extends HttpData<List<GradeItem>> {
    }

    public static class GradeItem implements Serializable {

        private String label;
        /** "0" 游戏套餐 */
        private String instanceGrade;

        public String getLabel() {
            return label;
        }

        public String getInstanceGrade() {
            return instanceGrade;
        }
    }
}
