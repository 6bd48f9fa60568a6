/*
 * Result of a file check: an upload URL, a total and a day number kept as strings, plus an exist
 * flag. The flag is false and the strings are null until their setters run.
 */
package com.vellara.ysj.http.model;

public class FileValidationResultData {

    private String uploadUrl;
    private String total;
    private String dayNumber;
    private boolean exist;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(String dayNumber) {
        this.dayNumber = dayNumber;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }
}
