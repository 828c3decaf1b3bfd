/*
 * Base screen that inflates a shared frame holding a toolbar, a content area and a network-error
 * view, then puts each subclass's layout inside the content area. onCreate calls the subclass
 * hooks in a fixed order: layout id, view binding, listener binding. onChildViewCreated follows
 * only after the content area has been laid out with a non-zero width. A tap on the error view
 * calls onReloadData(false). Permission results go to an optional helper, and resume and pause are
 * reported to the analytics agent.
 */
package com.cn.welvalor.screenrecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cn.welvalor.screenrecord.common.permission.RequestPermissionHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {
    private View rootView;
    private Toolbar toolBar;
    private FrameLayout fltContent;
    private ImageButton imgLeft;
    private TextView txtTitle, txtTitleRight;

    private RequestPermissionHelper requestPermissionHelper;

    /**
     * 子类业务逻辑实现
     */
    protected abstract void onBindChildListeners();

    /**
     * isRefresh is false when the call comes from a tap on the error view.
     */
    protected abstract void onReloadData(boolean isRefresh);

    protected abstract void onChildViewCreated();

    protected abstract int onGetChildView();

    protected abstract void onBindChildViews();

    /**
     * A subclass returns false to hide the toolbar.
     */
    public boolean isShowTitleInit() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent because it becomes the whole content view.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_base, null);
        setContentView(rootView);

        bindViews();
        // Has to run after bindViews, which is what fills toolBar.
        toolBar.setVisibility(isShowTitleInit() ? View.VISIBLE : View.GONE);

        // A subclass returning 0 gets an empty content area but still gets every bind hook.
        if (onGetChildView() != 0) {
            // Passing fltContent with attachToRoot false gives the child layout params that fit
            // fltContent; addView then attaches it.
            fltContent.addView(LayoutInflater.from(this).inflate(onGetChildView(), fltContent, false));
        }
        onBindChildViews();
        onBindChildListeners();

        // Waits for layout so that onChildViewCreated can rely on measured sizes.
        fltContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Early layout passes can report width 0. The listener stays until a real width
                // arrives, then removes itself, so onChildViewCreated runs once.
                if (fltContent.getWidth() > 0) {
                    fltContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    onChildViewCreated();
                }
            }
        });
    }

    private void bindViews() {
        toolBar = rootView.findViewById(R.id.toolBar);
        imgLeft = rootView.findViewById(R.id.imgLeft);
        txtTitle = rootView.findViewById(R.id.txtTitle);
        txtTitleRight = rootView.findViewById(R.id.txtTitleRight);
        fltContent = rootView.findViewById(R.id.fltContent);
        rootView.findViewById(R.id.viewNetError).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadData(false);
            }
        });
    }

    public void setTitleTxt(int resourceID) {
        txtTitle.setText(resourceID);
    }

    /**
     * Sets the text and makes the right-hand view visible in one step.
     */
    public void setTxtTitleRight(int resourceID) {
        txtTitleRight.setText(resourceID);
        txtTitleRight.setVisibility(View.VISIBLE);
    }

    /**
     * 右上角按钮
     */
    public TextView getTxtTitleRight() {
        return txtTitleRight;
    }

    /**
     * 显示左上角返回按钮
     */
    public void showBackImgLeft() {
        imgLeft.setVisibility(View.VISIBLE);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Any bundle is copied into the intent extras; with finishThis set, this screen closes after
     * the new one is launched.
     */
    public void startActivity(Class<?> cls, Bundle bundle, boolean finishThis) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        if (finishThis) {
            finish();
        }
    }

    public void setRequestPermissionHelper(RequestPermissionHelper requestPermissionHelper) {
        this.requestPermissionHelper = requestPermissionHelper;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The base class handles the result first; without a helper nothing more is done.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestPermissionHelper != null) {
            requestPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics session covers each visible screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
