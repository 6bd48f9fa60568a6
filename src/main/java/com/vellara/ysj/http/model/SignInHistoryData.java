package com.vellara.ysj.http.model;

/**
 *  description : 签到记录
 */
public class SignInHistoryData {

    private String signTime;
    private int pointNumber;

    public String getSignTime() {
        return signTime;
    }

    public int getPointNumber() {
        return pointNumber;
    }
}
