/*
 * Shows a list of random picture jokes and fetches more from the network on the first load, on
 * pull-to-refresh and on scroll-to-end. Each fetch goes through the presenter's requestGet. Before
 * each request the loading listener sets the refresh and load-more flags. When the response
 * arrives, the presenter reads these flags to choose onLoadMore, onRefresh or onRequestSuccess.
 * The load-more and refresh paths end in handleData, which parses the JSON and feeds the adapter.
 */
package com.cn.welvalor.screenrecord.common.joke.fragment;

import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.common.joke.BaseJokeFragment;
import com.cn.welvalor.screenrecord.common.joke.IHomeFragmentView;
import com.cn.welvalor.screenrecord.common.joke.adp.RandomPictureJokeAdapter;
import com.cn.welvalor.screenrecord.common.joke.bean.RandomBean;
import com.cn.welvalor.screenrecord.common.joke.p.RandomPictureFragmentPresenter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.Map;

public class RandomPictureFragment extends BaseJokeFragment implements IHomeFragmentView {

    /**
     * Built with the fragment, so it already exists when the loading listener runs; initData
     * replaces it with a new instance.
     */
    RandomPictureFragmentPresenter mRandomPictureFragmentPresenter = new RandomPictureFragmentPresenter(this);
    private RandomBean mRandomBean;

    @Override
    protected int setResourceId() {
        return R.layout.fragment_random;
    }

    @Override
    protected void initView() {
        mRvJoke = mView.findViewById(R.id.rv_joke);
        //设置标题
        setTitle(R.string.txt_gif);
        // The adapter takes the activity because it starts the detail screen and its transition
        // from there.
        mBaseRVAdapter=new RandomPictureJokeAdapter(getActivity());
        initXRecyclerView();
    }

    @Override
    protected void initData() {
        showLoading();
        mRandomPictureFragmentPresenter = new RandomPictureFragmentPresenter(this);
        mRandomPictureFragmentPresenter.requestGet();
    }

    @Override
    protected void initEvent() {
        mRvJoke.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The flags must be set before requestGet, because the presenter reads them only
                // when the response comes back.
                mIsRefresh = true;
                mIsLoadMore = false;
                if (mRandomPictureFragmentPresenter==null){
                    initData();
                }
                mRandomPictureFragmentPresenter.requestGet();
            }
            @Override
            public void onLoadMore() {
                mIsRefresh = false;
                mIsLoadMore = true;
                // With mIsLoadMore set, the reply is routed to onLoadMore, and handleData uses
                // updateData.
                mRandomPictureFragmentPresenter.requestGet();
            }
        });
    }

    @Override
    protected void handleData(String result) {
        // Gson maps the JSON onto RandomBean; its result list is what the rows show.
        mRandomBean = gson.fromJson(result, RandomBean.class);
        // A load-more reply goes to updateData; a refresh or other reply goes to setData, and then
        // the whole list is redrawn.
        if (mIsLoadMore){
            mBaseRVAdapter.updateData(mRandomBean.result);
        }else {
            mBaseRVAdapter.setData(mRandomBean.result);
        }
        mBaseRVAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore(String result) {
        // Ends the list's load-more indicator before the new rows are applied.
        mRvJoke.loadMoreComplete();
        handleData(result);
    }

    @Override
    public void onRefresh(String result) {
        num=0;
        mRvJoke.refreshComplete();
        handleData(result);
    }

    @Override
    public Map<String,String> getParamas(){
        Map<String ,String> map=getMap();
        // Adds key and type=pic to the map from getMap; the text fragment sends only key.
        map.put("key","YOUR_JUHE_API_KEY");
        map.put("type","pic");
        return map;
    }


}
