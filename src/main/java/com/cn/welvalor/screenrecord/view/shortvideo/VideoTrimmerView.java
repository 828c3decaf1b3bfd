/*
 * Builds a vertical layout with a video surface, a DurView range bar and a three-choice clarity
 * radio group, and keeps a MediaPlayer, the chosen range and the clarity in step with them.
 * initVideoByURI creates the player and prepares it asynchronously. Once prepared, the range is
 * reset to the full length and playback starts. Dragging the bar pauses playback and seeks to show
 * frames while moving; releasing plays from the start of the range. Callers read the range and
 * clarity through the getters, and onDestroy releases the player.
 */
package com.cn.welvalor.screenrecord.view.shortvideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.bean.VideoBean;
import com.cn.welvalor.screenrecord.view.DurView;

/**
 * 转 gif 用：上面播放视频，中间 DurView 选范围，下面选清晰度（1 普通，2 高清，3 超清）
 */
public class VideoTrimmerView extends LinearLayout {

    private static final String TAG = "VideoTrimmerView";
    /**
     * Label order fixes the clarity values: index 0 becomes tag 1, index 1 tag 2, index 2 tag 3.
     */
    private static final int[] CLARITY_LABELS = {R.string.txt_normal, R.string.txt_hd, R.string.txt_fhd};

    private DurView durView;
    private MediaPlayer mediaPlayer;
    /**
     * Exists only while the TextureView has a texture. It and the player can appear in either
     * order, so both the texture callback and initVideoByURI attach it.
     */
    private Surface surface;
    /**
     * Guards every player call that needs a prepared player. releasePlayer clears it.
     */
    private boolean prepared;
    /**
     * Set by the host and used once, the next time a texture becomes available.
     */
    private boolean restoreState;
    private long startPos;
    private long endPos;
    private int clarity = 1;

    public VideoTrimmerView(Context context) {
        this(context, null);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        float dp = getResources().getDisplayMetrics().density;

        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                surface = new Surface(st);
                // The player may have been created before the texture existed, so the surface is
                // attached here as well.
                if (mediaPlayer != null) mediaPlayer.setSurface(surface);
                // 从后台回来，重新显示开始处的画面
                if (restoreState && prepared) {
                    mediaPlayer.seekTo((int) startPos);
                    restoreState = false;
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                if (mediaPlayer != null) mediaPlayer.setSurface(null);
                if (surface != null) surface.release();
                surface = null;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        // A zero height with weight 1 gives the video all the space left after the bar and the
        // radio group.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        durView = new DurView(context);
        durView.setRangeChangeListener(new DurView.IOnRangeChangeListener() {
            @Override
            public void onCutViewDown(int where) {
                onVideoPause();
            }

            @Override
            public void onCutViewMove(int startMs, int endMs) {
                // 显示正在拖动那一端的画面
                if (prepared) mediaPlayer.seekTo(startMs != startPos ? startMs : endMs);
                startPos = startMs;
                endPos = endMs;
            }

            @Override
            public void onCutViewUp(int startMs, int endMs) {
                // 松手后从开始处播放
                if (prepared) {
                    mediaPlayer.seekTo(startMs);
                    mediaPlayer.start();
                }
            }
        });
        LayoutParams durParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * dp));
        durParams.setMargins((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
        addView(durView, durParams);

        RadioGroup clarityGroup = new RadioGroup(context);
        clarityGroup.setOrientation(HORIZONTAL);
        clarityGroup.setGravity(Gravity.CENTER);
        for (int i = 0; i < CLARITY_LABELS.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(generateViewId());
            button.setText(CLARITY_LABELS[i]);
            // The tag carries the clarity value, 1 to 3, which the checked-change listener reads
            // back.
            button.setTag(i + 1);
            clarityGroup.addView(button);
            // The first button is checked before the listener is set, so this check leaves clarity
            // at its default of 1.
            if (i == 0) clarityGroup.check(button.getId());
        }
        clarityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                clarity = (Integer) group.findViewById(checkedId).getTag();
            }
        });
        addView(clarityGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // uri 为 Uri.parse(本地路径)
    public void initVideoByURI(final Uri uri) {
        // Releasing first means only one player exists, and it clears prepared until the new
        // player is ready.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                VideoBean videoBean = new VideoBean();
                videoBean.src_path = uri.toString();
                // getDuration returns milliseconds, which becomes both the bar's length and
                // endPos.
                videoBean.duration = mp.getDuration();
                startPos = 0;
                endPos = videoBean.duration;
                durView.setMediaFileInfo(videoBean);
                mp.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "播放出错 " + what + "/" + extra + ": " + uri);
                // Returning true marks the error as handled, so the player does not go on to
                // report completion.
                return true;
            }
        });
        if (surface != null) mediaPlayer.setSurface(surface);
        try {
            mediaPlayer.setDataSource(uri.toString());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // If setDataSource or prepare fails, prepared stays false, so the guarded player calls
            // do nothing.
            Log.e(TAG, "无法播放 " + uri, e);
        }
    }

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public int getClarity() {
        return clarity;
    }

    public void onVideoPause() {
        if (prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    public void onDestroy() {
        releasePlayer();
    }

    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
