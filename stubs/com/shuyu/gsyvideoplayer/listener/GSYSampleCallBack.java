/*
 * GSYVideoPlayer (com.shuyu:gsyVideoPlayer) 的替身：此处没有仓库提供该库，
 * 按本应用的调用写成，经 android.media.MediaPlayer 播放。
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * 空实现，按需覆写
 */
public class GSYSampleCallBack implements VideoAllCallBack {

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
