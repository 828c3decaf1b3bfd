/*
 * Draws a bar with a highlighted span between two draggable handles, and maps touches to a
 * millisecond range within the set duration. Until setMediaFileInfo gives a positive duration,
 * only the gray bar is drawn and touches fall through to the default handling. A press picks the
 * nearer handle, and moves drag that handle without letting it cross the other. The listener hears
 * the press, each move and the release.
 */
package com.cn.welvalor.screenrecord.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cn.welvalor.screenrecord.bean.VideoBean;

/**
 * 视频时长条：左右两端可拖动，选出 [开始, 结束] 毫秒范围
 */
public class DurView extends View {

    // onCutViewDown 的 where：0 左端（开始），1 右端（结束）
    private static final int LEFT = 0;
    private static final int RIGHT = 1;

    private final Paint barPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private final Paint handlePaint = new Paint();
    /**
     * Width of each handle: 10 dp converted to pixels.
     */
    private final float handleWidth;

    private int duration;
    private int startMs;
    private int endMs;
    /**
     * Which end the current gesture moves. It is chosen again on every ACTION_DOWN.
     */
    private int dragging = LEFT;
    private IOnRangeChangeListener rangeChangeListener;

    public DurView(Context context) {
        this(context, null);
    }

    public DurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleWidth = 10 * density;
        barPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(0x8000BCD4);
        handlePaint.setColor(0xFF00BCD4);
    }

    public void setRangeChangeListener(IOnRangeChangeListener rangeChangeListener) {
        this.rangeChangeListener = rangeChangeListener;
    }

    // 设置时长并把范围重置为整段
    public void setMediaFileInfo(VideoBean videoBean) {
        // A negative duration is clamped to 0, which turns off range drawing and touch handling.
        duration = Math.max(0, videoBean.duration);
        startMs = 0;
        endMs = duration;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 40 dp unless the parent constrains it. Width follows the measure
        // spec.
        int defaultHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, barPaint);
        if (duration <= 0) return;
        float xs = toX(startMs);
        float xe = toX(endMs);
        canvas.drawRect(xs, 0, xe, h, rangePaint);
        // Handles are clamped so one at an edge stays fully visible. At startMs 0 the left handle
        // spans 0 to handleWidth; at endMs equal to duration the right handle spans w minus
        // handleWidth to w.
        float left = Math.max(0, Math.min(xs, w - handleWidth));
        canvas.drawRect(left, 0, left + handleWidth, h, handlePaint);
        float right = Math.min(w, Math.max(xe, handleWidth));
        canvas.drawRect(right - handleWidth, 0, right, h, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0 || getWidth() == 0) return super.onTouchEvent(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 取离手指近的一端；两端重合时往有空间的方向拖
                float xs = toX(startMs);
                float dl = Math.abs(x - xs);
                float dr = Math.abs(x - toX(endMs));
                // Equal distances happen when both ends coincide. If both sit at the full
                // duration, endMs >= duration picks LEFT, so the drag can move left. If both sit
                // at 0 and the touch is to the right, RIGHT is picked.
                dragging = dl < dr || (dl == dr && (x < xs || endMs >= duration)) ? LEFT : RIGHT;
                // Stops parent views from intercepting the rest of this gesture.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (rangeChangeListener != null) rangeChangeListener.onCutViewDown(dragging);
                break;
            case MotionEvent.ACTION_MOVE:
                int ms = toMs(x);
                // Clamping against the other end keeps startMs at or below endMs.
                if (dragging == LEFT) startMs = Math.min(ms, endMs);
                else endMs = Math.max(ms, startMs);
                invalidate();
                if (rangeChangeListener != null) rangeChangeListener.onCutViewMove(startMs, endMs);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (rangeChangeListener != null) rangeChangeListener.onCutViewUp(startMs, endMs);
                break;
        }
        // Returning true claims the whole gesture, so the MOVE and UP events arrive here.
        return true;
    }

    private float toX(int ms) {
        // Converts milliseconds to a position: 500 ms of a 2000 ms duration on a 400 px view gives
        // x = 100. It is only reached when duration is positive.
        return (float) ms * getWidth() / duration;
    }

    private int toMs(float x) {
        // Doing the math in double keeps x times duration from overflowing an int. The clamp pins
        // drags past either edge to 0 or to duration. For example, x 100 on a 400 px view with
        // duration 2000 gives 500.
        int ms = (int) ((double) x * duration / getWidth());
        return Math.max(0, Math.min(ms, duration));
    }

    public interface IOnRangeChangeListener {

        // where：0 左端，1 右端
        void onCutViewDown(int where);

        void onCutViewMove(int startMs, int endMs);

        void onCutViewUp(int startMs, int endMs);
    }
}
