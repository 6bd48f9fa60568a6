/*
 * Lets the user hand a set of cloud-phone instances over to another phone number, after SMS
 * verification. initData reads the account's own phone number from the MMKV "account_cache" store
 * and reads the instance list passed in under "instances". onClick then drives three actions:
 * collapsing or expanding the list, requesting a code for the account's own number, and
 * confirming. confirmTransfer checks the target number, converts the instances with
 * getSelectDataList and calls InstanceUtil.transferDevice. On code 200 it shows a toast and resets
 * the app to HomeActivity.
 */
package com.vellara.ysj.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.widget.view.CountdownView;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.CodeVerificationApi;
import com.vellara.ysj.http.api.GetCodeApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.manager.InputTextManager;
import com.vellara.ysj.ui.adapter.TransferInstanceAdapter;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.regex.Pattern;

import okhttp3.Call;

public class TransferOperationActivity extends AppActivity {

    private RecyclerView mRecyclerView;
    private TextView mTotalView;
    private ImageView mArrowView;
    private EditText mPhoneNumber;
    private EditText mCodeView;
    private Button mCommitView;
    private CountdownView mCountdownView;

    /**
     * Stays null if the "instances" extra is missing. getSelectDataList iterates it without a null
     * check, so confirming relies on the click listeners being registered only for a non-empty
     * list.
     */
    private ArrayList<InstanceData> mInstances;
    private TransferInstanceAdapter mAdapter;
    /**
     * The account's own number, read from cache. The verification code is sent here, not to the
     * target number typed into mPhoneNumber.
     */
    String myPhoneNumber;
    private TextView tv_phone;

    @Override
    protected int getLayoutId() {
        return R.layout.transfer_operation_activity;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.rv_instance_code_list);
        tv_phone = findViewById(R.id.tv_phone);
        mAdapter = new TransferInstanceAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mTotalView = findViewById(R.id.tv_instance_codes);
        mArrowView = findViewById(R.id.iv_arrow);
        mPhoneNumber = findViewById(R.id.et_phone_number);
        mCommitView = findViewById(R.id.btn_confirm);
        mCountdownView = findViewById(R.id.cv_register_countdown);
        mCodeView = findViewById(R.id.et_register_code);

