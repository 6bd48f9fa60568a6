/*
 * Asks for version information for one client type. Bean carries back the client type, a version
 * number, an MD5 string, a URL and an update log.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.HttpData;

/**
 *  description : 更新版本API
 */
public class UpdateVersionApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/version/info";
    }

    /** 客户端类型 **/
    private String clientType;

    public UpdateVersionApi setClientType(String clientType){
        this.clientType = clientType;
        return this;
    }

    /**
     * Extends HttpData with no payload type; its five string fields have getters only.
     */
    public final static class Bean extends HttpData<Void> {

        private String clientType;
        /**
         * The getter keeps the field's capitalised NO spelling.
         */
        private String versionNO;
        private String  md5;
        private String uploadUrl;
        private String updateLog;

        public String getVersionNO() {
            return versionNO;
        }

        public String getClientType() {
            return clientType;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public String getMd5() {
            return md5;
        }

        public String getUpdateLog() {
            return updateLog;
        }
    }
}
