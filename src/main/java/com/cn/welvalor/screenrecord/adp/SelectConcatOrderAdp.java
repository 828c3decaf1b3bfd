/*
 * Shows MP4Info items as a list of covers and names whose order the user sets by dragging; each
 * move reorders the adapter's own data list, so reading that list afterwards gives the chosen
 * order.
 */
package com.cn.welvalor.screenrecord.adp;

import androidx.annotation.Nullable;

import cn.galnenia.dragrecyclerview.OnItemChangeListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.bean.MP4Info;
import com.cn.welvalor.screenrecord.common.ImageLoader;
import com.cn.welvalor.screenrecord.fragment.VideoFragment;

import java.util.Collections;
import java.util.List;

public class SelectConcatOrderAdp extends BaseQuickAdapter<MP4Info, BaseViewHolder> implements OnItemChangeListener {

    private ImageLoader imageLoader;

    public SelectConcatOrderAdp(VideoFragment videoFragment, @Nullable List<MP4Info> data) {
        super(R.layout.adp_select_concat_order, data);
        imageLoader = new ImageLoader(videoFragment);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MP4Info item) {
        imageLoader.load(helper.getView(R.id.imgCover), item.getImg());
        helper.setText(R.id.txtName, item.getName());
    }

    @Override
    public void onItemMoved(int from, int target) {
        // Adjacent swaps shift the dragged item one step at a time: moving from 1 to 3 in
        // [A,B,C,D] gives [A,C,B,D] then [A,C,D,B], so B lands at 3 and the items between slide
        // back.
        if (from < target) {
            for (int i = from; i < target; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = from; i > target; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        // Reports one move so the list animates it rather than rebinding everything.
        notifyItemMoved(from, target);
    }

    @Override
    public boolean onItemDrop(int position) {
        return true;
    }
}
