/*
 * Independent static helpers: pruning old files in a directory, building random strings and
 * converting ints to and from 4-byte arrays in either byte order. Others read and apply screen
 * brightness, add the 4-byte H.264 start code to frames and pick a log file name. sApplication is
 * a shared static holder that no method in this class reads or writes.
 */
package com.baidu.armvm.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Utils {
    private static final String TAG = "Utils";

    public static Application sApplication;

    /**
     * Annex B start code that hasH264Heads checks for and addH264Heads prepends.
     */
    public static final byte[] H264_HEADS = {0, 0, 0, 1};

    /**
     * Deletes direct children, not the contents of subfolders, whose last modification is at least
     * time milliseconds old. For example, time 86400000 removes entries untouched for a day. Any
     * exception ends the scan silently.
     */
    public static void removeTimeoutFile(String path, long time) {
        if (TextUtils.isEmpty(path) || time <= 0) {
            return;
        }
        try {
            File folder = new File(path);
            if (folder.isDirectory()) {
                File fileArray[] = folder.listFiles();
                long nowTime = System.currentTimeMillis();
                for (int i = 0; i < fileArray.length; i++) {
                    File f = fileArray[i];
                    if (f.exists()) {
                        if (nowTime - f.lastModified() >= time) {
                            f.delete();
                        }
                    }
                }
            }
        } catch (Exception e) { }
    }

    private static final String BASE_RADOM_STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static String getRandomString(int length){
        return getRandomString(BASE_RADOM_STRING, length);
    }

    /**
     * Draws each character uniformly from base using a fresh Random. Returns null rather than an
     * empty string when base is empty or length is not positive.
     */
    public static String getRandomString(String base, int length){
        if (TextUtils.isEmpty(base) || length <= 0) {
            return null;
        }

        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < length; i++){
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Big-endian: the most significant byte goes to index 0, so 0x01020304 becomes {1, 2, 3, 4}.
     */
    public static byte[] int2BytesA(int number) {
        byte[] bytes = new byte[4];
        for (int i = 4; i > 0; i--) {
            bytes[i - 1] = (byte) (number >> ((4 - i) * 8) & 0xff);
        }
        return bytes;
    }

    /**
     * Little-endian counterpart of int2BytesA: 0x01020304 becomes {4, 3, 2, 1}.
     */
    public static byte[] int2BytesB(int number) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (number >> i * 8 & 0xff);
        }
        return bytes;
    }

    /**
     * Reads only the first four bytes, least significant first, inverting int2BytesB. Arrays
     * shorter than four bytes yield -1.
     */
    public static int bytes2IntLE(byte[] bytes) {
        if (bytes.length < 4) {
            return -1;
        }
        int num = ((int)bytes[0] & 0xff)
                | (((int)bytes[1] & 0xff) << 8)
                | (((int)bytes[2] & 0xff) << 16)
                | (((int)bytes[3] & 0xff) << 24);
        return num;
    }

    /**
     * Inverse of int2BytesA: {1, 2, 3, 4} gives 0x01020304. Arrays shorter than four bytes yield
     * -1.
     */
    public static int bytes2IntBE(byte[] bytes) {
        if (bytes.length < 4) {
            return -1;
        }
        int num = ((bytes[0] & 0xff) << 24)
                | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8)
                |  (bytes[3] & 0xff);
        return num;
    }

    /**
     * Reads the system-wide brightness setting, falling back to 125 when it is absent. A null
     * context yields -1.
     */
    public static float getScreenBrightness(Context context) {
        if (context != null) {
            float brightness = Settings.System.getFloat(context.getContentResolver(),  Settings.System.SCREEN_BRIGHTNESS, 125);
            return brightness;
        }
        return -1f;
    }

    /**
     * Only an Activity context has a window to change, and any other context is ignored. The
     * change is posted to the Activity's UI thread, where window attributes are updated.
     */
    public static void setAppScreenBrightness(final Context context, final float birghtessValue) {
        if (context != null && context instanceof Activity) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setAppScreenBrightness(((Activity)context).getWindow(), birghtessValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sets brightness for this window only and leaves the system setting untouched. The attributes
     * must be written back with setAttributes for the change to take effect.
     */
    public static void setAppScreenBrightness(Window window, float birghtessValue) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = birghtessValue;
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires at least four bytes and compares the first four with H264_HEADS.
     */
    public static boolean hasH264Heads(byte[] source) {
        if (source != null && source.length > 3 && (source[0] == H264_HEADS[0])
            && (source[1] == H264_HEADS[1])
            && (source[2] == H264_HEADS[2])
            && (source[3] == H264_HEADS[3])) {
            return true;
        }
        return false;
    }

    /**
     * Returns the input array itself when it is null, empty or already starts with the start code.
     * Otherwise it returns a new array: the four header bytes followed by a copy of the source.
     */
    public static byte[] addH264Heads(byte[] source) {
        if (source == null || source.length <= 0 || hasH264Heads(source)) {
            return source;
        }
        byte[] targetArray = new byte[source.length + 4];
        System.arraycopy(H264_HEADS, 0, targetArray, 0, 4);
        System.arraycopy(source, 0, targetArray, 4, source.length);
        return targetArray;
    }

    /**
     * Returns true once a non-empty path has been handed to File.delete, whether or not a file was
     * actually removed.
     */
    public static boolean deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                file.delete();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Picks the name of the most recently modified entry in dirPath; on equal times the
     * earlier-listed entry wins. Entries with a zero timestamp never count. If nothing qualifies
     * or any step throws, it falls back to a name built from today's date.
     */
    public static String getFileName(String dirPath) {
        String fileName = null;
        if (!TextUtils.isEmpty(dirPath)) {
            try {
                File dir = new File(dirPath);
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        int index = -1;
                        long latestTime = 0l;
                        for (int i = 0; i < files.length; i++) {
                            File f = files[i];
                            if (f.exists()) {
                                long t = f.lastModified();
                                if (t > latestTime) {
                                    latestTime = t;
                                    index = i;
                                }
                            }
                        }
                        if (latestTime > 0 && index >= 0) {
                            fileName = files[index].getName();
                        }
                    }
                }
            } catch (Exception e) {}
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = getFileName();
        }
        return fileName;
    }

    private static String getFileName() {
        // Formats the current date in the device's default time zone, giving one name per calendar
        // day.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf2.format(new Date());
        return "sw_" + time + ".log";
    }
}
