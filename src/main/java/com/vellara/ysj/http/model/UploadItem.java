package com.vellara.ysj.http.model;

import java.io.Serializable;

/**
 *  description : 上传记录
 */
public class UploadItem implements Serializable {

    private String fileName;
    /** 字节数 */
    private String fileSize;
    private String objectName;
    private String downloadUrl;
    /** 文件 MD5 */
    private String sign;

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSign() {
        return sign;
    }
}
