/*
 * Robolectric tests of the Video tab's list of recordings, plus static helpers (text, click,
 * gesture) that TrimTest reuses. Videos come from Phone.makeVideo, and the list is found under tab
 * 1. The adapter holds two rows ahead of the videos, so video i sits at position i + 2 and n
 * videos give a count of n + 2. The tests cover order and details, playing, concatenation in a
 * dragged order checked by comparing frames through ffmpeg, renaming, list changes landing only on
 * the main thread, a failed concat and missing files.
 */
package com.cn.welvalor.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.welvalor.screenrecord.activity.MainActivity;
import com.cn.welvalor.screenrecord.activity.VideoPlayActivity;
import com.cn.welvalor.screenrecord.common.CommonEvent;
import com.cn.welvalor.screenrecord.util.FileUtil;
import com.cn.welvalor.screenrecord.util.Util;
import com.cn.welvalor.screenrecord.view.video.SampleControlVideo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * Index i is the video i + 1 seconds long and i + 1 minutes old.
     */
    private static final String[] NAMES = {"one", "two", "three"};
    private MainActivity main;
    private File dir;
    private View page;
    private RecyclerView list;

    @Before
    public void setUp() {
        main = Phone.startMain();
        dir = new File(FileUtil.getInstance().getRecordsPathName());
    }

    /** Newest first: "one" 1 s, "two" 2 s, "three" 3 s. */
    private void makeVideos() {
        for (int i = 0; i < 3; i++) {
            // Ages of 1, 2 and 3 minutes make "one" the newest, so it is listed first.
            Phone.makeVideo(dir, NAMES[i], i + 1).setLastModified(System.currentTimeMillis() - 60000L * (i + 1));
        }
    }

    private void showTab(int rows) {
        page = Phone.tab(main, 1).getView();
        list = page.findViewById(R.id.recyclerViewRecords);
        // Waits up to 20 s for the adapter to exist and hold rows + 2 items.
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows + 2, 20000);
        Phone.idle(200);
    }

    /** Item i's row (id 0) or its child view id, scrolled to. */
    private View item(int i, int id) {
        // Scrolling first lets the row be laid out, since findViewHolderForLayoutPosition only
        // finds holders currently attached.
        list.scrollToPosition(i + 2);
        Phone.idle(100);
        View row = list.findViewHolderForLayoutPosition(i + 2).itemView;
        // id 0 selects the whole row.
        return id == 0 ? row : row.findViewById(id);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void click(View v) {
        v.performClick();
        // 300 ms of idling lets work posted by the click run before the caller checks.
        Phone.idle(300);
    }

    /** Finger down at the first (x, y), held 800 ms, moved through the rest, up at the last. */
    static void gesture(View v, float... xy) {
        // Every event carries the same down time, which ties them into one gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN and the last is UP, with MOVE in between; two pairs give just
            // DOWN and UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            // The 800 ms hold after DOWN is long enough to count as a long press, which the row
            // drag in the concat dialog needs.
            Phone.idle(i == 0 ? 800 : 100);
        }
    }

    @Test
    public void listsNewestFirstShowsTheEmptyTextAndPlays() {
        showTab(1);
        // With no videos, the row at position 2 holds the empty text.
        assertEquals("暂无视频", text(item(0, 0)));
        makeVideos();
        // A downward drag from y 20 to y 600 triggers the pull to refresh.
        gesture(list, 100, 20, 100, 300, 100, 600); // pull to refresh
        // 5 = 2 leading rows + 3 videos.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 5, 20000);
        for (int i = 0; i < 3; i++) {
            assertEquals(NAMES[i], text(item(i, R.id.txtVideoName)));
            // Durations are 1–3 s, so each reads "00:0" plus its seconds.
            assertEquals("时长：00:0" + (i + 1), text(item(i, R.id.txtVideoLength)));
            assertEquals("视频大小：" + FileUtil.getInstance().formatFileSize(new File(dir, NAMES[i] + ".mp4").length()),
                    text(item(i, R.id.txtVideoSize)));
        }
        // a tap plays the video full screen, titled with its name; back closes it
        click(item(0, 0));
        assertTrue(Phone.top() instanceof VideoPlayActivity);
        SampleControlVideo player = Phone.top().findViewById(R.id.videoPlayer);
        assertEquals("one", text(player.getTitleTextView()));
        click(player.getBackButton());
        assertTrue(Phone.top() instanceof MainActivity);
    }

    @Test
    public void concatsThreeInTheDraggedOrder() {
        makeVideos();
        showTab(3);
        click(page.findViewById(R.id.txtTitleRight));
        click(page.findViewById(R.id.txtConcat));
        // With nothing selected, concat gives the empty-selection toast; after one selection it
        // gives the count toast; after three it opens the order dialog.
        assertEquals(main.getString(R.string.error_empty_select), ShadowToast.getTextOfLatestToast());
        click(item(0, 0));
        click(page.findViewById(R.id.txtConcat));
        assertEquals(main.getString(R.string.error_select_concat_num), ShadowToast.getTextOfLatestToast());
        click(item(1, 0));
        click(item(2, 0));
        click(page.findViewById(R.id.txtConcat));

        // long-press "one" and drag it below "two"
        RecyclerView rows = Phone.dialog().findViewById(R.id.dragRecyclerView);
        float h = rows.getChildAt(0).getHeight();
        // Presses mid-row on "one", holds 800 ms, moves to 1.1 and then 1.7 row heights and lifts,
        // putting it below "two".
        gesture(rows, 100, h / 2, 100, h * 1.1f, 100, h * 1.7f, 100, h * 1.7f);
        String[] order = {"two", "one", "three"};
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i], text(rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtName)));
        }

        ((EditText) Phone.dialog().findViewById(R.id.editTxtName)).setText("joined");
        click(Phone.dialog().findViewById(R.id.btnSure));
        // 6 = 2 leading rows + 4 videos; ffmpeg's concat gets up to 60 s.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 6, 60000);
        assertEquals("joined", text(item(0, R.id.txtVideoName)));
        assertEquals(main.getString(R.string.success_concat), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.lltBottom).getVisibility());
        File joined = new File(dir, "joined.mp4"), two = new File(dir, "two.mp4");
        // 2 + 1 + 3 = 6 s.
        assertEquals(6.0, Phone.duration(joined), 0.3);
        // at 1.5 s it shows "two" at its 1.5 s, not at 0.5 s as the unchanged order would
        assertTrue(diff(joined, 1.55, two, 1.55) < 2);
        assertTrue(diff(joined, 1.55, two, 0.55) > 4);
    }

    /**
     * Mean absolute difference of 8-bit grey values, from 0 to 255; & 0xff reads each byte as
     * unsigned.
     */
    private static double diff(File a, double ta, File b, double tb) {
        byte[] fa = frame(a, ta), fb = frame(b, tb);
        double sum = 0;
        for (int i = 0; i < fa.length; i++) {
            sum += Math.abs((fa[i] & 0xff) - (fb[i] & 0xff));
        }
        return sum / fa.length;
    }

    private static byte[] frame(File f, double t) {
        // 32 × 24 = 768 bytes, one grey byte per pixel of the scaled frame.
        byte[] out = new byte[32 * 24];
        try {
            // readFully throws if ffmpeg gives fewer than 768 bytes, and that becomes a
            // RuntimeException that fails the test.
            new DataInputStream(new ProcessBuilder("ffmpeg", "-ss", "" + t, "-i", f.getPath(), "-frames:v", "1",
                    "-vf", "scale=32:24", "-pix_fmt", "gray", "-f", "rawvideo", "-").start().getInputStream()).readFully(out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    @Test
    public void renamesOnlyToANewName() {
        makeVideos();
        showTab(3);
        click(item(0, R.id.imgRename));
        EditText edit = Phone.dialog().findViewById(R.id.editTxt);
        assertEquals("one", edit.getText().toString());
        // A name of only spaces counts as empty.
        edit.setText("  ");
        click(Phone.dialog().findViewById(R.id.btnSure));
        assertEquals(main.getString(R.string.error_empty_video_name), ShadowToast.getTextOfLatestToast());
        edit.setText("two");
        click(Phone.dialog().findViewById(R.id.btnSure));
        assertEquals(main.getString(R.string.error_video_name_exist), ShadowToast.getTextOfLatestToast());
        // The dialog stays open after a refused name.
        assertTrue(Phone.dialog().isShowing());
        edit.setText("first");
        click(Phone.dialog().findViewById(R.id.btnSure));
        assertFalse(Phone.dialog().isShowing());
        assertFalse(new File(dir, "one.mp4").exists());
        // The rename moves the file without changing its content, so it is still 1 s long.
        assertEquals(1.0, Phone.duration(new File(dir, "first.mp4")), 0.2);
        assertEquals("first", text(item(0, R.id.txtVideoName)));
        assertEquals("two", text(item(1, R.id.txtVideoName)));
    }

    /** Runs only background threads (the main thread's queue waits) until the condition holds, then 300 ms more. */
    static void waitOffMain(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 × 50 ms = 15 s of real time without idling the main looper, so work posted to
        // it stays queued.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
    }

    @Test
    public void theListChangesOnlyOnTheMainThread() throws Exception {
        makeVideos();
        showTab(3);
        // a pull reads the folder in the background; the rows shown stay until the new list arrives
        gesture(list, 100, 20, 100, 300, 100, 600);
        // For 1.5 s of wall-clock time, while the folder is read in the background, the count
        // stays at 5 because the main looper is not run.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            assertEquals(5, list.getAdapter().getItemCount());
        }
        Phone.idle(300);
        assertEquals(5, list.getAdapter().getItemCount());

        // a new video (as the trimmer announces it) is added when the main thread shows it
        File clip = Phone.makeVideo(dir, "clip", 1);
        EventBus.getDefault().post(new CommonEvent<>(1, clip.getPath()));
        // The thumbnail file being written shows that the background work is done; the row count
        // must still be 5 until the main thread runs.
        waitOffMain(() -> new File(Util.getVideoImgPath(clip.lastModified())).exists());
        assertEquals(5, list.getAdapter().getItemCount());
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 6, 5000);
        Phone.idle(200);
        assertEquals("clip", text(item(0, R.id.txtVideoName)));
    }

    @Test
    public void concatOfAVideoGoneFromTheFolderSaysItFailed() {
        makeVideos();
        showTab(3);
        click(page.findViewById(R.id.txtTitleRight));
        click(item(0, 0));
        click(item(1, 0));
        // Deleted after selection but before the concat starts.
        new File(dir, "two.mp4").delete();
        click(page.findViewById(R.id.txtConcat));
        click(Phone.dialog().findViewById(R.id.btnSure));
        Phone.waitFor(() -> "合成失败，请重试！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The failed concat adds no row: still 2 + 3.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void missingFoldersAndFilesReadAsEmpty() {
        File missing = new File(dir, "missing");
        // A nonexistent folder yields empty file lists, and a missing file reports a play duration
        // of 0.
        assertTrue(FileUtil.getInstance().getMP4FilesByFolder(missing.getPath()).isEmpty());
        assertTrue(FileUtil.getInstance().getCaptureFilesByFolder(missing.getPath()).isEmpty());
        assertEquals(0, Util.getPlayDuration(new File(dir, "missing.mp4").getPath()));
    }
}
