/*
 * Lets the user trim a recorded video. It plays the file named in the launch intent, reads the
 * file's length from its metadata, and tracks the start and end milliseconds chosen on the range
 * view. Saving first checks the chosen name on a background thread and builds an output path under
 * the records folder. It then cuts the selected range on a new thread, with this activity as the
 * progress, failure and success listener. On success it posts an event with the new path and
 * reopens this screen on the cut file. Preview cuts the same range to a temporary file and opens
 * it in the preview screen.
 */
package com.cn.welvalor.screenrecord.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cn.welvalor.screenrecord.BaseActivity;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.bean.VideoBean;
import com.cn.welvalor.screenrecord.common.CommonEvent;
import com.cn.welvalor.screenrecord.util.FileUtil;
import com.cn.welvalor.screenrecord.util.ToastUtil;
import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.util.ValidatorUtil;
import com.cn.welvalor.screenrecord.util.VideoEditorUtil;
import com.cn.welvalor.screenrecord.view.AlertWidget;
import com.cn.welvalor.screenrecord.view.CustomProgressDialog;
import com.cn.welvalor.screenrecord.view.DurView;
import com.cn.welvalor.screenrecord.view.DynamicView;
import com.cn.welvalor.screenrecord.view.video.SampleControlVideo;
import com.lansosdk.videoeditor.VideoEditor;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑录屏文件
 */
public class VideoCtrlActivity extends BaseActivity implements View.OnClickListener, VideoEditorUtil.OnVideoEditorListener, DurView.IOnRangeChangeListener {

    /**
     * Stores the path as a string extra keyed by this class's simple name. onChildViewCreated
     * reads it back under the same key, so the two must stay in step.
     */
    public static void start(Activity activity, String videoPath) {
        Bundle bundle = new Bundle();
        bundle.putString(VideoCtrlActivity.class.getSimpleName(), videoPath);

        Intent starter = new Intent(activity, VideoCtrlActivity.class);
        starter.putExtras(bundle);
        activity.startActivity(starter);
    }

    private DurView durView;
    private TextView range;
    private TextView duration;
    private TextView txtAddOneSecond;
    private TextView txtMinusOneSecond;
    private DynamicView dynamicView;
    private SampleControlVideo videoPlayer;

    private VideoBean videoInfo;
    /**
     * mDurationMs is the full length read once in init. The selection starts as the whole video,
     * from 0 to mDurationMs. This lets save and the preview button tell when the range is still
     * untouched.
     */
    private int mDurationMs;
    private int mSelectedBeginMs;
    private int mSelectedEndMs;
    private AlertWidget alertWidgetSaveName;
    /**
     * Set by the save dialog before generateVideo runs. Both the cut thread and onSuccess read
     * this field, not a copy, so it must hold the final path by then.
     */
    private String dstVideoPath;
    private CustomProgressDialog mProcessingDialog;
    private String videoPath;
    private OrientationUtils orientationUtils;
    /**
     * isPlay is set once the player is prepared and isPause follows onPause and onResume. Together
     * they decide whether onConfigurationChanged hands rotation to the player.
     */
    private boolean isPlay;
    private boolean isPause;
    private CustomProgressDialog mProcessingDialogPreview;

    @Override
    protected int onGetChildView() {
        return R.layout.activity_video_ctrl;
    }

    @Override
    protected void onBindChildViews() {


        videoPlayer = findViewById(R.id.video_player);

        range = findViewById(R.id.range);
        duration = findViewById(R.id.duration);
        txtAddOneSecond = findViewById(R.id.txtAddOneSecond);
        txtMinusOneSecond = findViewById(R.id.txtMinusOneSecond);
        durView = findViewById(R.id.durView);


    }

    @Override
    protected void onBindChildListeners() {
        getTxtTitleRight().setOnClickListener(this);
        txtAddOneSecond.setOnClickListener(this);
        txtMinusOneSecond.setOnClickListener(this);

        durView.setRangeChangeListener(this);

    }

