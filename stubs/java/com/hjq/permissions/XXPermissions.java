package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XXPermissions (not served): checks with ContextCompat and asks through a headless
 * fragment's requestPermissions, then reports granted and denied permissions to the callback.
 */
public final class XXPermissions {

    private final Context mContext;
    private final List<IPermission> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(IPermission permission) {
        mPermissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<IPermission> denied = new ArrayList<>();
        for (IPermission permission : mPermissions) {
            if (!isGrantedPermission(mContext, permission)) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(mPermissions, true);
            return;
        }
        FragmentActivity activity = findActivity(mContext);
        if (activity == null || activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
            callback.onDenied(denied, false);
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(new RequestFragment(mPermissions, callback), null)
                .commitAllowingStateLoss();
    }

    public static boolean isGrantedPermission(Context context, IPermission permission) {
        return ContextCompat.checkSelfPermission(context, permission.getPermissionName())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void startPermissionActivity(Fragment fragment) {
        fragment.startActivity(settingsIntent(fragment.requireContext()));
    }

    public static void startPermissionActivity(Activity activity, List<IPermission> permissions) {
        activity.startActivity(settingsIntent(activity));
    }

    private static Intent settingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Asks for the permissions once it is added, reports the answer, then removes itself. */
    public static final class RequestFragment extends Fragment {

        private List<IPermission> mPermissions;
        private OnPermissionCallback mCallback;

        public RequestFragment() {}

        RequestFragment(List<IPermission> permissions, OnPermissionCallback callback) {
            mPermissions = permissions;
            mCallback = callback;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            String[] names = new String[mPermissions.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = mPermissions.get(i).getPermissionName();
            }
            requestPermissions(names, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            List<IPermission> granted = new ArrayList<>();
            List<IPermission> denied = new ArrayList<>();
            boolean doNotAskAgain = false;
            for (IPermission permission : mPermissions) {
                if (isGrantedPermission(requireContext(), permission)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    doNotAskAgain |= !shouldShowRequestPermissionRationale(permission.getPermissionName());
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                mCallback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                mCallback.onDenied(denied, doNotAskAgain);
            }
        }
    }
}
