/*
 * Wraps VideoEditor to cut a clip, turn a clip into a GIF, join several mp4 files and grab one
 * frame. Listener callbacks are posted to the main thread through a static Handler, so init() must
 * run before any call that has a listener, since handler is otherwise null. cut, convertMp4ToGIF
 * and getOneSecondFrame block the calling thread and return VideoEditor's result, or null when
 * MediaInfo.prepare fails or editing fails. concat returns at once, does its work on an RxJava io
 * thread, and reports only through progress values, with -1 meaning failure.
 */
package com.cn.welvalor.screenrecord.util;

import android.os.Handler;
import android.os.Looper;

import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.OnVideoEditorProgressListener;
import com.lansosdk.videoeditor.VideoEditor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 视频编辑工具类
 */
public class VideoEditorUtil {

    /**
     * Bound to the main looper by init() and shared by every listener callback in this class.
     */
    private static Handler handler;

    public static void init() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null dst calls onFailed directly on the caller's thread, while progress and onSuccess are
     * posted to the main thread, so the two can arrive on different threads.
     */
    public static String cut(String src,String dst,long startTime,long endTime,OnVideoEditorListener onVideoEditorListener){
        String result = null;
        if(dst == null){
            if(onVideoEditorListener != null){
                onVideoEditorListener.onFailed();
            }
            return null;
        }

        VideoEditor ve = new VideoEditor();

        if(onVideoEditorListener != null){
            ve.setOnProgessListener(new OnVideoEditorProgressListener(){

                @Override
                public void onProgress(VideoEditor v, int percent) {
                    handler.post(new Runnable() {
                        public void run() {
                            onVideoEditorListener.onProgress(v,percent);
                            // onSuccess is raised from the progress stream once percent reaches
                            // 100, not from the return value of executeCutVideo.
                            if(percent>=100){
                                onVideoEditorListener.onSuccess();
                            }
                        }
                    });
                    Util.log("正在处理中..."+percent+"%");
                }});
        }

        // If prepare fails the editor is never run, result stays null, and onFailed follows.
        MediaInfo mInfo = new MediaInfo(src);

        if (mInfo.prepare()) {
            // The start argument comes from startTime alone and the length argument from the gap
            // between endTime and startTime, each passed through ArithUtil with 1000.0 and cast to
            // float.
            result =  ve.executeCutVideo(src,dst,
                    (float)(ArithUtil.div(startTime, 1000.0)),
                    (float)(ArithUtil.div(ArithUtil.sub(endTime, startTime), 1000.0)));
        }

        if(result == null && onVideoEditorListener != null){
            onVideoEditorListener.onFailed();
        }
        return result;
    }

    /**
     * Failure callbacks here are posted to the main thread, unlike in cut; a gifType other than 1,
     * 2 or 3 matches no case, leaves result null and reports onFailed.
     */
    public static String convertMp4ToGIF(final int gifType, final String src, final String dst, long startTime, long endTime, final OnVideoEditorListener onVideoEditorListener){
        String result = null;
        if(dst == null){
            if(onVideoEditorListener != null){
                handler.post(new Runnable() {
                                 public void run() {
                                     onVideoEditorListener.onFailed();
                                 }
                             }
                );
            }
            return null;
        }
        VideoEditor ve = new VideoEditor();
        if(onVideoEditorListener != null){
            // This listener type gives only a percent, so onProgress is forwarded with a null
            // VideoEditor.
            ve.setOnEditorProgressListener(new VideoEditor.OnEditorProgressListener(){

                @Override
                public void onProgress(int percent) {
                    handler.post(new Runnable() {
                                     public void run() {
                                         onVideoEditorListener.onProgress(null,percent);
                                         if(percent>=100){
                                             onVideoEditorListener.onSuccess();
                                         }
                                     }
                                 }
                    );
                    Util.log("正在处理中..."+percent+"%");
                }});
        }
        MediaInfo mInfo = new MediaInfo(src);
        if (mInfo.prepare()) {
            switch (gifType){
                case 1:
                    result = ve.executeConvertMp4ToGifNormal(src,dst,
                            (float)(ArithUtil.div(startTime, 1000.0)),
                            (float)(ArithUtil.div(ArithUtil.sub(endTime, startTime), 1000.0)));
                    break;
                case 2:
                    result = ve.executeConvertMp4ToGifHD(src,dst,
                            (float)(ArithUtil.div(startTime, 1000.0)),
                            (float)(ArithUtil.div(ArithUtil.sub(endTime, startTime), 1000.0)));
                    break;
                case 3:
                    result = ve.executeConvertMp4ToGifFHD(src,dst,
                            (float)(ArithUtil.div(startTime, 1000.0)),
                            (float)(ArithUtil.div(ArithUtil.sub(endTime, startTime), 1000.0)));
                    break;
            }
        }

        if(result == null && onVideoEditorListener != null){
            handler.post(new Runnable() {
                             public void run() {
                                 onVideoEditorListener.onFailed();
                             }
                         }
            );

        }
        return result;
    }