    @Override
    protected void onChildViewCreated() {
        setTitleTxt(R.string.txt_trim_video);
        setTxtTitleRight(R.string.txt_save);
        showBackImgLeft();

        // A missing path closes the screen. finish() does not return from this method, so all
        // setup sits in the else branch.
        videoPath = getIntent().getStringExtra(VideoCtrlActivity.class.getSimpleName());
        if (videoPath == null) finish();
        else {
            dynamicView = DynamicView.attach2Window(VideoCtrlActivity.this);
            videoPlayer.getBackButton().setVisibility(View.GONE);
            videoPlayer.getTitleTextView().setVisibility(View.GONE);
            // Rotation stays off until onPrepared enables it. While the player is locked, the lock
            // listener below turns it off again.
            orientationUtils = new OrientationUtils(this, videoPlayer);
            //是否可以旋转
            orientationUtils.setEnable(false);//TODO 可以开启旋转屏幕
            GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
            gsyVideoOption.setIsTouchWiget(true)//是否可以滑动界面改变进度，声音等
                    .setRotateViewAuto(false)
                    .setLockLand(true)
                    .setAutoFullWithSize(true)
                    .setShowFullAnimation(false)
                    .setNeedLockFull(true)
                    .setUrl("file://" + videoPath)
                    .setCacheWithPlay(false)
                    .setVideoTitle("")
                    .setVideoAllCallBack(new GSYSampleCallBack() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            //开始播放了才能旋转和全屏
                            orientationUtils.setEnable(true);
                            // Recorded so that onConfigurationChanged acts only after the video
                            // has been prepared.
                            isPlay = true;
                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                            if (orientationUtils != null) {
                                orientationUtils.backToProtVideo();
                            }
                        }
                    })
                    .setLockClickListener(new LockClickListener() {
                        @Override
                        public void onClick(View view, boolean lock) {
                            if (orientationUtils != null) {
                                //配合下方的onConfigurationChanged
                                orientationUtils.setEnable(!lock);
                            }
                        }
                    }).build(videoPlayer);


            // onBackPressed clicks this same button while in landscape to leave full screen.
            videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直接横屏
                    orientationUtils.resolveByClick();

