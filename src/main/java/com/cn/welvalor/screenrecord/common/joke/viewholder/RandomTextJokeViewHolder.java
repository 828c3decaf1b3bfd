/*
 * Row holder for a text joke that shows only the entry's content.
 */
package com.cn.welvalor.screenrecord.common.joke.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.common.joke.BaseViewHolder;
import com.cn.welvalor.screenrecord.common.joke.bean.RandomBean;

public class RandomTextJokeViewHolder extends BaseViewHolder {

    private final TextView txtContent;

    public RandomTextJokeViewHolder(View itemView) {
        super(itemView);
        txtContent = itemView.findViewById(R.id.txtContent);
    }

    @Override
    public void bind(Object item) {
        // The cast has no check, so the adapter must supply ResultBean items.
        txtContent.setText(((RandomBean.ResultBean) item).content);
    }
}
