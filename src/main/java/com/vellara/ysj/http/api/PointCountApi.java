/*
 * Fetches the user's points summary, read through Bean. It reports consecutive sign-ins, total,
 * used and remaining points, and a claimed duration.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 积分数量API
 */
public class PointCountApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/points/count";
    }

    /**
     * Bean does not extend HttpData, and its private fields have no setters, so only reflective
     * deserialization of the reply can fill them.
     */
    public final static class Bean{
        /** 连续签到数 **/
        private int signNumber;
        /** 累计积分 **/
        private int totalPoints;
        /** 消耗积分 **/
        private int usePoints;
        /** 剩余积分 **/
        private int remainingPoints;
        /** 领取时长 **/
        private int duration;

        public int getSignNumber() {
            return signNumber;
        }

        public int getTotalPoints() {
            return totalPoints;
        }

        public int getUsePoints() {
            return usePoints;
        }

        public int getRemainingPoints() {
            return remainingPoints;
        }

        public int getDuration() {
            return duration;
        }

    }
}
