/*
 * Checks and requests runtime permissions for an activity. Every request uses request code 1, and
 * a false return means either a request was started or the call failed.
 */
package com.lorrelix.commonutils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Any exception from the check is reported as not granted.
     */
    public static boolean isPermissionGranted(Activity activity, String permission) {
        try {
            int granted = ActivityCompat.checkSelfPermission(activity, permission);
            return granted == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean demandPermissionGranted(Activity activity, String permission) {
        try {
            if (isPermissionGranted(activity, permission)) {
                return true;
            }
            // The request is asynchronous and its outcome reaches the activity's permission-result
            // callback later, so false here only means not granted yet.
            ActivityCompat.requestPermissions(activity, new String[]{ permission }, 1);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes names joined by '&', e.g. "A&B", and requests only the ones not yet granted, all in
     * one call. It returns true only when none is missing.
     */
    public static boolean demandMutilPermissionGranted(Activity activity, String permission) {
        String[] permissions = permission.split("&");
        List<String> permissionList = new ArrayList<>();
        for(String p: permissions) {
            if (!isPermissionGranted(activity, p)) {
                permissionList.add(p);
            }
        }
        if (permissionList.size() <= 0) {
            return true;
        }
        try {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[0]), 1);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
