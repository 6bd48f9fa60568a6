/*
 * Logs the user in with account and password and sets up the session the rest of the app depends
 * on. initData removes any old Authorization header, watches the soft keyboard and fills in the
 * agreement text with its clickable links. The commit button validates the account field and the
 * agreement checkbox, then posts LoginApi. On success it sets the Bearer header, caches the token
 * and login details in MMKV, starts crash reporting and VcOperateManager, fetches the account
 * profile, and moves to HomeActivity after two one-second delays. The keyboard callbacks slide the
 * form and shrink the logo so the inputs stay visible.
 */
package com.vellara.ysj.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.widget.view.SubmitButton;
import com.vellara.ysj.aop.Log;
import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.GetAccountInfoApi;
import com.vellara.ysj.http.api.LoginApi;
import com.vellara.ysj.http.model.AccountTokenData;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.manager.InputTextManager;
import com.vellara.ysj.other.AppConfig;
import com.vellara.ysj.other.KeyboardWatcher;
import com.vellara.ysj.ui.fragment.YsjFragment;
import com.dranevel.app.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.vc.videosdk.VcOperateManager;

import okhttp3.Call;

public final class LoginActivity extends AppActivity
        implements KeyboardWatcher.SoftKeyboardStateListener,
        TextView.OnEditorActionListener {

    /**
     * Intent extra keys written by start().
     */
    private static final String INTENT_KEY_IN_PHONE = "phone";
    private static final String INTENT_KEY_IN_PASSWORD = "password";

    private ImageView mLogoView;
    private ViewGroup mBodyLayout;
    private EditText mUsernameView;
    private EditText mPasswordView;
    private View mForgetView;
    private SubmitButton mCommitView;

    private CheckBox mAgreementCheckBox;
    private TextView mAgreement;

    /**
     * When the keyboard opens the logo shrinks to 80 percent, and each keyboard animation lasts
     * 300 ms.
     */
    private final float mLogoScale = 0.8f;
    private final int mAnimTime = 300;

    @Log
    public static void start(Context context, String phone, String password) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(INTENT_KEY_IN_PHONE, phone);
        intent.putExtra(INTENT_KEY_IN_PASSWORD, password);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    protected void initView() {
        mLogoView = findViewById(R.id.iv_login_logo);
        mBodyLayout = findViewById(R.id.ll_login_body);
        mUsernameView = findViewById(R.id.et_login_account);
        mPasswordView = findViewById(R.id.et_login_password);
        mForgetView = findViewById(R.id.tv_login_forget);
        mCommitView = findViewById(R.id.btn_login_commit);

        mAgreementCheckBox = findViewById(R.id.cb_agreement);
        mAgreement = findViewById(R.id.tv_agreement_content);
        setOnClickListener(mForgetView, mCommitView);

        mPasswordView.setOnEditorActionListener(this);

        // Puts the value found under the phone key into the account field.
        mUsernameView.setText(getString(INTENT_KEY_IN_PHONE));

        // Binds both input fields to mCommitView through InputTextManager; onEditorAction later
        // submits only while mCommitView is enabled.
        InputTextManager.with(this)
                .addView(mUsernameView)
                .addView(mPasswordView)
                .setMain(mCommitView)
                .build();
    }

    /**
     * Builds the agreement sentence with two clickable ranges, each of which opens an agreement
     * page in BrowserActivity.
     */
    private SpannableString getSpannableText() {
        SpannableString spannableString = new SpannableString("我已阅读并同意《用户协议》及《隐私协议》");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                BrowserActivity.start(getContext(), "https://agreements.example/user_agreement.html");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the span's default drawing but removes the underline and uses the accent
                // color, so the link stands out by color alone.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);

                ds.setColor(getColor(R.color.common_accent_color));
            }
        };



        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                BrowserActivity.start(getContext(), "https://agreements.example/privacy_agreement.html");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);

                ds.setColor(getColor(R.color.common_accent_color));
            }
        };


       // Indices refer to the 20-character sentence: 7 to 13 covers 《用户协议》 at characters 7 to 12,
       // and 14 to 20 covers 《隐私协议》 at characters 14 to 19, leaving 及 at 13 unlinked.
       spannableString.setSpan(clickableSpan1, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        return spannableString;
    }

    @Override
    protected void initData() {
        // 移除请求头
        EasyConfig.getInstance().removeHeader("Authorization");
        // 延迟对软键盘的监听
        postDelayed(() -> KeyboardWatcher.with(LoginActivity.this)
                .setListener(LoginActivity.this), 500);

        // ClickableSpan gets touches only when LinkMovementMethod is set, and the transparent
        // highlight hides the pressed background.
        mAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreement.setText(getSpannableText());
        mAgreement.setHighlightColor(getColor(com.vellara.base.R.color.transparent));
    }

    @Override
    public void onRightClick(View view) {
        // The right action of the title bar switches to verification-code login.
        VerificationCodeLoginActivity.start(this);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == mForgetView) {
            // 跳转到忘记密码界面
            startActivity(PasswordForgetActivity.class);
            return;
        }

        if (view == mCommitView) {
            // Only the account field is checked here; an empty account shakes that field, marks
            // the button as failed for 3000 ms and shows a toast.
            if (mUsernameView.getText().toString().isEmpty()) {
                mUsernameView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                // 显示错误的提示
                mCommitView.showError(3000);
                toast(R.string.common_username_input_error);
                return;
            }

            // Login is refused until the agreement box is ticked.
            if (!mAgreementCheckBox.isChecked()) {
                mCommitView.showError(3000);
                toast(R.string.common_agreement_error);
                return;
            }

            // The keyboard is hidden before the request, which also fires onSoftKeyboardClosed and
            // slides the form back.
            hideKeyboard(getCurrentFocus());

            EasyHttp.post(this)
                    .api(new LoginApi()
                            .setUsername(mUsernameView.getText().toString())
                            .setPassword(mPasswordView.getText().toString()))
                    .request(new HttpCallback<AccountTokenData>(this) {

                        @Override
                        public void onStart(Call call) {
                            // 显示进度
                            mCommitView.showProgress();
                        }

                        @Override
                        public void onSucceed(AccountTokenData result) {

                            // A null or non-200 result shows a message and the error state, and
                            // nothing is cached.
                            if (result == null) {
                                toast("登陆失败，请稍后重试");
                                mCommitView.showError(3000);
                                return;
                            }

                            if (result.getCode() != 200) {
                                toast(result.getMessage());
                                // 显示错误的提示
                                mCommitView.showError(3000);
                                return;
                            }

                            // Setting the token as a global header means later requests, including
                            // refreshAccountInfo, are sent with it.
                            String authorization = "Bearer " + result.getToken();
                            // 请求头增加身份 Token
                            EasyConfig.getInstance().addHeader("Authorization",
                                    authorization);

                            // All three values go into the "account_cache" store;
                            // refreshAccountInfo reads account_token back from it.
                            MMKV.mmkvWithID("account_cache").encode("account_token", authorization);
                            MMKV.mmkvWithID("account_cache").encode("account_password", mPasswordView.getText().toString());
                            MMKV.mmkvWithID("account_cache").encode("account_agreement", true);


                            // 初始化Bugly
                            CrashReport.initCrashReport(getApplication(), AppConfig.getBuglyId(), AppConfig.isDebug());

                            VcOperateManager.Companion.getInstance().init(getApplication());

                            // Must come after the token is stored at the top of this block,
                            // because the profile callback copies account_token from MMKV into the
                            // account.
                            refreshAccountInfo();


                            // 延迟跳转主页
                            postDelayed(() -> {
                                // One second after success the button shows the success state, and
                                // one more second later HomeActivity opens with YsjFragment and
                                // this screen finishes, about two seconds in all.
                                mCommitView.showSucceed();
                                // 跳转到首页
                                postDelayed(() -> {
                                    HomeActivity.start(getContext(), YsjFragment.class);
                                    finish();
                                }, 1000);
                            }, 1000);
                        }

                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                            // The error state is shown after a one-second delay.
                            postDelayed(() -> mCommitView.showError(3000), 1000);
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 软键盘显示监听
     *
     * @param keyboardHeight   键盘高度
     */
    @Override
    public void onSoftKeyboardOpened(int keyboardHeight) {
        // 执行位移动画
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(mBodyLayout, "translationY", 0, -mCommitView.getHeight());
        // The form slides up by the commit button's height, so the button stays above the
        // keyboard.
        mAnimator.setDuration(mAnimTime);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.start();

        // 执行缩小动画
        mLogoView.setPivotX(mLogoView.getWidth() / 2f);
        // With the pivot at the bottom centre the logo shrinks toward its bottom edge, and moving
        // it up by the same height keeps it in step with the form.
        mLogoView.setPivotY(mLogoView.getHeight());
        AnimatorSet logoAnimatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mLogoView, "scaleX", 1.0f, mLogoScale);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mLogoView, "scaleY", 1.0f, mLogoScale);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(mLogoView, "translationY", 0, -mCommitView.getHeight());
        // All three logo animators run together on the shared 300 ms duration.
        logoAnimatorSet.play(animator3).with(animator1).with(animator2);
        logoAnimatorSet.setDuration(mAnimTime);
        logoAnimatorSet.start();
    }

    /**
     * 软键盘隐藏监听
     */
    @Override
    public void onSoftKeyboardClosed() {
        // Starting from the body's current translation means a half-finished slide returns
        // smoothly instead of jumping.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(mBodyLayout, "translationY", mBodyLayout.getTranslationY(), 0);
        mAnimator.setDuration(mAnimTime);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.start();

        // 如果当前没有执行过动画就不执行还原动画
        if (mLogoView.getTranslationY() == 0) {
            // A logo with zero translation never ran the open animation, so there is nothing to
            // restore.
            return;
        }

        // 执行放大动画
        mLogoView.setPivotX(mLogoView.getWidth() / 2f);
        mLogoView.setPivotY(mLogoView.getHeight());
        AnimatorSet logoAnimatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mLogoView, "scaleX", mLogoScale, 1.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mLogoView, "scaleY", mLogoScale, 1.0f);
        // Scale and translation run back from the values the open animation left.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(mLogoView, "translationY", mLogoView.getTranslationY(), 0);
        logoAnimatorSet.play(animator3).with(animator1).with(animator2);
        logoAnimatorSet.setDuration(mAnimTime);
        logoAnimatorSet.start();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 当输入法按下回车按钮时，触发登录按钮的点击事件
        if (actionId == EditorInfo.IME_ACTION_DONE && mCommitView.isEnabled()) {
            // Done on the password keyboard runs the same checks and request as tapping the
            // button, and returning true consumes the event.
            onClick(mCommitView);
            return true;
        }
        return false;
    }


    /**
     * 导航栏颜色设为白色
     */
    @Override
    protected ImmersionBar createStatusBarConfig() {
        // Keeps the base status bar settings and sets the navigation bar to white.
        return super.createStatusBarConfig()
                .navigationBarColor(com.vellara.widget.R.color.white);
    }

    @Override
    public void onStart(Call call) {

    }

    /**
     * Runs once login succeeds and the header is set; a null result, a non-200 code or missing
     * data are ignored without any message.
     */
    private void refreshAccountInfo() {
        EasyHttp.get(this)
                .api(new GetAccountInfoApi())
                .request(new HttpCallback<HttpData<GetAccountInfoApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<GetAccountInfoApi.Bean> result) {
                        if (result == null) {
                            return;
                        }

                        GetAccountInfoApi.Bean account = result.getData();
                        if (result.getCode() != 200 || account == null) {
                            return;
                        }

                        // Profile fields are cached in the same "account_cache" store as the
                        // token.
                        MMKV accountMMKV = MMKV.mmkvWithID("account_cache");
                        accountMMKV.encode("account_user_id", account.getUserId());
                        accountMMKV.encode("account_username", account.getUserName());
                        accountMMKV.encode("account_user_nickName", account.getNickName());
                        accountMMKV.encode("account_user_phone_number", account.getPhoneNumber());
                        accountMMKV.encode("account_user_avatar", account.getAvatar());


                        // The cached Bearer token is attached to the profile before it is passed
                        // to ManageAccountActivity.addAccount.
                        account.setToken(accountMMKV.decodeString("account_token"));
                        ManageAccountActivity.addAccount(account);
                    }
                });
    }
}
