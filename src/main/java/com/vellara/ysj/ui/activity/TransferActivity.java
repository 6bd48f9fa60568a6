/*
 * Lets the user pick cloud phones from grouped lists and passes them to the transfer operation
 * screen. Group rows come from one GetInstanceGroupApi request and go into InstanceGroupAdapter,
 * which is given mHandler and type 1001. Selection changes arrive as handler messages (10000
 * single add, 10001 single remove, 2 batch add, 3 batch remove) that edit mSelectInstances and
 * refresh the count label. The operation button forwards that list, the select-all row toggles
 * each group checkbox shown in the list, and the title bar's right button opens the transfer
 * history.
 */
package com.vellara.ysj.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.adapter.InstanceGroupAdapter;
import com.dranevel.app.R;

import java.util.ArrayList;

import okhttp3.Call;

/**
 *    desc   :  转移
 */
public class TransferActivity extends AppActivity {

    private Button mOperationButton;
    private RecyclerView mGroupRecyclerView;

    private TextView mTotalView;

    private LinearLayout ll_select_all;

    private AppCompatCheckBox iv_group_select;
    /**
     * The shared selection state, edited only inside handleMessage. A single add (10000) does not
     * check for duplicates; a batch add (2) does.
     */
    private ArrayList<InstanceData> mSelectInstances = new ArrayList<>();
    private InstanceGroupAdapter mInstanceGroupAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.transfer_activity;
    }

    @Override
    protected void initView() {
        mGroupRecyclerView = findViewById(R.id.rv_instance_group);
        ll_select_all = findViewById(R.id.ll_select_all);
        iv_group_select = findViewById(R.id.iv_group_select);

        // 不使用动画
        mGroupRecyclerView.setItemAnimator(null);
        // 1001：转移类型
        mInstanceGroupAdapter = new InstanceGroupAdapter(this,mHandler,this,1001);
        mGroupRecyclerView.setAdapter(mInstanceGroupAdapter);

        mOperationButton = findViewById(R.id.btn_operation);
        mTotalView = findViewById(R.id.tv_total);

        setOnClickListener(mOperationButton,ll_select_all);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        EasyHttp.get(this)
                .api(new GetInstanceGroupApi())
                .request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {
                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onSucceed(GetInstanceGroupApi.Bean bean) {
                        if (bean == null) {
                            return;
                        }
                        // A body with a code other than 200, or one with no rows, returns here and
                        // leaves the adapter without data.
                        if (bean.getCode() != 200) {
                            return;
                        }
                        if (bean.getRows() == null || bean.getRows().isEmpty()) {
                            return;
                        }
                        mInstanceGroupAdapter.setData(bean.getRows());
                        hideDialog();

                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }
                });
    }

    @Override
    public void onRightClick(View view) {
        startActivity(TransferHistoryActivity.class);
    }

    @Override
    public void onClick(View view) {
        if (view == mOperationButton) {
            // An empty selection stops here with a prompt, so TransferOperationActivity is only
            // opened from this path with at least one instance.
            if (mSelectInstances.isEmpty()) {
                toast("请选择云手机");
                return;
            }

            Intent intent = new Intent();
            intent.setClass(getContext(),TransferOperationActivity.class);
            // The list is passed as a Serializable ArrayList under the key "instances".
            intent.putExtra("instances",mSelectInstances);
            startActivity(intent);
        } else if (view == ll_select_all) {
            // isChecked gives the state before the tap: unchecked means select everything, checked
            // means clear everything.
            if (!iv_group_select.isChecked()) { // 编辑状态变为不是编辑状态  全部选中
                selectAll(true);
                iv_group_select.setChecked(true);
            } else { // 不是编辑状态变为编辑状态  全部清空
                // A copy of the selection is sent as message 3, so the handler removes exactly
                // those instances. sendMessage only queues it, so selectAll(false) below runs
                // before the handler processes it.
                Bundle bundle = new Bundle();
                bundle.clear();
                Message msg = Message.obtain();
                bundle.putSerializable("deleteInstances", new ArrayList<>(mSelectInstances));
                msg.setData(bundle);
                msg.what = 3;
                mHandler.sendMessage(msg);
                selectAll(false);
                iv_group_select.setChecked(false);
            }
        }
    }

    /**
     * 选中（或清空）可转移的全部云手机：逐个勾选（或取消）页面上各分组的全选
     */
    private void selectAll(boolean select) {
        // Walks the row views currently attached to the group list and toggles each row's group
        // checkbox.
        for (int i = 0; i < mGroupRecyclerView.getChildCount(); i++) {
            CheckBox groupCheck = mGroupRecyclerView.getChildAt(i).findViewById(R.id.iv_group_select_check);
            // The opposite state is set first so that performClick flips the box to the requested
            // state and fires its click handler. For example, select=true sets false, and the
            // click then makes it true.
            groupCheck.setChecked(!select);
            groupCheck.performClick();
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread, in order with click
     * handling.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 选中单台云手机
                case 10000:
                    InstanceData mInstanceData = (InstanceData) msg.getData().getSerializable("instance");
                    mSelectInstances.add(mInstanceData);
                    break;
                // 取消选中单台云手机
                case 10001:
                    InstanceData instanceData = (InstanceData) msg.getData().getSerializable("instance");
                    // remove drops only the first element equal to the given instance, so the
                    // match depends on InstanceData.equals.
                    mSelectInstances.remove(instanceData);
                    break;
                // 批量取消选中
                case 3: {
                    ArrayList<InstanceData> arrayList = (ArrayList<InstanceData>) msg.getData().getSerializable("deleteInstances");
                    // An empty or missing batch returns before the count label is refreshed.
                    if (arrayList == null || arrayList.isEmpty()) {
                        return;
                    }
                    for (InstanceData instanceData1 : arrayList) {
                        mSelectInstances.remove(instanceData1);
                    }
                    break;
                }
                // 批量选中
                case 2: {
                    ArrayList<InstanceData> arrayList = (ArrayList<InstanceData>) msg.getData().getSerializable("addInstances");
                    if (arrayList == null || arrayList.isEmpty()) {
                        return;
                    }
                    for (InstanceData instanceData1 : arrayList) {
                        // The contains check stops a batch add from duplicating instances that are
                        // already selected.
                        if (!mSelectInstances.contains(instanceData1)) {
                            mSelectInstances.add(instanceData1);
                        }
                    }
                }
                break;
            }
            // Each case that reaches here refreshes the label; for example, three selected shows
            // "已选择3台云手机".
            TransferActivity.this.runOnUiThread(() -> {
                mTotalView.setText("已选择" + mSelectInstances.size() + "台云手机");
            });
        }
    };
}
