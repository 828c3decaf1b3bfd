/*
 * GSYVideoPlayer (com.shuyu:gsyVideoPlayer) 的替身：此处没有仓库提供该库，
 * 按本应用的调用写成，经 android.media.MediaPlayer 播放。
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/**
 * 播放器：TextureView 显示画面，上方返回键和标题，右下全屏键，全屏时左侧锁定键。
 * 没有 surface 时照样准备和播放，surface 到了再接上。
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private static final String TAG = "GSYVideoPlayer";
    private static final int PROGRESS_INTERVAL = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextureView textureView;
    private LinearLayout topBar;
    private ImageView backButton;
    private TextView titleTextView;
    private ImageView fullscreenButton;
    private ImageView lockButton;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String originUrl;
    private String path;
    private String title;
    private boolean prepared;
    private boolean pauseRequested;
    private long seekOnStart;
    private int videoWidth;
    private int videoHeight;

    private VideoAllCallBack videoAllCallBack;
    private GSYVideoProgressListener progressListener;
    private LockClickListener lockClickListener;
    private View.OnClickListener backFromFullScreenListener;

    private boolean touchWiget = true; // 本替身不做滑动调节，只记下
    private boolean rotateViewAuto = true; // 本替身不监听重力感应，只记下
    private boolean lockLand;
    private boolean autoFullWithSize;
    private boolean showFullAnimation = true;
    private boolean needLockFull;

    // 全屏状态
    private boolean fullscreen;
    private boolean locked;
    private Activity fullActivity;
    private int normalWidth;
    private int normalHeight;
    private boolean actionBarHidden;
    private boolean statusBarHidden;
    private boolean rotated;
    private int savedOrientation;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !prepared || !mediaPlayer.isPlaying()) return;
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (progressListener != null) {
                int percent = duration > 0 ? (int) (position * 100L / duration) : 0;
                progressListener.onProgress(percent, 0, position, duration);
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                surface = new Surface(st);
                if (mediaPlayer != null) mediaPlayer.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                if (mediaPlayer != null) mediaPlayer.setSurface(null);
                if (surface != null) surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backFromFullScreenListener != null) backFromFullScreenListener.onClick(v);
                else if (fullscreen) clearFullscreen();
            }
        });
        topBar.addView(backButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTextView.setSingleLine(true);
        topBar.addView(titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreen) clearFullscreen();
                else startWindowFullscreen(getContext(), true, true);
            }
        });
        addView(fullscreenButton, new LayoutParams(dp(40), dp(40), Gravity.BOTTOM | Gravity.END));

        lockButton = new ImageView(context);
        lockButton.setImageResource(android.R.drawable.ic_lock_lock);
        lockButton.setAlpha(0.5f);
        lockButton.setVisibility(GONE);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocked(!locked);
                if (lockClickListener != null) lockClickListener.onClick(v, locked);
            }
        });
        addView(lockButton, new LayoutParams(dp(40), dp(40), Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * @param url           可带 file:// 前缀
     * @param cacheWithPlay 本替身只播本地文件，不缓存
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.originUrl = url;
        this.path = url != null && url.startsWith("file://") ? url.substring("file://".length()) : url;
        this.title = title;
        titleTextView.setText(title);
    }

    // 异步准备，好了就播
    public void startPlayLogic() {
        releasePlayer();
        if (path == null) return;
        pauseRequested = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (seekOnStart > 0) {
                    mp.seekTo((int) seekOnStart);
                    seekOnStart = 0;
                }
                if (!pauseRequested) {
                    mp.start();
                    startProgress();
                }
                if (videoAllCallBack != null) videoAllCallBack.onPrepared(originUrl, title, StandardGSYVideoPlayer.this);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTick);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "播放出错 " + what + "/" + extra + ": " + path);
                handler.removeCallbacks(progressTick);
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                fitVideo();
            }
        });
        if (surface != null) mediaPlayer.setSurface(surface);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "无法播放 " + path, e);
        }
    }

    public void onVideoPause() {
        pauseRequested = true;
        handler.removeCallbacks(progressTick);
        if (prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void onVideoResume() {
        if (!pauseRequested) return;
        pauseRequested = false;
        if (prepared) {
            mediaPlayer.start();
            startProgress();
        }
    }

    // 未准备好时记下，准备好后再跳
    public void seekTo(long position) {
        if (prepared) mediaPlayer.seekTo((int) position);
        else seekOnStart = position;
    }

    public void release() {
        releasePlayer();
    }

    // 全屏也是自身
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        this.progressListener = listener;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public void setBackFromFullScreenListener(View.OnClickListener listener) {
        this.backFromFullScreenListener = listener;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public void setIsTouchWiget(boolean touchWiget) {
        this.touchWiget = touchWiget;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
    }

    // 全屏时一律横屏
    public void setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
    }

    // 全屏时按视频宽高决定横竖：竖向视频保持竖屏
    public void setAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
    }

    // 本替身没有全屏动画，只记下
    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    // 全屏时显示锁定键
    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    public boolean isVerticalFullByVideoSize() {
        return autoFullWithSize && videoWidth > 0 && videoHeight > videoWidth;
    }

    /**
     * 全屏：按要求隐藏 actionbar / 状态栏，布局铺满，需要时转横屏
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (fullscreen) return this;
        fullscreen = true;
        Activity activity = findActivity(context);
        fullActivity = activity;
        if (activity != null) {
            ActionBar bar = activity.getActionBar();
            if (actionBar && bar != null && bar.isShowing()) {
                bar.hide();
                actionBarHidden = true;
            }
            if (statusBar) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                statusBarHidden = true;
            }
            if (lockLand || !isVerticalFullByVideoSize()) {
                savedOrientation = activity.getRequestedOrientation();
                if (savedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    rotated = true;
                }
            }
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            normalWidth = lp.width;
            normalHeight = lp.height;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(lp);
        }
        lockButton.setVisibility(needLockFull ? VISIBLE : GONE);
        return this;
    }

    /**
     * 横屏进全屏，竖屏退出全屏
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!fullscreen) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (fullscreen) {
            clearFullscreen();
            if (orientationUtils != null) orientationUtils.setEnable(true);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitVideo();
    }

    // 按视频宽高比缩放画面，居中留黑边
    private void fitVideo() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0 || videoWidth == 0 || videoHeight == 0) return;
        float scale = Math.min((float) w / videoWidth, (float) h / videoHeight);
        textureView.setScaleX(videoWidth * scale / w);
        textureView.setScaleY(videoHeight * scale / h);
    }

    private void clearFullscreen() {
        if (!fullscreen) return;
        fullscreen = false;
        setLocked(false);
        lockButton.setVisibility(GONE);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = normalWidth;
            lp.height = normalHeight;
            setLayoutParams(lp);
        }
        if (fullActivity != null) {
            ActionBar bar = fullActivity.getActionBar();
            if (actionBarHidden && bar != null) bar.show();
            if (statusBarHidden) fullActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (rotated) fullActivity.setRequestedOrientation(savedOrientation);
        }
        actionBarHidden = statusBarHidden = rotated = false;
        fullActivity = null;
        if (videoAllCallBack != null) videoAllCallBack.onQuitFullscreen(originUrl, title, this);
    }

    // 锁定时隐藏其他控件、不响应滑动
    private void setLocked(boolean locked) {
        this.locked = locked;
        lockButton.setAlpha(locked ? 1f : 0.5f);
        topBar.setVisibility(locked ? INVISIBLE : VISIBLE);
        fullscreenButton.setVisibility(locked ? INVISIBLE : VISIBLE);
    }

    private void startProgress() {
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL);
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTick);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
