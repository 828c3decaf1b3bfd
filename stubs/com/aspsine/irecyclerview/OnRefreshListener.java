// 替身：IRecyclerView（任何仓库都不提供）的下拉刷新回调，按应用的调用写成。
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
