/*
 * List adapter for random text jokes. It starts with no data, uses the item_joke layout for each
 * row and wraps every row view in a RandomTextJokeViewHolder. Unlike the picture adapter, it
 * installs no click listener.
 */
package com.cn.welvalor.screenrecord.common.joke.adp;

import android.view.View;

import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.common.joke.BaseRVAdapter;
import com.cn.welvalor.screenrecord.common.joke.BaseViewHolder;
import com.cn.welvalor.screenrecord.common.joke.bean.RandomBean;
import com.cn.welvalor.screenrecord.common.joke.viewholder.RandomTextJokeViewHolder;

public class RandomTextJokeAdapter extends BaseRVAdapter<RandomBean.ResultBean> {

    public RandomTextJokeAdapter() {
        super(null);
    }

    @Override
    protected BaseViewHolder setViewHolder(View root) {
        return new RandomTextJokeViewHolder(root);
    }

    @Override
    protected int setResourseId() {
        return R.layout.item_joke;
    }
}
