package com.cn.welvalor.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.welvalor.screenrecord.activity.MainActivity;
import com.cn.welvalor.screenrecord.common.joke.SinglePicDetailActivity;
import com.cn.welvalor.screenrecord.common.joke.bean.RandomBean;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests of the joke tabs against a local JokeServer that the app reaches through the JVM's HTTP
 * proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class JokeTest {
    private MainActivity main;

    @After
    public void tearDown() {
        // Leaves no server running into the next test, which starts its own on a new port.
        Phone.stopJokeServer();
    }

    /** A joke tab's list once its loading sign is gone. */
    private RecyclerView open(int tab) {
        View page = Phone.tab(main, tab).getView();
        // The loading sign goes away whether the load succeeded or failed.
        Phone.waitFor(() -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE, 20000);
        return page.findViewById(R.id.rv_joke);
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Reads only the rows that are laid out, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txtContent)).getText().toString());
        }
        return texts;
    }

    /** A finger pulling the list down from its top. */
    private static void pull(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // DOWN at y 20, then MOVE and UP at y 300, 100 ms apart at x 100. That is a 280 px
            // pull from the top.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], 100, i == 0 ? 20 : 300, 0));
        }
    }

    @Test
    public void jokesLoadRefreshAndLoadMore() throws Exception {
        // The server must be up before launch so that the first load reaches it.
        Phone.startJokeServer();
        main = Phone.startMain();
        RecyclerView list = open(3);
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 10, 10000);
        List<String> first = texts(list);
        // The stub file path is relative to the working directory of the tests.
        assertTrue(Files.readAllLines(Paths.get("stubs/juhe/jokes.txt")).containsAll(first));

        pull(list);
        Phone.waitFor(() -> !texts(list).equals(first), 10000);
        // A refresh replaces the ten rows instead of adding to them.
        assertEquals(10, list.getAdapter().getItemCount());

        List<String> refreshed = texts(list);
        // Scrolling far past the end triggers loading more, which brings the count to 20.
        list.scrollBy(0, 100000);
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 20, 10000);
        list.scrollToPosition(0);
        Phone.idle(300);
        // Loading more adds rows below and leaves the top rows as they were.
        assertEquals(refreshed, texts(list));
    }

    @Test
    public void funnyPicturesShowTheServersPictureAndOpenIt() throws Exception {
        Phone.startJokeServer();
        main = Phone.startMain();
        RecyclerView list = open(4);
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 10, 10000);
        View first = list.getChildAt(0);
        assertNotEquals("", ((TextView) first.findViewById(R.id.txtContent)).getText().toString());
        // The URL is taken from the controller's text, between "uri=" and the next comma.
        String url = String.valueOf(((SimpleDraweeView) first.findViewById(R.id.imgPicture)).getController()).replaceAll("(?s).*uri=([^,]*),.*", "$1");
        assertTrue(url, url.matches("http://v\\.juhe\\.cn/joke/img/\\d+\\.png"));

        first.performClick();
        Phone.idle(300);
        // The detail screen receives the joke's bean under the extra key "uri".
        RandomBean.ResultBean bean = (RandomBean.ResultBean) ((SinglePicDetailActivity) Phone.top()).getIntent().getSerializableExtra("uri");
        assertEquals(url, bean.url);
    }

    @Test
    public void networkErrorEndsTheLoadingSignAndAPullRetries() throws Exception {
        // Starting and then stopping leaves the proxy properties set to a port where nothing
        // listens.
        Phone.startJokeServer();
        Phone.stopJokeServer(); // the proxy points at a closed port
        main = Phone.startMain();
        // Both tabs must end their loading sign after the failure.
        open(4);
        RecyclerView list = open(3);
        // A failed load leaves the list empty.
        assertEquals(0, list.getAdapter().getItemCount());
        pull(list);
        // The first pull fails while the server is down, and a later pull must still load.
        Phone.idle(1000);
        Phone.startJokeServer();
        pull(list);
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 10, 10000);
    }
}
