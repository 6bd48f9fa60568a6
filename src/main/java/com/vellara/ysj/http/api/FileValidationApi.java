package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : 文件校验（秒传、每日上传次数）
 */
public final class FileValidationApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/oss/check";
    }

    private String sign;

    public FileValidationApi setSign(String sign) {
        this.sign = sign;
        return this;
    }
}
