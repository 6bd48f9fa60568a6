/*
 * Shows the user's instance groups, lets the user add, rename or delete a group, and lets the user
 * move selected instances into a group. initData fetches the groups into
 * InstanceGroupManagerAdapter, and every successful add, edit or delete calls initData again to
 * reload them. The adapter gets mHandler and an OnCallBackListener: handler messages add or remove
 * entries in mSelectInstances and refresh the count label, and callback keys open the edit or
 * delete dialog. The move button sends the selection to InstanceGroupChooseActivity through
 * mLauncher, and an OK result restarts this activity so it reloads from scratch.
 */
package com.vellara.ysj.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.base.BaseDialog;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.http.api.AddInstanceGroupApi;
import com.vellara.ysj.http.api.DeleteInstanceGroupApi;
import com.vellara.ysj.http.api.EditInstanceGroupApi;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.ui.adapter.InstanceGroupManagerAdapter;
import com.vellara.ysj.ui.dialog.BottomMessageDialog;
import com.vellara.ysj.ui.dialog.InputDialog;
import com.dranevel.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

public class InstanceGroupManagerActivity extends AppActivity {
    /**
     * The adapter calls back through this interface with an action key and the group it concerns;
     * the listener built in initView turns the key into an edit or delete dialog.
     */
    public interface OnCallBackListener {
        void callback(int key, InstanceGroupData data);
    }
    private RecyclerView mGroupRecyclerView;
    private InstanceGroupManagerAdapter mInstanceGroupManagerAdapter;

    private Button mMoveButton;

    private TextView mTotalView;

