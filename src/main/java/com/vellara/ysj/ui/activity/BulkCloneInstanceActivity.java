/*
 * Screen for choosing cloud phones by group for a bulk clone; the selection lives in
 * mSelectInstances. initData builds the group adapter, hands it mHandler and requests the group
 * list, which fills the adapter on success. mHandler runs on the main looper. Messages 2 and 3 add
 * or remove a list of instances, 10000 and 10001 add or remove a single one, and each handled
 * message refreshes the "selected" count label. getSelectDataList turns the selection into
 * source/code pairs for a request, and backToHome returns to a fresh home task after one second.
 * The action button here only warns when nothing is selected.
 */
package com.vellara.ysj.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.manager.ActivityManager;
import com.vellara.ysj.ui.adapter.InstanceGroupAdapter;
import com.dranevel.app.R;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 批量 - 克隆云手机
 */
public class BulkCloneInstanceActivity extends AppActivity {

    protected RecyclerView mGroupRecyclerView;
    protected InstanceGroupAdapter mInstanceGroupAdapter;
    private TextView mTotalView;

    /**
     * Filled and emptied only through mHandler messages.
     */
    protected ArrayList<InstanceData> mSelectInstances = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.bulk_operations_activity;
    }

    @Override
    protected void initView() {
        mGroupRecyclerView = findViewById(R.id.rv_instance_group);
        mGroupRecyclerView.setItemAnimator(null);
        mTotalView = findViewById(R.id.tv_total);
        setOnClickListener(R.id.btn_operation);
    }

    @Override
    protected void initData() {
        // mHandler is passed in here, so selection changes made in the group list come back as the
        // messages handled below.
        mInstanceGroupAdapter = new InstanceGroupAdapter(this, mHandler, this, -1);
        mGroupRecyclerView.setAdapter(mInstanceGroupAdapter);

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
                    public void onSucceed(GetInstanceGroupApi.Bean result) {
                        if (result == null) return;

                        // Rows are applied only for code 200 with a non-empty list; otherwise the
                        // adapter keeps its previous content.
                        if (result.getCode() != 200) {
                            return;
                        }

                        if (result.getRows() != null && !result.getRows().isEmpty()) {
                            mInstanceGroupAdapter.setData(result.getRows());
                            hideDialog();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Apart from this warning the button does nothing here.
        if (mSelectInstances.isEmpty()) {
            toast("请选择云手机");
        }
    }

    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 2: {
                    // Bulk add skips instances already present, using InstanceData.equals through
                    // contains, so the list holds no duplicates from this path.
                    ArrayList<InstanceData> addList = (ArrayList<InstanceData>) msg.getData()
                            .getSerializable("addInstances");
                    if (addList == null || addList.isEmpty()) {
                        // Returning here also skips the count refresh at the end, which is
                        // harmless since nothing changed.
                        return;
                    }
                    for (InstanceData data : addList) {
                        if (!mSelectInstances.contains(data)) {
                            mSelectInstances.add(data);
                        }
                    }
                }
                break;
                case 3: {
                    ArrayList<InstanceData> deleteList = (ArrayList<InstanceData>) msg.getData()
                            .getSerializable("deleteInstances");
                    if (deleteList == null || deleteList.isEmpty()) {
                        return;
                    }
                    for (InstanceData data : deleteList) {
                        // remove(Object) drops the first equal element; instances not in the
                        // selection are ignored.
                        mSelectInstances.remove(data);
                    }
                }
                break;
                case 10000: {
                    InstanceData instance = (InstanceData) msg.getData().getSerializable("instance");
                    mSelectInstances.add(instance);
                }
                break;
                case 10001: {
                    InstanceData instance = (InstanceData) msg.getData().getSerializable("instance");
                    mSelectInstances.remove(instance);
                }
                break;
            }

            // The handler already runs on the main looper, so runOnUiThread executes this at once;
            // the label shows the current selection size, e.g. "已选择3台云手机".
            runOnUiThread(() -> mTotalView.setText("已选择" + mSelectInstances.size() + "台云手机"));
        }
    };

    /**
     * Builds a new list of source/code pairs in selection order, so callers can change it without
     * touching mSelectInstances.
     */
    protected ArrayList<InstanceChannelData> getSelectDataList() {
        ArrayList<InstanceChannelData> list = new ArrayList<>();
        for (InstanceData data : mSelectInstances) {
            list.add(new InstanceChannelData(data.getSource(), data.getJzyCode()));
        }
        return list;
    }

    protected void backToHome() {
        // After a 1000 ms delay, NEW_TASK with CLEAR_TASK from the application context clears the
        // back stack so HomeActivity is the only activity left, and this screen finishes.
        postDelayed(() -> {
            Application app = ActivityManager.getInstance().getApplication();
            Intent intent = new Intent(app, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(intent);
            getActivity().finish();
        }, 1000);
    }
}
