/*
 * Runs an action once a runtime permission is held. If it is already granted, or if write-storage
 * is asked on Android Q or later, the listener is called at once. Otherwise the listener is stored
 * and a request is made. The screen must pass its onRequestPermissionsResult here to complete the
 * call.
 */
package com.symetia.ceibaii.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.symetia.ceibaii.common.Constant;

/**
 * 运行时权限检查: 已有权限直接回调, 否则请求, 结果由界面的 onRequestPermissionsResult 转来
 */
public class PermissionsChecker {
    /**
     * Only the latest listener is kept. A second request made before the first is answered
     * replaces it.
     */
    private PermissionCheckListener mListener;

    public void doCheck(Activity activity, String permission, PermissionCheckListener listener) {
        // Q 起应用写自己的目录和媒体库不需要存储权限
        boolean scopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission);
        if (scopedStorage || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.permissionAccess(permission);
            return;
        }
        mListener = listener;
        // RECORD_AUDIO gets its own request code; every other permission uses the storage code.
        int requestCode = Manifest.permission.RECORD_AUDIO.equals(permission)
                ? Constant.PERMISSONS_REQUEST_RECORD_AUDIO : Constant.PERMISSONS_REQUEST_STORAGE;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Only the first entry is read, since doCheck requests a single permission at a time. The
     * request code is not checked here.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // Android delivers empty results when the request was interrupted; the listener then gets
        // no call.
        if (mListener == null || grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mListener.permissionAccess(permissions[0]);
        } else {
            mListener.permissionDenied();
        }
    }

    public interface PermissionCheckListener {
        void permissionAccess(String permission);

        void permissionDenied();
    }
}
