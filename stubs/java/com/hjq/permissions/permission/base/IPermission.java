package com.hjq.permissions.permission.base;

/**
 * Stand-in for XXPermissions' IPermission (not served): one Android permission, by name.
 */
public interface IPermission {

    String getPermissionName();
}
