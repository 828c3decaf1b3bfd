/*
 * Robolectric tests that drive the floating ball's menu and check the results against recorder
 * state, the capture folder, the picture list and the float-window setting. Setup starts the main
 * activity, allows overlays, turns on the float-window switch, and reaches the service's
 * FloatBallManager by reflection. Each tap opens the ball, clicks a menu entry by index and
 * advances time, so indexes 0 to 3 address the menu's four entries in order.
 */
package com.cn.welvalor.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.cn.welvalor.screenrecord.activity.MainActivity;
import com.cn.welvalor.screenrecord.activity.SplashActivity;
import com.cn.welvalor.screenrecord.bean.RecordStatus;
import com.cn.welvalor.screenrecord.common.RecordService;
import com.cn.welvalor.screenrecord.common.record.ScreenRecorderMedia;
import com.cn.welvalor.screenrecord.util.FileUtil;
import com.cn.welvalor.screenrecord.util.XmlUtil;
import com.huxq17.floatball.libarary.FloatBallManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private MainActivity main;
    private FloatBallManager ball;
    private LinearLayout menu;

    @Before
    public void setUp() {
        main = Phone.startMain();
        // Grants the overlay permission before the float-window switch is turned on.
        ShadowSettings.setCanDrawOverlays(true);
        ((Switch) main.findViewById(R.id.switchFloatWindow)).setChecked(true);
        Phone.idle(100);
        // The manager is a private field of the running service instance, so it is read by
        // reflection.
        ball = ReflectionHelpers.getField(RecordService.INSTANCE, "mFloatBallManager");
        menu = ball.getFloatMenu().getMenuLayout();
    }

    private String texts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            texts.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        // List formatting gives strings such as "[录制, 截屏, 隐藏, 主页]", which the assertions compare
        // directly.
        return texts.toString();
    }

    /** Opens the ball's menu, taps an item, lets ms pass and reads the menu. */
    private String tap(int item, long ms) {
        ((View) ReflectionHelpers.getField(ball, "ball")).performClick();
        Phone.idle(50);
        // The test fails here if the menu did not open.
        assertTrue(menu.isAttachedToWindow());
        menu.getChildAt(item).performClick();
        Phone.idle(ms);
        return texts();
    }

    @Test
    public void menuFollowsTheRecordState() {
        ScreenRecorderMedia recorder = MyApp.getInstance().getScreenRecorder();
        assertTrue(ball.isShowing());
        // MainActivity starts RecordService twice (onCreate and the consent's answer): one service, one ball
        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(WindowManager.class));
        assertEquals(1, windows.getViews().stream().filter(v -> v instanceof TextView).count());
        assertEquals("[录制, 截屏, 隐藏, 主页]", texts());
        // Once recording starts, entry 0 becomes stop and entry 1 becomes pause, so the next taps
        // on index 1 toggle pause and resume.
        assertEquals("[停止, 暂停, 隐藏, 主页]", tap(0, 4000));
        assertEquals(RecordStatus.RECORDING, recorder.getRecordStatus());
        assertEquals("[停止, 继续, 隐藏, 主页]", tap(1, 300));
        assertEquals(RecordStatus.PAUSE, recorder.getRecordStatus());
        assertEquals("[停止, 暂停, 隐藏, 主页]", tap(1, 300));
        assertEquals(RecordStatus.RECORDING, recorder.getRecordStatus());
        // the Record tab's pause shows in the menu too; stop while paused
        main.findViewById(R.id.btnPause).performClick();
        assertEquals("[停止, 继续, 隐藏, 主页]", texts());
        // Index 0 now stops recording, which brings the menu and the recorder back to idle.
        assertEquals("[录制, 截屏, 隐藏, 主页]", tap(0, 1000));
        assertEquals(RecordStatus.NORMAL, recorder.getRecordStatus());

        // Index 2 hides the ball. The checks below show that hiding also stores float_window as
        // false and unchecks the switch.
        tap(2, 300);
        assertFalse(ball.isShowing());
        assertFalse(new XmlUtil("setting").getBoolean("float_window"));
        assertFalse(((Switch) main.findViewById(R.id.switchFloatWindow)).isChecked());
    }

    @Test
    public void captureEndsInThePictureList() {
        Phone.tab(main, 2);
        // With tab 2 open, menu index 1 takes a screenshot.
        tap(1, 500);
        File[] pictures = new File(FileUtil.getInstance().getCapturePathName()).listFiles();
        // Exactly one non-empty png must be saved.
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".png") && pictures[0].length() > 0);
        IRecyclerView list = main.findViewById(R.id.recyclerViewPicture);
        // The picture list has up to 5 seconds to reach 3 items. The new picture is expected at
        // position 2, shown by its file name without the extension.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000);
        Phone.idle(100);
        TextView name = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtPictureName);
        assertEquals(pictures[0].getName().replace(".png", ""), name.getText().toString());
    }

    @Test
    public void recordFromTheMenuWhileTheSplashIsInFrontAfterQuitting() {
        // Two back presses leave the main activity, after which the app no longer holds a main
        // activity.
        main.onBackPressed();
        main.onBackPressed();
        Phone.idle(300);
        assertNull(MyApp.getInstance().getMainActivity());
        tap(3, 100); // 主页: the app starts again from its splash
        assertTrue(Phone.top() instanceof SplashActivity);
        // Recording is started from the menu while the splash screen is in front.
        tap(0, 300);
        assertEquals(RecordStatus.RECORDING, MyApp.getInstance().getScreenRecorder().getRecordStatus());
        assertEquals("[停止, 暂停, 隐藏, 主页]", texts());
    }
}
