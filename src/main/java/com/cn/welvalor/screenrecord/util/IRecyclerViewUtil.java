/*
 * Small RecyclerView helpers: a top-to-bottom linear layout manager, and a centered text view to
 * show when a list has no items.
 */
package com.cn.welvalor.screenrecord.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IRecyclerViewUtil {

    public static void setVerticalLinearLayoutManager(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 列表为空时显示的提示
     */
    public static View getEmptyView(Context context, int textRes) {
        TextView txtEmpty = new TextView(context);
        // The view is sized as a RecyclerView item that fills the width at a fixed 200 dp height.
        txtEmpty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(200)));
        txtEmpty.setGravity(Gravity.CENTER);
        // textRes is used as a string resource id, so it must name an existing string resource.
        txtEmpty.setText(textRes);
        return txtEmpty;
    }
}
