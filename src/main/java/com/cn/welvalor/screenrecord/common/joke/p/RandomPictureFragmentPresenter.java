/*
 * Fetches random jokes for RandomPictureFragment and hands the raw response body back through
 * IHomeFragmentView. requestGet sends the view's current parameters. The callback first hides the
 * loading view, then routes the body by the view's flags. Load-more is checked before refresh, so
 * load-more wins if both flags are set. A network error only hides the loading view.
 */
package com.cn.welvalor.screenrecord.common.joke.p;

import com.cn.welvalor.screenrecord.common.joke.HttpRequest;
import com.cn.welvalor.screenrecord.common.joke.IHomeFragmentView;
import com.cn.welvalor.screenrecord.common.joke.fragment.RandomPictureFragment;

public class RandomPictureFragmentPresenter {

    private IHomeFragmentView mRandomFragment;

    /**
     * Takes the concrete fragment but keeps it only as an IHomeFragmentView.
     */
    public RandomPictureFragmentPresenter(RandomPictureFragment randomPictureFragment) {
        mRandomFragment = randomPictureFragment;
    }

    public void requestGet() {
        HttpRequest.requestNoNeedAnalyze("http://v.juhe.cn/joke/randJoke.php", mRandomFragment.getParamas(), null, new HttpRequest.HttpResponseSimpleListener() {
            @Override
            public void onSuccess(String url, String responseData) {
                mRandomFragment.hideLoading();
                if (mRandomFragment.isLoadMore()){
                    mRandomFragment.onLoadMore(responseData);
                }else if (mRandomFragment.isRefresh()){
                    mRandomFragment.onRefresh(responseData);
                }else {
                    mRandomFragment.onRequestSuccess(responseData);
                }
            }

            @Override
            public void onNetError(String url, int errorCode) {
                mRandomFragment.hideLoading();
            }

        });

    }
}
