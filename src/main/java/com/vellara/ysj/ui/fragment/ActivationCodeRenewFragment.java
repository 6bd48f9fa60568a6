/*
 * Renews existing instances with activation codes. initData loads the instance list into a
 * RenewalInstanceAdapter and drops instances whose auth is "2". The adapter reports checkbox
 * changes through mHandler, which keeps mSelectInstances in step with the ticks, and the search
 * box filters the adapter. On confirm, renew splits the typed codes. It then sends all of them for
 * a single selected instance, or pairs code i with selected instance i in one batch request. Both
 * paths handle results the same way, with the failure dialog or a restart into HomeActivity, and
 * onPause clears the selection.
 */
package com.vellara.ysj.ui.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.api.ActivationCodeRenewListApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.ui.activity.ActivationCodeActivity;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.adapter.RenewalInstanceAdapter;
import com.vellara.ysj.ui.dialog.ActivationCodeFailListDialog;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

public class ActivationCodeRenewFragment extends AppFragment<ActivationCodeActivity> {

    private static final String TAG = "ActivationCodeRenewFrag";
    /**
     * Same five-second repeat-tap lock as the add screen; it is set in renew and cleared by a
     * delayed post.
     */
    private boolean mDoubleClick = false;

    public static ActivationCodeRenewFragment newInstance() {
        return new ActivationCodeRenewFragment();
    }

    private Button mConfitmButton;
    private TextView mActivationCodes;
    private TextView tv_instance_total;
    private RecyclerView mInstanceList;
    private RenewalInstanceAdapter mInstanceAdapter;
    private CheckBox mCheckBox;
    /**
     * Holds the JzyCode of each instance kept after the auth filter; its size is the count shown
     * in tv_instance_total.
     */
    private List<String> mInstanceCodes;
    private ImageView ic_empty;
    private EditText etSearch;

