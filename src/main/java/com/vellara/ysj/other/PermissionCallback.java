package com.vellara.ysj.other;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * 权限申请回调封装
 */
public abstract class PermissionCallback implements OnPermissionCallback {

    @Override
    public void onDenied(List<IPermission> permissions, boolean doNotAskAgain) {}
}
