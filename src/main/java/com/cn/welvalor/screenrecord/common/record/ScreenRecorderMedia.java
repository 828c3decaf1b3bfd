/*
 * Records the screen with MediaRecorder, feeding it from a VirtualDisplay mirrored through a
 * MediaProjection. startRecord builds a fresh recorder with initRecorder, then binds a
 * VirtualDisplay to that recorder's input surface, and stopRecord tears down the recorder, the
 * display and the projection in that order. On Android N and later, pause and resume go straight
 * to MediaRecorder. Below N, each pause stops and releases the current segment and each resume
 * starts a new segment file, with paths gathered in recordPathList. When the recording finishes,
 * those segments are moved or concatenated into one MP4 before onDoneRecord reports it.
 */
package com.cn.welvalor.screenrecord.common.record;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.os.Message;

import com.cn.welvalor.screenrecord.MyApp;
import com.cn.welvalor.screenrecord.activity.SplashActivity;
import com.cn.welvalor.screenrecord.util.FileUtil;
import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.util.ValidatorUtil;
import com.cn.welvalor.screenrecord.util.VideoEditorUtil;
import com.lansosdk.videoeditor.OnVideoEditorProgressListener;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 采用mediarecord录制屏幕
 */
public class ScreenRecorderMedia extends BaseScreenRecorder {

    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private String recordPath;
    /**
     * android 7.0以下 录制多个视频文件合成
     */
    private List<String> recordPathList;

    /**
     * recordPathList exists only below Android N, so every use of it is guarded by a version check
     * or a null check.
     */
    public ScreenRecorderMedia(Activity activity) {
        super(activity);
        if (Util.isBelowAndroidN()) {
            recordPathList = new ArrayList<>();
        }
    }

