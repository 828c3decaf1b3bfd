/*
 * Shows a list of random text jokes, fetched through RandomTextFragmentPresenter on first load, on
 * pull-to-refresh and on scroll-to-end. The loading listener sets the refresh and load-more flags
 * before each request. When the reply arrives, the presenter reads the flags and routes it to
 * onLoadMore, onRefresh or onRequestSuccess. handleData parses the JSON and passes the new list to
 * updateData or setData.
 */
package com.cn.welvalor.screenrecord.common.joke.fragment;

import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.common.joke.BaseJokeFragment;
import com.cn.welvalor.screenrecord.common.joke.IHomeFragmentView;
import com.cn.welvalor.screenrecord.common.joke.adp.RandomTextJokeAdapter;
import com.cn.welvalor.screenrecord.common.joke.bean.RandomBean;
import com.cn.welvalor.screenrecord.common.joke.p.RandomTextFragmentPresenter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.Map;

public class RandomTextFragment extends BaseJokeFragment implements IHomeFragmentView {

    /**
     * Created only in initData, so it stays null until the first load has started.
     */
    private RandomTextFragmentPresenter mHomePresenter;
    private RandomBean mRandomBean;

    @Override
    protected int setResourceId() {
        return R.layout.fragment_random;
    }

    @Override
    protected void initView() {
        mRvJoke = mView.findViewById(R.id.rv_joke);
        //设置标题
        setTitle(R.string.txt_joke);
        mBaseRVAdapter=new RandomTextJokeAdapter();
        initXRecyclerView();
    }

    @Override
    protected void initData() {
        showLoading();
        mHomePresenter = new RandomTextFragmentPresenter(this);
        mHomePresenter.requestGet();
    }

    @Override
    protected void initEvent() {
        mRvJoke.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mIsRefresh = true;
                mIsLoadMore = false;
                // If the presenter does not exist yet, initData creates it and sends its own
                // request, so requestGet below has a target.
                if (mHomePresenter==null){
                    initData();
                }
                mHomePresenter.requestGet();
            }
            @Override
            public void onLoadMore() {
                mIsRefresh = false;
                mIsLoadMore = true;
                // Setting mIsLoadMore first makes the presenter route the reply to onLoadMore, and
                // handleData then uses updateData.
                mHomePresenter.requestGet();
            }
        });
    }

    @Override
    public void onLoadMore(String result) {
        mRvJoke.loadMoreComplete();
        handleData(result);
    }

    @Override
    public void onRefresh(String result) {
        // Stops the pull-to-refresh indicator before the new rows are applied.
        mRvJoke.refreshComplete();
        handleData(result);
    }

    @Override
    protected void handleData(String result) {
        // Gson maps the reply onto RandomBean; on load-more its result list goes to updateData,
        // otherwise to setData, and the whole list is redrawn.
        mRandomBean = gson.fromJson(result, RandomBean.class);
        if (mIsLoadMore){
            mBaseRVAdapter.updateData(mRandomBean.result);
        }else {
            mBaseRVAdapter.setData(mRandomBean.result);
        }
        mBaseRVAdapter.notifyDataSetChanged();
    }

    @Override
    public Map<String,String> getParamas(){
        Map<String ,String> map=getMap();
        // Only the key is added to the base map; no type entry is sent.
        map.put("key","YOUR_JUHE_API_KEY");
        return map;
    }


}
