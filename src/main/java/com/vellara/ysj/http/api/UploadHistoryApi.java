/*
 * Fetches the user's upload records; the request has no parameters.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.UploadItem;

import java.util.List;

/**
 *  description : 上传记录API
 */
public class UploadHistoryApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/user/upload/record";
    }

    public final static class Bean extends HttpData<Void>{
        private List<UploadItem> uploadRecords;

        /**
         * Returns the uploadRecords field, so the reply's list is read under that name even though
         * the getter says rows.
         */
        public List<UploadItem> getRows() {
            return uploadRecords;
        }
    }
}
