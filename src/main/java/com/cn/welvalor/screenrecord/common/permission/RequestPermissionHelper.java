/*
 * Checks a set of runtime permissions supplied by a subclass, asks the system only for the ones
 * not yet granted, and reports the outcome through a RequestPermissionViewP. The caller must call
 * checkPermissions first and then forward the activity's permission result to
 * onRequestPermissionsResult. Results that carry another request code are ignored. Any denial, or
 * an empty result array, shows a non-cancelable alert whose buttons either open the app's settings
 * screen or report cancellation.
 */
package com.cn.welvalor.screenrecord.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.view.AlertWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请：未授予的申请，拒绝后提示去设置中开启
 */
public abstract class RequestPermissionHelper {
    private Activity activity;
    private RequestPermissionViewP requestPermissionViewP;

    public RequestPermissionHelper(Activity activity, RequestPermissionViewP requestPermissionViewP) {
        this.activity = activity;
        this.requestPermissionViewP = requestPermissionViewP;
    }

    protected abstract String[] getPermissions();

    protected abstract int getRequestCode();

    protected abstract String getHintMsg();

    /**
     * When every permission is already granted, nothing is requested and success is reported
     * inside this call. For example, if RECORD_AUDIO is already granted,
     * onPermissionRequestSuccess runs before checkPermissions returns.
     */
    public void checkPermissions() {
        List<String> permissionList = new ArrayList<>();
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.isEmpty()) {
            requestPermissionViewP.onPermissionRequestSuccess();
        } else {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[0]), getRequestCode());
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != getRequestCode()) {
            return;
        }
        // An empty grant array comes back when the request is interrupted, so it is treated the
        // same as a denial.
        if (grantResults.length == 0) {
            showPermissionAlert();
            return;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                showPermissionAlert();
                return;
            }
        }
        requestPermissionViewP.onPermissionRequestSuccess();
    }

    private void showPermissionAlert() {
        final AlertWidget alertWidget = new AlertWidget(activity);
        alertWidget.setCancelable(false);
        alertWidget.showHintMsg("权限申请", getHintMsg(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings button only closes the alert and opens settings, so the listener
                // hears nothing until permissions are checked again.
                alertWidget.close();
                activity.startActivity(Util.getAppSettingIntent());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertWidget.close();
                requestPermissionViewP.onRequestPermissionAlertCancelled();
            }
        });
    }
}
