/*
 * Receives the saved file path of each screenshot the recorder takes.
 */
package com.cn.welvalor.screenrecord.common.record;

/**
 * 截屏完成监听
 */
public interface OnScreenCaptureListener {
    void onDoneCapture(String path);
}