    /**
     * Starts empty and is never reassigned, so the null check in onClick never fires; its size is
     * the number shown in mTotalView.
     */
    private List<InstanceData> mSelectInstances = new ArrayList<>();
    /**
     * Set in initView, because registerForActivityResult must be called before the activity
     * reaches STARTED and would throw if called later, such as from a click.
     */
    private ActivityResultLauncher mLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.instance_group_manager_activity;
    }

    @Override
    protected void initView() {
        mGroupRecyclerView = findViewById(R.id.rv_instance_group);
        // With no item animator, reloading rows through setData redraws them without change
        // animations.
        mGroupRecyclerView.setItemAnimator(null);
        // mHandler is a field initializer, so it is already built by the time it is passed here,
        // even though it is declared at the end of the class.
        mInstanceGroupManagerAdapter = new InstanceGroupManagerAdapter(this, mHandler, new OnCallBackListener() {
            @Override
            public void callback(int key, InstanceGroupData data) {
                // 0：编辑分组，1：删除分组
                if (key == 0) {
                    editInstanceGroup(data);
                } else if (key == 1) {
                    deleteInstanceGroup(data);
                }
            }
        }, this);
        mGroupRecyclerView.setAdapter(mInstanceGroupManagerAdapter);

        mMoveButton = findViewById(R.id.btn_move);
        mTotalView = findViewById(R.id.tv_total);
        setOnClickListener(mMoveButton);
        mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // On RESULT_OK the activity finishes and starts a new copy of itself, so the
                // groups are fetched again and the selection starts empty;
                // overridePendingTransition(0, 0) removes the transition animation between the
                // two.
                if (result.getResultCode() == RESULT_OK) {
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(getContext(), InstanceGroupManagerActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The count label is set here before the request, which also keeps it current when
        // initData runs again after an add, edit or delete.
        mTotalView.setText(String.format(getString(R.string.instance_group_select_instance_count), mSelectInstances.size()));
        EasyHttp.get(this)
                .api(new GetInstanceGroupApi())
                .request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {
                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onSucceed(GetInstanceGroupApi.Bean result) {
                        // A null result or a non-200 code returns early and leaves the rows
                        // already in the adapter unchanged.
                        if (result == null) {
                            return;
                        }

                        if (result.getCode() != 200) {
                            return;
                        }

                        // Missing or empty rows clear the list by passing a new empty list rather
                        // than null.
                        if (result.getRows() == null || result.getRows().isEmpty()) {
                            mInstanceGroupManagerAdapter.setData(new ArrayList<>());
                            return;
                        }
                        mInstanceGroupManagerAdapter.setData(result.getRows());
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
    public void onClick(View view) {
        if (view == mMoveButton) {
            // An empty selection only shows a toast, so the chooser is never opened with nothing
            // to move.
            if (mSelectInstances == null || mSelectInstances.isEmpty()) {
                toast("请选择云手机");
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), InstanceGroupChooseActivity.class);
                // The chooser receives the extra "instances" as InstanceChannelData built by
                // getSelectDataList, not as InstanceData.
                intent.putParcelableArrayListExtra("instances", getSelectDataList());
                mLauncher.launch(intent);
            }
        }
    }

    @Override
    public void onRightClick(View view) {
        addInstanceGroup();
    }

    /**
     * Keeps only each instance's source and jzyCode, in the order the instances were selected.
     */
    private ArrayList<InstanceChannelData> getSelectDataList() {
        ArrayList<InstanceChannelData> list = new ArrayList<>();
        for (InstanceData data : mSelectInstances) {
            list.add(new InstanceChannelData(data.getSource(), data.getJzyCode()));
        }
        return list;
    }

    private void addInstanceGroup() {
        new InputDialog.Builder(this)
                .setTitle(getString(R.string.instance_group_add_title))
                .setHint(getString(R.string.instance_group_add_content))
                // 确定按钮文本
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new InputDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        // Calendar.MONTH counts from 0, so 1 is added; the order number packs the
                        // date as digits yyyymmdd, for example month 3 and day 5 add 3 * 100 + 5 =
                        // 305 to year * 10000.
                        Calendar now = Calendar.getInstance();
                        int year = now.get(Calendar.YEAR);
                        int month = now.get(Calendar.MONTH) + 1;
                        int day = now.get(Calendar.DAY_OF_MONTH);
                        EasyHttp.post(InstanceGroupManagerActivity.this)
                                .api(new AddInstanceGroupApi()
                                        .setGroupName(content)
                                        .setOrderNum(year * 10000 + month * 100 + day))
                                .request(new HttpCallback<HttpData<Void>>(InstanceGroupManagerActivity.this) {
                                    @Override
                                    public void onSucceed(HttpData<Void> result) {
                                        // A non-200 code shows the server's message, and the list
                                        // is reloaded only on success.
                                        if (result.getCode() != 200) {
                                            toast(result.getMessage());
                                        } else {
                                            toast("分组添加成功");
                                            initData();
                                        }
                                    }
                                });
                    }
                })
                .show();
    }

    private void editInstanceGroup(InstanceGroupData data) {
        new InputDialog.Builder(this)
                .setTitle(getString(R.string.instance_group_edit_title))
                .setHint(data.getGroupName())
                .setContent(data.getGroupName())
                // 确定按钮文本
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new InputDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        // The group id and the existing order number are sent back unchanged, so
                        // only the name changes.
                        EasyHttp.put(InstanceGroupManagerActivity.this)
                                .api(new EditInstanceGroupApi()
                                        .setGroupId(data.getGroupId())
                                        .setGroupName(content)
                                        .setOrderNum(data.getOrderNum()))
                                .request(new HttpCallback<HttpData<Void>>(InstanceGroupManagerActivity.this) {
                                    @Override
                                    public void onSucceed(HttpData<Void> result) {
                                        super.onSucceed(result);
                                        if (result.getCode() != 200) {
                                            toast(result.getMessage());
                                        } else {
                                            toast("分组修改成功");
                                            initData();
                                        }
                                    }
                                });
                    }
                })
                .show();
    }

    private void deleteInstanceGroup(InstanceGroupData data) {
        // A group that still holds instances is refused here, before the confirm dialog is shown.
        if (data.getSize() > 0) {
            toast("分组内有关联云手机不能删除");
            return;
        }

        new BottomMessageDialog.Builder(getActivity())
                .setTitle(getString(R.string.instance_group_delete_title))
                .setMessage(String.format(getString(R.string.instance_group_delete_content), data.getGroupName()))
                // 确定按钮文本
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new BottomMessageDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // The request carries only the group id; a non-200 reply shows the server
                        // message, and success reloads the list.
                        EasyHttp.delete(InstanceGroupManagerActivity.this)
                                .api(new DeleteInstanceGroupApi()
                                        .setInstanceGroupId(data.getGroupId()))
                                .request(new HttpCallback<HttpData<Void>>(InstanceGroupManagerActivity.this) {
                                    @Override
                                    public void onSucceed(HttpData<Void> result) {
                                        if (result.getCode() != 200) {
                                            toast(result.getMessage());
                                        } else {
                                            toast("分组删除成功");
                                            initData();
                                        }
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may update mTotalView
     * directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            InstanceData instanceData;
            // Each case reads its payload from the message's Bundle; any other what value changes
            // nothing but still refreshes the count label.
            switch (msg.what) {
                case 3:
                    // Reads an ArrayList stored under "deleteInstances" and removes each of its
                    // entries from the selection.
                    ArrayList wrongs = (ArrayList) msg.getData().getSerializable("deleteInstances");
                    // A missing or empty list returns before the count label is refreshed.
                    if (wrongs == null || wrongs.isEmpty()) {
                        return;
                    }
                    for (InstanceData iData : (ArrayList<InstanceData>) wrongs) {
                        mSelectInstances.remove(iData);
                    }
                    break;
                case 10000:
                    instanceData = (InstanceData) msg.getData().getSerializable("instance");
                    // Duplicates are not checked, so adding the same instance twice counts it
                    // twice.
                    mSelectInstances.add(instanceData);
                    break;
                case 10001:
                    instanceData = (InstanceData) msg.getData().getSerializable("instance");
                    // List.remove(Object) drops the first equal element and does nothing if none
                    // is found.
                    mSelectInstances.remove(instanceData);
                    break;
            }
            mTotalView.setText(String.format(getString(R.string.instance_group_select_instance_count), mSelectInstances.size()));
        }
    };
}
