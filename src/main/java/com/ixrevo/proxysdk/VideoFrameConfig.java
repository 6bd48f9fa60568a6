/*
 * Parcelable value object describing one video frame passed with each putVideoFrame call:
 * dimensions, format code, rotation, camera id and capture timestamp. The Parcel constructor and
 * writeToParcel move all six fields between process boundaries.
 */
package com.ixrevo.proxysdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p> 视频帧配置参数 </p>
 */
public class VideoFrameConfig implements Parcelable {
    public int width;       //!< 宽度
    public int height;      //!< 高度
    public int format;      //!< 格式
    public int rotation;    //!< 旋转
    public int cameraId;    //!< 相机ID
    public long pts;  //!<采样时间

    public VideoFrameConfig(int width, int height, int format, int rotation, int cameraId, long pts) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.rotation = rotation;
        this.cameraId = cameraId;
        this.pts = pts;
    }

    /**
     * Reads five ints then one long in the order writeToParcel writes them; adding or reordering a
     * field means changing both methods together.
     */
    public VideoFrameConfig(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        format = in.readInt();
        rotation = in.readInt();
        cameraId = in.readInt();
        pts = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(format);
        dest.writeInt(rotation);
        dest.writeInt(cameraId);
        dest.writeLong(pts);
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoFrameConfig> CREATOR = new Creator<VideoFrameConfig>() {
        @Override
        public VideoFrameConfig createFromParcel(Parcel in) {
            return new VideoFrameConfig(in);
        }

        @Override
        public VideoFrameConfig[] newArray(int size) {
            return new VideoFrameConfig[size];
        }
    };
}
