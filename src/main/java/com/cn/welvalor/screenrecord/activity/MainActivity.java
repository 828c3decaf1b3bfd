/*
 * Hosts five tab pages in a ViewPager tied to a JPTabBar: recording, video, picture, and two
 * fragments from the joke package. It also makes sure the shared screen recorder and RecordService
 * exist. init creates the ScreenRecorderMedia once on MyApp and either starts the service or
 * re-registers its listener; it runs on creation and again on every activity result.
 * Screen-capture permission is requested at startup and requested again until request 1001 returns
 * OK with data. Back must be pressed twice within two seconds to exit.
 */
package com.cn.welvalor.screenrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cn.welvalor.screenrecord.BaseActivity;
import com.cn.welvalor.screenrecord.BaseFragment;
import com.cn.welvalor.screenrecord.MyApp;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.adp.PagerAdapter;
import com.cn.welvalor.screenrecord.common.RecordService;
import com.cn.welvalor.screenrecord.common.joke.fragment.RandomPictureFragment;
import com.cn.welvalor.screenrecord.common.joke.fragment.RandomTextFragment;
import com.cn.welvalor.screenrecord.common.record.ScreenRecorderMedia;
import com.cn.welvalor.screenrecord.fragment.PictureFragment;
import com.cn.welvalor.screenrecord.fragment.ScreenRecordFragment;
import com.cn.welvalor.screenrecord.fragment.VideoFragment;
import com.cn.welvalor.screenrecord.util.FileUtil;
import com.cn.welvalor.screenrecord.util.ToastUtil;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * JPTabBar reads titles and icons from these annotated arrays. Index i of each array describes
     * the i-th page added in onChildViewCreated, so the arrays and the fragment list must keep the
     * same length and order.
     */
    @Titles
    private static final String[] mTitles = {"录屏", "视频", "图片", "段子", "趣图"};

    //选中icon
    @SeleIcons
    private static final int[] mSeleIcons = {
            R.mipmap.ic_record_c,
            R.mipmap.ic_video_c,
            R.mipmap.ic_pic_c,
            R.mipmap.ic_joke_c,
            R.mipmap.ic_funny_pic_c
    };

    //未选中icon
    @NorIcons
    private static final int[] mNormalIcons = {
            R.mipmap.ic_record_n,
            R.mipmap.ic_video_n,
            R.mipmap.ic_pic_n,
            R.mipmap.ic_joke_n,
            R.mipmap.ic_funny_pic_n
    };
    private ViewPager viewPager;
    private JPTabBar tabBar;

    //fragment
    private List<Fragment> fragmentList;
    private ScreenRecordFragment screenRecordFragment;
    /**
     * Set by the first back press and cleared by a timer task 2000 ms later.
     */
    private boolean isQuit;
    private Timer timer = new Timer();

    @Override
    protected int onGetChildView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onBindChildViews() {
        viewPager = findViewById(R.id.viewPager);
        tabBar = findViewById(R.id.tabBar);
    }

    @Override
    protected void onBindChildListeners() {
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onChildViewCreated() {
        // init must run first because the permission request at the end of this method calls a
        // method on the recorder that init creates.
        init();

        fragmentList = new ArrayList<>();
        // The fragment is kept in a field so startRecord can forward to it.
        screenRecordFragment = BaseFragment.getInstance(ScreenRecordFragment.class);
        fragmentList.add(screenRecordFragment);
        fragmentList.add(BaseFragment.getInstance(VideoFragment.class));
        fragmentList.add(BaseFragment.getInstance(PictureFragment.class));
        fragmentList.add(new RandomTextFragment());
        fragmentList.add(new RandomPictureFragment());

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);

        tabBar.setContainer(viewPager);
        tabBar.setUseScrollAnimate(true);
        // A limit of 5 with five pages keeps every fragment alive while paging.
        viewPager.setOffscreenPageLimit(5);
        tabBar.setUseFilter(true);

        viewPager.setCurrentItem(0);

        MyApp.getInstance().getScreenRecorder().requestRecordPermission();
    }


    private void init() {
        //只初始化一次
        if (MyApp.getInstance().getScreenRecorder() == null) {
            ScreenRecorderMedia screenRecorder = new ScreenRecorderMedia(this);
            MyApp.getInstance().setScreenRecorder(screenRecorder);
        }

        //初始化捕捉相关事件
        if (RecordService.INSTANCE == null) {
            // Starts the service when no instance exists; otherwise it re-registers the listener
            // on the running instance.
            startService(new Intent(this, RecordService.class));
        } else {
            RecordService.INSTANCE.setRecordListener();
        }
    }

    @Override
    protected void onReloadData(boolean isRefresh) {

    }

    public void startRecord() {
        if (screenRecordFragment != null) {
            screenRecordFragment.startRecord();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        init();
        // Only request 1001 with RESULT_OK and non-null data is passed to the recorder. Any other
        // result, including a declined prompt, triggers a new request, so the user keeps being
        // asked.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {// 录屏权限验证返回成功
            MyApp.getInstance().getScreenRecorder().onActivityResult(requestCode, resultCode, data);
        } else {
            MyApp.getInstance().getScreenRecorder().requestRecordPermission();// 再次请求录屏权限
        }
    }

    @Override
    public boolean isShowTitleInit() {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        if (!isQuit) {
            isQuit = true;
            ToastUtil.show("再按一次退出应用！");

            // For example, a press at 0 s shows the toast and a second press at 1.5 s exits. After
            // 2 s the task resets the flag, so the next press only shows the toast again.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    isQuit = false;
                }
            };
            timer.schedule(timerTask, 2000);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Because super is not called, nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不调用父类，不保存状态
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops any pending reset task. A failure while clearing temp files
        // is only printed, so destruction still completes.
        timer.cancel();
        try {
            FileUtil.getInstance().clearRecordsTempFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
