/*
 * Row holder for a picture joke: bind casts the item to a ResultBean, shows its text and loads its
 * url into a Fresco view.
 */
package com.cn.welvalor.screenrecord.common.joke.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.common.joke.BaseViewHolder;
import com.cn.welvalor.screenrecord.common.joke.bean.RandomBean;
import com.facebook.drawee.view.SimpleDraweeView;

public class RandomPictureJokeViewHolder extends BaseViewHolder {

    private final TextView txtContent;
    private final SimpleDraweeView imgPicture;

    public RandomPictureJokeViewHolder(View itemView) {
        super(itemView);
        txtContent = itemView.findViewById(R.id.txtContent);
        imgPicture = itemView.findViewById(R.id.imgPicture);
    }

    @Override
    public void bind(Object item) {
        // The cast has no check, so any item that is not a ResultBean throws ClassCastException.
        RandomBean.ResultBean bean = (RandomBean.ResultBean) item;
        txtContent.setText(bean.content);
        imgPicture.setImageURI(bean.url);
    }
}
