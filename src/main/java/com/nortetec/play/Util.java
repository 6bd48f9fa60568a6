/*
 * Holds playback settings as static state and provides helper routines for the player. The
 * settings cover mouse-wheel scrolling, cursor adjustment, video size and rotation, pause timing
 * and the no-video timeout, and all of them are shared through static fields. The helpers add or
 * check the H.264 start-code prefix, delete dated log files, detect a hardware AVC decoder, decide
 * whether an error allows falling back to TCP P2P, and encode or decode messages as plain text or
 * Base64. setVideoWidth and setVideoHeight raise the videoChanged flag when a value changes, and
 * only setVideoChanged clears it, so a reader has to reset the flag after handling the change.
 * setNoVideoDataTimeout and setAdjustMouseCursorTime take seconds and store milliseconds.
 */
package com.nortetec.play;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.baidu.armvm.log.SWLog;
import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.util.CommonUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: 设置信息工具类
 */

public final class Util extends CommonUtils {
    private static final String TAG = Util.class.getSimpleName();

    /**
     * Encoding type codes accepted by encodeMsg and decodeMsg; MSG_ENCODE_ARRAY lists every
     * supported code.
     */
    public static final int MSG_ENCODE_NON = 0;
    public static final int MSG_ENCODE_BASE64 = 1;
    public static final Integer[] MSG_ENCODE_ARRAY = new Integer[]{
            MSG_ENCODE_NON,
            MSG_ENCODE_BASE64
    };

    /**
     * Four-byte H.264 Annex B start code, compared byte by byte in hasH264Heads and prepended by
     * addH264Heads.
     */
    public static final byte[] H264_HEADS = new byte[]{0, 0, 0, 1};

    public static final String REQUEST_H264 = "requestH264";

    private static int rollerStep = 50;
    private static int rollerNum = 3;
    private static int rollerSleepTime = 25;
    /**
     * Stored in milliseconds; setAdjustMouseCursorTime takes seconds and converts them.
     */
    private static int adjustMouseCursorTime = 15 * 1000;//ms
    private static int videoWidth = 0;
    private static int videoHeight = 0;
    /**
     * Volatile so a change made on one thread is seen on another; set by
     * setVideoWidth/setVideoHeight only when a dimension actually differs.
     */
    private static volatile boolean videoChanged = false;
    private static int videoScreenRotation = 0;
    private static int adjustMouseHover = 0;
    private static volatile boolean isFirstVideoReceive = false;
    /**
     * Held in milliseconds; setNoVideoDataTimeout converts from seconds, but a direct write to
     * this public field skips that conversion.
     */
    public static long noVideoDataTimeout = 30 * 1000;
    public static boolean ignoreTouchResolution = false;
    public static volatile int sTestHard2Test = -1;
    public static final int ADJUST_MOUSE_MIN = 3;

    /**
     * The setters for these three pause values store their argument as given, with no seconds
     * conversion.
     */
    private static long pauseTimeout = 50 * 1000;
    private static long pauseTime = -1;
    private static long pauseErrGap = 4000;

    private static boolean sSdkHandleNotSupportVideo = true;


    public static boolean isSdkHandleNotSupportVideo() {
        return sSdkHandleNotSupportVideo;
    }

    public static void setSdkHandleNotSupportVideo(boolean sdkHandleNotSupportVideo) {
        sSdkHandleNotSupportVideo = sdkHandleNotSupportVideo;
    }

    public static long getPauseErrGap() {
        return pauseErrGap;
    }

    public static void setPauseErrGap(long pauseErrGap) {
        Util.pauseErrGap = pauseErrGap;
    }

    public static long getPauseTime() {
        return pauseTime;
    }

    public static void setPauseTime(long pauseTime) {
        Util.pauseTime = pauseTime;
    }

    public static long getPauseTimeout() {
        return pauseTimeout;
    }

    public static void setPauseTimeout(long pauseTimeout) {
        Util.pauseTimeout = pauseTimeout;
    }

