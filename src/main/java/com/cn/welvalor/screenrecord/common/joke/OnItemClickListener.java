/*
 * Callback that receives the clicked item's view and its list position.
 */
package com.cn.welvalor.screenrecord.common.joke;

import android.view.View;

/**
 * 列表点击事件接口
 */
public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
