// 替身：FloatBall（任何仓库都不提供）的菜单项，按应用的调用写成。
package com.huxq17.floatball.libarary.menu;

import android.graphics.drawable.Drawable;

public abstract class MenuItem {

    public String text;
    public Drawable drawable;

    public MenuItem(String text, Drawable drawable) {
        this.text = text;
        this.drawable = drawable;
    }

    /**
     * 点击菜单项
     */
    public abstract void action();
}
