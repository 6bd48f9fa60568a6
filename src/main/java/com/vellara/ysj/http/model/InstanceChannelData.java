/*
 * Parcelable pair of an int source and a jzyCode string, so it can pass between Android components
 * inside a Bundle or Intent. writeToParcel writes source then jzyCode, and the Parcel constructor
 * reads them back in that same order. CREATOR is the hook Android uses to rebuild instances.
 */
package com.vellara.ysj.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InstanceChannelData implements Parcelable {

    private int source;
    private String jzyCode;

    public InstanceChannelData(int source, String jzyCode) {
        this.source = source;
        this.jzyCode = jzyCode;
    }

    /**
     * The reads must follow the write order in writeToParcel; swapping them would read the string
     * slot as an int.
     */
    protected InstanceChannelData(Parcel in) {
        source = in.readInt();
        jzyCode = in.readString();
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getJzyCode() {
        return jzyCode;
    }

    public void setJzyCode(String jzyCode) {
        this.jzyCode = jzyCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(source);
        dest.writeString(jzyCode);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    public static final Creator<InstanceChannelData> CREATOR = new Creator<InstanceChannelData>() {
        @Override
        public InstanceChannelData createFromParcel(Parcel in) {
            return new InstanceChannelData(in);
        }

        @Override
        public InstanceChannelData[] newArray(int size) {
            return new InstanceChannelData[size];
        }
    };
}
