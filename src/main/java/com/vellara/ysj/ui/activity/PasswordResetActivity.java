/*
 * Lets the user set a new password in one of two modes, chosen in initData. If the MMKV account
 * cache holds a phone number, the user is treated as logged in and must type an SMS code, which
 * the countdown button requests. If no phone number is cached, the phone and code come from intent
 * extras and the code field is hidden. Submit first checks that both passwords match, then posts
 * ForgetPasswordApi when mCode is set and ChangePasswordApi otherwise. On a 200 response a tips
 * dialog shows, and closing it logs out and opens the login screen. Pressing Done on the keyboard
 * in the confirm field runs the same submit path.
 */
package com.vellara.ysj.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.request.PostRequest;
import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseDialog;
import com.vellara.widget.view.CountdownView;
import com.vellara.ysj.aop.Log;
import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.ChangePasswordApi;
import com.vellara.ysj.http.api.ForgetPasswordApi;
import com.vellara.ysj.http.api.GetCodeApi;
import com.vellara.ysj.http.api.LogoutApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.manager.InputTextManager;
import com.vellara.ysj.ui.dialog.TipsDialog;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

import okhttp3.Call;

/**
 *    desc   : 密码重置
 */
public final class PasswordResetActivity extends AppActivity
        implements TextView.OnEditorActionListener {

    /**
     * Keys for the extras that the second start overload writes and initData reads back through
     * getString.
     */
    private static final String INTENT_KEY_IN_PHONE = "phone";
    private static final String INTENT_KEY_IN_CODE = "code";
    private String mPhoneNumber;
    /**
     * Set only on the extras path; when it is non-blank, onClick sends the forgot-password request
     * instead of the change-password request.
     */
    private String mCode;

    @Log
    public static void start(Context context) {
        Intent intent = new Intent(context, PasswordResetActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
        // it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Log
    public static void start(Context context, String phone,String code) {
        Intent intent = new Intent(context, PasswordResetActivity.class);
        intent.putExtra(PasswordResetActivity.INTENT_KEY_IN_PHONE, phone);
        intent.putExtra(PasswordResetActivity.INTENT_KEY_IN_CODE, code);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private EditText mFirstPassword;
    private EditText mSecondPassword;

    private Button mCommitView;

    private CountdownView mCountdownView;

    private TextView tv_id,tv_name;

    private EditText mCodeView;
    private View rl_code_view;

    @Override
    protected int getLayoutId() {
        return R.layout.password_reset_activity;
    }

    @Override
    protected void initView() {
        mCountdownView = findViewById(R.id.cv_register_countdown);
        tv_id = findViewById(R.id.tv_id);
        tv_name = findViewById(R.id.tv_name);
        mCodeView = findViewById(R.id.et_register_code);
        rl_code_view = findViewById(R.id.rl_code_view);
        mFirstPassword = findViewById(R.id.et_password);
        mSecondPassword = findViewById(R.id.et_password_confirm);
        mCommitView = findViewById(R.id.btn_password_reset_commit);

        // Both views go to onClick, which tells them apart by comparing the view reference.
        setOnClickListener(mCommitView, mCountdownView);

        mSecondPassword.setOnEditorActionListener(this);

        // Ties the commit button to all three fields; initData builds a second binding without the
        // code field when it hides that field.
        InputTextManager.with(this)
                .addView(mFirstPassword)
                .addView(mCodeView)
                .addView(mSecondPassword)
                .setMain(mCommitView)
                .build();
    }

    @Override
    protected void initData() {
        // The account id and phone number are only displayed here; the phone number also decides
        // the mode and becomes the target for code requests.
        MMKV kv = MMKV.mmkvWithID("account_cache");
        int id = kv.decodeInt("account_user_id");
        mPhoneNumber = kv.decodeString("account_user_phone_number");
        tv_id.setText("UID："+id);
        tv_name.setText(mPhoneNumber);

        // A null, empty or whitespace-only cached phone counts as no logged-in account, so the
        // phone and code are taken from the extras instead.
        if (mPhoneNumber == null || mPhoneNumber.isEmpty() || mPhoneNumber.isBlank()){
            mPhoneNumber = getString(INTENT_KEY_IN_PHONE);
            mCode = getString(INTENT_KEY_IN_CODE);
            rl_code_view.setVisibility(View.GONE);
            tv_name.setText(mPhoneNumber);
            //如果是忘记密码，隐藏验证码输入，只校验两次密码
            InputTextManager.with(this)
                    .addView(mFirstPassword)
                    .addView(mSecondPassword)
                    .setMain(mCommitView)
                    .build();
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == mCommitView) {

            // The check is plain string equality; on a mismatch both fields shake and the method
            // returns before any request is sent.
            if (!mFirstPassword.getText().toString().equals(mSecondPassword.getText().toString())) {
                // 密码不一致
                mFirstPassword.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                mSecondPassword.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                toast(R.string.common_password_input_unlike);
                return;
            }

            // A non-blank extra code sends phone, that code and the new password; otherwise the
            // code typed into the field goes with ChangePasswordApi.
            if (mCode != null && !mCode.isEmpty() && !mCode.isBlank()){
                PostRequest postRequest = EasyHttp.post(this)
                        .api(new ForgetPasswordApi()
                                .setPhone(mPhoneNumber)
                                .setCode(mCode)
                                .setPassword(mFirstPassword.getText().toString())
                        );
                postRequest.request(new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> data) {
                        // A null body and any code other than 200 are both shown only as a toast;
                        // the dialog and logout happen only on 200.
                        if (data == null){
                            ToastUtils.show("网络异常，请稍后重试");
                            return;
                        }

                        if (data.getCode() != 200){
                            ToastUtils.show(data.getMessage());
                            return;
                        }

                        // 重置成功提示，关闭后退出登录
                        TipsDialog.Builder dialog = new TipsDialog.Builder(getActivity());
                        dialog.setIcon(R.drawable.tips_finish_ic);
                        dialog.setMessage(R.string.password_reset_success);
                        // The dialog stays for 2000 ms, and logout runs when it is dismissed,
                        // whether it closes on its own or by the user.
                        dialog.setDuration(2000);
                        dialog.addOnDismissListener(new BaseDialog.OnDismissListener() {
                            @Override
                            public void onDismiss(BaseDialog dialog) {
                                logout();
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // The callback's default failure handling runs first, then the page closes
                        // after 1000 ms.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },1000);
                    }
                });
            }else {
                // The typed code must match the sms_code_length resource exactly; for example, if
                // that value is 6, a 5-character entry shakes the field and nothing is sent.
                if (mCodeView.getText().toString().length() != getResources().getInteger(R.integer.sms_code_length)) {
                    mCodeView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                    toast(R.string.common_code_error_hint);
                    return;
                }
                hideKeyboard(getCurrentFocus());
                PostRequest postRequest = EasyHttp.post(this)
                        .api(new ChangePasswordApi()
                                .setCode(mCodeView.getText().toString())
                                .setNewPassword(mFirstPassword.getText().toString()));
                postRequest.request(new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> data) {
                        if (data == null){
                            ToastUtils.show("网络异常，请稍后重试");
                            return;
                        }

                        if (data.getCode() != 200){
                            ToastUtils.show("网络异常，"+data.getMessage());
                            return;
                        }

                        // 重置成功提示，关闭后退出登录
                        TipsDialog.Builder dialog = new TipsDialog.Builder(getActivity());
                        dialog.setIcon(R.drawable.tips_finish_ic);
                        dialog.setMessage(R.string.password_reset_success);
                        dialog.setDuration(2000);
                        dialog.addOnDismissListener(dialog1 -> logout());
                        dialog.show();
                    }

                });

            }

            // This runs as soon as the request is queued, not after the response arrives.
            hideKeyboard(getCurrentFocus());
            return;
        }

        if (view == mCountdownView) {
            // Sends the code request for the phone number resolved in initData; mCountdownView
            // starts in onStart, when the request begins, whatever the outcome.
            PostRequest postRequest = EasyHttp.post(this)
                    .api(new GetCodeApi()
                            .setPhone(mPhoneNumber)
                            .setType(5)
                    )
                    ;
            postRequest.request(new HttpCallback<HttpData<Void>>(this) {
                @Override
                public void onStart(Call call) {
                    mCountdownView.start();
                }

                @Override
                public void onSucceed(HttpData<Void> data) {
                    // Only a 200 code shows a confirmation; other results are silent unless the
                    // default failure handling reports them.
                    if (data != null && data.getCode() == 200) {
                        toast("验证码发送成功");
                    }
                }

                @Override
                public void onFail(Exception e) {
                    super.onFail(e);
                }
            });
        }
    }

    /**
     * Both success and failure lead to startLogin, so the user reaches the login screen whatever
     * the server's logout reply.
     */
    private void logout(){
        PostRequest postRequest = EasyHttp.post(this)
                .api(new LogoutApi());
        postRequest.request(new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onFail(Exception e) {
                // 重新登录
                startLogin();
            }

            @Override
            public void onSucceed(HttpData<Void> data) {
                // 重新登录
                startLogin();
            }
        });
    }

    private void startLogin() {
        Application application = ActivityManager.getInstance().getApplication();
        Intent intent = new Intent(application, LoginActivity.class);
        // The flag is needed because the launch comes from the Application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
        // 销毁之前的 Activity
        ActivityManager.getInstance().finishAllActivities(LoginActivity.class);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done acts as a submit tap only while the commit button is enabled; returning false
        // otherwise leaves the key to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE && mCommitView.isEnabled()) {
            // 模拟点击提交按钮
            onClick(mCommitView);
            return true;
        }
        return false;
    }
}
