// 替身：XRecyclerView（任何仓库都不提供），按应用的调用写成：顶部下拉刷新，滑到最后一项加载更多。
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {

    private LoadingListener loadingListener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public XRecyclerView(Context context) {
        super(context);
        init();
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    /**
     * 最后一项可见且列表超出一屏时加载更多，直到 loadMoreComplete()
     */
    private void checkLoadMore() {
        if (loadingListener == null || loadingMore || refreshing || getAdapter() == null || getChildCount() == 0) {
            return;
        }
        // The count holds only the caller's rows, since this stub adds no refresh header or
        // loading footer, both of which XRecyclerView inserts and shows.
        int count = getAdapter().getItemCount();
        int last = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        if (count > getChildCount() && last >= count - 1) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            //在顶部下拉足够距离即刷新
            float pull = ev.getY() - downY;
            if (pull > 60 * getResources().getDisplayMetrics().density && !canScrollVertically(-1)
                    && !refreshing && loadingListener != null) {
                refreshing = true;
                loadingListener.onRefresh();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
