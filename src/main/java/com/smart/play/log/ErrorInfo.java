/*
 * Defines the error codes that the playback and logging code reports for P2P handshakes, network
 * failures, and decode or render problems. Each value comes from the shared base error-code set,
 * extended with playback-specific entries.
 */
package com.smart.play.log;

import com.smart.base.log.CommonErrCode;

public interface ErrorInfo extends CommonErrCode {

    String P2P_SHAKEONLINER_FAILED = "511000";// p2p握手onlier失败
    String P2P_SHAKEAUTHR_FAILED = "511001";// p2p握手auth失败
    String P2P_SHAKEPLAYR_FAILED = "511002";// p2p握手预览收流失败
    String P2P_SHAKEOFFERR_FAILED = "511003";// p2p握手offer失败

    String NETWORK_ERR_START = "309";// 启动http网络时异常
    String NETWORK_DISCONNECTED = "60510005";// 网络断开
    String NETWORK_ERR_DNS = "60510006";// dns服务器解析错误
    String NETWORK_CONNECT_REFUSED = "60500111";// 连接失败
    /**
     * From here on the codes are int constants, unlike the String codes above, so callers must
     * compare them using the matching type.
     */
    int LOG_NO_RECEIVE_FIRST_FRAME_QUIT = 60504006;//退出的时候未收到首帧
    int LOG_P2P_CHANGE_P2P = 60504007;// p2p状态变为p2p
    int LOG_WEBRTC_JNI_CALL_JAVA_EXCEPTION = 60504008;// native调用java层方法的代码异常
    int DECODER_INIT_ABNORMAL = 60520001;// 解码器初始化异常
    int DECODE_DECODING_ABNORMAL = 60520002;// 解码过程中异常
    int DECODE_RENDER_ABNORMAL = 60520003;// 解码后数据渲染异常
    int DECODE_STOP_ABNORMAL = 60520004;// 停止解码异常
    int LOG_CMAERA_FAILED = 60520005;// camera init failed
    int LOG_H265_DECODE_FAILED = 60520006;// h265解码失败
    int LOG_H265_DECODE_SUCCESS = 60520007;// h265解码成功

}
