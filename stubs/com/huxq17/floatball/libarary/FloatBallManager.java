// 替身：FloatBall（任何仓库都不提供）的 FloatBallManager，按应用的调用写成：悬浮球是一个覆盖在其他应用之上的窗口，点一下打开菜单窗口。
package com.huxq17.floatball.libarary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huxq17.floatball.libarary.floatball.FloatBallCfg;
import com.huxq17.floatball.libarary.menu.FloatMenu;
import com.huxq17.floatball.libarary.menu.FloatMenuCfg;
import com.huxq17.floatball.libarary.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class FloatBallManager {

    private final Context context;
    private final WindowManager windowManager;
    private final FloatBallCfg ballCfg;
    private final FloatMenuCfg menuCfg;
    private final TextView ball;
    private final FloatMenu floatMenu;
    private final List<MenuItem> menuItems = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IFloatBallPermission permission;
    private boolean showing;
    private boolean menuShowing;

    public FloatBallManager(Context context, FloatBallCfg ballCfg) {
        this(context, ballCfg, null);
    }

    public FloatBallManager(Context context, FloatBallCfg ballCfg, FloatMenuCfg menuCfg) {
        this.context = context;
        this.ballCfg = ballCfg;
        this.menuCfg = menuCfg;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatMenu = new FloatMenu(context);
        //悬浮球：图标作底，上面写“菜单”
        ball = new TextView(context);
        // The ball here is a fixed TextView with a text label over the icon and cannot be dragged,
        // while the FloatBall library shows the icon alone and lets the user drag the ball to the
        // screen edge.
        ball.setBackground(ballCfg.mIcon);
        ball.setText("菜单");
        ball.setTextColor(Color.WHITE);
        ball.setTextSize(10);
        ball.setGravity(Gravity.CENTER);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuShowing) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
    }

    public FloatBallManager addMenuItem(MenuItem item) {
        menuItems.add(item);
        return this;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public FloatMenu getFloatMenu() {
        return floatMenu;
    }

    public void setPermission(IFloatBallPermission permission) {
        this.permission = permission;
    }

    /**
     * 每个菜单项一个 TextView（文字 + 顶部图标），点击调用 action()
     */
    public void buildMenu() {
        LinearLayout menuLayout = floatMenu.getMenuLayout();
        menuLayout.removeAllViews();
        int itemSize = menuCfg != null ? menuCfg.mItemSize : ViewGroup.LayoutParams.WRAP_CONTENT;
        for (final MenuItem item : menuItems) {
            TextView textView = new TextView(context);
            textView.setText(item.text);
            textView.setGravity(Gravity.CENTER);
            textView.setCompoundDrawables(null, item.drawable, null, null);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.action();
                }
            });
            menuLayout.addView(textView, new LinearLayout.LayoutParams(itemSize, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show() {
        if (showing) {
            return;
        }
        if (permission != null && !permission.hasFloatBallPermission(context)) {
            permission.onRequestFloatBallPermission();
            return;
        }
        windowManager.addView(ball, createParams(ballCfg.mSize, ballCfg.mSize, 0));
        showing = true;
    }

    public void hide() {
        if (!showing) {
            return;
        }
        closeMenu();
        windowManager.removeView(ball);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    private void openMenu() {
        if (!showing || menuShowing || floatMenu.getMenuLayout().getChildCount() == 0) {
            return;
        }
        int width = menuCfg != null ? menuCfg.mSize : ViewGroup.LayoutParams.WRAP_CONTENT;
        //菜单放在悬浮球旁边
        windowManager.addView(floatMenu.getMenuLayout(), createParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, ballCfg.mSize));
        menuShowing = true;
    }

    public void closeMenu() {
        if (menuShowing) {
            windowManager.removeView(floatMenu.getMenuLayout());
            menuShowing = false;
        }
    }

    /**
     * 延迟 delay 毫秒后关闭菜单
     */
    public void closeMenu(int delay) {
        if (delay <= 0) {
            closeMenu();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeMenu();
            }
        }, delay);
    }

    private WindowManager.LayoutParams createParams(int width, int height, int x) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = ballCfg.mGravity.getGravity();
        params.x = x;
        return params;
    }

    public interface IFloatBallPermission {
        boolean onRequestFloatBallPermission();

        boolean hasFloatBallPermission(Context context);
    }
}
