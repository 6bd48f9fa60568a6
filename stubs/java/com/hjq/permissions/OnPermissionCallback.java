package com.hjq.permissions;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * Stand-in for XXPermissions' OnPermissionCallback (not served).
 */
public interface OnPermissionCallback {

    void onGranted(List<IPermission> permissions, boolean allGranted);

    default void onDenied(List<IPermission> permissions, boolean doNotAskAgain) {}
}
