/*
 * GSYVideoPlayer (com.shuyu:gsyVideoPlayer) 的替身：此处没有仓库提供该库，
 * 按本应用的调用写成，经 android.media.MediaPlayer 播放。
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 横竖屏切换：改 Activity 的 requestedOrientation（不监听重力感应）
 */
public class OrientationUtils {

    private Activity activity;
    private final StandardGSYVideoPlayer videoPlayer;
    private boolean enable = true;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer videoPlayer) {
        this.activity = activity;
        this.videoPlayer = videoPlayer;
    }

    // 关闭后点击不再旋转
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    // 横屏 <-> 竖屏；竖向视频按尺寸全屏时不转横屏
    public void resolveByClick() {
        if (!enable || activity == null) return;
        if (isLandscape()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (!videoPlayer.isVerticalFullByVideoSize()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    // 回到竖屏
    public void backToProtVideo() {
        if (activity != null && isLandscape()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void releaseListener() {
        enable = false;
        activity = null;
    }

    private boolean isLandscape() {
        int requested = activity.getRequestedOrientation();
        if (requested == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
