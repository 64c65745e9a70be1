/*
 * Runs Android runtime permission requests with a callback per request. requestPermissionsResult
 * calls the listener at once when all permissions are held; otherwise it stores the listener under
 * the request code and asks the system. When the Activity hands the system's answer to
 * onRequestPermissionsResult, the stored listener is taken out and told granted or denied. The
 * store is static and guarded by its own lock. showTipsDialog points the user to the app's
 * settings page.
 */
package com.selbelor.heartbeat.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Runtime permissions: asks for what is missing and reports the answer to the listener, which
 * BaseActivity.onRequestPermissionsResult hands back here.
 */
public class MPermissionUtils {

    /**
     * Listeners waiting for an answer, by request code. A second request with the same code before
     * the answer replaces the first listener, which then never hears back.
     */
    private static final SparseArray<OnPermissionListener> listeners = new SparseArray<>();

    public static boolean checkPermissionAllGranted(Context context, String[] permissions) {
        // An empty permission array counts as all granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls onPermissionGranted at once when everything is granted; otherwise asks, and the answer
     * arrives through onRequestPermissionsResult.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                OnPermissionListener listener) {
        if (checkPermissionAllGranted(activity, permissions)) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }
        synchronized (listeners) {
            // A null listener is stored as well; its answer is then dropped in
            // onRequestPermissionsResult.
            listeners.put(requestCode, listener);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionListener listener;
        synchronized (listeners) {
            listener = listeners.get(requestCode);
            // Removed as it is read, so each listener is called at most once and a repeated answer
            // for the same code is ignored.
            listeners.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied; otherwise
        // one refusal among several permissions is enough to deny.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }

    /**
     * Explains that a permission is missing and offers the app's system settings page.
     */
    public static void showTipsDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示信息")
                .setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // NEW_TASK lets a non-Activity context, such as the application, open the
                        // settings screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
