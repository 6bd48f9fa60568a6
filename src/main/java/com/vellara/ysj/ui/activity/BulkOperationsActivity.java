package com.vellara.ysj.ui.activity;

import android.content.Intent;
import android.view.View;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.ui.adapter.InstanceGroupAdapter;
import com.vellara.ysj.ui.dialog.BottomMessageDialog;
import com.vellara.ysj.ui.dialog.InputDialog;
import com.vellara.ysj.ui.dialog.PhoneDialog;
import com.dranevel.app.R;

import java.util.List;

import okhttp3.Call;

/**
 * 批量操作，extra "type"：0 重启，1 上传，2 一键新机，3 重置，4 重命名，5 分享，6 转移，7 即刻换机
 */
public class BulkOperationsActivity extends BulkCloneInstanceActivity {

    private int mType;

    @Override
    protected void initData() {
        mType = getIntent().getIntExtra("type", 0);
        setTitle(getResources().getStringArray(R.array.bulk_operations_title)[mType]);
        mInstanceGroupAdapter = new InstanceGroupAdapter(this, mHandler, this, mType);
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
                        hideDialog();
                        if (result == null || result.getCode() != 200) {
                            return;
                        }
                        if (result.getRows() != null && !result.getRows().isEmpty()) {
                            mInstanceGroupAdapter.setData(result.getRows());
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
        if (mSelectInstances.isEmpty()) {
            toast("请选择云手机");
            return;
        }
        switch (mType) {
            case 0:
                confirm(R.string.instance_reboot_title, R.string.instance_reboot_content, () ->
                        InstanceUtil.rebootInstances(this, getSelectDataList(),
                                new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(this) {
                                    @Override
                                    public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> result) {
                                        onOperated(result, R.string.instance_reboot_tips);
                                    }
                                }));
                break;
            case 1: {
                Intent intent = new Intent(this, UploadManagerActivity.class);
                intent.putParcelableArrayListExtra("instances", getSelectDataList());
                startActivity(intent);
                break;
            }
            case 2:
                new PhoneDialog.Builder(this)
                        .setTitle(getString(R.string.phone_title))
                        .setListener((dialog, brand, model) ->
                                confirm(R.string.instance_reboot_title, R.string.instance_new_device_content, () ->
                                        InstanceUtil.newDevice(this, getSelectDataList(), model, brand,
                                                new HttpCallback<HttpData<String>>(this) {
                                                    @Override
                                                    public void onSucceed(HttpData<String> result) {
                                                        onOperated(result, R.string.instance_reboot_tips);
                                                    }
                                                })))
                        .show();
                break;
            case 3:
                confirm(R.string.instance_reset_title, R.string.instance_reset_content, () ->
                        InstanceUtil.resetInstances(this, getSelectDataList(),
                                new HttpCallback<HttpData<List<InstanceUtil.ResetBean>>>(this) {
                                    @Override
                                    public void onSucceed(HttpData<List<InstanceUtil.ResetBean>> result) {
                                        onOperated(result, R.string.instance_reset_tips);
                                    }
                                }));
                break;
            case 4:
                new InputDialog.Builder(this)
                        .setTitle(getString(R.string.instance_change_name_title))
                        .setConfirm(getString(R.string.common_confirm))
                        .setCancel(getString(R.string.common_cancel))
                        .setListener((dialog, content) ->
                                InstanceUtil.renameInstances(this, getSelectDataList(), content,
                                        new HttpCallback<InstanceUtil.RenameBean>(this) {
                                            @Override
                                            public void onSucceed(InstanceUtil.RenameBean result) {
                                                onOperated(result, R.string.instance_rename_tips);
                                            }
                                        }))
                        .show();
                break;
            case 5:
            case 6: {
                Intent intent = new Intent(this, mType == 5 ? ShareOperationActivity.class : TransferOperationActivity.class);
                intent.putExtra("instances", mSelectInstances);
                startActivity(intent);
                break;
            }
            case 7:
                confirm(R.string.instance_change, R.string.instance_change_content, () ->
                        InstanceUtil.changeDevice(this, getSelectDataList(),
                                new HttpCallback<HttpData<Void>>(this) {
                                    @Override
                                    public void onSucceed(HttpData<Void> result) {
                                        onOperated(result, R.string.instance_reboot_tips);
                                    }
                                }));
                break;
            default:
                break;
        }
    }

    private void confirm(int title, int content, Runnable operation) {
        new BottomMessageDialog.Builder(this)
                .setTitle(getString(title))
                .setMessage(getString(content))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(dialog -> operation.run())
                .show();
    }

    /**
     * 批量操作的结果：成功提示后回到首页，失败提示服务器的消息
     */
    private void onOperated(HttpData<?> result, int tips) {
        if (result == null) {
            return;
        }
        if (result.getCode() != 200) {
            toast(result.getMessage());
            return;
        }
        toast(tips);
        backToHome();
    }
}
