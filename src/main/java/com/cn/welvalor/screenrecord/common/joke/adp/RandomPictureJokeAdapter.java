/*
 * Binds random picture jokes to list rows and opens a detail screen for a tapped picture with a
 * shared-element transition. The constructor installs the click listener. On a tap, the listener
 * names the tapped view and builds transition options from the host activity. It then registers an
 * exit callback and starts the detail activity with the tapped item as an extra. The two overrides
 * supply the row layout and wrap each row view in its holder.
 */
package com.cn.welvalor.screenrecord.common.joke.adp;

import android.app.Activity;
import android.content.Intent;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.view.ViewCompat;
import android.view.View;

import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.common.joke.BaseRVAdapter;
import com.cn.welvalor.screenrecord.common.joke.BaseViewHolder;
import com.cn.welvalor.screenrecord.common.joke.OnItemClickListener;
import com.cn.welvalor.screenrecord.common.joke.SinglePicDetailActivity;
import com.cn.welvalor.screenrecord.common.joke.bean.RandomBean;
import com.cn.welvalor.screenrecord.common.joke.viewholder.RandomPictureJokeViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RandomPictureJokeAdapter extends BaseRVAdapter<RandomBean.ResultBean> {

    /**
     * Passing null to super starts the adapter with no list; the fragments fill it later through
     * setData or updateData.
     */
    public RandomPictureJokeAdapter(final Activity context) {
        super(null);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The same name goes to makeSceneTransitionAnimation below, which pairs the tapped
                // view with the detail screen; the exit callback registered next replaces any the
                // activity held before.
                ViewCompat.setTransitionName(view, "element_name");
                final ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(context, view,"element_name");

                // 转场结束后让共享的图片控件重新可见
                ActivityCompat.setExitSharedElementCallback(context, new SharedElementCallback() {
                    @Override
                    public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements,
                                                   List<View> sharedElementSnapshots) {
                        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                        // Only Fresco drawee views are made visible again; other shared views keep
                        // whatever visibility they have.
                        for(View each : sharedElements) {
                            if(each instanceof SimpleDraweeView) {
                                each.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                Intent intent = new Intent(context, SinglePicDetailActivity.class);
                // The item object itself is the extra, so RandomBean.ResultBean must be
                // Serializable or Parcelable for putExtra to accept it; position is used unchanged
                // as the index into getData().
                intent.putExtra("uri", getData().get(position));
                // Passing the options bundle is what runs the shared-element animation; without it
                // the detail activity opens with no transition.
                ActivityCompat.startActivity(context, intent, optionsCompat.toBundle());
            }
        });
    }

    @Override
    protected BaseViewHolder setViewHolder(View root) {
        // Each row view handed in here is wrapped in a RandomPictureJokeViewHolder.
        return new RandomPictureJokeViewHolder(root);
    }

    @Override
    protected int setResourseId() {
        // Layout id used for one picture row.
        return R.layout.item_picture_joke;
    }
}
