/*
 * Supplies the microphone permission, its request code and the denial hint to the base helper's
 * check, request and alert flow.
 */
package com.cn.welvalor.screenrecord.common.permission;

import android.Manifest;
import android.app.Activity;

/**
 * 麦克风权限
 */
public class RequestRecordAudioPermissionHelper extends RequestPermissionHelper {

    public RequestRecordAudioPermissionHelper(Activity activity, RequestPermissionViewP requestPermissionViewP) {
        super(activity, requestPermissionViewP);
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    @Override
    protected int getRequestCode() {
        // The activity must forward results with this same code, or the base helper ignores them.
        return 101;
    }

    @Override
    protected String getHintMsg() {
        return "录制声音需要麦克风权限，请在设置中开启。";
    }
}