    public static boolean isFirstVideoReceive() {
        return isFirstVideoReceive;
    }

    public static void setIsFirstVideoReceive(boolean isFirstVideoReceive) {
        Util.isFirstVideoReceive = isFirstVideoReceive;
    }

    public static boolean isIgnoreTouchResolution() {
        return ignoreTouchResolution;
    }

    public static void setIgnoreTouchResolution(boolean ignoreTouchResolution) {
        Util.ignoreTouchResolution = ignoreTouchResolution;
    }

    public static long getNoVideoDataTimeout() {
        return noVideoDataTimeout;
    }

    public static void setNoVideoDataTimeout(long noVideoDataTimeout) {
        // Input is in seconds, so 30 becomes 30000; the getter returns milliseconds.
        Util.noVideoDataTimeout = noVideoDataTimeout * 1000;
    }

    public static int getAdjustMouseHover() {
        return adjustMouseHover;
    }

    public static void setAdjustMouseHover(int adjustMouseHover) {
        Util.adjustMouseHover = adjustMouseHover;
    }

    public static int getVideoScreenRotation() {
        return videoScreenRotation;
    }

    public static void setVideoScreenRotation(int videoScreenRotation) {
        Util.videoScreenRotation = videoScreenRotation;
    }

    public static boolean isVideoChanged() {
        return videoChanged;
    }

    public static void setVideoChanged(boolean videoChanged) {
        Util.videoChanged = videoChanged;
    }

    public static int getVideoWidth() {
        return videoWidth;
    }

    public static void setVideoWidth(int videoWidth) {
        // Writing the same width again leaves the flag as it was; this method never clears it.
        if (Util.videoWidth != videoWidth) {
            Util.setVideoChanged(true);
        }
        Util.videoWidth = videoWidth;
    }

    public static int getVideoHeight() {
        return videoHeight;
    }

    public static void setVideoHeight(int videoHeight) {
        if (Util.videoHeight != videoHeight) {
            Util.setVideoChanged(true);
        }
        Util.videoHeight = videoHeight;
    }

    public static int getAdjustMouseCursorTime() {
        return adjustMouseCursorTime;
    }

    public static void setAdjustMouseCursorTime(int adjustMouseCursorTime) {
        // Seconds to milliseconds in int arithmetic, e.g. 15 becomes 15000; inputs above 2147483
        // overflow and wrap.
        Util.adjustMouseCursorTime = adjustMouseCursorTime * 1000;
    }

    private static boolean useMouse = false;

    public static boolean isUseMouse() {
        return useMouse;
    }

    public static void setUseMouse(boolean useMouse1) {
        useMouse = useMouse1;
        Log.d(TAG, "setUseMouse useMouse = " + useMouse);
    }

    public static int getRollerNum() {
        return rollerNum;
    }

    public static void setRollerNum(int rollerNum) {
        Util.rollerNum = rollerNum;
    }

    public static int getRollerSleepTime() {
        return rollerSleepTime;
    }

    public static void setRollerSleepTime(int rollerSleepTime) {
        Util.rollerSleepTime = rollerSleepTime;
    }

    public static int getRollerStep() {
        return rollerStep;
    }

    public static void setRollerStep(int rollerStep) {
        Util.rollerStep = rollerStep;
    }

    /**
     * 向上取整的整数除法
     */
    public static int ceilDivide(int a, int b) {
        // Gives the ceiling of a/b when a >= 0 and b > 0, e.g. (7, 2) gives 8/2 = 4 and (6, 2)
        // gives 7/2 = 3; b == 0 throws ArithmeticException.
        return (a + b - 1) / b;
    }

    /**
     * 判断是否有H264的头信息
     *
     * @param data
     * @return
     */
    public static boolean hasH264Heads(byte[] data) {
        // The length check comes before the indexing, so null or arrays shorter than four bytes
        // return false instead of throwing.
        if (data != null && data.length >= H264_HEADS.length
                && data[0] == H264_HEADS[0] && data[1] == H264_HEADS[1] && data[2] == H264_HEADS[2] && data[3] == H264_HEADS[3]) {
            return true;
        }
        return false;
    }