                    //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                    videoPlayer.startWindowFullscreen(VideoCtrlActivity.this, true, true);
                }
            });

            // Playback is started before init(), so the metadata is read while the player is
            // already loading.
            videoPlayer.startPlayLogic();

            // A single dialog is reused for every save. onProgress shows it, and onFailed or
            // onSuccess dismiss it.
            mProcessingDialog = new CustomProgressDialog(this);

            init();
        }

    }

    @Override
    protected void onReloadData(boolean isPullDownToRefresh) {

    }

    /**
     * 初始化
     */
    private void init() {

        initVideoInfo();
        // The end of the selection and the total length both come from the metadata. If the read
        // failed, duration keeps whatever the new VideoBean held, because initVideoInfo only logs
        // the error.
        mSelectedEndMs = mDurationMs = videoInfo.duration;
        duration.setText("时长: " + formatTime(mDurationMs));
    }

    public void initVideoInfo() {

        videoInfo = new VideoBean();
        videoInfo.src_path = videoPath;
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            // Integer.valueOf throws on a null or non-numeric value. The catch then skips the
            // remaining fields, so width and height are set only when duration and bitrate both
            // parsed.
            videoInfo.duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoInfo.rate = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            videoInfo.width = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoInfo.height = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The retriever is released even when parsing fails, and a failure inside release is
            // only logged.
            try { mmr.release(); } catch (Exception e) { e.printStackTrace(); }
        }

        // The range view receives the bean whether or not every field was filled.
        durView.setMediaFileInfo(videoInfo);
    }


    /**
     * Integer division turns milliseconds into whole seconds before formatting, so 90500 ms is
     * shown as 90 seconds.
     */
    private String formatTime(long milli) {
        return Util.getHMSTime(milli / 1000);
    }

    @Override
    public void onCutViewDown(int where) {

    }

    /**
     * Pauses playback and seeks to whichever handle moved. A changed start wins; otherwise the end
     * is compared with its old value. The fields are updated only after the seek because the
     * comparison needs the old values. For example, going from 0-10000 to 2000-10000 seeks to
     * 2000, while 0-8000 seeks to 8000.
     */
    @Override
    public void onCutViewMove(int startTime, int endTime) {
        videoPlayer.onVideoPause();
        if (mSelectedBeginMs != startTime)
            //TODO 滑动到开始点也要能进度条移动到指定位置
            videoPlayer.seekTo(startTime);
        else if (endTime != mSelectedEndMs)
            videoPlayer.seekTo(endTime);

        mSelectedBeginMs = startTime;
        mSelectedEndMs = endTime;

        Util.log("new range: " + mSelectedBeginMs + "-" + mSelectedEndMs);

        updateRangeText(mSelectedBeginMs, mSelectedEndMs);
    }

    @Override
    public void onCutViewUp(int startTime, int endTime) {

    }

    /**
     * Creates one AlertWidget on first use and reuses it after that. The entered name is checked
     * off the main thread. A non-empty name that already exists only shows a toast and emits
     * nothing, so the dialog stays open. A name that fails ValidatorUtil's check is replaced by a
     * string built from the current time.
     */
    private void alertSaveName() {
        if (alertWidgetSaveName == null) alertWidgetSaveName = new AlertWidget(VideoCtrlActivity.this);
        alertWidgetSaveName.showEdit(null, null, getString(R.string.hint_save_name), 22, new AlertWidget.OnEditTextContentChangedListener() {
            @Override
            public void onEditTextContentChanged(final String content) {
                Observable
                        .create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                                // This block runs on the io scheduler, so the toast is posted to
                                // the UI thread.
                                if (ValidatorUtil.isValidString(content) && Util.isVideoExist(content)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(getString(R.string.error_video_name_exist));
                                        }
                                    });
                                } else {
                                    String contentTemp = content;
                                    if (!ValidatorUtil.isValidString(contentTemp))
                                        contentTemp = Util.getDateToString(System.currentTimeMillis());
                                    // The path goes into the field before it is emitted, because
                                    // generateVideo and onSuccess read dstVideoPath rather than
                                    // the emitted value.
                                    dstVideoPath = FileUtil.getInstance().getRecordsPathName() + "/" + contentTemp + ".mp4";
                                    emitter.onNext(dstVideoPath);
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String s) {
                                // Runs on the main thread: it closes the name dialog and then
                                // starts the cut.
                                alertWidgetSaveName.close();
                                generateVideo();
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.show("出错了，请重试！");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
    }

    /**
     * Hands the cut to a new plain thread with this activity as the listener. The selection fields
     * and dstVideoPath are read when that thread runs.
     */
    private void generateVideo() {
        new Thread() {
            @Override
            public void run() {
                VideoEditorUtil.cut(videoPath, dstVideoPath, mSelectedBeginMs, mSelectedEndMs, VideoCtrlActivity.this);
            }
        }.start();
    }

    public void save() {

        // Saving is allowed only when the end is positive and the range differs from the full
        // video. For a 60000 ms file, 0-60000 is refused, while 0-45000 or 5000-60000 goes ahead.
        if (mSelectedEndMs > 0 && (mSelectedBeginMs != 0 || mSelectedEndMs != videoInfo.duration)) {
            alertSaveName();
        } else {
            ToastUtil.show("请先选择裁剪范围！");
        }
    }

    private void updateRangeText(int mSelectedBeginMs, int mSelectedEndMs) {
        range.setText("剪裁范围: " + formatTime(mSelectedBeginMs) + " - " + formatTime(mSelectedEndMs));
    }


    /**
     * Updates the shared dialog's percentage, and the first report also shows the dialog.
     */
    @Override
    public void onProgress(VideoEditor v, int percent) {
        if (mProcessingDialog != null)
            mProcessingDialog.setProgress(percent);
        if (!mProcessingDialog.isShowing()) mProcessingDialog.show();
    }

    @Override
    public void onFailed() {
        mProcessingDialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(getString(R.string.error_cut));
            }
        });
    }

    @Override
    public void onSuccess() {
        // Posts a CommonEvent with code 1 and the new file path to the default EventBus before
        // dismissing the dialog.
        EventBus.getDefault().post(new CommonEvent<>(1, dstVideoPath));

        mProcessingDialog.dismiss();
        /**
         * 裁剪完成 跳转至新视频的剪辑界面
         */
        ToastUtil.show(getString(R.string.success_cut));

        // After 100 ms, opens a new instance of this screen on the cut file and closes this one,
        // so any further trimming works on the result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                start(VideoCtrlActivity.this, dstVideoPath);
                finish();
            }
        }, 100);
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id. btnPreview makes the same untouched-range check as save but
        // compares against mDurationMs. The +1 and -1 buttons pass their own view and label to
        // dynamicView.inspect.
        switch (view.getId()) {

            case R.id.btnConvertGif:
                ConvertGifActivity.start(this, videoPath);
                break;
            case R.id.btnPreview:
                if (mSelectedBeginMs == 0 && mSelectedEndMs == mDurationMs) {
                    ToastUtil.show("请先选择裁剪范围！");
                    break;
                }
                preview();
                break;
            case R.id.txtAddOneSecond:
                dynamicView.inspect(txtAddOneSecond, "+1");
                break;
            case R.id.txtMinusOneSecond:
                dynamicView.inspect(txtMinusOneSecond, "-1");
                break;
            case R.id.txtTitleRight:
                save();
                break;
        }
    }


    /**
     * 预览
     */
    private void preview() {
        // Each preview builds a fresh dialog. The temporary path gets .mp4 appended. On success,
        // VideoPreviewActivity opens this temporary file and deletes it in its onDestroy.
        mProcessingDialogPreview = new CustomProgressDialog(this, "正在生成预览信息");

        final String previewPath = Util.getTempRecordVideoPath() + ".mp4";

        if (!mProcessingDialogPreview.isShowing()) {
            mProcessingDialogPreview.show();
            mProcessingDialogPreview.setProgress(0);
        }
        // Nothing observes this Observable. The bare subscribe() only starts the cut on an io
        // thread, and results arrive through the inner listener alone.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                VideoEditorUtil.cut(videoPath, previewPath, mSelectedBeginMs, mSelectedEndMs, new VideoEditorUtil.OnVideoEditorListener() {
                    @Override
                    public void onProgress(VideoEditor v, int percent) {
                        if (!mProcessingDialogPreview.isShowing()) mProcessingDialogPreview.show();
                        if (mProcessingDialogPreview != null) {
                            mProcessingDialogPreview.setProgress(percent);
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (mProcessingDialogPreview != null) mProcessingDialogPreview.cancel();
                        ToastUtil.showLong("预览信息生成失败，请重试！");
                    }

                    @Override
                    public void onSuccess() {
                        if (mProcessingDialogPreview != null) mProcessingDialogPreview.cancel();
                        VideoPreviewActivity.start(VideoCtrlActivity.this, previewPath);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).subscribe();

    }


    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) videoPlayer.onVideoPause();
        // While set, this stops onConfigurationChanged from passing rotation to the player when
        // the activity is in the background.
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) videoPlayer.onVideoResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player through getCurrentPlayer() and then detaches the orientation
        // listener.
        if (videoPlayer != null) videoPlayer.getCurrentPlayer().release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause && videoPlayer != null) {
            videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    @Override
    public void onBackPressed() {
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息

        int ori = mConfiguration.orientation; //获取屏幕方向
        // In landscape, back acts as the full-screen button to return to portrait. Only in
        // portrait does it leave the activity.
        if (ori == mConfiguration.ORIENTATION_LANDSCAPE) {
            //横屏
            videoPlayer.getFullscreenButton().performClick();
        } else if (ori == mConfiguration.ORIENTATION_PORTRAIT) {
            //竖屏
            super.onBackPressed();
        }
    }

}
