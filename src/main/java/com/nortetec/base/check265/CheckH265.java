/*
 * Decides whether the device should use H.265 or H.264, and stores the result through CommonUtils
 * as encode type 2 (H.264) or 10 (H.265). It combines a local decode test with a server lookup
 * keyed by the device model. getH265SupportInfo starts the local test on the thread pool on every
 * call. It asks the server only when the stored last-request time is older than the recheck
 * interval, and parseH265SupportResponse then saves the server's type together with a new request
 * time. The static settings (allow flag, URL, timeouts) are shared by all callers and are read
 * when a request starts.
 */
package com.nortetec.base.check265;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.nortetec.base.http.HttpUtils;
import com.nortetec.base.thread.MciThreadPool;
import com.nortetec.base.util.CommonUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断机型是否是H265编码
 */
public class CheckH265 {

    private static final String TAG = "CheckH265";
    /**
     * Default value of encodeTypeString in the parser; it never equals "H265", so any reply that
     * lacks a usable encodeType keeps type 2.
     */
    private static final String RESPONSE_INFO_OTHERS = "返回结果中，没有匹配结果";
    /**
     * Only this reply code leads the parser into "data"; any other code logs a message and keeps
     * the H.264 default.
     */
    private static final int RESPONSE_SUCCESS_CODE = 0;
    /**
     * The device model is sent in the request body under this key.
     */
    public static final String MODEL = "model";

    //是否允许H265，不允许时不联网请求，直接使用H264
    private static boolean sAllowH265 = true;

    //重新检查请求后台超时间隔，时效性 单位为：毫秒
    private static long sRecheckRequestTimeout = 1 * 24 * 60 * 60 * 1000;
    //请求时长，单位为：毫秒
    private static int sRequestTimeout = 5000;
    //请求URL
    private static String sUrl = "https://platform.armvm.com/sdk/android/model-encode-type.html";

    /**
     * @return 是否允许使用H265
     */
    public static boolean isAllowH265() {
        return sAllowH265;
    }

    /**
     * 设置是否可以使用H265
     * @param allowH265 true：可以使用；false：不可以使用
     */
    public static void setAllowH265(boolean allowH265) {
        Log.i(TAG, "AllowH265: " + allowH265);
        sAllowH265 = allowH265;
    }

