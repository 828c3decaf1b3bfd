/*
 * Application object that keeps a static reference to itself and sets up the video editor helper
 * and Fresco at startup. Through lifecycle callbacks it keeps a list of live activities, with the
 * most recently resumed one last. A counter of started activities tells whether any screen is
 * visible. It also holds the current screen recorder and overlay-permission manager for other code
 * to share, and passes request cancellation on to HttpRequest.
 */
package com.cn.welvalor.screenrecord;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.cn.welvalor.screenrecord.activity.MainActivity;
import com.cn.welvalor.screenrecord.common.float_window.permission.FloatPermissionManager;
import com.cn.welvalor.screenrecord.common.joke.HttpRequest;
import com.cn.welvalor.screenrecord.common.record.ScreenRecorderMedia;
import com.cn.welvalor.screenrecord.util.VideoEditorUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MyApp instance;
    private ScreenRecorderMedia screenRecorder;
    private FloatPermissionManager floatPermissionManager;
    //存活的Activity，最后一个在最上层
    private final List<Activity> activityList = new ArrayList<>();
    /**
     * Counts activities between onStart and onStop; greater than 0 means at least one is visible.
     */
    private int startedActivityCount;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        VideoEditorUtil.init();
        //不加载so库的Fresco
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build(), null, false);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A new activity joins at the end, so it is the top one until another is resumed.
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //回到前台的放到最上层
                activityList.remove(activity);
                // Removing and then adding moves an activity to the end without a duplicate; with
                // [A, B], resuming A gives [B, A].
                activityList.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Counting started rather than resumed activities keeps isForeground true while
                // one screen hands off to another, because the old one stops only after the new
                // one has started.
                startedActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Once an activity's destroy callback has run, getTopActivity and getMainActivity
                // can no longer return it.
                activityList.remove(activity);
            }
        });
    }

    public boolean isDebug() {
        // True when the installed app carries the debuggable flag.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public int getActivityCount() {
        return activityList.size();
    }

    public Activity getTopActivity() {
        // Null when no activity is alive.
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    public MainActivity getMainActivity() {
        // Scans from oldest to newest and returns the first MainActivity found, or null.
        for (Activity activity : activityList) {
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
        }
        return null;
    }

    /**
     * 是否有界面在前台
     */
    public boolean isForeground() {
        return startedActivityCount > 0;
    }

    public void cancelByTag(String tag) {
        // Requests cancelled this way get no callback.
        HttpRequest.cancelByTag(tag);
    }

    public ScreenRecorderMedia getScreenRecorder() {
        return screenRecorder;
    }

    public void setScreenRecorder(ScreenRecorderMedia screenRecorder) {
        this.screenRecorder = screenRecorder;
    }

    public FloatPermissionManager getFloatPermissionManager() {
        return floatPermissionManager;
    }

    public void setFloatPermissionManager(FloatPermissionManager floatPermissionManager) {
        this.floatPermissionManager = floatPermissionManager;
    }
}
