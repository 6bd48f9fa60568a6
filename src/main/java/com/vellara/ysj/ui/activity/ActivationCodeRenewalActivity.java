/*
 * Lets the user pick one cloud phone and renew it with a batch of activation codes typed into a
 * text field. initData fetches the instance list and the adapter shows only entries whose auth is
 * not "2". Tapping the code row opens or closes that list, and choosing an item stores it in
 * mSelectInstance and closes the list. Confirm requires a selection, then renew() splits the text
 * into codes and sends them with the instance's source and code. A response with any failures
 * opens a dialog listing them; full success returns to a fresh home screen after one second.
 */
package com.vellara.ysj.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.vellara.base.BaseAdapter;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.app.AppAdapter;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.ui.dialog.ActivationCodeFailListDialog;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

/**
 * 批量-激活码续费
 */
public class ActivationCodeRenewalActivity extends AppActivity implements BaseAdapter.OnItemClickListener {

    private DrawableTextView mInstanceCode;
    private LinearLayout mInstanceCodeLayout;
    private Button mConfitmButton;
    private RecyclerView mInstanceRecyclerView;
    private InstanceCodesAdapter mAdapter;
    /**
     * Stays null until a list item is tapped; the confirm button refuses to renew while it is
     * null.
     */
    private InstanceData mSelectInstance = null;
    private TextView mActivationCodes;
    private ImageView mArrowView;
    /**
     * Set on each renew attempt and cleared by a timer 5 seconds later, so repeated taps within
     * that window are silently ignored even if the request has already finished.
     */
    private boolean mDoubleClick = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activation_code_renew_activity;
    }

    @Override
    protected void initView() {
        mInstanceCode = findViewById(R.id.tv_instance_code);
        mInstanceCodeLayout = findViewById(R.id.ll_instance_code);
        mConfitmButton = findViewById(R.id.btn_confirm);
        mInstanceRecyclerView = findViewById(R.id.rv_instance_code_list);
        mActivationCodes = findViewById(R.id.et_activation_codes);
        mArrowView = findViewById(R.id.iv_arrow);

        mAdapter = new InstanceCodesAdapter(getContext());
        mAdapter.setOnItemClickListener(this);
        mInstanceRecyclerView.setItemAnimator(null);
        mInstanceRecyclerView.setAdapter(mAdapter);

        setOnClickListener(mInstanceCodeLayout, mConfitmButton);
    }

    @Override
    protected void initData() {
        getInstanceCodes();
    }

    private void getInstanceCodes() {
        InstanceUtil.getInstanceList(this, 0, 0, 0,
                new HttpCallback<InstanceUtil.InstanceListBean>(this) {

                    @Override
                    public void onSucceed(InstanceUtil.InstanceListBean result) {
                        // A null result, a non-200 code or an empty row list leaves the adapter
                        // unchanged and shows nothing to the user.
                        if (result == null) {
                            return;
                        }

                        if (result.getCode() != 200) {
                            return;
                        }

                        List<InstanceData> list = result.getRows();
                        if (list == null || list.isEmpty()) {
                            return;
                        }

                        List<InstanceData> allowRenewal = new ArrayList<>();
                        for (InstanceData data : list) {
                            // TextUtils.equals treats a null auth as unequal to "2", so entries
                            // without an auth value are kept.
                            if (!TextUtils.equals("2", data.getAuth())) {
                                allowRenewal.add(data);
                            }
                        }

                        mAdapter.setData(allowRenewal);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }
                });
    }

    @Override
    public void onItemClick(@NonNull RecyclerView recyclerView, @NonNull View itemView, int position) {
        // The picked item becomes the target of the next renew; a null item leaves the list open
        // and the label unchanged.
        mSelectInstance = mAdapter.getItem(position);
        if (mSelectInstance == null) {
            return;
        }

        mInstanceCode.setText(mSelectInstance.getJzyCode());
        mInstanceRecyclerView.setVisibility(View.GONE);
        // The arrow icon follows the list state: the top arrow while the list is hidden, the
        // bottom arrow while it is shown.
        mArrowView.setBackground(AppCompatResources.getDrawable(this, R.drawable.arrows_top_ic));
    }

    @Override
    public void onClick(View view) {
        if (view == mInstanceCodeLayout) {
            // isShown is also false when an ancestor view is hidden, in which case this branch
            // opens the list.
            if (mInstanceRecyclerView.isShown()) {
                mInstanceRecyclerView.setVisibility(View.GONE);
                mArrowView.setBackground(AppCompatResources.getDrawable(this, R.drawable.arrows_top_ic));
            } else {
                mInstanceRecyclerView.setVisibility(View.VISIBLE);
                mArrowView.setBackground(AppCompatResources.getDrawable(this, R.drawable.arrows_bottom_ic));
            }
            return;
        }

        if (view == mConfitmButton) {
            if (mSelectInstance == null) {
                toast("请选择云手机");
                return;
            }

            renew();
        }
    }

    private void renew() {
        if (mDoubleClick) {
            return;
        }
        mDoubleClick = true;

        // The timer is independent of the request, so a slow request can overlap a second attempt
        // once 5 seconds have passed.
        postDelayed(() -> mDoubleClick = false, 5000);

        // Carriage returns are stripped first so Windows line endings split on "\n". Only one
        // separator is used, picked in order comma, newline, space; for "A,B\nC" the comma wins
        // and the codes are "A" and "B\nC".
        String activationCodes = mActivationCodes.getText().toString().replaceAll("\r", "");
        String spilt = ",";
        if (!activationCodes.contains(",")) {
            spilt = "\n";
            if (!activationCodes.contains("\n")) {
                spilt = " ";
            }
        }

        // String.split drops trailing empty strings but keeps inner ones, so "A,,B" yields "A",
        // "", "B"; elements are not trimmed.
        List<String> list = new ArrayList<>(Arrays.asList(activationCodes.split(spilt)));

        // splitting an empty string still yields one empty element
        if (TextUtils.isEmpty(activationCodes) || list.isEmpty()) {
            // The list can be empty even for non-empty text: "," split on "," yields no elements
            // at all.
            toast(R.string.activation_code_empty);
            return;
        }

        // All codes go in one request, tied to the selected instance's source and code.
        InstanceUtil.activationCodeRenew(this,
                new InstanceChannelData(mSelectInstance.getSource(), mSelectInstance.getJzyCode()),
                list, new HttpCallback<HttpData<InstanceUtil.ActivationBean>>(this) {

                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onSucceed(HttpData<InstanceUtil.ActivationBean> result) {
                        if (isShowDialog()) {
                            hideDialog();
                        }

                        if (result == null) {
                            ToastUtils.show("网络错误，请稍后重试");
                            return;
                        }

                        if (result.getCode() != 200) {
                            ToastUtils.show("激活失败，错误代码：" + result.getCode());
                            return;
                        }

                        // On a partial failure the user stays on this screen with the text still
                        // filled in; only a result with zero failures navigates away.
                        if (result.getData().getFailTotal() > 0) {
                            showFailListDialog(result.getData());
                        } else {
                            // The 1000 ms delay lets the success toast appear first. NEW_TASK with
                            // CLEAR_TASK from the application context discards the existing back
                            // stack, so HomeActivity starts as the only activity.
                            postDelayed(() -> {
                                toast("续费激活成功");
                                Application app = ActivityManager.getInstance().getApplication();
                                Intent intent = new Intent(app, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                app.startActivity(intent);
                                finish();
                            }, 1000);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // The dialog is hidden after the base callback has handled the error.
                        super.onFail(e);
                        if (isShowDialog()) {
                            hideDialog();
                        }
                    }
                });
    }

    private void showFailListDialog(InstanceUtil.ActivationBean bean) {
        new ActivationCodeFailListDialog.Builder(this)
                .setSuccessCount(bean.getSuccessTotal())
                .setFailCount(bean.getFailTotal())
                .setList(bean.getFailDetails())
                .show();
    }

    /**
     * Lists renewable instances as single text rows for the drop-down under the code field.
     */
    private static final class InstanceCodesAdapter extends AppAdapter<InstanceData> {

        private InstanceCodesAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder();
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
                InstanceData data = getItem(position);
                // Shows the instance name, or its code when the name is empty.
                mTextView.setText(TextUtils.isEmpty(data.getName()) ?
                        data.getJzyCode() : data.getName());
                // Hides the divider under the last row only.
                if (position == (getCount() - 1)) {
                    mLineView.setVisibility(View.GONE);
                }
            }
        }
    }
}
