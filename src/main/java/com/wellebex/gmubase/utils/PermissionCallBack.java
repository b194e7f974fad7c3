/*
 * Receives the outcome of a PermissionsHelper request, with the requested permissions in the
 * Bundle.
 */
package com.wellebex.gmubase.utils;

import android.os.Bundle;

/**
 * 权限申请结果；params 中 "permissions" 为申请的权限。
 */
public interface PermissionCallBack {
    void onSucessed(Bundle params);

    void onFailed(Bundle params);
}
