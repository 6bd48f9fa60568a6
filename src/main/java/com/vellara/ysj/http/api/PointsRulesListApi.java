/*
 * Lists the points rules, optionally filtered by a point type string. Each Bean is one rule,
 * pairing a name and a point amount with a duration, its duration type and an instance grade.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 积分规则API
 */
public class PointsRulesListApi implements IRequestApi {

    /**
     * Stays null unless setPointType is called.
     */
    private String pointType;

    @Override
    public String getApi() {
        return "/p/points/list";
    }

    public PointsRulesListApi setPointType(String pointType){
        this.pointType = pointType;
        return this;
    }

    /**
     * A plain model without HttpData; all five fields are read-only through their getters.
     */
    public final static class Bean {
        /** 积分名称 **/
        private String pointName;
        /** 积分数量 **/
        private int pointNumber;
        /** 时长类型 **/
        private String durationType;
        /** 时长 **/
        private int duration;
        /** 实例等级 **/
        private String instanceGrade;

        public String getPointName() {
            return pointName;
        }

        public int getPointNumber() {
            return pointNumber;
        }

        public String getDurationType() {
            return durationType;
        }

        public int getDuration() {
            return duration;
        }

        public String getInstanceGrade() {
            return instanceGrade;
        }

    }

}