    /**
     * 设置请求URL，注意：如果参数URL不正确，则使用默认请求URL
     * @param url 请求URL
     */
    public static void setUrl(String url) {
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            sUrl = url;
        }
    }

    /**
     * 设置重新检查请求后台超时间隔，时效性，单位：毫秒，注意，如果参数值无效则使用默认值
     * @param recheckRequestTimeout 重新检查请求后台超时间隔，单位：毫秒
     */
    public static void setRecheckRequestTimeout(long recheckRequestTimeout) {
        // Zero or negative values are ignored; the default is 1 × 24 × 60 × 60 × 1000 = 86,400,000
        // ms, i.e. one day.
        if (recheckRequestTimeout > 0) {
            sRecheckRequestTimeout = recheckRequestTimeout;
        }
    }

    /**
     * 设置请求时长，单位：毫秒，注意，如果参数值无效则使用默认值
     * @param requestTimeout 请求时长，单位：毫秒
     */
    public static void setRequestTimeout(int requestTimeout) {
        // Zero or negative values are ignored; the value is passed unchanged to HttpUtils.request,
        // with a default of 5000 ms.
        if (requestTimeout > 0) {
            sRequestTimeout = requestTimeout;
        }
    }

    /**
     * 外部调用，重新获取后台是否支持H265
     */
    public static void requestCheckH265() {
        Log.i(TAG, "requestCheckH265");
        // Storing 0 makes currentTime − 0 exceed the interval, so the request below is sent;
        // commit() writes synchronously, so the value is in place before getH265SupportInfo reads
        // it.
        saveRequestTime(0);
        boolean allowH265 = isAllowH265();
        //外部请求，设置为总是可用，
        sAllowH265 = true;
        getH265SupportInfo();
        sAllowH265 = allowH265;
    }

    /**
     * 1.检查本地，解码是否正常，判断机型是否支持H265编码
     * 2.联网获取支持H265机型对应编码类型，H265或者H264
     */
    public static void getH265SupportInfo(){
        // The local decode test runs on every call, whatever the interval; it saves its own result
        // under "autoEncodeType", separate from the server's "keyEncodeType".
        MciThreadPool.runInPool(()->{ //放入线程池中执行
            DecodeH265.tryDecodeH265();
        });

        long lastRequestTime = getLastRequestTime();
        long currentTime = System.currentTimeMillis();
        // Example: last request 90,000,000 ms ago with the default 86,400,000 ms interval →
        // request. With no record (−1) the difference is currentTime + 1, which also requests; a
        // negative value means the stored time lies in the future.
        long timeout = currentTime - lastRequestTime;
        if (timeout >= sRecheckRequestTimeout
                || timeout < 0) {//超过重新检查间隔后，重新请求，没有记录，则直接请求
            String model = Build.MODEL;
            // Here H.264 is stored without saving a request time, so the next call runs this check
            // again.
            if (!isAllowH265() || TextUtils.isEmpty(model)) {
                //2：H264
                CommonUtils.saveEncodeType("keyEncodeType", 2);
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(MODEL, model);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            String contents = jsonObject.toString();
            if (TextUtils.isEmpty(contents)) {
                return;
            }
            // The network call runs on its own thread. Only HTTP 200 replies are parsed; other
            // codes are just logged, no time is saved, and the next call retries.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpUtils.request(sUrl, contents, sRequestTimeout, new HttpUtils.Callback() {
                        @Override
                        public void onResponseCallback(int responseCode, String s) {
                            if (responseCode == 200) {
                                parseH265SupportResponse(s, model);
                            } else {
                                Log.i(TAG, "request H265 support failes! responseCode: " + responseCode + ", contents: " + s);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 判断编解码器是否支持H265
     * @param decoder true：只查找解码器，false：只查找编码器
     * @return true:支持H265，false:不支持H265
     */
    public static boolean isH265Support(boolean decoder) {
        boolean support = false;
        try {
            MediaCodecInfo codecInfo;
            // Scans every codec the platform lists. The flag selects decoders or encoders. The
            // first HEVC codec whose name lacks the filtered substring returns true; if only
            // filtered codecs exist, none exist, or the query throws, the result is false.
            MediaCodecList mcList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            MediaCodecInfo[] codecInfos = mcList.getCodecInfos();
            for (MediaCodecInfo mci : codecInfos) {
                if (decoder) {
                    if (mci.isEncoder()) {
                        continue;
                    }
                } else {
                    if (!mci.isEncoder()) {
                        continue;
                    }
                }
                for (String type : mci.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                        codecInfo = mci;
                        if (!codecInfo.getName().contains("google")) {
                            support = true;
                            //只要找到一个非google的编解码器即可支持
                            return support;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return support;
    }

    /**
     * 获取支持H265模块名称
     * @return 返回模块名称
     */
    public static JSONObject getSupportH265module(){
        JSONObject supportH265module = null;
        // The counter starts at 1, so two HEVC codecs give keys supportH265Module1 and
        // supportH265Module2. Encoders and decoders are both listed. The method returns null when
        // none are found, and on an exception it returns whatever was collected before it.
        int supportH265Count = 1;
        try {
            MediaCodecList mcList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            MediaCodecInfo[] codecInfos = mcList.getCodecInfos();
            for (MediaCodecInfo mci : codecInfos) {
                for (String type : mci.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                        if(supportH265module == null){
                            supportH265module = new JSONObject();
                        }
                        supportH265module.put("supportH265Module" + (supportH265Count), mci.getName());
                        supportH265Count ++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supportH265module;
    }

    /**
     * 将json2追加到json1中
     * @param json1 被追加的JSON
     * @param json2 追加的JSON
     * @return json1
     * @throws JSONException
     */
    public static JSONObject combineJson(JSONObject json1, JSONObject json2) throws JSONException {
        if(json1 == null || json2 == null){
            return json1;
        }
        // Each value is copied as a string through optString, so numbers or nested objects from
        // json2 arrive as text, and keys already in json1 are overwritten.
        Iterator<String> iterator = json2.keys();
        String key = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            json1.put(key, json2.optString(key));
        }
        return json1;
    }

    /**
     * 解析服务器返回JSON数据，判断H265支持情况
     * @param s 返回JSON数据
     * @param model 机型
     */
    private static void parseH265SupportResponse(String s, String model) {
        // An empty reply or model returns without saving a type or a time, so the interval is not
        // refreshed.
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(model)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            String msg = null;
            //获取消息体
            if (jsonObject.has("msg")) {
                msg = jsonObject.getString("msg");
            } else {
                msg = "没有返回msg";
            }
            //2：H264，10：H265
            int encodeType = 2;
            String info;
            String encodeTypeString = RESPONSE_INFO_OTHERS;
            if (jsonObject.has("code")) {
                // A code that is not an int throws JSONException, which skips saving both the type
                // and the time.
                int code = jsonObject.getInt("code");
                if (code == RESPONSE_SUCCESS_CODE) {
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            if (data.has("model")) {
                                data.getString("model");
                                if (data.has("encodeType")) {
                                    encodeTypeString = data.getString("encodeType");
                                }
                                info = null;
                            } else {
                                info = "没有返回model！ msg： " + msg;
                            }
                        } else {
                            info = "返回data为空！ msg： " + msg;
                        }
                    } else {
                        info = "没有返回data！ msg： " + msg;
                    }
                } else {
                    info = "未匹配到H265机型！code： " + code + ", msg: " + msg;
                }
            } else {
                info = "没有返回code！ msg： " + msg;
                // With no code, msg itself is compared, so a reply of {"msg":"H265"} also selects
                // 10.
                encodeTypeString = msg;
            }

            if (!TextUtils.isEmpty(info)) {
                Log.i(TAG, info);
            }

            if ("H265".equals(encodeTypeString)) {
                encodeType = 10;
            }
            Log.i(TAG, "responseEncodeType: " + encodeType);
            CommonUtils.saveEncodeType("keyEncodeType", encodeType);

            //保存请求时间
            saveRequestTime(System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存当前机型请求时间，检查是否需要重新请求H265是否支持
     */
    private static void saveRequestTime(long requestTime) {
        // Without an Application nothing is stored; getLastRequestTime then returns −1, so every
        // call sends the request.
        if (CommonUtils.sApplication != null) {
            CommonUtils.sApplication.getSharedPreferences("com.nortetec.play.SharedSdkParams", Context.MODE_PRIVATE).edit()
                    .putLong("keyRequestEncodeTypeTime", requestTime)
                    .commit();
        }
    }

    //获取上一次请求时间
    private static long getLastRequestTime() {
        if (CommonUtils.sApplication != null) {
            SharedPreferences sharedPreferences = CommonUtils.sApplication.getSharedPreferences("com.nortetec.play.SharedSdkParams", Context.MODE_PRIVATE);
            // Returns −1 when no time has ever been saved, which the caller treats as overdue.
            return sharedPreferences.getLong("keyRequestEncodeTypeTime", -1);
        }

        return -1;
    }
}
