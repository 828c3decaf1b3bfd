/*
 * Receives a permission helper's outcome: everything granted, or the denial alert dismissed.
 */
package com.cn.welvalor.screenrecord.common.permission;

/**
 * 权限申请结果回调
 */
public interface RequestPermissionViewP {
    void onPermissionRequestSuccess();

    void onRequestPermissionAlertCancelled();
}