    @Override
    public void requestRecordPermission() {
        // The capture intent is started with request code 1001, which onActivityResult matches.
        // Without an Activity there is nothing to receive a result, so the app's SplashActivity is
        // launched instead; FLAG_ACTIVITY_NEW_TASK is needed to start an Activity from the
        // application context.
        if (activity != null) {
            //请求录屏权限
            Intent captureIntent = projectionManager.createScreenCaptureIntent();
            activity.startActivityForResult(captureIntent, 1001);
        } else {
            Intent intent = new Intent(MyApp.getInstance().getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            MyApp.getInstance().startActivity(intent);
        }
    }

    /**
     * Must run after initRecorder, because mediaRecorder.getSurface() is only valid once the
     * recorder is prepared. The display size is chosen from the same "record_screen_orientation"
     * preference that initRecorder uses for setVideoSize, so the two sizes match. For example, a
     * 1080x1920 screen gives 1080x1920 in portrait and 1920x1080 otherwise.
     */
    private void createVirtualDisplay() {
        if (mediaProjection == null) {
            // After stopRecord has stopped and nulled the projection, it is obtained again from
            // the stored resultCode and resultData. This lets a below-N resume record another
            // segment without a new permission prompt.
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        }

        //跟随屏幕方向变化
        if (mediaProjection != null) {
            if ("portrait".equals(xmlUtil.getString("record_screen_orientation", "portrait"))) {
                Util.log("metrics.widthPixels:" + metrics.widthPixels);
                Util.log("metrics.heightPixels:" + metrics.heightPixels);
                Util.log("metrics.densityDpi:" + metrics.densityDpi);
                virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                        metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            } else {
                virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                        metrics.heightPixels, metrics.widthPixels, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            }
        }
    }

    /**
     * The MediaRecorder setters are called in the order the API requires: sources first, then the
     * output format, then the encoders, sizes and output file, and prepare last. The audio source
     * and the audio encoder are both gated on "record_sound", so they must stay paired.
     */
    private void initRecorder() throws IOException {
        mediaRecorder = new MediaRecorder();
        //设置音频录制的方式
        if (xmlUtil.getBoolean("record_sound")) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置麦克风
        }

        //设置视频图像的来源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        //设置视频输出格式 default THREE_GPP
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        //设置视频的编码格式 default H263
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        //设置音频的编码格式
        if (xmlUtil.getBoolean("record_sound")) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        if ("portrait".equals(xmlUtil.getString("record_screen_orientation", "portrait"))) {
            //设置视频尺寸 要和setVideoEncodingBitRate配合 不然视频会很模糊--必须是16的倍数
            mediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        } else {
            mediaRecorder.setVideoSize(metrics.heightPixels, metrics.widthPixels);
        }

        //设置视频比特率
        mediaRecorder.setVideoEncodingBitRate(xmlUtil.getInt("record_rate", 2) * metrics.widthPixels * metrics.heightPixels);

        //设置视频帧率 --手机内存不够会 丢帧,注意必须小于硬件处理能力处理好的最大帧率
        mediaRecorder.setVideoFrameRate(10);

        //设置录制视频文件的输出路径
        mediaRecorder.setOutputFile(recordPath);

        mediaRecorder.prepare();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the screen-capture request from requestRecordPermission is handled here; its grant
        // becomes the projection.
        if (requestCode == 1001) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        }
    }

    /**
     * Returns true only when the recorder has actually started. When no permission result has been
     * stored yet, it asks for permission and returns false. isResume suppresses onStartRecord, so
     * a below-N resume does not announce a new recording.
     */
    private boolean startRecord(boolean isResume) {
        if (resultData == null) {
            requestRecordPermission();
        } else {
            try {
                // Each call writes to a new file path. Below N, that path is appended as the next
                // segment to be joined at stop.
                recordPath = Util.getRecordVideoPath();
                if (Util.isBelowAndroidN() && recordPathList != null) {
                    recordPathList.add(recordPath);
                }
                initRecorder();

                // An existing display is reused. After a stop or a below-N pause, virtualDisplay
                // has been nulled, so a new one is bound to the new recorder's surface.
                if (virtualDisplay == null) {
                    createVirtualDisplay();
                }
                try {
                    mediaRecorder.start();
                } catch (IllegalStateException e) {
                    // If start fails, the recorder and the display are both released so the next
                    // attempt begins from scratch.
                    mediaRecorder.release();
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                        virtualDisplay = null;
                    }
                    onError();
                    e.printStackTrace();
                    return false;
                }
                if (!isResume) {
                    onStartRecord();
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                mediaRecorder.release();
                onError();
            }
        }
        return false;
    }

    @Override
    public void startRecord() {
        startRecord(false);
    }

    @Override
    public void pauseRecord() {
        // Native pause is used from Android N on. Below N, the current segment is stopped without
        // finishing the recording, and resumeRecord starts the next one.
        if (!Util.isBelowAndroidN() && mediaRecorder != null) {
            try {
                mediaRecorder.pause();
            } catch (IllegalStateException e) {
                onError();
                e.printStackTrace();
                return;
            }
        } else {
            stopRecord(false);
        }

        onPauseRecord();
    }

    @Override
    public void resumeRecord() {
        // Below N, resuming means starting a new segment through startRecord(true). If that start
        // fails, onResumeRecord is not called.
        if (!Util.isBelowAndroidN() && mediaRecorder != null) {
            mediaRecorder.resume();
        } else {
            if (!startRecord(true)) {
                onError();
                return;
            }
        }
        onResumeRecord();
    }

    @Override
    public void stopRecord() {
        stopRecord(true);
    }

    /**
     * isDone is false only for a below-N pause: resources are released, but no output is assembled
     * and mediaRecorder keeps its reference. When there is no recorder, only the display and the
     * projection are released.
     */
    private void stopRecord(boolean isDone) {
        if (mediaRecorder == null) {
            try {
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }

                if (mediaProjection != null) {
                    mediaProjection.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaProjection = null;
        } else {
            //清空
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setPreviewDisplay(null);
            //停止录制
            boolean isStopped = true;
            if (isRecording()) {
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    onError();
                    isStopped = false;
                }
            } else {
                // When not recording, stop is attempted only from Android N on. Below N, a paused
                // recording has already been stopped and released by stopRecord(false), so stop is
                // skipped.
                if (!Util.isBelowAndroidN()) {
                    try {
                        mediaRecorder.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError();
                        isStopped = false;
                    }
                }
            }
            //释放资源
            try {
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //释放VirtualDisplay
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }

            //关闭MediaProjection
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
            mediaProjection = null;

            // Output is produced only for a final stop whose stop call did not throw. Nulling
            // mediaRecorder marks the recording as fully finished.
            if (isDone && isStopped) {
                onConcatPrepare();
                //录制完成
                mediaRecorder = null;

                //andorid 7.0以下需要合成
                if (Util.isBelowAndroidN() && ValidatorUtil.isValidList(recordPathList)) {
                    Util.log("recordPathList:" + recordPathList.size());
                    final String destPath = Util.getMP4RecordVideoPath();
                    // A single segment is simply moved to the MP4 path. The handler gets what=2
                    // with destPath as obj on success, or what=3 if the move fails.
                    if (recordPathList.size() == 1) {
                        Util.log("=========移动文件==========");
                        boolean isSuccess = FileUtil.moveFile(recordPathList.get(0), destPath);
                        if (isSuccess) {
                            Message message = Message.obtain();
                            message.obj = destPath;
                            message.what = 2;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        // Two or more segments are joined. A negative progress value is treated as
                        // failure, and 100 or more completes the recording with destPath.
                        VideoEditorUtil.concat(recordPathList, destPath, new OnVideoEditorProgressListener() {
                            @Override
                            public void onProgress(VideoEditor ve, int progress) {
                                if (progress < 0) {
                                    onError();
                                    return;
                                }
                                onConcatProgress(progress);
                                if (progress >= 100) {
                                    onDoneRecord(destPath);
                                }
                            }
                        });
                    }
                } else {
                    onDoneRecord(recordPath);
                }
            }
        }
    }

    /**
     * Clearing the segment list here keeps one recording's parts out of the next one.
     */
    @Override
    public void onDoneRecord(String videoPath) {
        if (Util.isBelowAndroidN() && recordPathList != null) {
            recordPathList.clear();
        }
        super.onDoneRecord(videoPath);
    }

}
