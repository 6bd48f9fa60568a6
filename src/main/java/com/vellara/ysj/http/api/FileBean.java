package com.vellara.ysj.http.api;

import java.io.Serializable;

/**
 *  description : 选择上传的文件
 */
public class FileBean implements Serializable {

    private String filePath;
    private long fileSize;
    private String fileName;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return filePath;
    }

    public long getSize() {
        return fileSize;
    }

    public String getName() {
        return fileName;
    }
}
