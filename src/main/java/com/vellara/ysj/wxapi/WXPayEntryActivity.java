/*
 * Runs a WeChat payment through the WeChat Open SDK. On creation it registers the app, builds a
 * pay request from the WXSignInfo carried in the launching intent and sends it. Intents that
 * arrive later go to onNewIntent, which passes them to handleIntent so that onResp can record the
 * result. onResp then closes the activity after a one-second delay.
 */
package com.vellara.ysj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.hjq.http.EasyUtils;
import com.vellara.ysj.http.model.WXSignInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Description: 微信支付的回调
 */
public final class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regToWx();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initData();
    }

    /**
     * 注册微信
     */
    private void regToWx() {
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        //将应用的appId注册到微信
        mApi.registerApp("YOUR_WX_APP_ID");
        // Lets a response carried by the starting intent reach onResp; it runs before initData
        // sends a new request.
        mApi.handleIntent(getIntent(), this);
    }

    /**
     * 发起支付
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // Without extras, nothing is sent; the activity returns -1 and closes.
            setResult(-1);
            finish();
            return;
        }
        // Expects a serialized WXSignInfo under the key "info".
        WXSignInfo info = (WXSignInfo) bundle.getSerializable("info");
        if (info == null) {
            setResult(-1);
            finish();
            return;
        }
        PayReq req = new PayReq();
        req.appId = info.getAppId();
        req.partnerId = info.getPartnerId();
        req.prepayId = info.getPrepayId();
        req.packageValue = info.getPackageValue();
        req.nonceStr = info.getNonceStr();
        // The request's timeStamp field is a string, so the numeric value is converted.
        req.timeStamp = String.valueOf(info.getTimeStamp());
        req.sign = info.getSign();
        // 微信支付
        mApi.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the launch
        // intent.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // For pay responses, WeChat's errCode becomes the result code (errCode 0 gives result 0).
        // Every other response type returns -1.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 微信支付
            setResult(baseResp.errCode, new Intent());
        } else {
            setResult(-1);
        }

        // Finishing is delayed by 1000 ms, and the transition animation is suppressed with zero
        // resources.
        EasyUtils.postDelayed(() -> {
            finish();
            // 不要使用 finish 的动画
            overridePendingTransition(0, 0);
        }, 1000L);
    }
}
