/*
 * A full-screen overlay added over an activity's content. It floats a short bold text from a
 * view's center upward while the text fades out. Each inspect call adds its own TextView and
 * removes it when the 800 ms animation ends, so several texts can be in flight at once.
 */
package com.cn.welvalor.screenrecord.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 盖在页面上的透明层：在某个控件处冒出一段文字，向上飘并淡出
 */
public class DynamicView extends FrameLayout {

    /**
     * Only attach2Window creates instances, so every overlay is already in the content view. Each
     * call adds another overlay.
     */
    private DynamicView(Context context) {
        super(context);
    }

    // 加到 Activity 的 android.R.id.content 上
    public static DynamicView attach2Window(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        DynamicView dynamicView = new DynamicView(activity);
        content.addView(dynamicView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return dynamicView;
    }

    public void inspect(View anchor, String text) {
        final TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(0xFFFF5722);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // Measuring up front gives the text size needed for centering before any layout pass.
        textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        int[] anchorLocation = new int[2];
        int[] selfLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        getLocationInWindow(selfLocation);
        // Subtracting this overlay's window position makes the offset relative to the overlay.
        // With the anchor at x 300, anchor width 100, text width 60 and the overlay at 0, the text
        // starts at x 320.
        textView.setX(anchorLocation[0] - selfLocation[0] + (anchor.getWidth() - textView.getMeasuredWidth()) / 2f);
        textView.setY(anchorLocation[1] - selfLocation[1] + (anchor.getHeight() - textView.getMeasuredHeight()) / 2f);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The text rises 48 dp, converted to pixels.
        float rise = 48 * getResources().getDisplayMetrics().density;
        textView.animate().translationY(-rise).alpha(0f).setDuration(800).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(textView);
            }
        }).start();
    }
}
