/*
 * Runs a floating-ball control panel as an Android service that drives the app's shared screen
 * recorder. On creation it builds a ball with a four-item menu, registers itself as a recorder
 * listener and an EventBus subscriber, and posts event 5. A menu tap closes the menu, relabels
 * items, then sends a numbered message to handlerService. The handler calls the recorder (1 start,
 * 2 pause, 3 resume, 4 stop, 5 capture), hides the ball (7) or opens the app (6). Recorder
 * callbacks relabel the menu so labels follow the recorder; the labels also act as state, because
 * taps compare an item's current text to decide what to do.
 */
package com.cn.welvalor.screenrecord.common;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.annotation.Nullable;
import android.widget.TextView;

import com.cn.welvalor.screenrecord.MyApp;
import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.activity.MainActivity;
import com.cn.welvalor.screenrecord.activity.SplashActivity;
import com.cn.welvalor.screenrecord.common.float_window.permission.FloatPermissionManager;
import com.cn.welvalor.screenrecord.common.record.OnScreenRecordListener;
import com.cn.welvalor.screenrecord.util.ToastUtil;
import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.util.XmlUtil;
import com.huxq17.floatball.libarary.FloatBallManager;
import com.huxq17.floatball.libarary.floatball.FloatBallCfg;
import com.huxq17.floatball.libarary.menu.FloatMenuCfg;
import com.huxq17.floatball.libarary.menu.MenuItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @description 录屏服务（悬浮窗）
 */