    /**
     * 合并视频
     */
    public static void concat(final List<String> srcList,final String dst,final OnVideoEditorProgressListener onVideoEditorProgressListener){
        // Copies the list into an array up front, because executeConcatMP4 takes an array.
        final String[] srcVideoList = new String[srcList.size()];
        for(int i=0;i<srcList.size();i++){
            srcVideoList[i] = srcList.get(i);
        }
        // The emitter is never used; the Observable only carries the body onto an io thread, and
        // subscribe() returns at once without any result.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Util.log("=======开始拼接======");
                final VideoEditor ve = new VideoEditor();
                // Progress is measured against (n + 1) * 100 for n sources: with 2 sources total
                // is 300.
                final int total = (srcList.size()+1)*100;
                if(onVideoEditorProgressListener != null){
                    ve.setOnProgessListener(new OnVideoEditorProgressListener(){
                        // Both counters are changed only inside runnables posted to the main
                        // thread, so they are never updated from two threads at once.
                        int currentPercent = 0;
                        int percentShow = 0;
                        @Override
                        public void onProgress(final VideoEditor v, final int percent) {
                            handler.post(new Runnable() {
                                public void run() {
                                    Util.log("===============================================");
                                    // The ratio of finished passes plus the current percent to
                                    // total is rounded by ArithUtil and scaled by 100; the
                                    // listener is called only when this value changes, so repeated
                                    // readings are dropped.
                                    int percentTemp = (int)(ArithUtil.round(ArithUtil.div(currentPercent+percent,total),2)*100);
                                    Util.log("percentShow:"+percentTemp);
                                    if(percentTemp != percentShow) {
                                        percentShow = percentTemp;
                                        onVideoEditorProgressListener.onProgress(v,percentShow);
                                    }
                                    // A pass that reports exactly 100 adds 100 to the base after
                                    // this reading is shown, so the next pass starts from the
                                    // higher base.
                                    if(percent == 100){
                                        currentPercent += percent;
                                    }
                                }
                            });
                        }});
                }

                // A null return from executeConcatMP4 is treated as failure and sent as progress
                // -1; success has no separate callback.
                if(ve.executeConcatMP4(srcVideoList,dst) == null && onVideoEditorProgressListener != null){
                    //失败时以 -1 通知
                    handler.post(new Runnable() {
                        public void run() {
                            onVideoEditorProgressListener.onProgress(ve,-1);
                        }
                    });
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Grabs a frame at the 1.0f position into dstImg, and returns null when MediaInfo.prepare
     * fails; progress is only logged.
     */
    public static String getOneSecondFrame(String srcVideo,String dstImg){
        VideoEditor ve = new VideoEditor();
        String result = null;
        ve.setOnProgessListener(new OnVideoEditorProgressListener(){
            @Override
            public void onProgress(final VideoEditor v, final int percent) {
                Util.log("图片获取进度："+percent);
            }
        });
        MediaInfo mInfo = new MediaInfo(srcVideo);
        if (mInfo.prepare()) {
            result =  ve.executeGetOneFrame(srcVideo,dstImg
                    , 1.0f);
        }
        return result;
    }

    /**
     * onProgress and onSuccess reach the listener on the main thread; onSuccess is raised once
     * progress reaches 100, and onFailed on a null dst or a null editor result.
     */
    public interface OnVideoEditorListener {
        void onProgress(VideoEditor v, int percent);

        void onSuccess();

        void onFailed();
    }
}
