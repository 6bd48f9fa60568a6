/*
 * Lets a signed-in user delete their account after confirming with an SMS code. initData reads the
 * cached user id and phone number from the "account_cache" MMKV store and shows them. Tapping the
 * countdown view requests a code for that phone number. Tapping the commit button checks the
 * code's length and then sends a DELETE request. On success a tips dialog appears, and when it
 * closes, logout runs and opens the code-login screen whether or not the logout request succeeds.
 */
package com.vellara.ysj.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.vellara.widget.view.CountdownView;
import com.vellara.ysj.aop.Log;
import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.DeleteAccountApi;
import com.vellara.ysj.http.api.GetCodeApi;
import com.vellara.ysj.http.api.LogoutApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.manager.InputTextManager;
import com.vellara.ysj.ui.dialog.TipsDialog;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

import okhttp3.Call;

public final class DeleteAccountActivity extends AppActivity {

    private CountdownView mCountdownView;
    private EditText mCodeView;
    private Button mCommitView;
    /**
     * Filled in initData and sent as the phone for every code request, so initData must run before
     * any code request.
     */
    private String mPhoneNumber;
    private TextView tv_id,tv_name;

    @Log
    public static void start(Context context) {
        Intent intent = new Intent(context, DeleteAccountActivity.class);
        // Starting an activity from a non-Activity context such as the Application requires
        // FLAG_ACTIVITY_NEW_TASK, or Android throws at startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.delete_account_activity;
    }

    @Override
    protected void initView() {
        mCountdownView = findViewById(R.id.cv_register_countdown);
        tv_id=findViewById(R.id.tv_id);
        tv_name=findViewById(R.id.tv_name);
        mCodeView = findViewById(R.id.et_register_code);
        mCommitView = findViewById(R.id.btn_password_reset_commit);
        // Both views share one listener, and onClick tells them apart by reference.
        setOnClickListener(mCommitView, mCountdownView);
        InputTextManager.with(this)
                .addView(mCodeView)
                .setMain(mCommitView)
                .build();
    }

    @Override
    protected void initData() {
        MMKV mmkvWithID = MMKV.mmkvWithID("account_cache");
        int userID = mmkvWithID.decodeInt("account_user_id");
        mPhoneNumber = mmkvWithID.decodeString("account_user_phone_number");
        tv_id.setText("UID："+userID);
        tv_name.setText(mPhoneNumber);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == mCommitView) {
            // 判断验证码是否合法
            if (mCodeView.getText().toString().length() != getResources().getInteger(R.integer.sms_code_length)) {
                // A code of the wrong length shakes the field, shows a hint and returns before any
                // request. For example, if sms_code_length were 6, "12345" would be rejected.
                mCodeView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                toast(R.string.common_code_error_hint);
                return;
            }
            hideKeyboard(getCurrentFocus());
            EasyHttp.delete(this)
                    .api(new DeleteAccountApi()
                            .setCode(mCodeView.getText().toString()))
                    .request(new HttpCallback<HttpData<Void>>(this) {
                        @Override
                        public void onSucceed(HttpData<Void> data) {
                            // A null body is reported as a network error, while a non-200 code
                            // shows the server's own message; neither opens the success dialog.
                            if (data == null){
                                ToastUtils.show("网络异常，请稍后重试");
                                return ;
                            }
                            if (data.getCode()!=200){
                                ToastUtils.show("网络异常，"+ data.getMessage());
                                return ;
                            }

                            // The dialog shows for 2000 ms, and logout is tied to its dismissal,
                            // so the session ends only after the user has seen the confirmation.
                            new TipsDialog.Builder(getActivity())
                                    .setIcon(R.drawable.tips_finish_ic)
                                    .setMessage(R.string.delete_account_success)
                                    .setDuration(2000)
                                    .addOnDismissListener(dialog -> logout())
                                    .show();
                        }
                    });
        } else if (view == mCountdownView) {
            // The cached phone number is sent with type 4, and the returned data is not used.
            EasyHttp.post(this)
                    .api(new GetCodeApi()
                            .setPhone(mPhoneNumber)
                            .setType(4))
                    .request(new HttpCallback<HttpData<Void>>(this) {

                        @Override
                        public void onStart(Call call) {
                            // The countdown starts as soon as the request begins, so it keeps
                            // running even if sending later fails.
                            mCountdownView.start();
                        }

                        @Override
                        public void onSucceed(HttpData<Void> data) {
                            // Only a 200 response shows the success toast; any other result shows
                            // nothing from this callback.
                            if (data != null && data.getCode()==200){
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
    //退出登录
    private void logout(){

        EasyHttp.post(this)
                .api(new LogoutApi())
                .request(new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onFail(Exception e) {
                        // Failure and success both lead to startLogin, so the user reaches the
                        // login screen even when the logout request fails.
                        startLogin();
                    }

                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        startLogin();
                    }
                });

    }


    private void startLogin(){

        // The Application context is used because this activity is already ending, and starting
        // from it needs FLAG_ACTIVITY_NEW_TASK below.
        Application application= ActivityManager.getInstance().getApplication();

        Intent intent=new Intent(application, VerificationCodeLoginActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        application.startActivity(intent);
        ActivityManager.getInstance().finishAllActivities(VerificationCodeLoginActivity.class);

    }

}