    //当前所有选择的 勾选的实例
    private List<InstanceData> mSelectInstances = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activation_code_renew_fragment;
    }


    @Override
    protected void initView() {
        mConfitmButton = findViewById(R.id.btn_confirm);
        mActivationCodes = findViewById(R.id.et_activation_codes);
        tv_instance_total = findViewById(R.id.tv_instance_total);
        mInstanceList = findViewById(R.id.rv_instance_list);
        mCheckBox = findViewById(R.id.cb_select_check);
        ic_empty = findViewById(R.id.ic_empty);
        etSearch = findViewById(R.id.etSearch);
        // The adapter gets mHandler so its selection events reach handleMessage on the main
        // looper. setParentCheckBox links it to the select-all box.
        mInstanceAdapter = new RenewalInstanceAdapter(getAttachActivity(), mHandler);

        mInstanceAdapter.setParentCheckBox(mCheckBox);
        mInstanceList.setAdapter(mInstanceAdapter);
        setOnClickListener(mConfitmButton, mCheckBox);
        // Toggling the select-all box selects or clears every row through the adapter;
        // mSelectInstances is not changed directly here.
        mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mInstanceAdapter.selectAll();
            } else {
                mInstanceAdapter.cancelAll();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on each change with the whole current text, so clearing the box passes
                // an empty string.
                mInstanceAdapter.filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void initData() {
        getInstanceData();
    }
    /**
     * 获取实例code
     */
    private void getInstanceData() {
        // Each early return below leaves the empty placeholder visible and the total text
        // unchanged; onFail only defers to the base callback.
        InstanceUtil.getInstanceList(this, 0, 0, 0, new HttpCallback<com.vellara.ysj.http.util.InstanceUtil.InstanceListBean>(this) {
            @Override
            public void onSucceed(com.vellara.ysj.http.util.InstanceUtil.InstanceListBean data) {
                if (data == null) {
                    return;
                }
                if (data.getCode() != 200) {
                    return;
                }
                if (data.getRows() == null || data.getRows().isEmpty()) {
                    return;
                }
                List<InstanceData> datalist = new ArrayList<>();
                mInstanceCodes = new ArrayList<>(data.getRows().size());
                // mInstanceCodes and datalist are filled side by side, so both hold the same
                // instances in server order, minus those whose auth is "2".
                for (InstanceData instanceData : data.getRows()) {
                    // 跳过 auth 为 "2" 的实例
                    if (!TextUtils.equals("2", instanceData.getAuth())) {
                        mInstanceCodes.add(instanceData.getJzyCode());
                        datalist.add(instanceData);
                    }
                }
                //有可用实例时才显示列表
                if (!mInstanceCodes.isEmpty()) {
                    // If every row was filtered out, the placeholder stays visible, yet the total
                    // below is still set and shows zero.
                    ic_empty.setVisibility(View.GONE);
                    mInstanceAdapter.setData(datalist);
                    mInstanceList.setVisibility(View.VISIBLE);
                }
                tv_instance_total.setText(String.format(getString(R.string.renewal_instance_total), mInstanceCodes.size()));
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled here; the select-all box acts through its
        // checked-change listener.
        if (v == mConfitmButton) {
            if (mSelectInstances == null || mSelectInstances.isEmpty()) {
                toast("请选择云手机");
            } else {
                renew();
            }
        }
    }

    /**
     * Runs only when at least one instance is selected. It uses the same separator priority as the
     * add screen: a comma, else a newline, else a space.
     */
    private void renew() {
        if (mDoubleClick) {
            return;
        }
        mDoubleClick = true;
        postDelayed(() -> mDoubleClick = false, 5000);
        String codes = mActivationCodes.getText().toString().replaceAll("\r", "");
        String splitR = ",";
        if (!codes.contains(",")) {
            splitR = "\n";
            if (!codes.contains("\n")) {
                splitR = " ";
            }
        }
        Log.e(TAG, "renew: " + splitR);

        List<String> list = new ArrayList<>(Arrays.asList(codes.split(splitR)));
        if (TextUtils.isEmpty(codes)) {
            toast(R.string.activation_code_empty);
        } else {
            Log.e(TAG, "renew: " + codes + ",," + list.size() + mSelectInstances.size());
            // Two cases pass: exactly one instance selected with any number of codes, or as many
            // codes as selected instances. For example, 3 instances with 3 codes pass and 1
            // instance with 2 codes passes, but 2 instances with 3 codes are rejected.
            if (list.size() != mSelectInstances.size() && mSelectInstances.size() != 1) {
                toast("激活码数量与云机数量不匹配");
            } else {
                //单实例续费
                if (mSelectInstances.size() == 1) {
                    // Every code goes to this one instance in a single request.
                    InstanceChannelData instance = new InstanceChannelData(mSelectInstances.get(0).getSource(), mSelectInstances.get(0).getJzyCode());
                    InstanceUtil.activationCodeRenew(this, instance, list, new HttpCallback<HttpData<InstanceUtil.ActivationBean>>(this) {
                        @Override
                        public void onStart(Call call) {
                            showDialog();
                        }

                        @Override
                        public void onSucceed(HttpData<InstanceUtil.ActivationBean> data) {
                            if (isShowDialog()) {
                                hideDialog();
                            }
                            if (data == null) {
                                ToastUtils.show("网络错误，请稍后重试");
                                return;
                            }
                            if (data.getCode() == 200) {
                                // Any per-code failure shows the dialog and keeps this screen open
                                // instead of leaving it.
                                if (data.getData().getFailTotal() > 0) {
                                    showFailListDialog(data.getData());
                                } else {
                                    // After one second the app restarts into HomeActivity as the
                                    // root of a new task (NEW_TASK with CLEAR_TASK from the
                                    // Application context), then this screen finishes.
                                    postDelayed(() -> {
                                        toast("续费激活成功");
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

                            if (isShowDialog()) {
                                hideDialog();
                            }
                        }
                    });
                } else {
                    //列表续费
                    ActivationCodeRenewListApi activationCodeRenewListApi = new ActivationCodeRenewListApi();
                    List<ActivationCodeRenewListApi.ActionCodeBatchRenew> renewLists = new ArrayList<>();
                    // Pairs by index, sending list.get(i) with mSelectInstances.get(i). The size
                    // check above makes both lists the same length in this branch, because it runs
                    // only when more than one instance is selected.
                    for (int i = 0; i < mSelectInstances.size(); i++) {
                        Log.e(TAG, "renew: " + mSelectInstances.get(i).toString());
                        ActivationCodeRenewListApi.ActionCodeBatchRenew renew = new ActivationCodeRenewListApi.ActionCodeBatchRenew();
                        renew.setActivationCode(list.get(i));
                        InstanceChannelData instanceChannelData = new InstanceChannelData(mSelectInstances.get(i).getSource(), mSelectInstances.get(i).getJzyCode());
                        renew.setInstance(instanceChannelData);
                        renewLists.add(renew);
                    }
                    activationCodeRenewListApi.setInstance(renewLists);
                    InstanceUtil.activationCodeRenewList(this, activationCodeRenewListApi, new HttpCallback<HttpData<InstanceUtil.ActivationBean>>(this) {
                        @Override
                        public void onStart(Call call) {
                            showDialog();
                        }

                        @Override
                        public void onSucceed(HttpData<InstanceUtil.ActivationBean> data) {
                            if (isShowDialog()) {
                                hideDialog();
                            }
                            if (data == null) {
                                ToastUtils.show("网络错误，请稍后重试");
                                return;
                            }
                            if (data.getCode() == 200) {
                                if (data.getData().getFailTotal() > 0) {
                                    showFailListDialog(data.getData());
                                } else {
                                    postDelayed(() -> {
                                        toast("续费激活成功");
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

                            if (isShowDialog()) {
                                hideDialog();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the success and fail counts with each entry from failDetails; both renewal paths use
     * it.
     */
    private void showFailListDialog(InstanceUtil.ActivationBean activationBean) {
        new ActivationCodeFailListDialog.Builder(getActivity())
                .setSuccessCount(activationBean.getSuccessTotal())
                .setFailCount(activationBean.getFailTotal())
                .setList(activationBean.getFailDetails())
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unchecking the select-all box fires its listener, which clears the rows only if the box
        // was checked. The explicit cancelAll also clears rows that were ticked one by one.
        if (mCheckBox != null && mInstanceAdapter != null) {
            mCheckBox.setChecked(false);
            mInstanceAdapter.cancelAll();

        }
    }

    /**
     * Takes selection events on the main thread. Case 110 adds and 111 removes one instance stored
     * under "instance". Case 112 adds and 113 removes a list stored under "addInstances" or
     * "deleteInstances". Removal and the contains check use InstanceData's equals.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110:
                    Bundle bundle = msg.getData();
                    InstanceData instance = (InstanceData) bundle.getSerializable("instance");
                    mSelectInstances.add(instance);
                    setInstanceTotal();
                    break;
                case 111:
                    bundle = msg.getData();
                    instance = (InstanceData) bundle.getSerializable("instance");
                    mSelectInstances.remove(instance);
                    setInstanceTotal();
                    break;
                case 112:
                    bundle = msg.getData();
                    ArrayList<InstanceData> addInstances = (ArrayList<InstanceData>) bundle.getSerializable("addInstances");
                    // A missing or empty list returns before setInstanceTotal is called.
                    if (addInstances == null || addInstances.isEmpty()) {
                        return;
                    }
                    for (InstanceData addInstance : addInstances) {
                        // Instances already selected are skipped, so selecting all after single
                        // picks adds no duplicates that would shift the index pairing in renew.
                        if (!mSelectInstances.contains(addInstance)) {
                            mSelectInstances.add(addInstance);
                        }
                    }
                    setInstanceTotal();
                    break;
                case 113:
                    bundle = msg.getData();
                    ArrayList<InstanceData> deleteInstances = (ArrayList<InstanceData>) bundle.getSerializable("deleteInstances");
                    if (deleteInstances == null || deleteInstances.isEmpty()) {
                        return;
                    }
                    for (InstanceData deleteInstance : deleteInstances) {
                        mSelectInstances.remove(deleteInstance);
                    }
                    setInstanceTotal();
                    break;
            }
        }
    };

    private void setInstanceTotal() {
    }

    /**
     * Row adapter that shows each instance as one text line with a divider.
     */
    private static final class InstanceCodesAdapter extends AppAdapter<InstanceData> {


        private InstanceCodesAdapter(Context context) {
            super(context);

        }

        @Override
        public InstanceCodesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InstanceCodesAdapter.ViewHolder();
        }


        private final class ViewHolder extends AppAdapter<?>.ViewHolder {

            private final TextView mTextView;
            private final View mLineView;

            ViewHolder() {
                super(R.layout.common_code_item);
                mTextView = findViewById(R.id.tv_code_text);
                mLineView = findViewById(R.id.vv_line);
            }

            @Override
            public void onBindView(int position) {
                InstanceData instanceData = getItem(position);
                // Shows the name, falling back to JzyCode when the name is empty.
                mTextView.setText(TextUtils.isEmpty(instanceData.getName()) ? instanceData.getJzyCode() : instanceData.getName());
                // The divider is hidden under the last row only.
                if (position == getCount() - 1) {
                    mLineView.setVisibility(View.GONE);
                }
            }
        }
    }

}
