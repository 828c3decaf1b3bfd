/*
 * Checks and requests the permission to draw over other apps.
 */
package com.cn.welvalor.screenrecord.common.float_window.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cn.welvalor.screenrecord.MyApp;

/**
 * 悬浮窗权限的检查与申请
 */
public class FloatPermissionManager {

    public boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public void applyPermission(Activity activity) {
        // Without an activity, the application context is used instead.
        Context context = activity != null ? activity : MyApp.getInstance();
        // The package URI opens this app's own overlay settings page.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        if (activity == null) {
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
