package com.cn.welvalor.screenrecord;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cn.welvalor.screenrecord.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app the way a phone does: mvn -q test -Dtest=StartApp
 * (not picked up by a plain "mvn test"). Launches the launcher activity, grants what the app asks for,
 * then selects each tab in turn and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // App logs go to the console together with the dump.
        ShadowLog.stream = System.out;
        Phone.startJokeServer();
        System.out.println("Started " + Phone.launch().getClass().getSimpleName());
        // The splash screen hands over to the main screen within 5 s.
        Phone.waitFor(() -> Phone.top() instanceof MainActivity, 5000);
        MainActivity main = (MainActivity) Phone.top();
        // Gives the first page time to load before the tabs are read.
        Phone.idle(3000);
        System.out.println("Top activity: " + main.getClass().getSimpleName()
                + ", record service: " + (com.cn.welvalor.screenrecord.common.RecordService.INSTANCE != null));
        ViewGroup tabBar = main.findViewById(R.id.tabBar);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).performClick();
            Phone.idle(1500);
            System.out.println("===== tab " + i + " =====");
            Phone.dump(tabBar, "");
            int page = ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem();
            // Fragments are looked up by page index, so their list order is taken to match the
            // pages.
            Fragment fragment = main.getSupportFragmentManager().getFragments().get(page);
            System.out.println("page " + page + ": " + fragment.getClass().getSimpleName());
            Phone.dump(fragment.getView(), "");
        }
        // The joke server runs only for the length of this test.
        Phone.stopJokeServer();
    }
}
