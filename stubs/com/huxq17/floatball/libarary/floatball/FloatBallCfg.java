// 替身：FloatBall（任何仓库都不提供）的悬浮球配置，按应用的调用写成。
package com.huxq17.floatball.libarary.floatball;

import android.graphics.drawable.Drawable;

public class FloatBallCfg {

    public int mSize;
    public Drawable mIcon;
    public Gravity mGravity;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity) {
        mSize = size;
        mIcon = icon;
        mGravity = gravity;
    }

    public enum Gravity {
        /**
         * Only RIGHT_CENTER exists; the library's enum has more positions.
         */
        RIGHT_CENTER(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);

        private final int gravity;

        Gravity(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }
}
