/*
 * Generic RecyclerView adapter over a list of items. Subclasses supply the row layout id and build
 * the holder. onBindViewHolder hands each item to the holder's bind and sets a click listener that
 * reports the row's current position.
 */
package com.cn.welvalor.screenrecord.common.joke;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 段子列表适配器基类：子类给出条目布局和 ViewHolder
 */
public abstract class BaseRVAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private List<T> mData;
    private OnItemClickListener mOnItemClickListener;

    public BaseRVAdapter(List<T> data) {
        // A null list becomes an empty one, so getItemCount never sees null. A non-null list is
        // kept by reference.
        mData = data == null ? new ArrayList<T>() : data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public List<T> getData() {
        return mData;
    }

    /** 替换全部数据 */
    public void setData(List<T> data) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter.
        mData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }

    /** 追加数据 */
    public void updateData(List<T> data) {
        if (data != null) {
            // Appends to the current list, which is the caller's own object if it came through the
            // constructor. Callers notify the RecyclerView themselves after setData or updateData.
            mData.addAll(data);
        }
    }

    protected abstract BaseViewHolder setViewHolder(View root);

    protected abstract int setResourseId();

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(setResourseId(), parent, false);
        return setViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        holder.bind(mData.get(position));
        // Each bind sets a new listener, replacing the one left on the recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the position from bind can be out of
                // date after inserts or removals. NO_POSITION means the row is being removed.
                int pos = holder.getBindingAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
