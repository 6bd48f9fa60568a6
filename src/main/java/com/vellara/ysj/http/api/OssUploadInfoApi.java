/*
 * Names the endpoint that returns OSS upload information; it takes no parameters.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *  description : Oss文件上传信息
 */
public class OssUploadInfoApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/oss/info";
    }
}
