package com.vellara.ysj.alipay;

import java.util.Map;

/**
 *    desc   : 支付宝 PayTask.payV2 返回的支付结果
 */
public final class PayResult {

    /** 结果码：9000 成功，8000 处理中，4000 失败，5000 重复请求，6001 取消，6002 网络错误 */
    private String resultStatus;
    /** 同步返回的需验证的信息 */
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
