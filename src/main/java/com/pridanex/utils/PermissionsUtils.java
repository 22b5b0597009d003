/*
 * Runtime-permission helpers. checkPermissions requests, under REQUEST_CODE, only the permissions
 * that lacksPermissions reports missing. checkGrantStatus reads the grant array such a request
 * returns, and startAppSettings opens this app's details page so the user can grant permissions by
 * hand.
 */
package com.pridanex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;

public class PermissionsUtils {
    // Android refuses negative request codes, so the request and its result use this one.
    public static final int REQUEST_CODE = 5;

    /**
     * 是否全部授权
     */
    public static boolean checkGrantStatus(int[] grantResults) {
        // An empty array counts as all granted, because the loop never runs.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * 打开本应用的设置详情页
     */
    public static void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * 向系统申请缺少的权限
     */
    public static void checkPermissions(Activity activity, String... permissions) {
        // Below API 23 permissions are granted at install, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        ArrayList<String> lacking = new ArrayList<>();
        for (String permission : permissions) {
            if (lacksPermissions(activity, permission)) lacking.add(permission);
        }
        // Nothing is requested when every permission is held, so no result callback follows.
        if (!lacking.isEmpty()) {
            activity.requestPermissions(lacking.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * 是否缺少其中任一权限
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }
}
