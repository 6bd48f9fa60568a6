package com.vellara.ysj.alipay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 *    desc   : 支付宝 App 支付的订单参数（签名由服务端完成）
 */
public final class OrderInfoUtil {

    /**
     * 构造支付订单参数
     */
    public static Map<String, String> buildOrderParamMap(String appId, String totalAmount, String subject,
                                                         String body, String notifyUrl, String outTradeNo) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("biz_content", "{\"timeout_express\":\"15m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
                + "\"total_amount\":\"" + totalAmount + "\",\"subject\":\"" + subject + "\",\"body\":\"" + body
                + "\",\"out_trade_no\":\"" + outTradeNo + "\"}");
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        params.put("notify_url", notifyUrl);
        return params;
    }

    /**
     * 构造支付订单信息（值经 URL 编码，以 & 连接）
     */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (String key : map.keySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=");
            try {
                sb.append(URLEncoder.encode(map.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(map.get(key));
            }
        }
        return sb.toString();
    }
}
