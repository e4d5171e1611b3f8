/*
 * Hands a check for one permission name to PermissionUtil and returns its answer unchanged.
 */
package com.eltavik.dailyscreen.utils;

import android.content.Context;

import com.cysano.common.util.PermissionUtil;

public class AdMessageUtil {

    public static boolean checkPermission(Context context, String permission) {
        return PermissionUtil.isCheckPermissions(context, permission);
    }
}
