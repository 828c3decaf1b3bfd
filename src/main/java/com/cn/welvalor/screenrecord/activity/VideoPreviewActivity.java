/*
 * Plays a newly generated video full screen and deletes the file when the activity is destroyed.
 * The path comes from an extra keyed by this class's simple name. The optional start_position and
 * end_position extras both default to 0. They set where playback begins and where it pauses. This
 * activity is its own progress listener and compares each reported position with the end bound.
 */
package com.cn.welvalor.screenrecord.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cn.welvalor.screenrecord.BaseActivity;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.view.video.SampleControlVideo;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

import java.io.File;

/**
 * 预览新生成的视频
 */
public class VideoPreviewActivity extends BaseActivity implements GSYVideoProgressListener {

    public static void start(Activity activity, String videoPath) {
        Bundle bundle = new Bundle();
        bundle.putString(VideoPreviewActivity.class.getSimpleName(), videoPath);

        Intent starter = new Intent(activity, VideoPreviewActivity.class);
        starter.putExtras(bundle);
        activity.startActivity(starter);
    }

    @Override
    protected int onGetChildView() {
        return R.layout.activity_video_preview;
    }

    SampleControlVideo videoPlayer;

    @Override
    protected void onBindChildViews() {
        videoPlayer = findViewById(R.id.videoPlayer);
    }

    @Override
    protected void onBindChildListeners() {
        videoPlayer.setGSYVideoProgressListener(this);
    }

    private String videoUrl;

    private long endPosition;
    private long startPosition;

    @Override
    protected void onChildViewCreated() {
        videoUrl = getIntent().getStringExtra(VideoPreviewActivity.class.getSimpleName());

        // Zero means no bound: a zero start plays from the beginning, and a zero end never pauses.
        startPosition = getIntent().getLongExtra("start_position", 0);
        endPosition = getIntent().getLongExtra("end_position", 0);

        if (videoUrl == null) {
            finish();
            return;
        }
        videoPlayer.setUp(Util.getLocalVideoUrl(videoUrl),
                false, "视频预览");//播放视频

        if (startPosition > 0) {
            videoPlayer.setSeekOnStart(startPosition);
        }

        videoPlayer.setAutoFullWithSize(true);
        videoPlayer.setShowFullAnimation(false);
        // 返回键的监听
        videoPlayer.setBackFromFullScreenListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoPlayer.startPlayLogic();
        videoPlayer.startWindowFullscreen(this, false, false);// 横屏显示
    }

    @Override
    protected void onReloadData(boolean isPullDownToRefresh) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null)
            videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null)
            videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null)
            videoPlayer.release();
        try {
            // The file passed in the extra is deleted on exit, so callers must pass a disposable
            // copy. VideoCtrlActivity's preview passes its temporary cut.
            new File(videoUrl).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Detaches the callbacks, then finishes after 200 ms with a fade transition.
        // super.onBackPressed is never called.
        videoPlayer.setVideoAllCallBack(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoPreviewActivity.this.finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }, 200);
    }

    @Override
    public boolean isShowTitleInit() {
        return false;
    }

    @Override
    public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
        // With end_position 5000, the first report at or past 5000 ms pauses playback. Later
        // reports at that position call pause again.
        if (endPosition > 0 && currentPosition >= endPosition) {
            videoPlayer.onVideoPause();
        }
    }

}
