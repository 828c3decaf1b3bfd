/*
 * GSYVideoPlayer (com.shuyu:gsyVideoPlayer) 的替身：此处没有仓库提供该库，
 * 按本应用的调用写成，经 android.media.MediaPlayer 播放。
 */
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

/**
 * 全屏锁定按钮点击，lock 为点击后的锁定状态
 */
public interface LockClickListener {

    void onClick(View view, boolean lock);
}
