package com.baidu.armvm.av.camera;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * 编码器选择与NV21数据转换、旋转
 */
public class EncodeUtil {

    public static MediaCodecInfo selectCodec(String mimeType) {
        for (MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!codecInfo.isEncoder()) {
                continue;
            }
            for (String type : codecInfo.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /** NV21(YYYY VUVU) -> I420(YYYY UU VV) */
    public static void nv21ToI420(byte[] nv21, byte[] i420, int width, int height) {
        int frameSize = width * height;
        int quarter = frameSize / 4;
        System.arraycopy(nv21, 0, i420, 0, frameSize);
        for (int i = 0; i < quarter; i++) {
            i420[frameSize + i] = nv21[frameSize + i * 2 + 1];
            i420[frameSize + quarter + i] = nv21[frameSize + i * 2];
        }
    }

    /** NV21(YYYY VUVU) -> NV12(YYYY UVUV) */
    public static void nv21Toi420Semiplanar(byte[] nv21, byte[] nv12, int width, int height) {
        int frameSize = width * height;
        System.arraycopy(nv21, 0, nv12, 0, frameSize);
        for (int i = frameSize; i + 1 < frameSize * 3 / 2; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
    }

    /**
     * NV21按degrees(0/90/180/270)顺时针旋转
     *
     * @return 旋转后的宽高
     */
    public static int[] yuv420RotateDegrees(int width, int height, int degrees, byte[] src, byte[] dst) {
        int frameSize = width * height;
        boolean swap = degrees == 90 || degrees == 270;
        int dstW = swap ? height : width;
        int dstH = swap ? width : height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] p = rotate(x, y, width, height, degrees);
                dst[p[1] * dstW + p[0]] = src[y * width + x];
            }
        }
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int[] p = rotate(x, y, width / 2, height / 2, degrees);
                int s = frameSize + y * width + x * 2;
                int d = frameSize + p[1] * dstW + p[0] * 2;
                dst[d] = src[s];
                dst[d + 1] = src[s + 1];
            }
        }
        return new int[]{dstW, dstH};
    }

    private static int[] rotate(int x, int y, int w, int h, int degrees) {
        switch (degrees) {
            case 90:
                return new int[]{h - 1 - y, x};
            case 180:
                return new int[]{w - 1 - x, h - 1 - y};
            case 270:
                return new int[]{y, w - 1 - x};
            default:
                return new int[]{x, y};
        }
    }
}
