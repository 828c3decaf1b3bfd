/*
 * Screen that shows one image file given by path, loaded with Glide so an animated GIF plays.
 * start puts the path in an extra, and onChildViewCreated reads it back after layout.
 */
package com.cn.welvalor.screenrecord.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.cn.welvalor.screenrecord.BaseActivity;
import com.cn.welvalor.screenrecord.GlideApp;
import com.cn.welvalor.screenrecord.R;

import java.io.File;

/**
 * 查看图片（gif会动）
 */
public class ImgDetailActivity extends BaseActivity {

    public static void start(Activity activity, String path) {
        Intent starter = new Intent(activity, ImgDetailActivity.class);
        // The extra key is the class's simple name, so start and onChildViewCreated must build it
        // the same way.
        starter.putExtra(ImgDetailActivity.class.getSimpleName(), path);
        activity.startActivity(starter);
    }

    private ImageView imgDetail;

    @Override
    protected int onGetChildView() {
        return R.layout.activity_img_detail;
    }

    @Override
    protected void onBindChildViews() {
        imgDetail = findViewById(R.id.imgDetail);
    }

    @Override
    protected void onBindChildListeners() {

    }

    @Override
    protected void onChildViewCreated() {
        showBackImgLeft();
        String path = getIntent().getStringExtra(ImgDetailActivity.class.getSimpleName());
        // Without a path there is nothing to show, so the screen closes at once.
        if (path == null) {
            finish();
            return;
        }
        File file = new File(path);
        // Tying the load to this activity lets Glide stop the request when the screen is
        // destroyed.
        GlideApp.with(this).load(file).into(imgDetail);
    }

    @Override
    protected void onReloadData(boolean isRefresh) {

    }
}
