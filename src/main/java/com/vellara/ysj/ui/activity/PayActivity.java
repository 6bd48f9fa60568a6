/*
 * Shows a pending order's price breakdown and pays it with Alipay or, when Alipay is not checked,
 * through the WeChat Pay entry activity. The order comes either as a serialized OrderData extra or
 * is fetched by an orderId extra; initOrderData renders it only when its status is 1 and otherwise
 * closes the page. Confirm refuses payment once 14 minutes have passed since mEntryTime. The
 * Alipay path builds the order parameters, has the server sign them, and runs PayTask on a new
 * thread whose result goes back to mHandler on the main looper. The WeChat path fetches signed
 * info and starts WXPayEntryActivity, then reads the outcome in onActivityResult. Success on
 * either path toasts and restarts the home screen in a new task.
 */
package com.vellara.ysj.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.alipay.sdk.app.PayTask;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.request.GetRequest;
import com.hjq.http.request.PostRequest;
import com.hjq.toast.ToastUtils;
import com.vellara.ysj.alipay.OrderInfoUtil;
import com.vellara.ysj.alipay.PayResult;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.app.Constants;
import com.vellara.ysj.http.api.GetOrderDetailApi;
import com.vellara.ysj.http.api.SignPayInfoApi;
import com.vellara.ysj.http.api.WXSignPayInfoApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.OrderData;
import com.vellara.ysj.http.model.WXSignInfo;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.wxapi.WXPayEntryActivity;
import com.dranevel.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 支付页面
 */
public class PayActivity extends AppActivity {

    private final static String TAG = "PayActivity";

    /**
     * Set when getLayoutId runs; onClick measures the payment time limit from this moment.
     */
    private long mEntryTime;
    private TextView mTotalPrice;
    private TextView mPackageType;
    private TextView mTotal;
    private TextView mDiscount;
    private TextView mOrderTotalPrice;
    private AppCompatCheckBox mAlipayCheckBox;
    private AppCompatCheckBox mWxCheckBox;

    /**
     * May stay null until the detail request returns; the Alipay path checks it, while the WeChat
     * path needs only mOrderId.
     */
    private OrderData mOrderData;
    private String mOrderId;

    @Override
    protected int getLayoutId() {
        mEntryTime = System.currentTimeMillis();
        return R.layout.pay_activity;
    }