    /**
     * 头部补齐Ｈ264的要求的头信息(0001)
     *
     * @param data
     * @return
     */
    public static byte[] addH264Heads(byte[] data) {
        int delay = H264_HEADS.length;
        byte[] temp = null;
        // Null, empty or already-prefixed input is returned as the same array; otherwise a new
        // array four bytes longer is built, e.g. 10 bytes become 14 with 0,0,0,1 in front.
        if (data != null && data.length > 0 && !hasH264Heads(data)) {
            SWLog.w("mci", "h264 data has't heads!");
            temp = new byte[data.length + delay];
            System.arraycopy(H264_HEADS, 0, temp, 0, delay);
            System.arraycopy(data, 0, temp, delay, data.length);
        }
        return temp != null ? temp : data;
    }

    /**
     * 删除超过 day 天以上的历史文件
     *
     * @param path 日志文件夹
     * @param day  超过天数
     * @throws Exception
     */
    public static void handlerFileOutOfDate(File path, int day) throws Exception {
        // Does nothing unless path is a directory and day is positive.
        if (path != null && path.isDirectory() && day > 0) {
            File[] files = path.listFiles();
            if (files != null && files.length > 0) {
                long timeMilli = System.currentTimeMillis();
                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isFile()) {
                        String fileName = files[i].getName();
                        if (fileName != null && fileName.endsWith(".log")) {
                            // Names are expected as a three-character prefix, then year-month-day,
                            // then ".log"; the prefix is dropped here, and the last part, e.g.
                            // "07.log", loses its four-character suffix to give 7.
                            String date = fileName.substring(3);
                            String[] strs = date.split("-");
                            if (strs != null && strs.length == 3) {
                                // A part that is not a number throws NumberFormatException out of
                                // the method, which stops the scan of the remaining files.
                                int year = Integer.valueOf(strs[0]).intValue();
                                // Calendar months are zero-based, so the month in the file name is
                                // shifted down by one.
                                int month = Integer.valueOf(strs[1]).intValue() - 1;
                                String dayStr = strs[2];
                                int dayValue = Integer.valueOf(dayStr.substring(0, dayStr.length() - 4)).intValue();
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(year, month, dayValue, 0, 0, 0);
                                long timeMilli2 = calendar.getTimeInMillis();
                                long time = timeMilli - timeMilli2;
                                // A file is deleted only when it is older than day × 24 hours from
                                // local midnight of its date, e.g. day = 7 needs more than
                                // 604800000 ms; the result of delete is ignored.
                                if (time > 24 * 3600 * 1000L * day) {
                                    files[i].delete();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static void sleep(long millis) {
        // An interrupt ends the sleep early and only prints the trace; Thread.sleep clears the
        // interrupted status when it throws, so callers cannot see that an interrupt happened.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isUseHard() {
        // Asks only about "video/avc", the H.264 MIME type.
        if (!isSupportMediaCodecHardDecoder("video/avc")) {
            return false;
        }
        return true;
    }

    /**
     * 检查android是否支持硬decoder
     *
     * @return 存在支持该类型的解码器，且其名称中不含「google」
     */
    private static boolean isSupportMediaCodecHardDecoder(String mimeType) {
        try {
            // Walks every codec, skips encoders and any codec whose name contains "google", and
            // returns true at the first remaining codec that lists the exact MIME type; any
            // exception is logged and the result is false.
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder()) {
                    continue;
                }
                if (!codecInfo.getName().contains("google")) {
                    String[] types = codecInfo.getSupportedTypes();
                    for (String type : types) {
                        if (type.equals(mimeType)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("checkomx", "isSupportMediaCodecHardDecoder error");
        }
        return false;
    }

    public static boolean checkSupportP2P2TcpP2P(int err, SWPlayInfo info) {
        // The result is true only when info is non-null, info.androidRuleBean is null, err is a
        // network error or 10014, and the first WebRTC remote has a non-empty TCP IP and a
        // positive TCP port; every false result is logged together with the error code and info.
        boolean bResult = false;
        String sErrcode = String.valueOf(err);
        if (info != null && info.androidRuleBean == null && !TextUtils.isEmpty(sErrcode)) {
            if (checkIsNetworkError(err) || err == 10014) {
                try {
                    SWPlayInfo.WebrtcRemoteList[] remotes = info.getWebrtcRemoteLists();
                    if (remotes != null && remotes.length > 0
                            && remotes[0] != null
                            && !TextUtils.isEmpty(remotes[0].remoteTcpIp)
                            && remotes[0].remoteTcpPort > 0) {
                        bResult = true;
                    }
                } catch (Exception e) {
                    SWLog.ex("checkSupportP2P2TcpP2P", e);
                }
            }
        }
        if (!bResult) {
            if (info != null) {
                SWLog.e("checkSupportP2P2TcpP2P: err=" + sErrcode + "info=" + info.toString());
            } else {
                SWLog.e("checkSupportP2P2TcpP2P: err=" + sErrcode + "info=null");
            }
        }
        return bResult;
    }

    public static boolean checkIsNetworkError(int err) {
        return checkIsNetworkError(String.valueOf(err));
    }

    /**
     * 判断是否为网络错误码
     *
     * @param sErrcode
     * @return
     */
    public static boolean checkIsNetworkError(String sErrcode) {
        // "26" is a prefix match, so 26, 2600 and 260001 all count, while the other three codes
        // must match exactly; a negative code gets a leading "-" and never matches the prefix.
        return sErrcode.startsWith("26")
                || sErrcode.equals("196628")
                || sErrcode.equals("65539")
                || sErrcode.equals("65522")
                ;
    }

    /**
     * 判断字符串是否为float或double
     *
     * @param value
     * @return
     */
    public static boolean isDoubleOrFloat(String value) {
        // Accepts an optional sign followed by any run of digits and dots, e.g. "-3.5" matches but
        // "1e5" does not; a null value throws.
        String regex = "^[-\\+]?[.\\d]*$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(value);
        return m.matches();
    }

    public static String decodeMsg(Object msg, int encodeType) {
        // Returns null for a non-String or empty message, for an unknown encodeType (which is
        // logged), and for Base64 input that fails to decode, since the exception is caught and
        // logged.
        String data = null;
        if (msg != null && msg instanceof String) {
            String temp = (String) msg;
            if (!TextUtils.isEmpty(temp)) {
                try {
                    if (encodeType == Util.MSG_ENCODE_NON) {
                        data = temp;
                    } else if (encodeType == Util.MSG_ENCODE_BASE64) {
                        // The decoded bytes are turned into text with the platform default
                        // charset.
                        data = new String(Base64.decode(temp, Base64.DEFAULT));
                    } else {
                        SWLog.e("decodeMsg encryptType: " + encodeType + " is not support");
                    }
                } catch (Exception e) {
                    SWLog.ex("decodeMsg", e);
                }
            }
        }
        return data;
    }

    public static String encodeMsg(String data, int encodeType) {
        // Returns null for null or empty data and, without logging, for an unknown encodeType.
        String result = null;
        if (!TextUtils.isEmpty(data)) {
            if (encodeType == Util.MSG_ENCODE_NON) {
                result = data;
            } else if (encodeType == Util.MSG_ENCODE_BASE64) {
                try {
                    // Base64.DEFAULT inserts line breaks in the output, so a long message encodes
                    // to several lines.
                    result = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    SWLog.ex("encodeMsg", e);
                }
            }
        }
        return result;
    }

    public static String intList2String(List<Integer> list) {
        // Joins the items with commas and no spaces, e.g. [1, 2, 3] gives "1,2,3"; an empty list
        // gives "", a null list throws, and a null item is written as "null".
        StringBuilder sb = new StringBuilder();
        for (int iIndex = 0; iIndex < list.size(); ++iIndex) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(list.get(iIndex));
        }
        return sb.toString();
    }
}
