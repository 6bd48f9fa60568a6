/*
 * Retrieves the points redemption history. It sends no parameters, and Bean exposes the total
 * record count with the PointsRedemptionRecord rows.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.PointsRedemptionRecord;

import java.util.List;

/**
 *  description : 兑换记录API
 */
public class PointsRedemptionRecordsApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/points/redemption/records";
    }

    /**
     * Both values are read-only; getRows hands back the list reference itself.
     */
    public final static class Bean extends HttpData<Void> {
        private int total;
        private List<PointsRedemptionRecord> rows;

        public int getTotal() {
            return total;
        }

        public List<PointsRedemptionRecord> getRows() {
            return rows;
        }
    }
}
