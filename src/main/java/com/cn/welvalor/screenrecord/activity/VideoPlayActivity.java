/*
 * Plays a local video full screen. The path comes from the launch extra keyed by this class's
 * simple name, and the activity closes at once if it is absent. Otherwise the player is set up
 * with a title taken from the file name. Pause, resume and release of the player follow the
 * activity lifecycle.
 */
package com.cn.welvalor.screenrecord.activity;

import android.view.View;

import com.cn.welvalor.screenrecord.BaseActivity;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.view.video.SampleControlVideo;

import java.io.File;

/**
 * 视频播放界面
 */
public class VideoPlayActivity extends BaseActivity {

    @Override
    protected int onGetChildView() {
        return R.layout.activity_video_play;
    }

    private SampleControlVideo videoPlayer;

    @Override
    protected void onBindChildViews() {
        videoPlayer = findViewById(R.id.videoPlayer);
    }

    @Override
    protected void onBindChildListeners() {

    }

    @Override
    protected void onChildViewCreated() {
        videoPath = getIntent().getStringExtra(VideoPlayActivity.class.getSimpleName());
        if (videoPath == null) finish();
        else {
            initPlay();
        }

    }

    private String videoPath;

    private void initPlay() {

        // The title is the file name up to its first dot, so clip.v2.mp4 becomes clip. It stays
        // empty if the file does not exist.
        String title = "";
        try {
            File file = new File(videoPath);
            if (file.exists())
                title = file.getName().split("\\.")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoPlayer.setUp(Util.getLocalVideoUrl(videoPath),
                false, title);//播放视频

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
    public boolean isShowTitleInit() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null)
            videoPlayer.onVideoResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null)
            videoPlayer.onVideoPause();
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy() runs.
        if (videoPlayer != null)
            videoPlayer.release();
        super.onDestroy();
    }

}
