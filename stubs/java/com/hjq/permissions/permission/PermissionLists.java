package com.hjq.permissions.permission;

import com.hjq.permissions.permission.base.IPermission;

/**
 * Stand-in for XXPermissions' PermissionLists (not served): the permissions the app asks for.
 */
public final class PermissionLists {

    private PermissionLists() {}

    private static IPermission of(String name) {
        return () -> name;
    }

    public static IPermission getCameraPermission() {
        return of("android.permission.CAMERA");
    }

    public static IPermission getRecordAudioPermission() {
        return of("android.permission.RECORD_AUDIO");
    }

    public static IPermission getReadMediaAudioPermission() {
        return of("android.permission.READ_MEDIA_AUDIO");
    }

    public static IPermission getReadMediaImagesPermission() {
        return of("android.permission.READ_MEDIA_IMAGES");
    }

    public static IPermission getReadMediaVideoPermission() {
        return of("android.permission.READ_MEDIA_VIDEO");
    }

    public static IPermission getWriteExternalStoragePermission() {
        return of("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static IPermission getGetInstalledAppsPermission() {
        return of("com.android.permission.GET_INSTALLED_APPS");
    }

    public static IPermission getAccessFineLocationPermission() {
        return of("android.permission.ACCESS_FINE_LOCATION");
    }
}
