/*
 * Reads server-sent rule strings from the rule map of a SWPlayInfo's androidRuleBean and turns
 * them into integer decisions about version limits, encoding mode, evaluation data and connection
 * mode. Every method returns a fixed fallback when playInfo, the rule bean or the rule key is
 * absent. Any exception is logged and also ends in that fallback. parseControlModeRule stores the
 * parsed connection order back into playInfo, and getNextControlMode later walks that same list to
 * choose the mode to fall back to.
 */
package com.nortetec.play;

import android.text.TextUtils;

import com.baidu.armvm.log.SWLog;
import com.nortetec.base.SWPlayInfo;

import java.util.ArrayList;
import java.util.List;

public class ControlRuleUtil {
    private static final String TAG = "ControlRuleUtil";

    /**
     * Returns 20108 when the limit string contains this library's VERSION_NAME as a substring, and
     * 0 otherwise. For example, "2.29.0,2.30.0" contains "2.30.0" and yields 20108.
     */
    public static int parseControlVersionRule(SWPlayInfo playInfo) {
        try {
            if (playInfo == null || playInfo.androidRuleBean == null) {
                return 0;
            }
            if (!playInfo.androidRuleBean.getRuleMap().containsKey("android_sdkversion_limit")) {
                return 0;
            }
            String version = playInfo.androidRuleBean.getRuleMap().get("android_sdkversion_limit");
            if (version != null && version.contains(BuildConfig.VERSION_NAME)) {
                return 20108;
            }
        } catch (Exception e) {
            SWLog.ex(TAG, e);
        }
        return 0;
    }

