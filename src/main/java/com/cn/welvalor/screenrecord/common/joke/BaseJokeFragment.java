/*
 * Base for list fragments that load joke data. onCreateView inflates the subclass layout and then
 * calls initView, initData and initEvent in that order. initXRecyclerView needs mRvJoke and
 * mBaseRVAdapter to be set first. Response text arrives through onRequestSuccess and goes to
 * handleData. showLoading and hideLoading toggle the progress view, and hideLoading also ends the
 * list's refresh and load-more states.
 */
package com.cn.welvalor.screenrecord.common.joke;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cn.welvalor.screenrecord.R;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * 段子列表 Fragment 的基类：布局里有标题 txtTitle、列表 rv_joke、加载中 progressBar
 */
public abstract class BaseJokeFragment extends Fragment {

    protected View mView;
    protected XRecyclerView mRvJoke;
    protected BaseRVAdapter mBaseRVAdapter;
    /**
     * One parser shared by the subclasses' handleData code.
     */
    protected Gson gson = new Gson();
    protected boolean mIsRefresh;
    protected boolean mIsLoadMore;
    protected int num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        mView = inflater.inflate(setResourceId(), container, false);
        initView();
        initData();
        initEvent();
        return mView;
    }

    protected abstract int setResourceId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    protected abstract void handleData(String result);

    protected void setTitle(int resId) {
        // Looked up on each call; in a layout without txtTitle the call does nothing.
        TextView txtTitle = mView.findViewById(R.id.txtTitle);
        if (txtTitle != null) {
            txtTitle.setText(resId);
        }
    }

    protected void initXRecyclerView() {
        // mRvJoke must be set before this is called.
        mRvJoke.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvJoke.setAdapter(mBaseRVAdapter);
    }

    protected void showLoading() {
        setProgressVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        setProgressVisibility(View.GONE);
        //请求结束（成功或失败）后可再次下拉刷新、加载更多
        if (mRvJoke != null) {
            mRvJoke.refreshComplete();
            mRvJoke.loadMoreComplete();
        }
    }

    private void setProgressVisibility(int visibility) {
        // Before onCreateView, or in a layout without progressBar, nothing is changed.
        View progressBar = mView == null ? null : mView.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    protected Map<String, String> getMap() {
        // Returns a new empty map on each call, so one request's parameters never leak into
        // another's.
        return new HashMap<>();
    }

    public boolean isLoadMore() {
        return mIsLoadMore;
    }

    public boolean isRefresh() {
        return mIsRefresh;
    }

    public void onRequestSuccess(String result) {
        // Only passes the text on; all parsing is left to the subclass.
        handleData(result);
    }
}
