/*
 * Lets the user trim a video and save the chosen range as a GIF. The video path arrives in the
 * "video-file-path" extra set by start. The title-bar save button opens a name dialog. A
 * background step checks the name and stores the output path in dstGifPath, and generateGif then
 * runs the conversion on a new thread. Progress, failure and success come back through the
 * VideoEditorUtil listener methods, which drive a progress dialog; on success the activity posts
 * the GIF path on EventBus, opens the image and finishes.
 */
package com.cn.welvalor.screenrecord.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cn.welvalor.screenrecord.BaseActivity;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.common.CommonEvent;
import com.cn.welvalor.screenrecord.util.FileUtil;
import com.cn.welvalor.screenrecord.util.ToastUtil;
import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.util.ValidatorUtil;
import com.cn.welvalor.screenrecord.util.VideoEditorUtil;
import com.cn.welvalor.screenrecord.view.AlertWidget;
import com.cn.welvalor.screenrecord.view.CustomProgressDialog;
import com.cn.welvalor.screenrecord.view.shortvideo.VideoTrimmerView;
import com.lansosdk.videoeditor.VideoEditor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频转gif
 */
public class ConvertGifActivity extends BaseActivity implements View.OnClickListener, VideoEditorUtil.OnVideoEditorListener {
    private AlertWidget alertWidgetSaveName;

    private VideoTrimmerView videoTrimmerView;

    private String videoPath;
    private String dstGifPath;

    private CustomProgressDialog customProgressDialog;

    /**
     * Does nothing for a null or empty path, so the activity is only launched with one. The extra
     * key must match the one read in onChildViewCreated.
     */
    public static void start(Activity context, String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            Bundle bundle = new Bundle();
            bundle.putString("video-file-path", videoPath);
            Intent intent = new Intent(context, ConvertGifActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    protected int onGetChildView() {
        return R.layout.activity_convert_gif;
    }

    @Override
    protected void onBindChildViews() {
        videoTrimmerView = findViewById(R.id.videoTrimmerView);
    }

    @Override
    protected void onBindChildListeners() {
        getTxtTitleRight().setOnClickListener(this);
    }

    @Override
    protected void onChildViewCreated() {
        setTitleTxt(R.string.txt_convert_gif);
        showBackImgLeft();

        // Without the extra, for example when launched directly rather than through start, the
        // activity finishes at once and the trimmer is never initialized.
        videoPath = getIntent().getStringExtra("video-file-path");
        if (videoPath == null) {
            finish();
        } else {
            setTxtTitleRight(R.string.txt_save);

            videoTrimmerView.initVideoByURI(Uri.parse(videoPath));
        }
    }

    @Override
    protected void onReloadData(boolean isRefresh) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused and restore state marked when the screen leaves the foreground; the
        // null check covers a pause before the view was bound.
        if (videoTrimmerView != null) {
            videoTrimmerView.onVideoPause();
            videoTrimmerView.setRestoreState(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoTrimmerView != null) {
            videoTrimmerView.onDestroy();
        }
    }

    private void save() {
        // The dialog is created lazily on the first save and reused on later saves.
        if (alertWidgetSaveName == null) {
            alertWidgetSaveName = new AlertWidget(this);
        }

        alertWidgetSaveName.showEdit(null, null,
                getString(R.string.hint_save_name), 22,
                new AlertWidget.OnEditTextContentChangedListener() {
                    @Override
                    public void onEditTextContentChanged(final String content) {
                        // The name check and path building run on the io scheduler; the result is
                        // observed on the main thread so onNext can close the dialog and start the
                        // conversion.
                        Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                // Only a valid name is checked for an existing picture. A taken
                                // name shows a toast on the UI thread and emits nothing, so the
                                // dialog is not closed here. An empty or invalid name skips the
                                // check and falls back to a name built from the current time.
                                if (ValidatorUtil.isValidString(content) && Util.isPictureExist(content)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(getString(R.string.error_picture_name_exist));
                                        }
                                    });
                                } else {
                                    String contentTemp = content;
                                    if (!ValidatorUtil.isValidString(contentTemp)) {
                                        contentTemp = Util.getDateToString(System.currentTimeMillis());
                                    }

                                    // For example, the name "clip" gives the capture directory
                                    // plus "/clip.gif". The path is kept in a field because
                                    // onSuccess reads it again after the worker finishes.
                                    dstGifPath = FileUtil.getInstance().getCapturePathName() + "/" + contentTemp + ".gif";
                                    emitter.onNext(dstGifPath);
                                }
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<String>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(String s) {
                                        //生成gif
                                        alertWidgetSaveName.close();
                                        generateGif();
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

    private void generateGif() {
        // The conversion runs off the main thread. Clarity and the start and end positions are
        // read from the trimmer when the thread runs, and this activity receives the progress,
        // failure and success callbacks.
        new Thread() {
            @Override
            public void run() {
                super.run();
                VideoEditorUtil.convertMp4ToGIF(videoTrimmerView.getClarity(),
                        videoPath, dstGifPath, videoTrimmerView.getStartPos(), videoTrimmerView.getEndPos(),
                        ConvertGifActivity.this);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtTitleRight:
                save();
                break;
        }
    }

    @Override
    public void onProgress(VideoEditor v, int percent) {
        // The dialog is created and shown on the first progress report; later reports only update
        // its percent.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(this);
        }
        if (!customProgressDialog.isShowing()) {
            customProgressDialog.show();
        }

        customProgressDialog.setProgress(percent);
    }

    @Override
    public void onFailed() {
        // The dialog is still null when failure arrives before any progress was reported, hence
        // the check.
        if (customProgressDialog != null) {
            customProgressDialog.cancel();
        }
        ToastUtil.showLong("保存失败！");
    }

    @Override
    public void onSuccess() {
        //生成gif成功
        if (customProgressDialog != null) {
            customProgressDialog.cancel();
        }

        // Posts the new GIF path wrapped in a CommonEvent with code 6 on the default bus. The
        // activity then opens the image and finishes, so going back does not return to the
        // trimmer.
        EventBus.getDefault().post(new CommonEvent<>(6, dstGifPath));
        ToastUtil.showLong("保存成功，可到图片中查看！");

        ImgDetailActivity.start(this, dstGifPath);

        finish();
    }

}
