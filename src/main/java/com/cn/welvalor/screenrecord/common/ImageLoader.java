/*
 * Loads images into ImageViews through the app's Glide requests, using whichever host it was given
 * so requests follow that host's lifecycle; the shown constructor takes an AndroidX fragment.
 * Every load cross-fades, center-crops and shows a placeholder until ready.
 */
package com.cn.welvalor.screenrecord.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.cn.welvalor.screenrecord.GlideApp;
import com.cn.welvalor.screenrecord.GlideRequests;
import com.cn.welvalor.screenrecord.R;

public class ImageLoader {

    private Activity activity;
    private FragmentActivity fragmentActivity;
    private androidx.fragment.app.Fragment fragmentV4;
    private Fragment fragment;
    private Context context;

    public ImageLoader(androidx.fragment.app.Fragment fragmentV4) {
        this.fragmentV4 = fragmentV4;
    }

    public void load(ImageView imgView, Object url) {
        // Defaults the placeholder to ic_placeholder; url is an Object so paths and other Glide
        // sources pass through unchanged.
        load(imgView, url, R.mipmap.ic_placeholder);
    }

    public void load(ImageView imgView, Object url, int placeholderResId) {
        if (imgView == null) return;
        GlideRequests glideRequests = getGlideRequests();
        if (glideRequests != null) {
            glideRequests.load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(placeholderResId)
                    .centerCrop()
                    .into(imgView);
        }
    }

    private GlideRequests getGlideRequests() {
        // Takes the first non-null host in this order; when none is set it returns null and load
        // draws nothing.
        return activity != null ? GlideApp.with(activity)
                : fragmentActivity != null ? GlideApp.with(fragmentActivity)
                : fragment != null ? GlideApp.with(fragment)
                : fragmentV4 != null ? GlideApp.with(fragmentV4)
                : context != null ? GlideApp.with(context) : null;
    }
}
