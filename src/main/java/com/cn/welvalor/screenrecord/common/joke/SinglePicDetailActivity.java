/*
 * Full-screen picture screen built in code. It gives its view a transition name for the
 * shared-element transition and shows the url of the entry passed in the "uri" extra. A tap closes
 * it with the reverse transition.
 */
package com.cn.welvalor.screenrecord.common.joke;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.cn.welvalor.screenrecord.common.joke.bean.RandomBean;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;

/**
 * 趣图大图：共享元素转场进来，点一下返回
 */
public class SinglePicDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDraweeView view = new SimpleDraweeView(this);
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // The calling screen must give its shared view the same name for the transition to match.
        ViewCompat.setTransitionName(view, "element_name");
        Serializable bean = getIntent().getSerializableExtra("uri");
        // instanceof also fails for a missing extra, which leaves the view empty.
        if (bean instanceof RandomBean.ResultBean) {
            view.setImageURI(((RandomBean.ResultBean) bean).url);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the return transition before the activity finishes.
                supportFinishAfterTransition();
            }
        });
        setContentView(view);
    }
}
