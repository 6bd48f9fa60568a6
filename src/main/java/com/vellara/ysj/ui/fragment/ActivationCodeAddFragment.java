/*
 * Submits one or more typed activation codes to add new instances through
 * InstanceUtil.activationCodeAdd. A confirm tap passes a repeat-tap lock, picks a separator and
 * splits the text, then hands the list to addInstance. The callback in addInstance shows a loading
 * dialog for the request. It then either lists the failed codes in ActivationCodeFailListDialog
 * or, when none failed, restarts HomeActivity as a fresh task and finishes.
 */
package com.vellara.ysj.ui.fragment;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.PurchaseActivity;
import com.vellara.ysj.ui.dialog.ActivationCodeFailListDialog;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

public class ActivationCodeAddFragment extends AppFragment<PurchaseActivity> {

    /**
     * Set on an accepted tap and cleared by a post five seconds later; while it is true, further
     * confirm taps return at once, so the same codes are not sent twice.
     */
    private boolean mDoubleClick = false;

    public static ActivationCodeAddFragment newInstance() {
        return new ActivationCodeAddFragment();
    }

    private EditText mActivationCodes;


    @Override
    protected int getLayoutId() {
        return R.layout.activation_code_add_fragment;
    }

    @Override
    protected void initView() {
        mActivationCodes = findViewById(R.id.et_activation_codes);
        setOnClickListener(R.id.btn_confirm);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            if (mDoubleClick) {
                return;
            }
            mDoubleClick = true;
            postDelayed(() -> mDoubleClick = false, 5000);
            // Carriage returns are stripped so that "\r\n" line breaks reduce to "\n" before the
            // separator is chosen.
            String codes = mActivationCodes.getText().toString().replaceAll("\r", "");
            // The separator is picked by priority: a comma if any is present, else a newline, else
            // a space. For example "A,B\nC" splits on the comma into "A" and "B\nC". "A\nB C"
            // splits on the newline into "A" and "B C". String.split drops trailing empty pieces,
            // so a final separator adds no empty code.
            String splitR = ",";
            if (!codes.contains(",")) {
                splitR = "\n";
                if (!codes.contains("\n")) {
                    splitR = " ";
                }
            }
            List<String> list = new ArrayList<>(Arrays.asList(codes.split(splitR)));
            // The emptiness test is done on the text, not the list, because splitting an empty
            // string still yields one empty element.
            if (TextUtils.isEmpty(codes)) {
                toast(R.string.activation_code_empty);
            } else {
                addInstance(list);
            }
        }
    }

    /**
     * 添加实例
     */
    private void addInstance(List<String> list) {
        InstanceUtil.activationCodeAdd(this, list, new HttpCallback<HttpData<InstanceUtil.ActivationBean>>(this) {
            @Override
            public void onStart(Call call) {
                showDialog();
            }

            @Override
            public void onSucceed(HttpData<InstanceUtil.ActivationBean> data) {
                hideDialog();
                if (data == null) {
                    ToastUtils.show("网络错误，请稍后重试");
                    return;
                }
                // A 200 reply can still hold per-code failures, so failTotal decides between the
                // failure dialog and the success path.
                if (data.getCode() == 200) {
                    if (data.getData().getFailTotal() > 0) {
                        InstanceUtil.ActivationBean activationBean = data.getData();
                        new ActivationCodeFailListDialog.Builder(getActivity())
                                .setSuccessCount(activationBean.getSuccessTotal())
                                .setFailCount(activationBean.getFailTotal())
                                .setList(activationBean.getFailDetails())
                                .show();
                    } else {
                        // The one-second delay lets the toast show before the task is cleared.
                        // Starting from the Application context requires FLAG_ACTIVITY_NEW_TASK,
                        // and CLEAR_TASK drops the old back stack so HomeActivity becomes its
                        // root.
                        postDelayed(() -> {
                            toast("激活成功");
                            ActivityManager instance = ActivityManager.getInstance();
                            Application application = instance.getApplication();
                            Intent intent = new Intent(application, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            application.startActivity(intent);
                            finish();
                        }, 1000);


                    }
                } else {
                    ToastUtils.show("激活失败，错误代码：" + data.getCode());
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                toast("网络异常，请稍后重试");
                if (isShowDialog()) {
                    hideDialog();
                }
            }
        });
    }

}
