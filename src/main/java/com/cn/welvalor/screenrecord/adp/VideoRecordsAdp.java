/*
 * Binds each MP4Info to a video row showing name, duration, formatted size, save time and a cover
 * image loaded through a fragment-bound ImageLoader. Checkbox state is written straight into each
 * MP4Info, and one check-mode flag shared by all rows decides whether checkboxes show. Play,
 * delete, rename and share icons are registered as child click targets for the adapter's click
 * callback.
 */
package com.cn.welvalor.screenrecord.adp;

import androidx.annotation.Nullable;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.bean.MP4Info;
import com.cn.welvalor.screenrecord.common.ImageLoader;
import com.cn.welvalor.screenrecord.fragment.VideoFragment;
import com.cn.welvalor.screenrecord.util.FileUtil;
import com.cn.welvalor.screenrecord.util.Util;

import java.util.List;

public class VideoRecordsAdp extends BaseQuickAdapter<MP4Info, BaseViewHolder> {

    private boolean isCheckMode;
    private ImageLoader imageLoader;

    public VideoRecordsAdp(@Nullable List<MP4Info> data, VideoFragment videoFragment) {
        super(R.layout.adp_video_records, data);
        imageLoader = new ImageLoader(videoFragment);
    }

    /**
     * 是否选择模式
     */
    public void setCheckMode(boolean isCheckMode) {
        this.isCheckMode = isCheckMode;
        // Rebinds all rows so every checkbox shows or hides together.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, final MP4Info item) {
        if (item != null) {
            // Drops the listener left on this recycled row before setChecked, which would
            // otherwise fire it and change the previous item's state.
            helper.setOnCheckedChangeListener(R.id.chk, null);
            helper.setChecked(R.id.chk, item.isChecked());
            helper.setOnCheckedChangeListener(R.id.chk, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setChecked(isChecked);
                }
            });
            helper.setGone(R.id.chk,isCheckMode);
            helper.setText(R.id.txtVideoName, item.getName());
            // Integer division truncates, so a duration of 90500 becomes 90 before formatting.
            helper.setText(R.id.txtVideoLength, "时长：" + Util.getHMSTime(item.getDuration() / 1000L));
            helper.setText(R.id.txtVideoSize, "视频大小：" + FileUtil.getInstance().formatFileSize(item.getSize()));
            helper.setText(R.id.txtVideoLastModify, "保存于：" + Util.getDateToStringShow(item.getLastModify()));
            imageLoader.load(helper.getView(R.id.imgVideo), item.getImg());
            helper.addOnClickListener(R.id.imgPlay);
            helper.addOnClickListener(R.id.imgDel);
            helper.addOnClickListener(R.id.imgRename);
            helper.addOnClickListener(R.id.imgShare);
        }
    }

}
