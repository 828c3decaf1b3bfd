/*
 * Launch screen that either closes at once when the app is already running or checks the main
 * permissions and then opens MainActivity after a one-second delay. The permission helper reports
 * back through the RequestPermissionViewP methods.
 */
package com.cn.welvalor.screenrecord.activity;

import android.content.Intent;
import android.os.Handler;

import com.cn.welvalor.screenrecord.BaseActivity;
import com.cn.welvalor.screenrecord.MyApp;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.common.permission.RequestMainPermissionHelper;
import com.cn.welvalor.screenrecord.common.permission.RequestPermissionViewP;
import com.cn.welvalor.screenrecord.util.Util;

public class SplashActivity extends BaseActivity implements RequestPermissionViewP {
    private RequestMainPermissionHelper requestMainPermissionHelper;

    @Override
    protected int onGetChildView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onBindChildViews() {

    }

    @Override
    protected void onBindChildListeners() {

    }

    @Override
    protected void onChildViewCreated() {
        // An activity count above 1, or a launch flagged as brought to front, finishes the splash
        // without requesting permissions or opening MainActivity.
        if (MyApp.getInstance().getActivityCount() > 1) {
            Util.log("应用已启动，关闭中...");
            finish();
        } else if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Util.log("应用在后台，关闭中...");
            finish();
        } else {
            // The helper is registered with the base class before checkPermissions runs, and it
            // calls onPermissionRequestSuccess when the check passes.
            requestMainPermissionHelper = new RequestMainPermissionHelper(this, this);
            setRequestPermissionHelper(requestMainPermissionHelper);
            requestMainPermissionHelper.checkPermissions();
        }
    }

    @Override
    protected void onReloadData(boolean isRefresh) {

    }

    /**
     * An empty override ignores back, so the splash cannot be dismissed while permissions are
     * pending.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean isShowTitleInit() {
        return false;
    }

    @Override
    public void onPermissionRequestSuccess() {
        // MainActivity is started 1000 ms after permissions succeed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(MainActivity.class, null, true);
            }
        }, 1000);
    }

    /**
     * Cancelling the permission alert does nothing here, so the splash stays open.
     */
    @Override
    public void onRequestPermissionAlertCancelled() {

    }
}
