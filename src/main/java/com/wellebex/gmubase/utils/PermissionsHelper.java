/*
 * Checks runtime permissions and reports the result through PermissionCallBack. checkPermission
 * answers at once when all permissions are granted or when the activity cannot host a support
 * fragment. Otherwise it adds a headless RequestFragment, which asks the user in onCreate, reports
 * in onRequestPermissionsResult and then removes itself.
 */
package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查：已全部授予时立即回调成功，否则通过一个无界面 Fragment 向用户申请并回调结果。
 */
public class PermissionsHelper {
    private static final String TAG = "PermissionsHelper";
    private static final int REQUEST_CODE = 0x5E;

    public static void checkPermission(Activity activity, String[] permissions, PermissionCallBack callBack) {
        Bundle params = new Bundle();
        params.putStringArray("permissions", permissions);
        boolean granted = true;
        // Every permission is checked. An empty array leaves granted true, so success is reported
        // without asking.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callBack.onSucessed(params);
        } else if (activity instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.mPermissions = permissions;
            fragment.mCallBack = callBack;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        } else {
            callBack.onFailed(params);
        }
    }

    public static class RequestFragment extends Fragment {
        String[] mPermissions;
        PermissionCallBack mCallBack;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 界面重建(如旋转)时保留本实例及其权限与回调，结果仍交给它
            setRetainInstance(true);
            if (mPermissions == null) {
                // 进程重建后无回调可交付
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Because the instance is retained, onCreate runs once per instance, so a rotation
            // does not send a second request.
            requestPermissions(mPermissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Success needs one result per requested permission, and all of them granted. An
            // interrupted request delivers an empty grantResults and so counts as failure.
            boolean granted = grantResults.length == mPermissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            Bundle params = new Bundle();
            params.putStringArray("permissions", mPermissions);
            if (granted) {
                mCallBack.onSucessed(params);
            } else {
                mCallBack.onFailed(params);
            }
            // Removed after reporting, so the activity does not keep the fragment or its callback.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
