/*
 * Decides where the app goes after launch. On first run, flagged in the "phone_cache" MMKV store,
 * it shows an agreement dialog whose text holds two tappable links; declining closes the screen,
 * while agreeing initialises the application, clears the flag and continues. Later runs skip the
 * dialog. login() runs on a pool thread and either waits two seconds (no token) or refreshes
 * account info over HTTP. Every outcome ends in startAdvertisement, which opens the home screen
 * only for the "success" mark and otherwise sends the user to the verification-code login screen.
 */
package com.vellara.ysj.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseDialog;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.http.api.GetAccountInfoApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.manager.ThreadPoolManager;
import com.vellara.ysj.ui.dialog.MessageDialog;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

import okhttp3.Call;

public final class SplashActivity extends AppActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Set by startAdvertisement to whether the mark equals "success"; no other code here reads or
     * writes it.
     */
    private boolean mIsLogin;

    @Override
    protected int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // Defaults to true when the key is absent, so a fresh install or a cleared store shows the
        // agreement dialog.
        boolean firstIn = MMKV.mmkvWithID("phone_cache").decodeBool("first_in", true);
        if (firstIn) {
            // Not cancelable, so it cannot be dismissed with back or an outside tap; the user must
            // press one of the two buttons.
            new MessageDialog.Builder(SplashActivity.this)
                    .setTitle("用户协议和隐私政策")
                    .setMessage(getSpannableText(), true)
                    // 确定按钮文本
                    .setConfirm("同意")
                    .setCancel("不同意")
                    .setCancelable(false)
                    .setListener(new MessageDialog.OnListener() {
                        @Override
                        public void onCancel(BaseDialog dialog) {
                            SplashActivity.this.finish();
                        }

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // On first run, application init happens only after consent; on later
                            // runs the else branch calls it directly. Either way, init runs before
                            // login starts.
                            AppApplication.mInstance.init();
                            //记录
                            MMKV.mmkvWithID("phone_cache").encode("first_in",false);
                            // login is handed to the shared thread pool rather than run inline; it
                            // reads the token there and then schedules or requests the next step.
                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    login();
                                }
                            });
                        }
                    })
                    .show();
        } else {
            AppApplication.mInstance.init();
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    login();
                }
            });
        }
    }

    /**
     * 获取用户协议与隐私政策富文本
     */
    private SpannableString getSpannableText(){
        // The span offsets below are fixed character indexes into this exact text, so any edit to
        // the wording means recounting them.
        String userPrivacyAgreement = "欢迎您使用示例机APP，根据《个人信息安全规范》的要求，尊重并保护用户个人隐私安全，请您在使用前仔细阅读《用户协议》与《隐私政策》条款，同意后开启我们的服务。";
        SpannableString spannableString = new SpannableString(userPrivacyAgreement);

        //用户协议
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override  //设置文字颜色
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //去除超链接的下划线
                ds.setUnderlineText(false);
                ds.setColor(getColor(R.color.common_accent_color));
            }

            @Override
            public void onClick(@NonNull View widget) {
                BrowserActivity.start(getContext(),"https://app.example/user_agreement.html");
            }
        };
        // Counting from 0, the 《 opening 《用户协议》 is at index 52 and its closing 》 at 57. The
        // exclusive end 58 therefore covers the whole bracketed title.
        spannableString.setSpan(clickableSpan1,52,58,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //隐私政策
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override  //设置文字颜色
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //去除超链接的下划线
                ds.setUnderlineText(false);
                ds.setColor(getColor(R.color.common_accent_color));
            }

            @Override
            public void onClick(@NonNull View widget) {
                BrowserActivity.start(getContext(),"https://app.example/privacy_agreement.html");
            }
        };
        // Likewise, 59 to 65 covers 《隐私政策》 and skips the 与 at index 58.
        spannableString.setSpan(clickableSpan2,59,65,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        // 全屏显示，隐藏状态栏和导航栏
        return super.createStatusBarConfig()
                .hideBar(BarHide.FLAG_HIDE_BAR);
    }

    /**
     * A launcher intent reaching a non-root instance means the app's task already exists. This
     * copy finishes, and the return skips super.initActivity for it.
     */
    @Override
    protected void initActivity() {
        // 如果当前 Activity 不是任务栈中的第一个 Activity
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            // 如果当前 Activity 是通过桌面图标启动进入的
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                return;
            }
        }
        super.initActivity();
    }

    /**
     * The superclass is not called, so back does nothing while the splash is showing.
     */
    @Override
    public void onBackPressed() {
        // 点了返回键，不会退出 APP
    }


    @Override
    @Deprecated
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike as no session. That path waits 2000 ms and passes
     * "notLogin", which suppresses the toast. Any stored token is checked against the server
     * instead.
     */
    private void login() {
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        String token = mmkv.decodeString("account_token");
        if (TextUtils.isEmpty(token)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAdvertisement("notLogin");
                }
            },2000);
        } else {
            refreshAccountInfo();
        }
    }

    /**
     * 刷新用户数据
     */
    private void refreshAccountInfo() {
        // Every failure path passes a readable reason as the mark. None equals "success", so they
        // all route to login and the reason is shown as a toast.
        EasyHttp.get(this)
                .api(new GetAccountInfoApi())
                .request(new HttpCallback<HttpData<GetAccountInfoApi.Bean>>(this) {
                    @Override
                    public void onFail(Exception e) {
                        startAdvertisement(e.getMessage() + "，请重新登录");
                    }

                    @Override
                    public void onSucceed(HttpData<GetAccountInfoApi.Bean> httpData) {
                        if (httpData == null) {
                            startAdvertisement("信息异常，请重新登录");
                            return;
                        }
                        GetAccountInfoApi.Bean bean = httpData.getData();
                        // Only code 200 with a non-null body counts as valid. The returned profile
                        // fields then overwrite the cached ones in "account_cache" before the user
                        // moves on.
                        if (httpData.getCode() == 200 && bean != null) {
                            //刷新登录信息
                            MMKV mmkv = MMKV.mmkvWithID("account_cache");
                            mmkv.encode("account_user_id", bean.getUserId());
                            mmkv.encode("account_username", bean.getUserName());
                            mmkv.encode("account_user_nickName", bean.getNickName());
                            mmkv.encode("account_user_phone_number", bean.getPhoneNumber());
                            mmkv.encode("account_user_avatar",bean.getAvatar());
                            // The 2000 ms delay matches the no-token path, so the splash stays up
                            // for about the same time on both routes.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startAdvertisement("success");
                                }
                            },2000);
                        } else {
                            startAdvertisement("登录信息已过期，请重新登录");
                        }
                    }
                });
    }

    /**
     * mark is both a routing key and a message: "success" opens home, and any other value goes to
     * startLogin.
     */
    private void startAdvertisement(String mark) {
        Log.e(TAG, "startAdvertisement: ");
        mIsLogin = "success".equals(mark);
        if (!mIsLogin) {
            startLogin(mark);
            return;
        }
        HomeActivity.start(getContext());
        // finish is followed by overridePendingTransition(0, 0), so the switch to home runs
        // without a window animation.
        finish();
        // 取消窗口转场动画
        overridePendingTransition(0, 0);
    }

    private void startLogin(String mark) {
        // "notLogin" is the only non-success mark that is not shown. mark must be non-null, since
        // equals is called on it.
        if (!mark.equals("notLogin")){
            //提示原因
            ToastUtils.show(mark);
        }
        // 跳转到登录页
        Application app = ActivityManager.getInstance().getApplication();
        // The Application context has no task of its own, which is why FLAG_ACTIVITY_NEW_TASK is
        // added before starting from it.
        Intent startIntent = new Intent(app,VerificationCodeLoginActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(startIntent);

        // 关闭所有以前的Activity
        ActivityManager.getInstance().finishAllActivities(VerificationCodeLoginActivity.class);
    }

    @Override
    public void onStart(Call call) {
    }
}
