/*
 * Fetches random jokes for RandomTextFragment and returns the unparsed body to it. requestGet
 * reads the parameters from the view at call time. On success the loading view is hidden first.
 * The body then goes to onLoadMore, onRefresh or onRequestSuccess, in that order of precedence by
 * the view's flags. On a network error nothing is delivered and only the loading view is hidden.
 */
package com.cn.welvalor.screenrecord.common.joke.p;

import com.cn.welvalor.screenrecord.common.joke.HttpRequest;
import com.cn.welvalor.screenrecord.common.joke.IHomeFragmentView;
import com.cn.welvalor.screenrecord.common.joke.fragment.RandomTextFragment;

public class RandomTextFragmentPresenter {

    private IHomeFragmentView mHomeFragmentView;

    /**
     * Any RandomTextFragment is accepted, and the presenter uses it only through the interface.
     */
    public RandomTextFragmentPresenter(RandomTextFragment fragment) {
        mHomeFragmentView = fragment;
    }

    public void requestGet() {
        HttpRequest.requestNoNeedAnalyze("http://v.juhe.cn/joke/randJoke.php", mHomeFragmentView.getParamas(),null, new HttpRequest.HttpResponseSimpleListener() {
            @Override
            public void onSuccess(String url, String responseData) {
                mHomeFragmentView.hideLoading();
                if (mHomeFragmentView.isLoadMore()){
                    mHomeFragmentView.onLoadMore(responseData);
                }else if (mHomeFragmentView.isRefresh()){
                    mHomeFragmentView.onRefresh(responseData);
                }else {
                    mHomeFragmentView.onRequestSuccess(responseData);
                }
            }

            @Override
            public void onNetError(String url, int errorCode) {
                mHomeFragmentView.hideLoading();
            }
        });
    }
}
