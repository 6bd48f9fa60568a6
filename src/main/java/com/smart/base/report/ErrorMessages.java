package com.smart.base.report;

import com.smart.base.log.CommonErrCode;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码对应的说明
 */
public class ErrorMessages {
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(CommonErrCode.SDK_LOAD_SO_FAIL, "加载so无法找到");
        MESSAGES.put(CommonErrCode.SDK_NETWORk_CONNECT_REFUSED, "连接服务器失败");
        MESSAGES.put(CommonErrCode.SDK_NETWORK_DISCONNECTED, "网络连接不可用");
        MESSAGES.put(CommonErrCode.SDK_NO_SUPPORT_DECODE_TYPE, "不支持的解码格式");
        MESSAGES.put(CommonErrCode.SDK_PLAY_FAIL_NO_VIDEO_DATA_TIMEOUT, "播放过程没有视频数据超过指定时间");
        MESSAGES.put(CommonErrCode.SDK_PLAY_FAIL_PAUSE_ERROR, "暂停时出现未知错误");
        MESSAGES.put(60520006, "h265解码失败");
    }

    public static String get(int code) {
        String msg = MESSAGES.get(code);
        return msg != null ? msg : "errCode:" + code;
    }
}
