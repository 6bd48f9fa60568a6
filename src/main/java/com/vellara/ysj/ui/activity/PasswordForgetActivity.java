/*
 * Forgot-password screen that collects a phone number and an SMS code. Tapping the countdown view
 * validates the phone and posts a GetCodeApi request with type 2. A successful reply records the
 * number the code went to. Commit, from the button or the keyboard's done key, checks that the
 * phone is still that recorded number and that the code has the configured length, then opens
 * PasswordResetActivity with both values.
 */
package com.vellara.ysj.ui.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.widget.view.CountdownView;
import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.GetCodeApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.manager.InputTextManager;
import com.dranevel.app.R;

import java.util.regex.Pattern;

import okhttp3.Call;

/**
 *    忘记密码
 */
public final class PasswordForgetActivity extends AppActivity
        implements TextView.OnEditorActionListener {

    private EditText mPhoneView;
    private EditText mCodeView;
    private CountdownView mCountdownView;
    private Button mCommitView;

    /**
     * Phone number the last successful code request was sent for. It stays null until a reply with
     * code 200, so commit fails the phone check until a code has been sent for the exact number
     * now in the field.
     */
    private String mPhoneNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.password_forget_activity;
    }

    @Override
    protected void initView() {
        mPhoneView = findViewById(R.id.et_password_forget_phone);
        mCodeView = findViewById(R.id.et_password_forget_code);
        mCountdownView = findViewById(R.id.cv_password_forget_countdown);
        mCommitView = findViewById(R.id.btn_password_forget_commit);

        setOnClickListener(mCountdownView, mCommitView);
        mCodeView.setOnEditorActionListener(this);

        InputTextManager.with(this)
                .addView(mPhoneView)
                .addView(mCodeView)
                .setMain(mCommitView)
                .build();
    }

    @Override
    protected void initData() {
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == mCountdownView) {
            // 如果不是手机号码
            if (!isValidPhone(mPhoneView.getText().toString())) {
                mPhoneView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                toast(R.string.common_phone_input_error);
                return;
            }

            hideKeyboard(getCurrentFocus());
            GetCodeApi api = new GetCodeApi()
                    .setPhone(mPhoneView.getText().toString())
                    .setType(Integer.valueOf(2));
            EasyHttp.post(this)
                    .api(api)
                    .request(new HttpCallback<HttpData<Void>>(this) {

                        @Override
                        public void onStart(Call call) {
                            // The countdown starts when the request starts, before any reply, so
                            // it runs even if sending later fails.
                            mCountdownView.start();
                        }

                        @Override
                        public void onSucceed(HttpData<Void> data) {
                            // Only a non-null reply with code 200 counts as sent. The number is
                            // read from the field when the reply arrives, not when the request was
                            // made.
                            if (data != null && data.getCode() == 200) {
                                toast(R.string.common_code_send_hint);
                                mPhoneNumber = String.valueOf(mPhoneView.getText());
                            }
                        }
                    });
            return;
        }

        if (view == mCommitView) {

            // 如果不是手机号码
            if (!isValidPhone(mPhoneView.getText().toString()) || !TextUtils.equals(mPhoneNumber, String.valueOf(mPhoneView.getText()))) {
                mPhoneView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                toast(R.string.common_phone_input_error);
                return;
            }

            // 验证码长度校验
            if (mCodeView.getText().toString().length() != getResources().getInteger(R.integer.sms_code_length)) {
                mCodeView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                toast(R.string.common_code_error_hint);
                return;
            }

            PasswordResetActivity.start(getActivity(), mPhoneView.getText().toString(), mCodeView.getText().toString());
        }
    }

    /**
     * {@link android.app.Activity}
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the code on every resume, including a return from PasswordResetActivity, so a
        // previous code is not left in the field.
        mCodeView.setText("");
    }

    /**
     * 是否是一个有效的手机号
     */
    private boolean isValidPhone(String phone) {
        // Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
        // "13912345678" passes, and "12912345678" fails on its second digit.
        String regex = "^(1[3-9]\\d{9})$";
        return Pattern.matches(regex, phone);
    }

    /**
     * {@link TextView.OnEditorActionListener}
     */

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 当前必须按下的是完成键，才允许提交
        if (actionId == EditorInfo.IME_ACTION_DONE && mCommitView.isEnabled()) {
            // Routes through onClick, so the keyboard's done key gets the same checks as the
            // button. Returning true consumes the action, and any other action returns false so
            // the default handling applies.
            onClick(mCommitView);
            return true;
        }
        return false;
    }
}
