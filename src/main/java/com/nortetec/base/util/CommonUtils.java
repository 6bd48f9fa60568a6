/*
 * Gathers process-wide static settings and small helpers used across the player. Mutable statics
 * such as the log path, protocol mode, stream mode, forced-portrait flag, UUID and the per-device
 * encoder map are set by callers and read back later, and only their initial values fix any order.
 * Some helpers depend on sApplication being assigned first. Most helpers swallow or print
 * exceptions instead of throwing, and on bad input they return null or -1 or do nothing. Others
 * convert ints to and from four-byte arrays, parse small JSON payloads, adjust window brightness
 * and prune old files.
 */
package com.nortetec.base.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nortetec.base.SWDataSourceListener;

import java.io.File;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    public static final int VIDEO_DECODE_TYPE_X264 = 1;
    public static final int VIDEO_DECODE_TYPE_H264 = 2;
    public static final int VIDEO_DECODE_TYPE_H265 = 10;

    public static final String SHARED_SDK_PARAMS = "com.nortetec.play.SharedSdkParams";

    private static String sLogPath;
    private static boolean sForcePortrait;
    /**
     * Must be assigned before getExternalStorageFilePath is called, because while it is null that
     * method returns null.
     */
    public static Application sApplication;
    /**
     * 保存每个云手机对应的编码器类型
     * key: 云手机id
     * values：编解码类型
     */
    private static ConcurrentHashMap<String, Integer> encodeMap = new ConcurrentHashMap<>();

    /**
     * 24 h in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an int before it is widened
     * to long. It suits removeTimeoutFile's timeOut argument.
     */
    public static final long LOG_TIME_OUT = 24 * 60 * 60 * 1000;

    public static final String KEY_ENCODE_TYPE = "keyEncodeType";
    public static final String KEY_AUTO_ENCODE_TYPE = "autoEncodeType";
    public static final String KEY_REQUEST_ENCODE_TYPE_TIME = "keyRequestEncodeTypeTime";

    /**
     * Starts at 0 and changes only through setProtocolMode; callers decide what each value means.
     */
    private static int sProtocolMode = 0;
    /**
     * Starts at 1 until setH265StreamMode overrides it.
     */
    private static int h265StreamMode = 1;
    public static int h264MaxWidth = 0;
    public static int h264MaxHeight = 0;
    public static int h265MaxWidth = 0;
    public static int h265MaxHeight = 0;
    private static boolean sAllowDefaultVideoLevels = true;

    public static int sTestSkipStreamMode = 0;

    public static boolean enableKeyBoardSwitch = true;

    private static String sUuid;

    public static String getLogPath() {
        return sLogPath;
    }

    public static void setLogPath(String logPath) {
        CommonUtils.sLogPath = logPath;
    }

    public static int getH265StreamMode() {
        return h265StreamMode;
    }

    public static void setH265StreamMode(int stream) {
        CommonUtils.h265StreamMode = stream;
    }

    public static boolean isAllowDefaultVideoLevels() {
        return sAllowDefaultVideoLevels;
    }

    public static void setAllowDefaultVideoLevels(boolean enable) {
        CommonUtils.sAllowDefaultVideoLevels = enable;
    }

    public static int getProtocolMode() {
        return sProtocolMode;
    }

    public static void setProtocolMode(int mode) {
        CommonUtils.sProtocolMode = mode;
    }

    public static void setForcePortrait(boolean forcePortrait) {
        CommonUtils.sForcePortrait = forcePortrait;
    }

    public static boolean getForcePortrait() {
        return sForcePortrait;
    }

    /**
     * Resolves the app's external files directory with a trailing slash, so ".../files" becomes
     * ".../files/". When getExternalFilesDir returns null, the resulting exception is swallowed
     * and the path is built from the package name under /sdcard/Android/data instead.
     */
    public static String getExternalStorageFilePath() {
        String path = null;
        if (CommonUtils.sApplication != null) {
            try {

                path = CommonUtils.sApplication.getExternalFilesDir(null).getPath();

            } catch (Exception e) {
            }

            if (path == null) {
                if (CommonUtils.sApplication != null) {
                    path = "/sdcard/Android/data/" + CommonUtils.sApplication.getPackageName() + "/files/";
                }
            }

            if (path != null && !path.endsWith("/")) {
                path = path + "/";
            }
        }
        return path;
    }

    /**
     * Deletes the direct children of a directory whose last-modified time is at least timeOut ms
     * old. Subfolders are not descended into, and File.delete leaves non-empty ones in place.
     * Nothing happens for an empty path, a non-positive timeOut or a path that is not a directory,
     * and any exception ends the sweep silently. Example: with LOG_TIME_OUT, a file modified 25 h
     * ago is deleted and one modified 23 h ago stays.
     */
    public static void removeTimeoutFile(String filePath, long timeOut) {
        if (!TextUtils.isEmpty(filePath) && timeOut > 0) {
            try {
                File file = new File(filePath);
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    long curTime = System.currentTimeMillis();
                    for (int i = 0; i < files.length; i++) {
                        File ff = files[i];

                        if (ff.exists()) {

                            if (curTime - ff.lastModified() >= timeOut) {
                                ff.delete();
                            }

                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds each character by drawing a uniform index into the 62-character alphabet; a length of
     * 0 or less yields an empty string.
     */
    public static String getRandomString(int length) { // length表示生成字符串的长度
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Big-endian encoding puts the most significant byte at index 0. Example: 0x01020304 gives
     * {0x01, 0x02, 0x03, 0x04}.
     */
    public static byte[] int2BytesA(int num) {
        byte[] byteNum = new byte[4];
        for (int ix = 4; ix > 0; --ix) {
            byteNum[ix - 1] = (byte) (((num >> ((4 - ix) * 8)) & 0xff));
        }
        return byteNum;
    }

    /**
     * Little-endian counterpart of int2BytesA: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] int2BytesB(int num) {
        byte[] byteNum = new byte[4];
        for (int ix = 0; ix < 4; ++ix) {
            int offset = 8 * ix;
            byteNum[ix] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }

    /**
     * Reads the first four bytes as little-endian, so it inverts int2BytesB. Arrays shorter than 4
     * return -1, which is also what four 0xFF bytes decode to.
     */
    public static int bytes2IntLE(byte[] bytes) {
        if (bytes.length < 4) {
            return -1;
        }

        // Masking after each shift drops the sign extension a negative byte brings when it is
        // promoted to int. For example, byte 0x80 at index 0 contributes 0x80, not 0xFFFFFF80.
        int value = (bytes[0] & 0x000000FF) | ((bytes[1] << 8) & 0x0000FF00) | ((bytes[2] << 16) & 0x00FF0000)
                | ((bytes[3] << 24) & 0xFF000000);
        return value;
    }


    /**
     * Big-endian reader matching int2BytesA: {0x01, 0x02, 0x03, 0x04} gives 0x01020304, and bytes
     * past index 3 are ignored.
     */
    public static int bytes2IntBE(byte[] bytes) {
        if (bytes.length < 4) {
            return -1;
        }

        int value = ((bytes[0] << 24) & 0xFF000000) | ((bytes[1] << 16) & 0x00FF0000) | ((bytes[2] << 8) & 0x0000FF00)
                | (bytes[3] & 0x000000FF);
        return value;
    }

    /**
     * Reads the system brightness setting, falling back to 125 when the setting is absent, and
     * returns -1 for a null context.
     */
    public static float getScreenBrightness(Context context) {
        if (context != null) {
            return Settings.System.getFloat(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
        }
        return -1;
    }

    /**
     * Only an Activity is handled; the change is posted to its UI thread, where window attributes
     * are updated, and other contexts are ignored.
     */
    public static void setAppScreenBrightness(Context context, float birghtessValue) {
        if (context != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setAppScreenBrightness(((Activity) context).getWindow(), birghtessValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Changes only this window's brightness, not the system setting. The value goes straight into
     * LayoutParams.screenBrightness, where Android reads 0 to 1 and a negative value means follow
     * the system.
     */
    public static void setAppScreenBrightness(Window window, float screenBrightness) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = screenBrightness;
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a toast and asks for the permission only when it is not yet granted. The result
     * arrives in the activity's permission callback under requestCode.
     */
    public static void requestPermission(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        String mPerms_STORAGE = "android.permission.CAMERA";
        int permission = activity.checkSelfPermission(
                mPerms_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "申请权限", Toast.LENGTH_SHORT).show();
            activity.requestPermissions(
                    new String[]{mPerms_STORAGE},
                    requestCode);
        }
    }


    /**
     * 获取编码器类型
     *
     * @param cloudPhoneID 云手机id
     * @return -1：未获取
     */
    public static int getEncodeType(String cloudPhoneID) {
        // -1 marks both an empty id and an id that has never been saved.
        int result = -1;
        if (TextUtils.isEmpty(cloudPhoneID)) {
            return result;
        }
        if (encodeMap.containsKey(cloudPhoneID)) {
            result = encodeMap.get(cloudPhoneID);
        }
        return result;
    }

    /**
     * 保存编码器类型
     *
     * @param cloudPhoneID 云手机id
     * @param type         编码器类型
     */
    public static void saveEncodeType(String cloudPhoneID, int type) {
        // Empty ids are dropped; saving again for the same id replaces the previous type.
        if (TextUtils.isEmpty(cloudPhoneID)) {
            return;
        }
        encodeMap.put(cloudPhoneID, type);
    }


    public static String getUUID() {
        return sUuid;
    }

    /**
     * With isPlain the value is stored as given, null included. Otherwise it is parsed as a JSON
     * object and only its "uuid" field is kept. Empty input, a missing field or invalid JSON leave
     * the previous UUID unchanged.
     */
    public static void setUUID(String uuid, boolean isPlain) {
        if (isPlain) {
            sUuid = uuid;
        } else {
            if (!TextUtils.isEmpty(uuid)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(uuid);
                    if (jsonObject.has("uuid")) {
                        sUuid = jsonObject.getString("uuid");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns the "content" field of a JSON string, or null for empty input, a missing field or
     * invalid JSON.
     */
    public static String parseClipper(String clipper) {
        String result = null;
        if (!TextUtils.isEmpty(clipper)) {
            try {
                JSONObject clipperObject = new JSONObject(clipper);
                if (clipperObject.has("content")) {
                    result = clipperObject.getString("content");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Forwards events to the listener. Only a "phoneCall" event with a non-empty phoneNumber
     * triggers a callback; every other evType is ignored.
     */
    public static void handleCloudPhoneEvent(SWDataSourceListener dataSourceListener, String cloudPhone) {
        if (dataSourceListener == null) {
            return;
        }
        if (!TextUtils.isEmpty(cloudPhone)) {
            try {
                JSONObject cloudPhoneObject = new JSONObject(cloudPhone);

                // Payloads may wrap the event in "opData"; when that key is present its object
                // replaces the outer one. A non-object value there throws JSONException, which is
                // caught below.
                if (cloudPhoneObject.has("opData")) {
                    cloudPhoneObject = cloudPhoneObject.getJSONObject("opData");
                }

                if (cloudPhoneObject != null && cloudPhoneObject.has("evType")) {
                    String key = cloudPhoneObject.getString("evType");
                    switch (key) {

                        case "phoneCall":
                            if (cloudPhoneObject.has("phoneNumber")) {
                                String phoneNumber = cloudPhoneObject.getString("phoneNumber");
                                if (!TextUtils.isEmpty(phoneNumber)) {
                                    dataSourceListener.onTelphoneCall(phoneNumber);
                                }

                            }
                            break;

                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes a single file or empty directory if it exists; failures are silent.
     */
    public static void removeFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

}
