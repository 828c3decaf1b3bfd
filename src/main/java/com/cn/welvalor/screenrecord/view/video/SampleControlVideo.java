/*
 * A video player view that adds nothing to its base class. It keeps both standard view
 * constructors so it can be created in code or inflated from layout XML.
 */
package com.cn.welvalor.screenrecord.view.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 录屏视频播放器
 */
public class SampleControlVideo extends StandardGSYVideoPlayer {

    public SampleControlVideo(Context context) {
        super(context);
    }

    public SampleControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
