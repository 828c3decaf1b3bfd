/*
 * Robolectric tests of app start-up driven by Phone. With permission granted, the splash screen
 * gives way to the main screen after about a second, and the main screen shows five tabs, starts
 * the record service and requests screen-capture consent. On that screen, a second back press soon
 * after the first quits. With storage permission refused, an alert shows and no main screen is
 * ever registered.
 */
package com.cn.welvalor.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cn.welvalor.screenrecord.activity.MainActivity;
import com.cn.welvalor.screenrecord.activity.SplashActivity;
import com.cn.welvalor.screenrecord.common.RecordService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // Phone.grant is static, so a refusal set by one test would otherwise carry into the next.
        Phone.grant = true;
    }

    @Test
    public void startsTheMainScreenAndQuitsOnTheSecondBack() {
        Activity splash = Phone.launch();
        assertTrue(splash instanceof SplashActivity);
        // After 700 ms the splash is still on top; after 400 ms more (1.1 s in all) the main
        // screen has replaced it.
        Phone.idle(700);
        assertSame("the main screen waits a second", splash, Phone.top());
        Phone.idle(400);
        MainActivity main = (MainActivity) Phone.top();
        assertTrue(splash.isFinishing());

        ViewGroup tabBar = main.findViewById(R.id.tabBar);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            titles.add(((TextView) tabBar.getChildAt(i)).getText().toString());
        }
        assertEquals("[录屏, 视频, 图片, 段子, 趣图]", titles.toString());
        assertNotNull(RecordService.INSTANCE);
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        // 1001 is the request code of the consent activity; the next assertion checks that its
        // answer reached the recorder's mediaProjection field.
        assertEquals(1001, consent.requestCode);
        assertNotNull("consent answered", ReflectionHelpers.getField(MyApp.getInstance().getScreenRecorder(), "mediaProjection"));

        // only the page shown is marked visible to the user
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        // Only page 0 has the user-visible hint at first; page 1, though created, does not.
        assertTrue(pages.get(0).getUserVisibleHint() && !pages.get(1).getUserVisibleHint());
        Phone.tab(main, 2);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());

        main.onBackPressed();
        assertEquals("再按一次退出应用！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press comes only 300 ms after the toast, which is within the window in which
        // it finishes the activity.
        Phone.idle(300);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusedStoragePermissionShowsTheAlertAndNoMainScreen() {
        Phone.grant = false;
        Activity splash = Phone.launch();
        Dialog alert = Phone.dialog();
        assertTrue(alert.isShowing());
        alert.findViewById(R.id.btnCancel).performClick();
        // After cancelling, 1.5 s of idling passes, yet the splash stays on top and MyApp never
        // records a main activity.
        Phone.idle(1500);
        assertFalse(alert.isShowing());
        assertSame(splash, Phone.top());
        assertNull(MyApp.getInstance().getMainActivity());
    }
}
