/*
 * Supplies integer format codes as static constants; the class itself is an empty Parcelable with
 * no instance fields.
 */
package com.ixrevo.proxysdk;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoFrameFormat implements Parcelable {

    public static final int RGBA_8888 = 0x1;
    public static final int RGBX_8888 = 0x2;
    public static final int RGB_888 = 0x29;
    public static final int I420 = 0x23;
    public static final int NV21 = 0x11;
    public static final int JPEG = 0x100;


    /**
     * Nothing is read here and writeToParcel writes nothing, so a parcelled instance carries no
     * data.
     */
    protected VideoFrameFormat(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }


    public static final Creator<VideoFrameFormat> CREATOR = new Creator<VideoFrameFormat>() {
        @Override
        public VideoFrameFormat createFromParcel(Parcel in) {
            return new VideoFrameFormat(in);
        }

        @Override
        public VideoFrameFormat[] newArray(int size) {
            return new VideoFrameFormat[size];
        }
    };
}
