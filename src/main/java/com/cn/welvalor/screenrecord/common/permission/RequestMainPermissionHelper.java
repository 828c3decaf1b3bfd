/*
 * Storage permission helper that gives the base helper the read and write external storage
 * permissions, request code 100 and the text of the settings hint.
 */
package com.cn.welvalor.screenrecord.common.permission;

import android.Manifest;
import android.app.Activity;

/**
 * 存储权限
 */
public class RequestMainPermissionHelper extends RequestPermissionHelper {

    public RequestMainPermissionHelper(Activity activity, RequestPermissionViewP requestPermissionViewP) {
        super(activity, requestPermissionViewP);
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    protected int getRequestCode() {
        // This code is what marks a permission result as coming from this request.
        return 100;
    }

    @Override
    protected String getHintMsg() {
        return "保存录屏和截图需要存储权限，请在设置中开启。";
    }
}
