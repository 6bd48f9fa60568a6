/*
 * Decides whether the device should use H.265 or H.264 and stores the choice as 265 or 264 under
 * the "keyEncodeType" preference. selectEncodeType is the entry point. It writes 264 directly
 * unless the caller is the control side and hasHevcCodec finds a matching HEVC codec. In that case
 * requestH265Check posts the device model, brand and manufacturer to a server on a new thread.
 * parseCheckResponse then writes 265 only when the server answers code 0 with an empty data array.
 */
package com.smart.base.codec;

import lib.net.util.HttpClient;
import com.smart.base.util.AppHelper;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.smart.log.SmartLog;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class H265Checker {

    /**
     * Base address that the worker thread joins with the check path.
     */
    private static String apiHost = "https://api.example/";

    /**
     * When false, requestH265Check skips the request and stores 264.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 保存编码类型：不允许H265、没有非google的HEVC编解码器时存H264，否则调机型检查接口决定
     */
    public static void selectEncodeType(boolean isControlSide) {
        // Only the control side probes codecs; every other caller gets 264 at once.
        if (!isControlSide) {
            AppHelper.putPrefInt("com.matrix.play.SharedSdkParams", "keyEncodeType", 264);
        } else {
            boolean supportH265 = hasHevcCodec(true);
            if (!supportH265) {
                SmartLog.i("Check265", "The device does not support it H265\uff0c checking flag = " + supportH265);
                AppHelper.putPrefInt("com.matrix.play.SharedSdkParams", "keyEncodeType", 264);
            } else {
                // The preference is written later by the worker thread, so it may still hold an
                // older value when this returns.
                requestH265Check();
            }
        }

    }

    //是否支持硬编或硬解码
    public static boolean hasHevcCodec(boolean isEncoder) {
        try {
            // ALL_CODECS lists every codec, not only those in the regular filtered list.
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            MediaCodecInfo[] mediaCodecInfos = mediaCodecList.getCodecInfos();
            for (MediaCodecInfo codecInfo : mediaCodecInfos) {
                // Keeps only codecs whose encoder flag differs from the argument, so with true, as
                // selectEncodeType passes, decoders are the ones scanned.
                if (isEncoder != codecInfo.isEncoder()) {
                    String[] types = codecInfo.getSupportedTypes();
                    for (String type : types) {
                        if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                            // A codec whose name contains "google" does not count, so the result
                            // is true only for some other HEVC codec, and the first such match
                            // ends the scan.
                            if (!codecInfo.getName().contains("google")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing codecs falls through to false.
            e.printStackTrace();
        }
        return false;
    }

    public static void requestH265Check() {
        //获取本机型号
        String model = Build.MODEL;
        //判断是否要查询黑名单
        if (!isEnabled() || TextUtils.isEmpty(model)) {
            Log.i("Check265", "Because the phone model is not obtained, the blacklist cannot be obtained, and H264 can only be set by default");
            AppHelper.putPrefInt("com.matrix.play.SharedSdkParams", "keyEncodeType", 264);
            return;
        }
        JSONObject j = new JSONObject();
        try {
            j.put("model", model);
            j.put("brand", Build.BRAND);
            j.put("manufacturer", Build.MANUFACTURER);
            j.put("encodeType", "H265_HARD");
            final String json = j.toString();
            if (!TextUtils.isEmpty(json)) {
                // The request and the parsing run on a new thread so the caller is not blocked;
                // nothing waits for it to finish.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url = AppHelper.joinPath(apiHost, "/sdk/phone/h265-black-detect");
                        HttpClient.HttpResult result = HttpClient.request(url, new HashMap<String, String>(), json);
                        Log.d("Check265", "request H265 support SUCCESS! request content: " + json + ",responseCode: " + result.getCode() + ", responseDode: " + result.getResult());
                        parseCheckResponse(result.getResult(), model);
                    }
                });
                thread.start();
            }
        } catch (Exception e) {
            // A JSON failure while building the body stores 264, and no thread is started.
            AppHelper.putPrefInt("com.matrix.play.SharedSdkParams", "keyEncodeType", 264);
            Log.e("Check265", Objects.requireNonNull(e.getMessage()));
        }
    }

    private static void parseCheckResponse(String response, String model) {
        // Starts at 264 so that every path except the one accepted reply leaves H.264 in the
        // finally block.
        int responseEncodeType = 264;
        if (TextUtils.isEmpty(response) || TextUtils.isEmpty(model)) {
            AppHelper.putPrefInt("com.matrix.play.SharedSdkParams", "keyEncodeType", 264);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            String msg = "response msg is null";
            String log = msg;
            if (jsonObject.has("msg")) {
                log = jsonObject.getString("msg");
            }
            int code = -1;
            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
                // Example: {"code":0,"data":[]} gives 265, while {"code":0,"data":["x"]} or
                // {"code":1} gives 264.
                if (code == 0) {
                    if (jsonObject.has("data")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        if (dataArray.length() == 0) {//dataArray为空，表示不在黑名单里，可以走H265编码
                            responseEncodeType = 265;
                            // Null marks success so that no extra message is logged below.
                            log = null;
                        } else {
                            log = "response model\uff01 msg\uff1a " + log;
                        }
                    } else {
                        log = "No data is returned\uff01 msg\uff1a " + log;
                    }
                } else {
                    log = "It is not matched with the H265 model\uff01code\uff1a " + code + ", msg: " + log;
                }
            } else {
                log = "No code is returned\uff01 msg\uff1a " + log;
            }
            if (log != null && !TextUtils.isEmpty(log)) {
                Log.i("Check265", log);
            }
            Log.i("Check265", "responseEncodeType: " + responseEncodeType);
        } catch (Exception e) {
            Log.i("Check265", "An exception was encountered while processing the inspection results\uff0c" + e.getMessage());
        } finally {
            Log.i("Check265", "H265 check result = " + responseEncodeType);
            // Runs even after a parse exception, so once a non-empty response arrives the
            // preference always gets 264 or 265.
            AppHelper.putPrefInt("com.matrix.play.SharedSdkParams", "keyEncodeType", responseEncodeType);
        }
    }

    public static void setAutoCheck(boolean autoCheck) {
        // Only read at the start of the next requestH265Check call.
        enabled = autoCheck;
    }
}
