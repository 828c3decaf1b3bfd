// 替身：LanSoEditor SDK（任何仓库都不提供）的进度回调接口。
package com.lansosdk.videoeditor;

public interface OnVideoEditorProgressListener {
    void onProgress(VideoEditor v, int percent);
}
