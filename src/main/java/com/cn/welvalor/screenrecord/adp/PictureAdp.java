/*
 * Binds each PictureInfo to a picture row with name, formatted size, save time and a thumbnail
 * loaded through a fragment-bound ImageLoader. Each checkbox writes straight into its PictureInfo,
 * so the selection lives in the data list, while one check-mode flag decides whether checkboxes
 * show at all. Delete, rename and share icons are registered as child click targets.
 */
package com.cn.welvalor.screenrecord.adp;

import androidx.annotation.Nullable;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.bean.PictureInfo;
import com.cn.welvalor.screenrecord.common.ImageLoader;
import com.cn.welvalor.screenrecord.fragment.PictureFragment;
import com.cn.welvalor.screenrecord.util.FileUtil;
import com.cn.welvalor.screenrecord.util.Util;

import java.util.List;

public class PictureAdp extends BaseQuickAdapter<PictureInfo, BaseViewHolder> {

    private boolean isCheckMode;
    private ImageLoader imageLoader;

    public PictureAdp(@Nullable List<PictureInfo> data, PictureFragment pictureFragment) {
        super(R.layout.adp_picture, data);
        imageLoader = new ImageLoader(pictureFragment);
    }

    /**
     * 是否选择模式
     */
    public void setCheckMode(boolean isCheckMode) {
        this.isCheckMode = isCheckMode;
        // Rebinds all rows so every checkbox changes visibility at once.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, final PictureInfo item) {
        if (item != null) {
            // Clears the recycled row's old listener first; otherwise setChecked would fire it and
            // overwrite the previous item's checked state.
            helper.setOnCheckedChangeListener(R.id.chk, null);
            helper.setChecked(R.id.chk, item.isChecked());
            helper.setOnCheckedChangeListener(R.id.chk, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setChecked(isChecked);
                }
            });
            // setGone shows the view when the flag is true, so the label appears only on GIFs and
            // the checkbox only in check mode.
            helper.setGone(R.id.triangleLabelView, item.isGif());
            helper.setGone(R.id.chk, isCheckMode);
            helper.setText(R.id.txtPictureName, item.getName());
            helper.setText(R.id.txtPictureSize, "图片大小：" + FileUtil.getInstance().formatFileSize(item.getSize()));
            helper.setText(R.id.txtPictureLastModify, "保存于：" + Util.getDateToStringShow(item.getLastModify()));
            imageLoader.load(helper.getView(R.id.imgPicture), item.getPath());
            helper.addOnClickListener(R.id.imgDel);
            helper.addOnClickListener(R.id.imgRename);
            helper.addOnClickListener(R.id.imgShare);
        }
    }

}
