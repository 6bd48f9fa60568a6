/*
 * Finds a decoder in the device codec list that accepts a given MIME type and outputs one of the
 * color formats in DECODER_COLOR_FORMATS, and picks that color format. findCodecForType walks the
 * list and asks isSupportedCodec, which combines the type check with selectColorFormat.
 * AVideoDecoder calls selectColorFormat again to choose the format it configures.
 */
package com.baidu.armvm.videodecoder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;
import android.util.Log;

public class MediaCodecUtils {
    private static final String TAG = "MediaCodecUtils";

    private static final int COLOR_QCOM_FORMATYUV420PACKED_SEMI_PLANAR_32M = 0x7FA30C04;

    private static final int COLOR_QCOM_FORMATYVU420_PACKED_SEMI_PLANAR_16M4KA = 0x7FA30C02;

    private static final int COLOR_QCOM_FORMATYVU420_PACKED_SEMI_PLANAR_32M4KA = 0x7FA30C01;

    private static final int COLOR_QCOM_FORMATYVU420_PACKED_SEMI_PLANAR_64X32_TITLE_2M8KA = 0x7FA30C03;

    /**
     * Listed in order of preference: selectColorFormat returns the earliest entry here that the
     * codec supports. The standard YUV420 formats come before the vendor-specific values.
     */
    static final int[] DECODER_COLOR_FORMATS = new int[] {
            CodecCapabilities.COLOR_FormatYUV420Planar,
            CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar,

            COLOR_QCOM_FORMATYVU420_PACKED_SEMI_PLANAR_32M4KA,
            COLOR_QCOM_FORMATYVU420_PACKED_SEMI_PLANAR_16M4KA,
            COLOR_QCOM_FORMATYVU420_PACKED_SEMI_PLANAR_64X32_TITLE_2M8KA,
            COLOR_QCOM_FORMATYUV420PACKED_SEMI_PLANAR_32M
    };

    /**
     * The outer loop runs over the preference list, so the order of capabilities.colorFormats does
     * not matter. For example, a codec offering {SemiPlanar, Planar} yields Planar. Returns null
     * when no format matches.
     */
    public static Integer selectColorFormat(int[] supportedColorFormats, CodecCapabilities capabilities) {
        for (int supportedColorFormat : supportedColorFormats) {
            for (int codecColorFormat : capabilities.colorFormats) {
                if (codecColorFormat == supportedColorFormat) {
                    return codecColorFormat;
                }
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match against each type the codec declares.
     */
    static boolean codecSupportsType(MediaCodecInfo info, String type) {
        for (String t : info.getSupportedTypes()) {
            if (type.equals(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据特定的类型返回一个对应的解码器Info
     * @param mimeType codecType
     * @return
     */
    public static MediaCodecInfo findCodecForType(String mimeType) {
        // Returns the first match in list order. Entries that cannot be read are logged and
        // skipped, and encoders are skipped as well.
        for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
            MediaCodecInfo info = null;
            try {
                info = MediaCodecList.getCodecInfoAt(i);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Cannot retrieve decoder codec info", e);
            }
            if (info == null || info.isEncoder()) {
                continue;
            }

            if (isSupportedCodec(info, mimeType)) {
                return info;
            }
        }
        return null;
    }

    private static boolean isSupportedCodec(MediaCodecInfo info, String mimeType) {
        // Check for a supported type.
        if (!codecSupportsType(info, mimeType)) {
            return false;
        }
        return selectColorFormat(DECODER_COLOR_FORMATS, info.getCapabilitiesForType(mimeType)) != null;
    }

}
