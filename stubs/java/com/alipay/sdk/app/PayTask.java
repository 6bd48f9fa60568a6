package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android pays through the
 * Alipay app or Alipay's servers, which can't be reached here). It answers "6001" (the user left
 * the cashier, nothing paid) unless a test's own call to {@link #setPaid} makes it answer "9000";
 * an order string without the server's signature is refused with "4000". It never marks an order
 * paid: only the backend's own state does that.
 */
public class PayTask {

    private static volatile boolean sPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether the next payments answer paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (orderInfo == null || !orderInfo.contains("&sign=")) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单参数错误");
        } else if (sPaid) {
            result.put("resultStatus", "9000");
            result.put("memo", "支付成功");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }
}
