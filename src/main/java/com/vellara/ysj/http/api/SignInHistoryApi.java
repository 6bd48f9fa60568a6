/*
 * Fetches the points sign-in records and reads back a total and the SignInHistoryData rows.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.SignInHistoryData;

import java.util.List;

/**
 *  description : 签到历史
 */
public class SignInHistoryApi implements IRequestApi {

    public SignInHistoryApi() {
    }

    @Override
    public String getApi() {
        return "/p/points/sign/records";
    }

    /**
     * Neither paging field has a setter, so each request carries pageNum 0 and pageSize 10000,
     * asking for the records in one large page.
     */
    private int pageNum;
    private int pageSize = 10000;


    public final static class Bean extends HttpData<Void> {
        private int total;
        private List<SignInHistoryData> rows;

        public int getTotal() {
            return total;
        }

        public List<SignInHistoryData> getRows() {
            return rows;
        }
    }
}
