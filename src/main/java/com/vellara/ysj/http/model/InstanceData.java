package com.vellara.ysj.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 *  description : 云手机实例
 */
public class InstanceData implements Serializable, Parcelable {

    /** 实例编号 */
    private String jzyCode;
    private String instanceCode;
    private String name;
    /** 0 自己的 1 已授权给他人 2 他人授权给我 */
    private String auth;
    /** 渠道 1 Bd 2 Hy 3 By */
    private int source;
    /** 到期时间 yyyy-MM-dd HH:mm:ss */
    private String expireTime;
    private String createTime;
    /** ONLINE / OFFLINE */
    private String onlineStatus;
    /** MAINTAIN / NORMAL */
    private String maintainStatus;
    private String screenshotUrl;
    private String instanceGrade;
    private String instanceGradeIcon;
    /** 1 定制（游戏）实例 */
    private int customization;
    private String customizationIcon;
    private String cornerName;
    private int appId;

    public String getJzyCode() {
        return jzyCode;
    }

    public String getInstanceCode() {
        return instanceCode;
    }

    public String getName() {
        return name;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public int getSource() {
        return source;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public String getMaintainStatus() {
        return maintainStatus;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }

    public String getInstanceGrade() {
        return instanceGrade;
    }

    public String getInstanceGradeIcon() {
        return instanceGradeIcon;
    }

    public int getCustomization() {
        return customization;
    }

    public String getCustomizationIcon() {
        return customizationIcon;
    }

    public String getCornerName() {
        return cornerName;
    }

    public int getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "InstanceData{jzyCode='" + jzyCode + "', instanceCode='" + instanceCode + "', name='" + name
                + "', source=" + source + ", auth='" + auth + "', expireTime='" + expireTime + "'}";
    }

    public InstanceData() {
    }

    protected InstanceData(Parcel in) {
        jzyCode = in.readString();
        instanceCode = in.readString();
        name = in.readString();
        auth = in.readString();
        expireTime = in.readString();
        createTime = in.readString();
        onlineStatus = in.readString();
        maintainStatus = in.readString();
        screenshotUrl = in.readString();
        instanceGrade = in.readString();
        instanceGradeIcon = in.readString();
        customizationIcon = in.readString();
        cornerName = in.readString();
        source = in.readInt();
        customization = in.readInt();
        appId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jzyCode);
        dest.writeString(instanceCode);
        dest.writeString(name);
        dest.writeString(auth);
        dest.writeString(expireTime);
        dest.writeString(createTime);
        dest.writeString(onlineStatus);
        dest.writeString(maintainStatus);
        dest.writeString(screenshotUrl);
        dest.writeString(instanceGrade);
        dest.writeString(instanceGradeIcon);
        dest.writeString(customizationIcon);
        dest.writeString(cornerName);
        dest.writeInt(source);
        dest.writeInt(customization);
        dest.writeInt(appId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InstanceData> CREATOR = new Creator<InstanceData>() {
        @Override
        public InstanceData createFromParcel(Parcel in) {
            return new InstanceData(in);
        }

        @Override
        public InstanceData[] newArray(int size) {
            return new InstanceData[size];
        }
    };
}
