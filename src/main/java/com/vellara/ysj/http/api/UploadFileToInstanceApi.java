/*
 * Pushes a file to the listed instances by describing it rather than uploading bytes. The request
 * carries a file path or URL, a name, an object name, a size and a sign string.
 */
package com.vellara.ysj.http.api;

import com.hjq.http.config.IRequestApi;
import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *  description : 上传文件至实例
 */
public class UploadFileToInstanceApi implements IRequestApi {

    @Override
    public String getApi() {
        return "/p/command/file/transfer";
    }

    /** 实例列表 **/
    private List<InstanceChannelData> instances;
    /** 文件地址或网络文件Url **/
    private String fileUrl;

    /**
     * Passed through as given; nothing here computes or checks it.
     */
    private String sign;
    /** 文件名称 **/
    private String fileName;
    /**
     * A long, so sizes beyond the int range of about 2 GB still fit; it is 0 if setFileSize is
     * skipped.
     */
    private long fileSize;

    private String objectName;

    public UploadFileToInstanceApi setInstances(List<InstanceChannelData> instances){
        this.instances = instances;
        return this;
    }

    public UploadFileToInstanceApi setFileName(String fileName){
        this.fileName = fileName;
        return this;
    }

    public UploadFileToInstanceApi setObjectName(String objectName){
        this.objectName = objectName;
        return this;
    }

    public UploadFileToInstanceApi setFileUrl(String fileUrl){
        this.fileUrl = fileUrl;
        return this;
    }

    public UploadFileToInstanceApi setSign(String sign){
        this.sign = sign;
        return this;
    }

    public UploadFileToInstanceApi setFileSize(long fileSize){
        this.fileSize = fileSize;
        return this;
    }

}
