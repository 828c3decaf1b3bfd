// 替身：FloatBall（任何仓库都不提供）的菜单，按应用的调用写成：一个横向 LinearLayout，每个菜单项一个 TextView。
package com.huxq17.floatball.libarary.menu;

import android.content.Context;
import android.widget.LinearLayout;

public class FloatMenu {

    private final LinearLayout menuLayout;

    public FloatMenu(Context context) {
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    public LinearLayout getMenuLayout() {
        return menuLayout;
    }
}
