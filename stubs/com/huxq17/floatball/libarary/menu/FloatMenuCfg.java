// 替身：FloatBall（任何仓库都不提供）的菜单配置，按应用的调用写成。
package com.huxq17.floatball.libarary.menu;

public class FloatMenuCfg {

    /** 菜单宽度、每一项的宽度（px） */
    public int mSize;
    public int mItemSize;

    public FloatMenuCfg(int size, int itemSize) {
        mSize = size;
        mItemSize = itemSize;
    }
}