    /**
     * The requested mode is honoured if the rule lists it; otherwise the other modes are tried in
     * a fixed order. The return codes are 1 for x264, 2 for hw264 and 10 for h265. For example,
     * encodeMode 1 with the rule "hw264,h265" has no x264, so it returns 2. An encodeMode outside
     * 1, 2 and 10 gives -1.
     */
    public static int parseEncodeModeRule(SWPlayInfo playInfo, int encodeMode) {
        try {
            if (playInfo == null || playInfo.androidRuleBean == null) {
                return -1;
            }
            if (!playInfo.androidRuleBean.getRuleMap().containsKey("android_encode_mode")) {
                return -1;
            }

            String value = playInfo.androidRuleBean.getRuleMap().get("android_encode_mode");
            if (!TextUtils.isEmpty(value)) {
                switch (encodeMode) {
                    case 1:
                        if (value.contains("x264")) {
                            return 1;
                        } else if (value.contains("hw264")) {
                            return 2;
                        } else if (value.contains("h265")) {
                            return 10;
                        }
                        break;
                    case 2:
                        if (value.contains("hw264")) {
                            return 2;
                        } else if (value.contains("x264")) {
                            return 1;
                        } else if (value.contains("h265")) {
                            return 10;
                        }
                        break;
                    case 10:
                        if (value.contains("h265")) {
                            return 10;
                        } else if (value.contains("hw264")) {
                            return 2;
                        } else if (value.contains("x264")) {
                            return 1;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            SWLog.ex(TAG, e);
        }
        return -1;
    }

    /**
     * Only the exact strings "1" and "0" count; any other value, including an empty one, yields
     * -1, so callers can tell that no rule was set.
     */
    public static int parseEvaDataRule(SWPlayInfo playInfo) {
        try {
            if (playInfo == null || playInfo.androidRuleBean == null) {
                return -1;
            }
            if (!playInfo.androidRuleBean.getRuleMap().containsKey("android_enable_evadata")) {
                return -1;
            }

            String value = playInfo.androidRuleBean.getRuleMap().get("android_enable_evadata");
            if (TextUtils.equals(value, "1")) {
                return 1;
            } else if (TextUtils.equals(value, "0")) {
                return 0;
            }
        } catch (Exception e) {
            SWLog.ex(TAG, e);
        }
        return -1;
    }

    /**
     * 解析服务端返回的自定义策略中的连接方式
     */
    public static int parseControlModeRule(SWPlayInfo playInfo) {
        try {
            if (playInfo == null || playInfo.androidRuleBean == null) {
                return -1;
            }
            if (!playInfo.androidRuleBean.getRuleMap().containsKey("android_connection_mode")) {
                return -1;
            }
            String value = playInfo.androidRuleBean.getRuleMap().get("android_connection_mode");
            // For example, "tcp-p2p,control" becomes ["2","4"] and returns 1. Tokens are compared
            // exactly, so " control" with a leading space is ignored. If no token is recognized,
            // the existing list is left unchanged.
            if (!TextUtils.isEmpty(value)) {
                String[] arr = value.split(",");
                List<String> modelList = new ArrayList<>();
                for (String str : arr) {
                    if (TextUtils.equals(str, "webrtc-p2p")) {
                        modelList.add("1");
                    } else if (TextUtils.equals(str, "tcp-p2p")) {
                        modelList.add("2");
                    } else if (TextUtils.equals(str, "control")) {
                        modelList.add("4");
                    }
                }
                if (!modelList.isEmpty()) {
                    playInfo.setStreamModeList(modelList.toArray(new String[0]));
                    return 1;
                }
            }
        } catch (Exception e) {
            SWLog.ex(TAG, e);
        }
        return -1;
    }

    /**
     * 获取下一个连接方式
     */
    public static int getNextControlMode(SWPlayInfo playInfo) {
        // Codes returned here differ from the list codes: list entry "1" gives 3, "2" gives 4 and
        // "4" gives 1. The result is -1 when there is no usable next mode.
        int nextMode = -1;
        try {
            if (playInfo == null || playInfo.androidRuleBean == null) {
                return -1;
            }
            // With one mode or none there is nothing to switch to.
            if (!playInfo.androidRuleBean.getRuleMap().containsKey("android_connection_mode")
                    || playInfo.getStreamModeList().length <= 1) {
                return -1;
            }
            //当前连接方式
            String currentMode = "";
            // Translates the current mode name into its list code. Any other name leaves the code
            // empty, which matches no entry, so the result stays -1.
            switch (playInfo.getWebrtcMode()) {
                case "tcp":
                    currentMode = "4";
                    break;
                case "tcpP2P":
                    currentMode = "2";
                    break;
                case "p2p": //webrtc-p2p
                    currentMode = "1";
                    break;
            }
            for (int i = 0; i < playInfo.getStreamModeList().length; i++) {
                if (TextUtils.equals(playInfo.getStreamModeList()[i], currentMode)) {
                    // The current mode is last in the list, so there is no next mode; the list
                    // does not wrap around.
                    if (i == playInfo.getStreamModeList().length - 1) {
                        return nextMode;
                    } else {
                        //下一个连接方式
                        String nextModeStr = playInfo.getStreamModeList()[i + 1];
                        if (!TextUtils.isEmpty(nextModeStr)) {
                            switch (nextModeStr) {
                                case "1"://webrtc-p2p
                                    // A next mode is chosen only if its control info is valid.
                                    // Otherwise the result stays -1; later entries are not tried.
                                    if (playInfo.checkControlInfoIsValid("p2p")) {
                                        nextMode = 3;
                                    }
                                    break;
                                case "2"://tcpp2p
                                    if (playInfo.checkControlInfoIsValid("tcpP2P")) {
                                        nextMode = 4;
                                    }
                                    break;
                                case "4":
                                    if (playInfo.checkControlInfoIsValid("tcp")) {
                                        nextMode = 1;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SWLog.ex(TAG, e);
        }
        return nextMode;
    }

    /**
     * Returns true when no rule applies or the value is empty. When a rule is set, it returns true
     * only if h265 appears together with hw264 or x264. For example, "h265,x264" gives true, while
     * "h265" alone or "x264" alone gives false.
     */
    public static boolean isSupportSwitchEncodeMode(SWPlayInfo playInfo) {
        try {
            if (playInfo == null || playInfo.androidRuleBean == null) {
                return true;
            }
            if (!playInfo.androidRuleBean.getRuleMap().containsKey("android_encode_mode")) {
                return true;
            }

            String value = playInfo.androidRuleBean.getRuleMap().get("android_encode_mode");
            if (value != null && !TextUtils.isEmpty(value)) {
                if (value.contains("h265")) {
                    if (value.contains("hw264")) {
                        return true;
                    } else {
                        return value.contains("x264");
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            SWLog.ex(TAG, e);
        }
        return true;
    }
}
