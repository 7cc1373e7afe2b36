package com.symezo.subjectone.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Group indexes depend on this order: 0-1 location, 2-3 storage, 4 phone state.
     */
    private static final String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };


    /**
     * 获取当前某项权限的状态
     *
     * @return PackageManager.PERMISSION_GRANTED 已经获得授权
     */
    public static int checkPermission(Context context, String permission) {
        int checkResult = PackageManager.PERMISSION_GRANTED;
        // Before API 23 permissions are granted at install, so granted is reported.
        if (Build.VERSION.SDK_INT >= 23) {
            checkResult = context.checkSelfPermission(permission);
        }

        return checkResult;
    }

    /**
     * 请求某组内容的权限，
     *
     * @param activity 注意重写 onRequestPermissionsResult，根据回调情况，再次请求后续权限
     * @param type     组标记
     */
    public static void requestPermissions(Activity activity, int type) {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> lackPermission = getPermissionGroup(activity, type);
            if (null != lackPermission && !lackPermission.isEmpty()) {
                // The group type doubles as the request code, letting onRequestPermissionsResult
                // tell which group was answered.
                activity.requestPermissions(lackPermission.toArray(new String[lackPermission.size()]), type);
            }
        }
    }

    /**
     * 权限缺失判断总体请求
     */
    public static boolean hasMissingPermissions(Context context) {
        // Group 0 lists only permissions not yet granted, so any non-empty list means something is
        // missing.
        return hasMissingPermissionsInGroup(context, 0);
    }

    /**
     * 权限缺失判断分组内容请求
     */
    public static boolean hasMissingPermissionsFor(Context context, int group) {
        return hasMissingPermissionsInGroup(context, group);
    }

    /**
     * 根据分组，获取当前拥有的权限是否完整；
     *
     * @param context
     * @param group   若为 0 代表全部权限,其他则按分组
     * @return true 代表权限缺失
     */
    private static boolean hasMissingPermissionsInGroup(Context context, int group) {
        boolean bMissing = false;
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> lackPermission = getPermissionGroup(context, group);
            if (null != lackPermission && !lackPermission.isEmpty()) {
                for (String item : lackPermission) {
                    int checkResult = context.checkSelfPermission(item);
                    if (checkResult != PackageManager.PERMISSION_GRANTED) {
                        bMissing = true;
                        break;
                    }
                }
            }
        }

        return bMissing;
    }

    /**
     * 获取分组对应的权限列表；全部权限分组时只返回尚未授予的权限
     *
     * @param context
     * @param group   若为 0 代表全部权限,其他则按分组
     * @return
     */
    private static List<String> getPermissionGroup(Context context, int group) {
        List<String> lackPermission = new ArrayList<>();

        switch (group) {
            case 0:
                // Only group 0 filters out granted permissions; the fixed groups return every
                // entry regardless of state.
                for (String item : permissions) {
                    int checkResult = checkPermission(context, item);
                    if (checkResult != PackageManager.PERMISSION_GRANTED) {
                        lackPermission.add(item);
                    }
                }
                break;
            case 1:
                lackPermission.add(permissions[0]);
                lackPermission.add(permissions[1]);
                break;
            case 2:
                lackPermission.add(permissions[2]);
                lackPermission.add(permissions[3]);
                break;
            case 4:
                lackPermission.add(permissions[4]);
                break;

            // Group 3 and unknown groups give an empty list, so nothing is requested and nothing
            // is reported missing.
            default:
                break;
        }

        return lackPermission;
    }
}
