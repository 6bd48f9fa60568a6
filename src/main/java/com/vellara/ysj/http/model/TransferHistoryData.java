/*
 * One ownership transfer entry: the jzyCode moved, the previous and current owner phone numbers,
 * and a creation time, all kept as strings. The fields are filled through setters and read back
 * unchanged.
 */
package com.vellara.ysj.http.model;

public class TransferHistoryData {

    /**
     * jzyCode
     */
    private String jzyCode;

    /**
     * 之前拥有者手机号
     */
    private String ownerPhoneNumber;

    /**
     * 现在拥有者手机号
     */
    private String nowOwnerPhoneNumber;

    /**
     * 创建时间
     */
    private String createTime;


    public String getJzyCode() {
        return jzyCode;
    }

    public void setJzyCode(String jzyCode) {
        this.jzyCode = jzyCode;
    }

    public String getOwnerPhoneNumber() {
        return ownerPhoneNumber;
    }

    public void setOwnerPhoneNumber(String ownerPhoneNumber) {
        this.ownerPhoneNumber = ownerPhoneNumber;
    }

    /**
     * Gives the receiving owner's number, as opposed to getOwnerPhoneNumber, which gives the
     * earlier owner.
     */
    public String getNowOwnerPhoneNumber() {
        return nowOwnerPhoneNumber;
    }

    public void setNowOwnerPhoneNumber(String nowOwnerPhoneNumber) {
        this.nowOwnerPhoneNumber = nowOwnerPhoneNumber;
    }

    /**
     * Stored as text, so no date parsing or format check happens here.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
