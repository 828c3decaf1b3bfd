/*
 * Receives recorder state changes, the per-second elapsed count, concat preparation and progress,
 * errors and the finished video's path.
 */
package com.cn.welvalor.screenrecord.common.record;

/**
 * 录屏状态监听
 */
public interface OnScreenRecordListener {
    void onStartRecord();

    void onPauseRecord();

    void onResumeRecord();

    void onRecording(long sec);

    void onConcatPrepare();

    void onConcatProgress(int progress);

    void onError();

    void onDoneRecord(String path);
}