        InputTextManager.with(this)
                .addView(mPhoneNumber)
                .addView(mCodeView)
                .setMain(mCommitView)
                .build();
    }

    @Override
    protected void initData() {
        MMKV caCheMMkv = MMKV.mmkvWithID("account_cache");
        // If the key is absent, decodeString gives null, and the concatenation below shows the
        // literal text "null" before the prompt.
        myPhoneNumber = caCheMMkv.decodeString("account_user_phone_number");
        tv_phone.setText(myPhoneNumber + "进行身份验证");

        ArrayList<InstanceData> instances = (ArrayList<InstanceData>) getSerializable("instances");
        mInstances = instances;
        // All three click listeners are registered only here. With a null or empty list, none of
        // the buttons respond, so confirmTransfer can never run against a missing list.
        if (mInstances != null && !mInstances.isEmpty()) {
            mTotalView.setText(String.format(getString(R.string.instance_group_select_instance_count), mInstances.size()));
            mAdapter.setData(mInstances);
            setOnClickListener(R.id.ll_instance_codes, R.id.btn_confirm, R.id.cv_register_countdown);
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_instance_codes:
                // isShown is also false when an ancestor view is hidden, so the list is treated as
                // collapsed in that case and the next tap expands it.
                if (mRecyclerView.isShown()) {
                    mRecyclerView.setVisibility(View.GONE);
                    mArrowView.setBackground(AppCompatResources.getDrawable(this, R.drawable.arrows_top_ic));
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mArrowView.setBackground(AppCompatResources.getDrawable(this, R.drawable.arrows_bottom_ic));
                }
                break;
            case R.id.btn_confirm:
                confirmTransfer();

                break;
            case R.id.cv_register_countdown:
                // 获取验证码
                EasyHttp.post(this)
                        .api(new GetCodeApi()
                                .setPhone(myPhoneNumber)
                                .setType(3))
                        .request(new HttpCallback<HttpData<Void>>(this) {

                            @Override
                            public void onStart(Call call) {
                                mCountdownView.start();
                            }

                            @Override
                            public void onSucceed(HttpData<Void> data) {
                                if (data == null) return;
                                // Only code 200 produces feedback. Other codes and a null body end
                                // silently, leaving the user to rely on the countdown.
                                if (data.getCode() == 200){
                                    toast("验证码发送成功");
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                super.onFail(e);
                            }
                        });

                break;
            default:
                break;
        }
    }

    private void verification(String phone, String code) {
        EasyHttp.post(this)
                .api(new CodeVerificationApi()
                        .setCode(code)
                        .setPhoneNumber(phone))
                .request(new HttpCallback<HttpData<CodeVerificationApi.Bean>>(this) {
                    @Override
                    public void onFail(Exception e) {
                        if (isShowDialog()) hideDialog();
                        toast("校验失败，" + e.getMessage());
                    }

                    @Override
                    public void onSucceed(HttpData<CodeVerificationApi.Bean> data) {
                        if (isShowDialog()) hideDialog();

                        if (data == null || data.getData() == null) {
                            toast("网络异常，请稍后重试");
                        } else {
                            if (data.getData().isCheckCode()) {
                                confirmTransfer();
                            } else {
                                toast("身份校验失败，请重新操作");
                            }
                        }
                    }
                });
    }

    private void confirmTransfer() {
        // String.valueOf turns the Editable into a String. A null Editable would become the text
        // "null", which then fails the phone pattern.
        String phoneNumber = String.valueOf(mPhoneNumber.getText());
        if (TextUtils.isEmpty(phoneNumber) || !isValidPhone(phoneNumber)) {
            toast(R.string.common_phone_input_error);
            return;
        }

        // The code is sent exactly as typed, with no local format check. The server result decides
        // whether the transfer goes through.
        InstanceUtil.transferDevice(this, getSelectDataList(), phoneNumber,mCodeView.getText().toString(), new HttpCallback<HttpData<Void>>(this) {

            @Override
            public void onSucceed(HttpData<Void> data) {
                if (data == null) return;
                // On any non-200 code the server's message is shown and the user stays on this
                // screen to correct the input.
                if (data.getCode() != 200) {
                    toast(data.getMessage());
                } else {
                    toast("云手机转让成功");
                    backToHome();
                }
            }

        });
    }

    /**
     * Builds one InstanceChannelData per instance from its source and JZY code, keeping the list
     * order. An empty list yields an empty result.
     */
    private ArrayList<InstanceChannelData> getSelectDataList() {
        ArrayList<InstanceChannelData> dataList = new ArrayList<>();
        for (InstanceData data : mInstances) {
            dataList.add(new InstanceChannelData(data.getSource(), data.getJzyCode()));
        }
        return dataList;
    }

    private boolean isValidPhone(String phone) {
        // The pattern requires 11 digits: a 1, then a digit from 3 to 9, then nine more.
        // "13812345678" matches. "12812345678" fails on its second digit, and "+8613812345678"
        // fails on the leading plus.
        String pattern = "^(1[3-9]\\d{9})$";
        return Pattern.matches(pattern, phone);
    }

    private void backToHome() {
        // The 1000 ms delay leaves the success toast on screen before the switch.
        postDelayed(() -> {
            final Application app = ActivityManager.getInstance().getApplication();
            Intent intent = new Intent(app, HomeActivity.class);
            // The intent is started from the Application context, which requires
            // FLAG_ACTIVITY_NEW_TASK. FLAG_ACTIVITY_CLEAR_TASK removes the existing activities in
            // the task, so Back cannot return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(intent);
            getActivity().finish();
        }, 1_000);
    }
}
