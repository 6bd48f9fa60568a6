/*
 * Runs the phone-and-SMS-code login screen. A tap on the countdown view checks the phone number,
 * records it in mPhoneNumber and requests a code. A tap on the commit button then checks that the
 * number still matches, that the code has the configured length and that the agreement box is
 * ticked before it posts the login request. On success the bearer token becomes a global
 * Authorization header and is cached in MMKV, crash reporting and VcOperateManager are set up,
 * refreshAccountInfo stores the profile, and HomeActivity opens after two delays. Other controls
 * go back to LoginActivity or open web pages in BrowserActivity.
 */
package com.vellara.ysj.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.base.BaseActivity;
import com.vellara.widget.view.CountdownView;
import com.vellara.widget.view.SubmitButton;
import com.vellara.ysj.aop.Log;
import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.GetAccountInfoApi;
import com.vellara.ysj.http.api.GetCodeApi;
import com.vellara.ysj.http.api.VerificationCodeLoginApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.manager.InputTextManager;
import com.vellara.ysj.other.AppConfig;
import com.vellara.ysj.ui.fragment.YsjFragment;
import com.dranevel.app.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.vc.videosdk.VcOperateManager;

import java.util.regex.Pattern;

import okhttp3.Call;

public final class VerificationCodeLoginActivity extends AppActivity
        implements TextView.OnEditorActionListener {

    /**
     * Starts this screen from an existing activity, with no extras.
     */
    @Log
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, VerificationCodeLoginActivity.class);
        activity.startActivity(intent);
    }

    private EditText mPhoneView;
    private CountdownView mCountdownView;
    private EditText mCodeView;
    private SubmitButton mCommitView;
    private String mImgUuid;
    private CheckBox mAgreementCheckBox;
    private TextView mOtherLogin;
    private TextView mAgreement;
    /**
     * Phone number captured when a code was last requested; the commit branch rejects any number
     * that differs from it, so a code cannot be used for a number edited after the request.
     */
    private String mPhoneNumber;
    private TextView tv_contact_custom;

    @Override
    protected int getLayoutId() {
        return R.layout.code_login_activity;
    }

    @Override
    protected void initView() {
        mPhoneView = findViewById(R.id.et_register_phone);
        mCountdownView = findViewById(R.id.cv_register_countdown);
        mCodeView = findViewById(R.id.et_register_code);
        mCommitView = findViewById(R.id.btn_register_commit);
        mAgreementCheckBox = findViewById(R.id.cb_agreement);
        mOtherLogin = findViewById(R.id.tv_other_login);
        tv_contact_custom = findViewById(R.id.tv_contact_custom);
        mAgreement = findViewById(R.id.tv_agreement_content);
        setOnClickListener(mCountdownView, mCommitView, mOtherLogin, tv_contact_custom);
        ImmersionBar.setTitleBar(this, findViewById(R.id.tv_register_title));
        // Registers both inputs with the commit button as the main view; onEditorAction later
        // relies on mCommitView.isEnabled() before it submits.
        InputTextManager.with(this)
                        .addView(mPhoneView)
                        .addView(mCodeView)
                        .setMain(mCommitView)
                        .build();
    }

    @Override
    protected void initData() {
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod, and the
        // transparent highlight stops the tapped span from being tinted.
        mAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreement.setText(getSpannableText());
        mAgreement.setHighlightColor(getColor(com.vellara.base.R.color.transparent));
    }




    /**
     * Builds the agreement sentence with two tappable titles, each drawn in the accent colour
     * without underline and each opening its own page in BrowserActivity.
     */
    private SpannableString getSpannableText() {
        String text = "我已阅读并同意《用户协议》及《隐私协议》";
        SpannableString spannable = new SpannableString(text);
        ClickableSpan userAgreementClickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getColor(R.color.common_accent_color));
            }

            @Override
            public void onClick(@NonNull View widget) {
                BrowserActivity.start(getContext(), "https://app.example/user_agreement.html");
            }
        };
        ClickableSpan privacyAgreementClickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getColor(R.color.common_accent_color));
            }

            @Override
            public void onClick(@NonNull View widget) {
                BrowserActivity.start(getContext(), "https://app.example/privacy_agreement.html");
            }
        };
        // Offsets are UTF-16 indices into the 20-character text: 7..13 covers 《用户协议》 (indices
        // 7–12), and 14..20 covers 《隐私协议》 (indices 14–19), so the 及 at index 13 stays plain.
        spannable.setSpan(userAgreementClickableSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privacyAgreementClickableSpan, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void getImgCode() {
    }

    @Override
    public void onRightClick(View view) {
        // Starts LoginActivity from the application context, which needs FLAG_ACTIVITY_NEW_TASK,
        // and then asks ActivityManager to finish activities, passing LoginActivity.class.
        Application context = ActivityManager.getInstance().getApplication();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ActivityManager.getInstance().finishAllActivities(LoginActivity.class);
    }

    /**
     * 是否是手机号码
     */
    private boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits that start with 1 followed by 3–9, so "13800000000" passes
        // while "12800000000" or a 10-digit string fails.
        return Pattern.matches("^(1[3-9]\\d{9})$", phone);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == mCountdownView) {
            // The number is stored before the request is sent, so it is already recorded whatever
            // the server replies.
            mPhoneNumber = mPhoneView.getText().toString();
            if (TextUtils.isEmpty(mPhoneNumber) || !isValidPhone(mPhoneNumber)) {
                mPhoneView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                toast(R.string.common_phone_input_error);
                return;
            }
            EasyHttp.post(this)
                    .api(new GetCodeApi()
                            .setPhone(mPhoneView.getText().toString())
                            .setType(0))
                    .request(new HttpCallback<HttpData<Void>>(this) {

                        @Override
                        public void onStart(Call call) {
                            // The countdown starts as soon as the request begins, not when it
                            // succeeds.
                            mCountdownView.start();
                        }

                        @Override
                        public void onSucceed(HttpData<Void> data) {
                            if (data == null) {
                                return;
                            }
                            // Only code 200 shows the "code sent" hint; other codes fall through
                            // silently.
                            if (data.getCode() == 200) {


                                toast(R.string.common_code_send_hint);



                                mPhoneNumber = String.valueOf(mPhoneView.getText());

                            }
                        }
                    });

        } else if (view == mCommitView) {
            String phoneNumber = mPhoneView.getText().toString();
            if (TextUtils.isEmpty(phoneNumber) || !isValidPhone(phoneNumber)) {
                mPhoneView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                mCommitView.showError(3000);
                toast(R.string.common_phone_input_error);
                return;
            }

            // TextUtils.equals treats null as unequal to a typed number, so committing before any
            // code request always ends here.
            if (!TextUtils.equals(mPhoneNumber, phoneNumber)) {
                mPhoneView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                mCommitView.showError(3000);
                toast(R.string.common_phone_input_mismatch_error);
                return;
            }

            // The expected code length comes from the sms_code_length integer resource rather than
            // a constant in code.
            if (mCodeView.getText().toString().length() != getResources().getInteger(R.integer.sms_code_length)) {
                mCodeView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                mCommitView.showError(3000);
                toast(R.string.common_code_error_hint);
                return;
            }

            if (!mAgreementCheckBox.isChecked()) {
                mCommitView.showError(3000);
                toast(R.string.common_agreement_error);
                return;
            }

            // The keyboard is hidden before the request so the button's progress state stays
            // visible.
            hideKeyboard(getCurrentFocus());
            EasyHttp.post(this)
                    .api(new VerificationCodeLoginApi()
                            .setPhone(mPhoneView.getText().toString())
                            .setCode(mCodeView.getText().toString()))
                    .request(new HttpCallback<HttpData<VerificationCodeLoginApi.Bean>>(this) {

                        @Override
                        public void onStart(Call call) {
                            mCommitView.showProgress();
                        }

                        @Override
                        public void onSucceed(HttpData<VerificationCodeLoginApi.Bean> data) {
                            if (data == null) {
                                return;
                            }
                            if (data.getCode() == 200) {
                                if (data.getData() == null) {
                                   return;
                                }
                                // The server token is prefixed for the header, e.g. "abc" becomes
                                // "Bearer abc", and that same prefixed string is cached.
                                String userToken = "Bearer " + data.getData().getToken();
                                // 设置请求标头
                                EasyConfig.getInstance().addHeader("Authorization", userToken);
                                // The prefixed token and the agreement flag go into the
                                // "account_cache" store; refreshAccountInfo reads "account_token"
                                // back from it.
                                MMKV.mmkvWithID("account_cache")
                                        .encode("account_token", userToken);
                                MMKV.mmkvWithID("account_cache")
                                        .encode("account_agreement", true);

                                // Crash reporting and VcOperateManager are only set up after a
                                // successful login.
                                CrashReport.initCrashReport(getApplication(), AppConfig.getBuglyId(), AppConfig.isDebug());

                                VcOperateManager.Companion.getInstance().init(getApplication());
                                refreshAccountInfo();
                                // The success state is shown after 2000, and the home screen opens
                                // a further 1000 after that; this screen then finishes.
                                postDelayed(()->{
                                    mCommitView.showSucceed();
                                    postDelayed(()-> {
                                        HomeActivity.start(getContext(), YsjFragment.class);
                                        finish();
                                    },1000);
                                },2000);
                            } else {
                                // A non-200 reply shows the server message and resets the button
                                // to its error state.
                                toast(data.getMessage());
                                mCommitView.showError(3000);
                            }
                        }

                        @Override
                        public void onEnd(Call call) {

                        }

                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                            // On failure the default handling runs first, and the button shows its
                            // error state after a delay of 1000.
                            postDelayed(()-> mCommitView.showError(3000),1000);
                        }
                    });

        } else if (view == mOtherLogin) {
            String phoneNumber = mPhoneView.getText().toString();
            // Only an 11-character entry is carried over to LoginActivity; e.g. "1380000" is
            // passed as "".
            phoneNumber = phoneNumber.length() != 11 ? "" : phoneNumber ;
            LoginActivity.start(getContext(), phoneNumber, "");
            ActivityManager.getInstance().finishAllActivities(LoginActivity.class);
        } else if(view == tv_contact_custom) {
            // Opens the customer-service web page in BrowserActivity.
            BrowserActivity.start(getContext(),
                    "https://kf-resource.shengxunwei.com/WebChat/WebChat.html?siteCode=YOUR_SITE_CODE");
        }
    }

    /**
     * Fetches the signed-in account's details and caches them under "account_cache" keys; it
     * relies on the Authorization header and cached token already being set by the login callback.
     */
    private void refreshAccountInfo() {
        EasyHttp.get(this)
                .api(new GetAccountInfoApi())
                .request(new HttpCallback<HttpData<GetAccountInfoApi.Bean>>(this) {

                    @Override
                    public void onSucceed(HttpData<GetAccountInfoApi.Bean> data) {
                        if (data == null) {
                            return;
                        }
                        GetAccountInfoApi.Bean bean= data.getData();
                        // The profile is stored only when the code is 200 and a bean is present;
                        // any other reply leaves the cache unchanged.
                        if (data.getCode() == 200 && bean!=null) {
                            MMKV mmkv = MMKV.mmkvWithID("account_cache");
                            mmkv.encode("account_user_id", bean.getUserId());
                            mmkv.encode("account_username", bean.getUserName());
                            mmkv.encode("account_user_nickName", bean.getNickName());
                            mmkv.encode("account_user_phone_number", bean.getPhoneNumber());
                            mmkv.encode("account_user_avatar", bean.getAvatar());
                            // The bean is given the cached "Bearer …" token before it is handed to
                            // ManageAccountActivity.addAccount, so the saved account entry carries
                            // its credentials.
                            String accountToken = mmkv.decodeString("account_token");
                            bean.setToken(accountToken);
                            ManageAccountActivity.addAccount(bean);
                        }
                    }
                });
    }

    @NonNull
    @Override
    protected ImmersionBar createStatusBarConfig() {
        // Keeps the base status-bar setup, makes the navigation bar white and turns on keyboard
        // handling so the inputs stay visible while typing.
        return super.createStatusBarConfig()
                // 指定导航栏背景颜色
                .navigationBarColor(com.vellara.widget.R.color.white)
                .keyboardEnable(true);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The IME "done" action submits through the same path as tapping commit, but only while
        // the button is enabled; returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE && mCommitView.isEnabled()) {
            // 模拟点击提交按钮
            onClick(mCommitView);
            return true;
        }
        return false;
    }
}
