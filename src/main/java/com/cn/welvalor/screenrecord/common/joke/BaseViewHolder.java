/*
 * Holder base whose subclasses cast the untyped item in bind and fill their row views.
 */
package com.cn.welvalor.screenrecord.common.joke;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 段子条目的 ViewHolder：把一条数据显示到条目上
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object item);
}
