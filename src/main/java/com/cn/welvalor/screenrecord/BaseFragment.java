/*
 * Builds each screen on a shared layout with a toolbar, a content frame and error and empty views,
 * then inflates the subclass's own layout into that frame. onCreateView binds the shared views and
 * calls the subclass hooks in a fixed order: layout id, bind views, bind listeners.
 * onChildViewCreated runs once the content frame is first laid out with a nonzero width, and that
 * same step sets isPrepared. After that, visibility hints lead to onVisible or onInvisible, which
 * report page start and end to MobclickAgent. Analytics and request cancellation both use
 * getRequestTag as their tag.
 */
package com.cn.welvalor.screenrecord;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.view.AlertWidget;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
    public TextView txtTitleLeft, txtTitleRight;
    private View rootView;
    private View viewNetError;
    private View includeToolbar;
    private View rltBase;
    private Toolbar toolBar;
    private FrameLayout fltContent;
    private View viewEmpty;
    private View titleCutLine;
    private ImageButton imgLeft, imgRight;
    private TextView txtTitle;
    private AppCompatActivity activity;

    private String title;

    private View viewChildContent;

    /**
     * Becomes true only inside the first global-layout pass with a nonzero width, so
     * setUserVisibleHint ignores any hint that arrives before the child views exist.
     */
    private boolean isPrepared = false;
    /**
     * Only read and written through isFirstLoad and setFirstLoad; subclasses decide when to clear
     * it.
     */
    private boolean isFirstLoad = true;

    private AlertWidget bar;

    /**
     * 获取Fragment对象
     */
    public static <T extends BaseFragment> T getInstance(Class<T> clx, Bundle args) {
        // newInstance needs an accessible no-argument constructor; any failure is printed and null
        // is returned, so callers must check for null.
        T t = null;
        try {
            t = clx.newInstance();
            t.setArguments(args);
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }

    public static <T extends BaseFragment> T getInstance(Class<T> clx) {
        return getInstance(clx, null);
    }

    /**
     * 子类业务逻辑实现
     */
    protected abstract void onBindChildListeners();

    protected abstract void onReloadData(boolean isRefresh);

    protected abstract void onChildViewCreated();

    protected abstract int onGetChildView();

    protected abstract void onBindChildViews();

    /**
     * Subclasses return false to start with the toolbar hidden.
     */
    public boolean isShowTitleInit() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        activity = (AppCompatActivity) getActivity();

        // Inflated with a null parent, so the layout_ attributes on the root of activity_base are
        // not applied here.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_base, null);

        bindViews();

        if (isShowTitleInit()) {
            toolBar.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden toolbar takes no space.
            toolBar.setVisibility(View.GONE);
        }

        // The child layout must be in the frame before onBindChildViews runs, so that findViewById
        // can reach its views.
        addChildContentView(onGetChildView());
        onBindChildViews();
        onBindChildListeners();

        // Global layout can fire several times; passes while the frame's width is still 0 are
        // skipped.
        fltContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (fltContent.getWidth() > 0) {
                    // Removing the listener on the first pass with a nonzero width makes
                    // onChildViewCreated run once per created view.
                    fltContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    onChildViewCreated();

                    isPrepared = true;
                    // A visible hint sent before preparation was only recorded, so onVisible is
                    // raised here in its place.
                    if (getUserVisibleHint()) {
                        onVisible();
                    }
                }
            }
        });

        return rootView;
    }

    private void bindViews() {
        includeToolbar = rootView.findViewById(R.id.includeToolbar);
        toolBar = includeToolbar.findViewById(R.id.toolBar);
        titleCutLine = includeToolbar.findViewById(R.id.titleCutLine);

        imgLeft = includeToolbar.findViewById(R.id.imgLeft);
        imgRight = includeToolbar.findViewById(R.id.imgRight);

        txtTitle = includeToolbar.findViewById(R.id.txtTitle);
        txtTitleRight = includeToolbar.findViewById(R.id.txtTitleRight);
        txtTitleLeft = includeToolbar.findViewById(R.id.txtTitleLeft);

        fltContent = rootView.findViewById(R.id.fltContent);
        rltBase = rootView.findViewById(R.id.rltBase);

        viewNetError = rootView.findViewById(R.id.viewNetError);
        viewNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the network error view reloads with isRefresh false.
                onReloadData(false);
            }
        });

        viewEmpty = rootView.findViewById(R.id.viewEmpty);
    }

    private View addChildContentView(int childViewLayoutId) {
        // A layout id of 0 means the subclass has no layout of its own; nothing is added and the
        // bare frame is returned.
        if (childViewLayoutId == 0) {
            return fltContent;
        }
        viewChildContent = LayoutInflater.from(getContext()).inflate(childViewLayoutId, null);
        fltContent.addView(viewChildContent);

        return viewChildContent;
    }


    /**
     * Searches the whole root, toolbar included, so it returns null before onCreateView has set
     * rootView.
     */
    public <T extends View> T findViewById(int viewId) {
        return rootView.findViewById(viewId);
    }

    public void setTitleTxt(int resourceID) {
        setTitleTxt(getString(resourceID));
    }

    public void setTitleTxt(String title) {
        this.title = title;
        // txtTitle is bound in onCreateView, so calling this earlier throws.
        txtTitle.setText(title);
    }

    public void setTxtTitleRight(int resourceID) {
        setTxtTitleRight(getString(resourceID));
    }

    public void setTxtTitleRight(String txtRight) {
        txtTitleRight.setText(txtRight);
        // Setting the right-hand text always makes that view visible as well.
        isShowTxtRight(true);
    }

    /**
     * 控制右侧按钮显示
     */
    public void isShowTxtRight(boolean isShow) {
        if (isShow) {
            txtTitleRight.setVisibility(View.VISIBLE);
        } else {
            txtTitleRight.setVisibility(View.GONE);
        }
    }

    /**
     * 右上角按钮
     */
    public TextView getTxtTitleRight() {
        return txtTitleRight;
    }

    public String getRequestTag() {
        // Uses the runtime subclass name, for example "HomeFragment" for a subclass of that name,
        // unless a subclass overrides it.
        return getClass().getSimpleName();
    }

    /**
     * fragment设置是否可见，准备完成后才回调onVisible/onInvisible（准备完成时可见也回调onVisible）
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before preparation the hint is only stored by super; no callback fires.
        if (isPrepared) {
            if (getUserVisibleHint()) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    /**
     * fragment此时可见
     */
    public void onVisible() {
        Util.log("onVisible:" + this.getClass().getSimpleName());
        Util.log("onVisible:" + this.getRequestTag());
        MobclickAgent.onPageStart(this.getRequestTag());
    }

    /**
     * fragment此时隐藏
     */
    public void onInvisible() {
        MobclickAgent.onPageEnd(this.getRequestTag());
    }

    /**
     * 取消相关请求
     */
    public void cancelByTag(String tag) {
        if (tag != null) {
            MyApp.getInstance().cancelByTag(tag);
        }
    }

    /**
     * 显示加载弹窗
     */
    public void showBar() {
        // The dialog is created lazily and then reused; the isDialogShow check stops a second show
        // while one is already open.
        if (bar == null) {
            bar = new AlertWidget(getActivity(), false);
        }
        if (!bar.isDialogShow()) {
            bar.showBar();
        }
    }

    /**
     * 关闭加载弹窗
     */
    public void closeBar() {
        if (bar != null) {
            bar.close();
        }
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        isFirstLoad = firstLoad;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports with the class's simple name directly, not through getRequestTag.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests tagged with getRequestTag once the view is gone; cancelByTag skips a
        // null tag.
        cancelByTag(getRequestTag());
    }
}
