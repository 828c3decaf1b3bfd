/*
 * Holds the state and listener plumbing shared by screen recorders, leaves the actual recording
 * steps to subclasses, and takes single screenshots itself. Subclasses call the onXxx notifiers as
 * their work progresses. Each notifier updates the status and calls a snapshot of the registered
 * listeners. A main-thread handler drives a one-second tick while the status is RECORDING, and
 * lets background work post completion or errors back onto the main thread. The consent stored by
 * onActivityResult is what startCapture turns into a MediaProjection.
 */
package com.cn.welvalor.screenrecord.common.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.cn.welvalor.screenrecord.bean.RecordStatus;
import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 录屏基类：状态、监听、计时与截屏
 */
public abstract class BaseScreenRecorder {

    protected Activity activity;
    protected MediaProjectionManager projectionManager;
    protected MediaProjection mediaProjection;
    /**
     * Result of the screen-capture consent prompt, kept so a MediaProjection can be created when
     * first needed in startCapture.
     */
    protected int resultCode;
    protected Intent resultData;
    /**
     * Filled once in the constructor with the real display size, system bars included. Capture
     * swaps its width and height for landscape.
     */
    protected DisplayMetrics metrics;
    protected XmlUtil xmlUtil;

    /**
     * Starts as NORMAL and changes only through setRecordStatus, which also starts or stops the
     * tick.
     */
    private RecordStatus recordStatus = RecordStatus.NORMAL;
    /**
     * Reset only by onStartRecord, so a pause keeps the count and resume continues from it.
     */
    private long recordSeconds;
    private List<OnScreenRecordListener> recordListeners = new ArrayList<>();
    private List<OnScreenCaptureListener> captureListeners = new ArrayList<>();

    /**
     * 1:录制计时 2:录制完成(obj为路径) 3:出错
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The tick re-posts itself only while recording, so a tick that arrives after
                    // a pause or stop ends the chain.
                    if (isRecording()) {
                        recordSeconds++;
                        // Looping over a copy lets a listener add or remove listeners during its
                        // callback without a ConcurrentModificationException.
                        for (OnScreenRecordListener listener : new ArrayList<>(recordListeners)) {
                            listener.onRecording(recordSeconds);
                        }
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 2:
                    // The obj must be the output path as a String, or this cast throws.
                    onDoneRecord((String) msg.obj);
                    break;
                case 3:
                    onError();
                    break;
            }
        }
    };

    public BaseScreenRecorder(Activity activity) {
        this.activity = activity;
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        xmlUtil = new XmlUtil("setting");
    }

    public abstract void requestRecordPermission();

    public abstract void startRecord();

    public abstract void pauseRecord();

    public abstract void resumeRecord();

    public abstract void stopRecord();

    /**
     * Only stores the consent. startCapture builds a projection from it the first time one is
     * needed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    public void addOnScreenRecordListener(OnScreenRecordListener listener) {
        // Duplicate registrations are ignored, so each listener is called once per event.
        if (!recordListeners.contains(listener)) {
            recordListeners.add(listener);
        }
    }

    public void removeOnScreenRecordListener(OnScreenRecordListener listener) {
        recordListeners.remove(listener);
    }

    public void addOnScreenCaptureListener(OnScreenCaptureListener listener) {
        if (!captureListeners.contains(listener)) {
            captureListeners.add(listener);
        }
    }

    public void removeOnScreenCaptureListener(OnScreenCaptureListener listener) {
        captureListeners.remove(listener);
    }

    public RecordStatus getRecordStatus() {
        return recordStatus;
    }

    public boolean isRecording() {
        return recordStatus == RecordStatus.RECORDING;
    }

    public void onStartRecord() {
        // The counter is cleared before the status changes, so the first tick, one second later,
        // reports 1.
        recordSeconds = 0;
        setRecordStatus(RecordStatus.RECORDING);
        for (OnScreenRecordListener listener : new ArrayList<>(recordListeners)) {
            listener.onStartRecord();
        }
    }

    public void onPauseRecord() {
        setRecordStatus(RecordStatus.PAUSE);
        for (OnScreenRecordListener listener : new ArrayList<>(recordListeners)) {
            listener.onPauseRecord();
        }
    }

    public void onResumeRecord() {
        setRecordStatus(RecordStatus.RECORDING);
        for (OnScreenRecordListener listener : new ArrayList<>(recordListeners)) {
            listener.onResumeRecord();
        }
    }

    public void onConcatPrepare() {
        for (OnScreenRecordListener listener : new ArrayList<>(recordListeners)) {
            listener.onConcatPrepare();
        }
    }

    public void onConcatProgress(int progress) {
        for (OnScreenRecordListener listener : new ArrayList<>(recordListeners)) {
            listener.onConcatProgress(progress);
        }
    }

    public void onError() {
        setRecordStatus(RecordStatus.NORMAL);
        for (OnScreenRecordListener listener : new ArrayList<>(recordListeners)) {
            listener.onError();
        }
    }

    public void onDoneRecord(String path) {
        setRecordStatus(RecordStatus.NORMAL);
        for (OnScreenRecordListener listener : new ArrayList<>(recordListeners)) {
            listener.onDoneRecord(path);
        }
    }

    public void onDoneCapture(String path) {
        for (OnScreenCaptureListener listener : new ArrayList<>(captureListeners)) {
            listener.onDoneCapture(path);
        }
    }

    private void setRecordStatus(RecordStatus recordStatus) {
        this.recordStatus = recordStatus;
        //录制中每秒计时
        handler.removeMessages(1);
        if (recordStatus == RecordStatus.RECORDING) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 截屏：通过录屏授权把屏幕投射到ImageReader，取一帧保存
     */
    public void startCapture() {
        // An existing projection is reused. With neither a projection nor stored consent, consent
        // is requested instead of capturing.
        if (mediaProjection == null && resultData != null) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        }
        if (mediaProjection == null) {
            requestRecordPermission();
            return;
        }
        final int width, height;
        // The orientation is read from the "setting" preferences. Any value other than "portrait"
        // swaps the sides: 1080x2340 metrics give a 2340x1080 capture.
        if ("portrait".equals(xmlUtil.getString("capture_screen_orientation", "portrait"))) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } else {
            width = metrics.heightPixels;
            height = metrics.widthPixels;
        }
        final ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        final VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("screen-capture",
                width, height, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                // Rows can be wider than the image. With width 1080, pixel stride 4 and row stride
                // 4352, there are 32 padding bytes, so the bitmap is made 1088 pixels wide to take
                // the buffer as is. It is then cropped back to 1080 when saved.
                int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
                Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(plane.getBuffer());
                image.close();
                // Detaching the listener and releasing the display and reader after the first
                // frame makes this a one-shot capture.
                reader.setOnImageAvailableListener(null, null);
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }
                reader.close();
                String path = Util.saveBitmap(Bitmap.createBitmap(bitmap, 0, 0, width, height), Util.getCaptureImgPath());
                // Capture listeners are called only when the save returns a non-null path.
                if (path != null) {
                    onDoneCapture(path);
                }
            }
        }, handler);
    }
}
