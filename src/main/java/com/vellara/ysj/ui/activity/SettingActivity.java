package com.vellara.ysj.ui.activity;

import android.view.View;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.vellara.widget.view.SwitchButton;
import com.vellara.ysj.aop.SingleClick;
import com.vellara.ysj.app.AppActivity;
import com.vellara.ysj.other.PermissionCallback;
import com.dranevel.app.R;
import com.tencent.mmkv.MMKV;

import java.util.List;

/**
 *    desc   : 设置：账号管理、修改密码、注销账号、关于我们，云机的本地输入法与位置共享
 */
public final class SettingActivity extends AppActivity {

    private SwitchButton mLocalInputView;
    private SwitchButton mLocationView;

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    protected void initView() {
        mLocalInputView = findViewById(R.id.sb_setting_local_input);
        mLocationView = findViewById(R.id.sb_setting_location);
        setOnClickListener(R.id.sb_setting_account, R.id.sb_setting_password,
                R.id.sb_setting_delete, R.id.sb_setting_about);
    }

    @Override
    protected void initData() {
        MMKV mmkv = MMKV.mmkvWithID("instance_cache");
        mLocalInputView.setChecked(mmkv.decodeBool("INSTANCE_SETTING_LOCAL_INPUT", false));
        mLocationView.setChecked(mmkv.decodeBool("INSTANCE_LOCATION_PERMISSION", false)
                && XXPermissions.isGrantedPermission(this, PermissionLists.getAccessFineLocationPermission()));
        mLocalInputView.setOnCheckedChangeListener((SwitchButton button, boolean checked) ->
                mmkv.encode("INSTANCE_SETTING_LOCAL_INPUT", checked));
        mLocationView.setOnCheckedChangeListener((SwitchButton button, boolean checked) -> {
            if (!checked) {
                mmkv.encode("INSTANCE_LOCATION_PERMISSION", false);
                return;
            }
            XXPermissions.with(this)
                    .permission(PermissionLists.getAccessFineLocationPermission())
                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<IPermission> permissions, boolean allGranted) {
                            mmkv.encode("INSTANCE_LOCATION_PERMISSION", allGranted);
                            mLocationView.setChecked(allGranted);
                        }

                        @Override
                        public void onDenied(List<IPermission> permissions, boolean doNotAskAgain) {
                            mmkv.encode("INSTANCE_LOCATION_PERMISSION", false);
                            mLocationView.setChecked(false);
                        }
                    });
        });
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.sb_setting_account) {
            ManageAccountActivity.start(this);
        } else if (viewId == R.id.sb_setting_password) {
            PasswordResetActivity.start(this);
        } else if (viewId == R.id.sb_setting_delete) {
            DeleteAccountActivity.start(this);
        } else if (viewId == R.id.sb_setting_about) {
            startActivity(AboutActivity.class);
        }
    }
}
