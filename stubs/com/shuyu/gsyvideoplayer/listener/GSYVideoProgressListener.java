/*
 * GSYVideoPlayer (com.shuyu:gsyVideoPlayer) 的替身：此处没有仓库提供该库，
 * 按本应用的调用写成，经 android.media.MediaPlayer 播放。
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * 播放进度：progress 为百分比，currentPosition / duration 为毫秒
 */
public interface GSYVideoProgressListener {

    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
