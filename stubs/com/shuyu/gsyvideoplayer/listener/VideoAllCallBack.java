/*
 * GSYVideoPlayer (com.shuyu:gsyVideoPlayer) 的替身：此处没有仓库提供该库，
 * 按本应用的调用写成，经 android.media.MediaPlayer 播放。
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * 播放器的回调：url 为 setUp 时的原样地址，objects 为标题和播放器
 */
public interface VideoAllCallBack {

    // 准备好并开始播放
    void onPrepared(String url, Object... objects);

    // 退出全屏
    void onQuitFullscreen(String url, Object... objects);
}
