/*
 * Lets a presenter get request parameters from a joke list view, read its load mode and hand
 * results back.
 */
package com.cn.welvalor.screenrecord.common.joke;

import java.util.Map;

public interface IHomeFragmentView {

    Map<String, String> getParamas();
    void hideLoading();
    boolean isLoadMore();
    boolean isRefresh();
    void onLoadMore(String result);
    void onRefresh(String result);
    void onRequestSuccess(String result);
}
