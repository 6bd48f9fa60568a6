/*
 * Shared error codes: string codes for control and network failures, plus a lookup from numeric
 * SDK codes to English messages.
 */
package com.nortetec.play.log;

import com.nortetec.base.log.CommonErrCode;

import java.util.Map;

public interface ErrorInfo extends CommonErrCode {
    //操控错误码
    // 网络断开
    String NETWORK_DISCONNECTED = "196628";
    // DNS失败
    String NETWORK_ERR_DNS = "65539";
    // 网络错误起点
    String NETWORK_ERR_START = "26";
    // 网络上线失败
    String P2P_SHAKE_ONLINE_FAILED = "65522";

    /**
     * Map.of gives an unmodifiable map; get returns null for codes not listed.
     */
    Map<Integer, String> ERROR_TIP = Map.of(
            20108, "Not support current version sdk",
            20003, "Parse device info failed",
            10016, "Sdk is stopped",
            10017, "Parse param player is released",
            10018, "Parse param datasource is released",
            20109, "Get current mode control info fail");
}
