/*
 * Bridges the asynchronous runtime-permission flow by keeping pending listeners in a static
 * SparseArray keyed by request code. A listener stays there from the request until the result
 * comes back. It is removed before it is called, so each stored listener is answered at most once.
 * The activity must forward its onRequestPermissionsResult here, as MainActivity does, or the
 * stored listeners are never called.
 */
package com.cysano.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.cysano.common.interfaces.PermissonCheckResultListener;

/**
 * Runtime permissions: a granted permission answers at once; otherwise the system is asked and
 * its answer, which the activity hands to onRequestPermissionsResult, reaches the listener.
 */
public class PermissionUtil {

    private static final SparseArray<PermissonCheckResultListener> listeners = new SparseArray<>();

    public static boolean isCheckPermissions(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param showTip both values ask alike.
     */
    public static void checkAndRequestPermissions(Activity activity, String permission, int requestCode,
                                                  PermissonCheckResultListener listener, boolean showTip) {
        if (isCheckPermissions(activity, permission)) {
            listener.checkResult(true, requestCode);
        } else {
            // A second request with the same code before the answer replaces the earlier listener,
            // which then never hears back.
            listeners.put(requestCode, listener);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissonCheckResultListener listener = listeners.get(requestCode);
        if (listener != null) {
            listeners.remove(requestCode);
            // Only the first result is read because each request carries a single permission. An
            // empty result array counts as denied.
            listener.checkResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, requestCode);
        }
    }
}