public class RecordService extends Service implements OnScreenRecordListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever this service is not alive.
     */
    public static RecordService INSTANCE;
    private FloatBallManager mFloatBallManager;
    /**
     * Loaded once with bounds already set, then swapped onto the first two menu item views as the
     * recording state changes.
     */
    private Drawable drawableRecord, drawableCapture, drawablePause, drawableStop, drawableResume, drawableMain,
            drawableHide;
    /**
     * Settings store named "setting"; here it is only written, to record that the ball was hidden.
     */
    private XmlUtil xmlUtil;
    private FloatPermissionManager mFloatPermissionManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Util.log("========创建实例========");
        INSTANCE = this;
        xmlUtil = new XmlUtil("setting");
        // Must run before init(true), because addFloatMenuItem hands drawableRecord,
        // drawableCapture and the others to the MenuItems; called later, they would receive null.
        initDrawables();
        //初始化
        init(true);
        //设置录屏监听
        setRecordListener();
        // Registration happens after init, so onCommonEvent always finds mFloatBallManager set.
        // Event 5 is posted for other subscribers; this class's own switch ignores code 5.
        try {
            EventBus.getDefault().register(this);
            EventBus.getDefault().post(new CommonEvent<>(5));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started, so bindService gets no interface.
        return null;
    }

    public void setRecordListener() {
        // If the recorder does not exist yet, no listener is added; the method is public so it can
        // be called again once the recorder exists.
        if (MyApp.getInstance().getScreenRecorder() != null) {
            Util.log("service添加监听");
            MyApp.getInstance().getScreenRecorder().addOnScreenRecordListener(this);
        }
    }

    private void initDrawables() {
        drawableRecord = getResources().getDrawable(R.mipmap.ic_record_float);
        // setCompoundDrawables draws a drawable only within its bounds, so each icon is sized to
        // its intrinsic width and height here.
        drawableRecord.setBounds(0, 0, drawableRecord.getIntrinsicWidth(), drawableRecord.getIntrinsicHeight());

        drawablePause = getResources().getDrawable(R.mipmap.ic_pause_float);
        drawablePause.setBounds(0, 0, drawablePause.getIntrinsicWidth(), drawablePause.getIntrinsicHeight());

        drawableStop = getResources().getDrawable(R.mipmap.ic_stop_float);
        drawableStop.setBounds(0, 0, drawableStop.getIntrinsicWidth(), drawableStop.getIntrinsicHeight());

        drawableResume = getResources().getDrawable(R.mipmap.ic_resume_float);
        drawableResume.setBounds(0, 0, drawableResume.getIntrinsicWidth(), drawableResume.getIntrinsicHeight());

        drawableCapture = getResources().getDrawable(R.mipmap.ic_capture_float);
        drawableCapture.setBounds(0, 0, drawableCapture.getIntrinsicWidth(), drawableCapture.getIntrinsicHeight());

        drawableMain = getResources().getDrawable(R.mipmap.ic_main_float);
        drawableMain.setBounds(0, 0, drawableMain.getIntrinsicWidth(), drawableMain.getIntrinsicHeight());

        drawableHide = getResources().getDrawable(R.mipmap.ic_hide_float);
        drawableHide.setBounds(0, 0, drawableHide.getIntrinsicWidth(), drawableHide.getIntrinsicHeight());
    }

    @Subscribe
    public void onCommonEvent(CommonEvent commonEvent) {
        // Code 2 shows the ball and code 3 hides it, each only when the state differs; any other
        // code is ignored.
        switch (commonEvent.getEvent()) {
            case 2:
                if (!mFloatBallManager.isShowing()) {
                    setFloatBallVisible(true);
                }
                break;
            case 3:
                if (mFloatBallManager.isShowing()) {
                    setFloatBallVisible(false);
                }
                break;
        }
    }

    private void init(boolean hasMenu) {
        // The ball is 35 dp, docked at the right edge centre; with a menu, the menu spans 240 dp
        // and each item 60 dp.
        int floatBallSize = Util.dip2px(35.0F);
        Drawable floatBallIcon = MyApp.getInstance().getResources().getDrawable(R.mipmap.ic_float);
        FloatBallCfg floatBallCfg = new FloatBallCfg(floatBallSize, floatBallIcon, FloatBallCfg.Gravity.RIGHT_CENTER);

        // Every status setter and the menu callbacks index into the menu built here, so they rely
        // on hasMenu being true, as onCreate passes it.
        if (hasMenu) {
            int menuSize = Util.dip2px(240.0F);
            int menuItemSize = Util.dip2px(60.0F);
            FloatMenuCfg floatMenuCfg = new FloatMenuCfg(menuSize, menuItemSize);
            mFloatBallManager = new FloatBallManager(getApplicationContext(), floatBallCfg, floatMenuCfg);
            //初始化控件
            addFloatMenuItem();
        } else {
            mFloatBallManager = new FloatBallManager(getApplicationContext(), floatBallCfg);
        }
        // The permission hooks are attached only after mFloatBallManager exists, since
        // setFloatPermission calls it directly.
        setFloatPermission();
    }

    private void addFloatMenuItem() {
        // Item 0 toggles: if its text currently equals the stop label, recording is running and
        // the tap stops it (message 4); otherwise it starts recording (message 1).
        MenuItem menuItemRecord = new MenuItem(MyApp.getInstance().getString(R.string.txt_record), drawableRecord) {
            @Override
            public void action() {
                mFloatBallManager.closeMenu(0);
                String stopText = MyApp.getInstance().getString(R.string.txt_stop);
                if (stopText.equals(this.text)) {
                    setNormalStatus();
                    // Labels switch at once, while the recorder command runs 260 ms later on the
                    // handler; the recorder's callbacks then set the same labels again.
                    handlerService.sendEmptyMessageDelayed(4, 260L);
                } else {
                    setRecordingStatus();
                    handlerService.sendEmptyMessageDelayed(1, 260L);
                }
            }
        };

        MenuItem menuItemCapture = new MenuItem(MyApp.getInstance().getString(R.string.txt_capture), drawableCapture) {
            @Override
            public void action() {
                mFloatBallManager.closeMenu(0);
                String captureText = MyApp.getInstance().getString(R.string.txt_capture);
                String resumeText = MyApp.getInstance().getString(R.string.txt_resume);
                // Item 1 has three states: the capture label takes a screenshot (message 5), the
                // resume label means paused and resumes (3), and anything else, the pause label,
                // pauses (2).
                if (captureText.equals(this.text)) {//截屏
                    handlerService.sendEmptyMessageDelayed(5, 260L);
                } else if (resumeText.equals(this.text)) {//恢复录屏
                    setResumeStatus();
                    handlerService.sendEmptyMessageDelayed(3, 260L);
                } else {//暂停录屏
                    setPauseStatus();
                    handlerService.sendEmptyMessageDelayed(2, 260L);
                }
            }
        };

        MenuItem menuItemHide = new MenuItem(MyApp.getInstance().getString(R.string.txt_hide), drawableHide) {
            @Override
            public void action() {
                // Hide and open-app messages are sent immediately, with no delay.
                mFloatBallManager.closeMenu();
                handlerService.sendEmptyMessage(7);
            }
        };

        MenuItem menuItemMain = new MenuItem(MyApp.getInstance().getString(R.string.txt_main), drawableMain) {
            @Override
            public void action() {
                mFloatBallManager.closeMenu();
                handlerService.sendEmptyMessage(6);
            }
        };

        // Insertion order fixes indexes 0 = record/stop and 1 = capture/pause/resume. The status
        // setters rely on those indexes through getMenuItems().get(i) and getChildAt(i), so
        // reordering these calls breaks them.
        mFloatBallManager.addMenuItem(menuItemRecord).addMenuItem(menuItemCapture).addMenuItem(menuItemHide).addMenuItem(menuItemMain)
                .buildMenu();//创建菜单
    }

    private void setRecordingStatus() {
        // Sets item 0 to stop and item 1 to pause. Both the MenuItem text and the TextView are
        // updated: action() reads this.text, while the view shows the label.
        List<MenuItem> menuItems = mFloatBallManager.getMenuItems();
        String text = MyApp.getInstance().getString(R.string.txt_stop);
        menuItems.get(0).text = text;
        ((TextView) mFloatBallManager.getFloatMenu().getMenuLayout().getChildAt(0)).setText(text);
        setTopDrawable((TextView) mFloatBallManager.getFloatMenu().getMenuLayout().getChildAt(0), drawableStop);

        text = MyApp.getInstance().getString(R.string.txt_pause);
        menuItems.get(1).text = text;
        ((TextView) mFloatBallManager.getFloatMenu().getMenuLayout().getChildAt(1)).setText(text);
        setTopDrawable((TextView) mFloatBallManager.getFloatMenu().getMenuLayout().getChildAt(1), drawablePause);
    }

    private void setPauseStatus() {
        // Only item 1 changes, to the resume label; item 0 stays on stop, so stopping still works
        // while paused.
        List<MenuItem> menuItems = mFloatBallManager.getMenuItems();
        String text = MyApp.getInstance().getString(R.string.txt_resume);
        menuItems.get(1).text = text;
        ((TextView) mFloatBallManager.getFloatMenu().getMenuLayout().getChildAt(1)).setText(text);
        setTopDrawable((TextView) mFloatBallManager.getFloatMenu().getMenuLayout().getChildAt(1), drawableResume);
    }

    private void setResumeStatus() {
        // Puts item 1 back to the pause label after a resume, leaving item 0 as stop.
        List<MenuItem> menuItems = mFloatBallManager.getMenuItems();
        String text = MyApp.getInstance().getString(R.string.txt_pause);
        menuItems.get(1).text = text;
        ((TextView) mFloatBallManager.getFloatMenu().getMenuLayout().getChildAt(1)).setText(text);
        setTopDrawable((TextView) mFloatBallManager.getFloatMenu().getMenuLayout().getChildAt(1), drawablePause);
    }

    private void setNormalStatus() {
        // Resets both items to the idle record and capture labels; used when recording finishes or
        // fails.
        List<MenuItem> menuItems = mFloatBallManager.getMenuItems();
        String text = MyApp.getInstance().getString(R.string.txt_record);
        menuItems.get(0).text = text;
        ((TextView) mFloatBallManager.getFloatMenu().getMenuLayout().getChildAt(0)).setText(text);
        setTopDrawable((TextView) mFloatBallManager.getFloatMenu().getMenuLayout().getChildAt(0), drawableRecord);

        text = MyApp.getInstance().getString(R.string.txt_capture);
        menuItems.get(1).text = text;
        ((TextView) mFloatBallManager.getFloatMenu().getMenuLayout().getChildAt(1)).setText(text);
        setTopDrawable((TextView) mFloatBallManager.getFloatMenu().getMenuLayout().getChildAt(1), drawableCapture);
    }

    private void setTopDrawable(TextView textView, Drawable topDrawable) {
        //setCompoundDrawables这是设置的顺序是left、top、right、bottom；
        textView.setCompoundDrawables(null, topDrawable, null, null);
    }

    private void setFloatBallVisible(boolean visible) {
        if (visible) {
            mFloatBallManager.show();
        } else {
            mFloatBallManager.hide();
        }
    }

    /**
     * 设置悬浮窗权限的检查与申请
     */
    private void setFloatPermission() {
        mFloatPermissionManager = new FloatPermissionManager();
        // onRequestFloatBallPermission asks for permission through the current top activity and
        // always returns true. The check itself is delegated to mFloatPermissionManager.
        mFloatBallManager.setPermission(new FloatBallManager.IFloatBallPermission() {
            @Override
            public boolean onRequestFloatBallPermission() {
                requestFloatBallPermission(MyApp.getInstance().getTopActivity());
                return true;
            }

            @Override
            public boolean hasFloatBallPermission(Context context) {
                return mFloatPermissionManager.checkPermission(context);
            }

            public void requestFloatBallPermission(Activity activity) {
                mFloatPermissionManager.applyPermission(activity);
            }
        });
        //交给MyApp全局持有
        MyApp.getInstance().setFloatPermissionManager(mFloatPermissionManager);
    }

    /**
     * 录屏服务的handler，来控制录屏的逻辑
     */
    private Handler handlerService = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The codes match what the menu items send: 1 start, 2 pause, 3 resume, 4 stop, 5
            // screenshot, 6 open app, 7 hide ball.
            switch (msg.what) {
                case 7: {
                    setFloatBallVisible(false);
                    //记录悬浮窗已隐藏
                    xmlUtil.put("float_window", false);
                    // Event 4 is posted after the hidden flag is saved, so subscribers reading
                    // "float_window" see false.
                    EventBus.getDefault().post(new CommonEvent<>(4));
                    break;
                }
                case 6: {
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context. If MainActivity already exists it is brought up with a toast;
                    // otherwise the app is launched through SplashActivity on a task over home.
                    if (MyApp.getInstance().getMainActivity() != null) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        ToastUtil.show("正在开启应用，请稍后...");
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                        startActivity(intent);
                    }
                    break;
                }
                case 1: {
                    // With the app in front and MainActivity alive, MainActivity starts the
                    // recording. Otherwise the top activity's task is moved to the back and the
                    // recorder is started directly.
                    if (Util.isForeground() && MyApp.getInstance().getMainActivity() != null) {//主界面在前台
                        //由主界面开始录屏
                        MyApp.getInstance().getMainActivity().startRecord();
                    } else {
                        //没有界面在前台，让最上层的Activity运行在后台
                        Util.log("=======在后台=======");
                        if (MyApp.getInstance().getTopActivity() != null) {
                            MyApp.getInstance().getTopActivity().moveTaskToBack(true);
                        }
                        MyApp.getInstance().getScreenRecorder().startRecord();
                    }
                    break;
                }
                case 2: {
                    MyApp.getInstance().getScreenRecorder().pauseRecord();
                    break;
                }
                case 3: {
                    MyApp.getInstance().getScreenRecorder().resumeRecord();
                    break;
                }
                case 4: {
                    MyApp.getInstance().getScreenRecorder().stopRecord();
                    break;
                }
                case 5: {
                    MyApp.getInstance().getScreenRecorder().startCapture();
                    break;
                }
            }
        }
    };

    /**
     * Recorder callbacks reapply the labels, so the menu also follows recordings started or
     * changed outside the float menu.
     */
    @Override
    public void onStartRecord() {
        setRecordingStatus();
    }

    @Override
    public void onPauseRecord() {
        setPauseStatus();
    }

    @Override
    public void onResumeRecord() {
        setResumeStatus();
    }

    /**
     * Progress, concat preparation and concat progress need no menu change and are left empty.
     */
    @Override
    public void onRecording(long sec) {

    }

    @Override
    public void onConcatPrepare() {

    }

    @Override
    public void onConcatProgress(int progress) {
    }

    /**
     * Both an error and a finished recording return the menu to its idle labels.
     */
    @Override
    public void onError() {
        setNormalStatus();
    }

    @Override
    public void onDoneRecord(String path) {
        setNormalStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown undoes onCreate: clears the static reference, unsubscribes from EventBus,
        // removes the recorder listener if the recorder exists, and hides the ball.
        INSTANCE = null;
        EventBus.getDefault().unregister(this);
        if (MyApp.getInstance().getScreenRecorder() != null) {
            MyApp.getInstance().getScreenRecorder().removeOnScreenRecordListener(this);
        }
        setFloatBallVisible(false);
    }
}