    @Override
    protected void initView() {
        mTotalPrice = findViewById(R.id.tv_total_price);
        mPackageType = findViewById(R.id.tv_package_type);
        mTotal = findViewById(R.id.tv_total);
        mDiscount = findViewById(R.id.tv_discount);
        mOrderTotalPrice = findViewById(R.id.tv_order_total_price);
        mAlipayCheckBox = findViewById(R.id.cb_alipay);
        mWxCheckBox = findViewById(R.id.cb_wx);

        setOnClickListener(R.id.btn_confirm);

        // Keeps the two boxes exclusive: checking one unchecks the other and the reverse. The loop
        // stops because setChecked with an unchanged state does not call the listener again.
        mAlipayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mWxCheckBox.setChecked(!isChecked);
        });
        mWxCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mAlipayCheckBox.setChecked(!isChecked);
            Log.e(TAG, "initView: " + isChecked);
        });


    }

    @Override
    protected void initData() {

        // A serialized order takes precedence; the orderId extra is used only when no order object
        // was passed.
        mOrderData = (OrderData) getSerializable("order");
        if (mOrderData != null){
            mOrderId = mOrderData.getOrderId();
            initOrderData();
        }else {
            mOrderId = getString("orderId");
            // With neither an order nor an id there is nothing to pay, so the page closes at once.
            if (TextUtils.isEmpty(mOrderId)) {
                toast("获取订单信息失败，请稍后重试");
                finish();
                return;
            }
            GetRequest getRequest = EasyHttp.get(this)
                    .api(new GetOrderDetailApi()
                            .setOrderId(mOrderId)
                    );
            getRequest.request(new HttpCallback<HttpData<OrderData>>(this) {
                @Override
                public void onSucceed(HttpData<OrderData> data) {
                    mOrderData = data.getData();
                    initOrderData();
                }
            });
        }
    }

    private void initOrderData() {
        // A null order or any status other than 1 gives a toast and closes the page after 1000 ms.
        if (mOrderData != null && mOrderData.getOrderStatus() == 1) {
            int instance_quantity;
            // Type 0 counts the quantity directly; other types multiply it by instances per item,
            // for example 2 × 3 = 6.
            if (mOrderData.getOrderType() == 0) {
                instance_quantity = mOrderData.getQuantity();
            } else {
                instance_quantity = mOrderData.getQuantity() * mOrderData.getInstanceQuantity();
            }

            // Prices are divided by 100 for display. For example, 6 instances at unit price 1500
            // give 90.00; with a totalPrice of 8000 the amount paid is 80.00 and the discount
            // 10.00.
            double orderTotalPrice = (double) instance_quantity * mOrderData.getUnitPrice() / 100.0;
            double totalPrice =   mOrderData.getTotalPrice() / 100.0;
            mTotalPrice.setText(String.format("%.2f",orderTotalPrice));

            // When the list price equals the total, the discount view keeps whatever text the
            // layout gave it.
            if (orderTotalPrice != totalPrice) {
                mDiscount.setText(String.format("%.2f",orderTotalPrice - totalPrice));
            }

            mPackageType.setText(String.format(getString(R.string.package_type),mOrderData.getPackageName()));
            mTotal.setText(String.valueOf(instance_quantity));

            mOrderTotalPrice.setText(String.format("%.2f",totalPrice));
        } else {
            toast("订单失效，请重新进入");
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            case R.id.btn_confirm:
                // 14 × 60 × 1000 = 840000 ms; past that, the order is treated as expired and the
                // user returns home.
                if (System.currentTimeMillis() - mEntryTime > 14 * 60 * 1000) {
                    toast("订单支付已超时，请重新创建");
                    backToHome();
                    return;
                }
                if (mAlipayCheckBox.isChecked()) {
                    if (mOrderData == null) {
                        toast("订单信息加载中，请稍后重试");
                        return;
                    }
                    buildAliPayInfo();
                } else {
                    buildWxPayInfo();
                }
                break;
        }
    }






    //alipay start

    private static final int SDK_PAY_FLAG = 1;

    /**
     * PayTask runs on a worker thread, so its result is posted here so that toasts and navigation
     * run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    String str;
                    // Only 9000 navigates home; every other status just toasts its message, with
                    // unlisted codes falling to the default text.
                    switch (Integer.parseInt(resultStatus)) {
                        case 9000:
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            str = "购买成功";
                            PayActivity.this.toast(str);
                            backToHome();
                            return;
                        case 8000:
                            str = "购买中...";
                            break;
                        case 5000:
                            str = "请勿重复请求";
                            break;
                        case 4000:
                            str = "购买失败";
                            break;
                        case 6002:
                            str = "网络异常，请稍后重试";
                            break;
                        case 6001:
                            str = "取消购买";
                            break;
                        case 6003:
                            str = "未知错误，请联系客服处理";
                            break;
                        default:
                            str = "请稍后重试";
                            break;
                    }
                    PayActivity.this.toast(str);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void buildAliPayInfo() {
        // The amount is a concatenated double, for example a totalPrice of 8000 gives "80.0". The
        // package name fills two arguments, and the order id is passed last.
        Map<String, String> params = OrderInfoUtil.buildOrderParamMap("YOUR_ALIPAY_APP_ID", mOrderData.getTotalPrice() / 100.0 + "", mOrderData.getPackageName(), mOrderData.getPackageName(), Constants.ALIPAY_URL, mOrderId);

        String orderParam = OrderInfoUtil.buildOrderParam(params);

        getSign(params, orderParam);
    }

    /**
     * Sorts the keys and joins them as unencoded key=value pairs with "&", for example {b=2, a=1}
     * becomes "a=1&b=2". params must not be empty, because the last key is appended outside the
     * loop.
     */
    private void getSign(Map<String, String> params, String orderParam) {
        // orderInfo 排序
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);

        StringBuilder contentBuilder = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = params.get(key);
            contentBuilder.append(buildKeyValue(key, value, false));
            contentBuilder.append("&");
        }
        String tailKey = keys.get(keys.size() - 1);
        String tailValue = params.get(tailKey);
        contentBuilder.append(buildKeyValue(tailKey, tailValue, false));
        // 由服务端对订单参数加签
        GetRequest getRequest = EasyHttp.get(this)
                .api(new SignPayInfoApi()
                        .setBody(contentBuilder.toString())
                );

        getRequest.request(new HttpCallback<HttpData<SignPayInfoApi.Bean>>(this) {
            @Override
            public void onSucceed(HttpData<SignPayInfoApi.Bean> data) {
                String sign = data.getData().getBody();
                // A null, empty or literal "null" body counts as a server error. Otherwise the
                // signature is URL-encoded as UTF-8, prefixed with "sign=" and handed to payV2.
                if (data.getData().getBody() != null && !data.getData().getBody().isEmpty() && !data.getData().getBody().equals("null")) {
                    try {
                        sign = URLEncoder.encode(sign, "UTF-8");
                        sign = "sign=" + sign;
                        payV2(orderParam, sign);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else {
                    toast("服务器错误，请联系客服！");
                }
            }
        });


    }

    private void payV2(String orderParam, String sign) {
        // The string sent to the SDK is the sorted order parameters followed by "&sign=" and the
        // encoded signature.
        final String orderInfo = orderParam + "&" + sign;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result map travels as msg.obj under SDK_PAY_FLAG, the only what value that
                // mHandler acts on.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * build the order body
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    //alipay end

    private void backToHome() {
        // After 1000 ms, opens HomeActivity in a new, cleared task, which drops the existing back
        // stack, then finishes this activity.
        postDelayed(() -> {
            Application application = ActivityManager.getInstance().getApplication();
            Intent intent = new Intent(application, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
            getActivity().finish();
        }, 1000);
    }

    //wx start

    private void buildWxPayInfo() {
        PostRequest postRequest = EasyHttp.post(this)
                .api(new WXSignPayInfoApi()
                        .setOrderId(mOrderId)
                );
        postRequest.request(new HttpCallback<HttpData<WXSignInfo>>(this) {
            @Override
            public void onStart(Call call) {

            }

            @Override
            public void onSucceed(HttpData<WXSignInfo> data) {
                // The signed info goes under the "info" extra with request code 1, which
                // onActivityResult matches.
                Intent intent = new Intent();
                intent.setClass(PayActivity.this, WXPayEntryActivity.class);
                intent.putExtra("info",data.getData());
                startActivityForResult(intent, 1);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:  // 1 支付时请求
                // 未收到微信回调就返回（RESULT_CANCELED 也是 0）按取消处理
                switch (data == null && resultCode == RESULT_CANCELED ? -2 : resultCode) {
                    case 0:
                        paySuccess();
                        break;
                    case -1:
                        ToastUtils.show("支付错误");
                        break;
                    case -2:
                        ToastUtils.show("取消支付");

                        break;
                }

                break;
            default:
                break;
        }

    }

    /**
     * Reached only from request code 1 with result 0 and non-null data; it shares backToHome with
     * the Alipay 9000 path.
     */
    private void paySuccess() {
        ToastUtils.show("支付成功");
        backToHome();

    }

    //wx end
}
