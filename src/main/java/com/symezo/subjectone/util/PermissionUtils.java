/*
 * Checks and requests runtime permissions by group number: 1 is location, 2 is storage, 4 is phone
 * state, and 0 means every listed permission not yet granted. getPermissionGroup builds the list
 * that both the request and the missing-permission checks use. The group number is also passed as
 * the request code, so onRequestPermissionsResult can tell which group answered. Below Android 6.0
 * every permission counts as granted and nothing is requested.
 */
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
     * getPermissionGroup picks entries by index, so reordering this array changes what each group
     * contains.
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
        // Before API 23 permissions are granted at install time, so GRANTED is reported without
        // asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkResult = context.checkSelfPermission(permission);
        }

        return checkResult;
    }

    /**
     * 请求某组内容的权限，
     *
     * @param activity 注意重写 onRequestPermissionsResult，根据回调情况，再次请求后续权限
     * @param group    组标记
     */
    public static void requestPermissions(Activity activity, int group) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> groupPermissions = getPermissionGroup(activity, group);
            if (null != groupPermissions && !groupPermissions.isEmpty()) {
                // An unknown group, or a group 0 with everything already granted, gives an empty
                // list, and no request is made.
                activity.requestPermissions(groupPermissions.toArray(new String[groupPermissions.size()]), group);
            }
        }
    }

    /**
     * 权限缺失判断总体请求
     */
    public static boolean hasMissingPermissions(Context context) {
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
        boolean missing = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An unknown group such as 3 gives an empty list, so it reports nothing missing.
            List<String> groupPermissions = getPermissionGroup(context, group);
            if (null != groupPermissions && !groupPermissions.isEmpty()) {
                for (String item : groupPermissions) {
                    int checkResult = context.checkSelfPermission(item);
                    if (checkResult != PackageManager.PERMISSION_GRANTED) {
                        missing = true;
                        break;
                    }
                }
            }
        }

        return missing;
    }

    /**
     * 获取分组对应的权限列表；全部权限分组时只返回尚未授予的权限
     *
     * @param context
     * @param group   若为 0 代表全部权限,其他则按分组
     * @return
     */
    private static List<String> getPermissionGroup(Context context, int group) {
        List<String> groupPermissions = new ArrayList<>();

        switch (group) {
            case 0:
                // Group 0 includes only permissions not yet granted, so requesting group 0 asks
                // just for what is missing, and a fully granted app gets an empty list.
                for (String item : permissions) {
                    int checkResult = checkPermission(context, item);
                    if (checkResult != PackageManager.PERMISSION_GRANTED) {
                        groupPermissions.add(item);
                    }
                }
                break;
            case 1:
                groupPermissions.add(permissions[0]);
                groupPermissions.add(permissions[1]);
                break;
            case 2:
                groupPermissions.add(permissions[2]);
                groupPermissions.add(permissions[3]);
                break;
            case 4:
                groupPermissions.add(permissions[4]);
                break;

            default:
                break;
        }

        return groupPermissions;
    }
}
