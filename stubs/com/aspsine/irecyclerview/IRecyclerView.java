// 替身：IRecyclerView（任何仓库都不提供），按应用的调用写成：适配器前面加两行（刷新头、头部容器），下拉刷新。
package com.aspsine.irecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class IRecyclerView extends RecyclerView {

    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float downY;

    public IRecyclerView(Context context) {
        super(context);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIAdapter(Adapter adapter) {
        setAdapter(new WrapperAdapter(adapter));
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * true：开始刷新（回调 onRefresh）；false：结束刷新
     */
    public void setRefreshing(boolean refreshing) {
        boolean start = refreshing && !this.refreshing;
        this.refreshing = refreshing;
        if (start && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            //在顶部下拉足够距离即刷新
            float pull = ev.getY() - downY;
            // Refresh starts only when the finger lifts after more than 60 dp of downward travel
            // at the top, unlike IRecyclerView, whose refresh header follows the finger during the
            // pull.
            if (pull > 60 * getResources().getDisplayMetrics().density && isAtTop()) {
                setRefreshing(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 第一行（刷新头）在顶部可见；头部行高为 0，canScrollVertically 不可靠
     */
    private boolean isAtTop() {
        View first = getChildAt(0);
        return first == null || (getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop());
    }

    /**
     * 包装适配器：位置 0 是刷新头，位置 1 是头部容器，之后是原适配器的条目
     */
    private static class WrapperAdapter extends Adapter<ViewHolder> {

        private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
        private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
        private final Adapter adapter;

        WrapperAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            } else if (position == 1) {
                return TYPE_HEADER;
            }
            return adapter.getItemViewType(position - 2);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER || viewType == TYPE_HEADER) {
                View view = new View(parent.getContext());
                // Both extra rows are zero-height blank views, so nothing is drawn while pulling
                // or refreshing, unlike IRecyclerView, which shows a refresh header view and lets
                // callers fill the header container.
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
                return new ViewHolder(view) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= 2) {
                adapter.onBindViewHolder(holder, position - 2);
            }
        }
    }
}
