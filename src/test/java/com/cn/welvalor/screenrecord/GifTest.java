package com.cn.welvalor.screenrecord;

import static com.cn.welvalor.screenrecord.VideoListTest.waitOffMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.welvalor.screenrecord.activity.ConvertGifActivity;
import com.cn.welvalor.screenrecord.activity.ImgDetailActivity;
import com.cn.welvalor.screenrecord.activity.MainActivity;
import com.cn.welvalor.screenrecord.activity.VideoCtrlActivity;
import com.cn.welvalor.screenrecord.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric tests of the picture tab and of GIF conversion, using real image and video files
 * made with ffmpeg in the app's capture and records directories.
 */
@RunWith(RobolectricTestRunner.class)
public class GifTest {
    private MainActivity main;
    private File capture;
    private View page;

    @Before
    public void setUp() {
        // Launching resets FileUtil's singleton, so the capture directory is read only after the
        // main screen is up.
        main = Phone.startMain();
        capture = new File(FileUtil.getInstance().getCapturePathName());
    }

    /** A real png (1 frame) or gif (5 frames), modified ageMs ago. */
    private File picture(String name, long ageMs) {
        File file = new File(capture, name);
        // ffmpeg picks the format from the file extension; at rate 5, the five GIF frames make one
        // second.
        ShadowFfprobeRetriever.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5",
                "-frames:v", name.endsWith(".png") ? "1" : "5", file.getPath());
        // Writing the file sets its time to now, so the age is applied afterwards; the list orders
        // pictures by this time, newest first.
        file.setLastModified(System.currentTimeMillis() - ageMs);
        return file;
    }

    private RecyclerView pictureList() {
        // The page is kept so the title bar and bottom bar of this tab can be found later.
        page = Phone.tab(main, 2).getView();
        RecyclerView list = page.findViewById(R.id.recyclerViewPicture);
        // The adapter is attached some time after the tab opens.
        Phone.waitFor(() -> list.getAdapter() != null, 5000);
        return list;
    }

    private static View item(RecyclerView list, int i) {
        // The first two adapter positions are not pictures, so picture i is at layout position i +
        // 2. Only rows that are laid out can be read.
        return list.findViewHolderForLayoutPosition(i + 2).itemView;
    }

    private static String names(RecyclerView list) {
        List<CharSequence> names = new ArrayList<>();
        // The item count includes the two leading positions.
        for (int i = 0; i < list.getAdapter().getItemCount() - 2; i++) {
            names.add(((TextView) item(list, i).findViewById(R.id.txtPictureName)).getText());
        }
        return names.toString();
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        // Gives the dialog or screen opened by the click time to come up.
        Phone.idle(300);
    }

    /**
     * Types a name into the dialog shown last and confirms it.
     */
    private static void answer(String name) {
        ((EditText) Phone.dialog().findViewById(R.id.editTxt)).setText(name);
        click(Phone.dialog().getWindow().getDecorView(), R.id.btnSure);
    }

    /**
     * Sends DOWN at fromX, MOVE at the midpoint, MOVE at toX and UP at toX, 50 ms apart, at y 10.
     * For example, 0 to 240 gives 0, 120, 240, 240.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], i == 0 ? fromX : i == 1 ? (fromX + toX) / 2 : toX, 10, 0));
        }
        Phone.idle(100);
    }

    @Test
    public void convertsTheChosenRangeToAGifAndListsIt() {
        // The list is opened before the files exist, so mine.gif has to reach it without the tab
        // being reopened.
        RecyclerView list = pictureList();
        // taken.gif makes the name "taken" refused; its size is checked later to show it was not
        // overwritten.
        File taken = picture("taken.gif", 0);
        File video = new File(FileUtil.getInstance().getRecordsPathName(), "clip.mp4");
        // A 4 second source at 960x540 and 10 fps.
        ShadowFfprobeRetriever.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=4:size=960x540:rate=10",
                "-pix_fmt", "yuv420p", video.getPath());
        VideoCtrlActivity.start(main, video.getPath());
        Phone.idle(500);
        click(Phone.top().getWindow().getDecorView(), R.id.btnConvertGif);
        Phone.idle(700);
        ConvertGifActivity convert = (ConvertGifActivity) Phone.top();
        ViewGroup trimmer = convert.findViewById(R.id.videoTrimmerView);
        // Child 1 is the range bar. Moving the start handle to a quarter and the end handle to
        // three quarters keeps the middle half, so 4 s becomes 2 s.
        View dur = trimmer.getChildAt(1);
        drag(dur, 0, dur.getWidth() / 4f);
        drag(dur, dur.getWidth(), dur.getWidth() * 3 / 4f);
        ((ViewGroup) trimmer.getChildAt(2)).getChildAt(1).performClick(); // 高清
        // This asks for the GIF's name before converting.
        click(convert.getWindow().getDecorView(), R.id.txtTitleRight);

        long takenSize = taken.length();
        answer("taken");
        // A refused name shows a toast, and the next answer goes to the dialog shown last.
        assertEquals(main.getString(R.string.error_picture_name_exist), ShadowToast.getTextOfLatestToast());
        answer("mine");
        // The conversion runs ffmpeg in real time, which is why the wait is long.
        Phone.waitFor(() -> Phone.top() instanceof ImgDetailActivity, 30000);
        assertTrue(convert.isFinishing());
        File gif = new File(capture, "mine.gif");
        // The detail screen receives the GIF path under the extra key "ImgDetailActivity".
        assertEquals(gif.getPath(), Phone.top().getIntent().getStringExtra("ImgDetailActivity"));
        assertEquals(takenSize, taken.length());
        String[] probe = ShadowFfprobeRetriever.run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,width:format=duration", "-of", "csv=p=0", gif.getPath()).split("\\s+");
        // ffprobe prints the stream line "codec,width" and then the format duration, split here on
        // whitespace. The width is 480 from a 960 source.
        assertEquals("gif,480", probe[0]);
        assertEquals(2.0, Double.parseDouble(probe[1]), 0.3);
        Phone.waitFor(() -> names(list).startsWith("[mine"), 5000);
        // The triangle label is shown on GIF rows and hidden on PNG rows, as the next test checks.
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.triangleLabelView).getVisibility());
    }

    @Test
    public void listsPicturesNewestFirstOpensOneAndDeletesTheSelected() throws Exception {
        // Ages of 30, 20 and 10 seconds put the newest first: recent, anim, old.
        File old = picture("old.png", 30000);
        File anim = picture("anim.gif", 20000);
        File recent = picture("recent.png", 10000);
        RecyclerView list = pictureList();
        assertEquals("[recent, anim, old]", names(list));
        // share hands on a content URI, as a phone from Android 7 on requires
        item(list, 0).findViewById(R.id.imgShare).performClick();
        // Sharing starts a chooser; the actual send intent is carried inside it as EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals(View.GONE, item(list, 0).findViewById(R.id.triangleLabelView).getVisibility());
        assertEquals(View.VISIBLE, item(list, 1).findViewById(R.id.triangleLabelView).getVisibility());
        item(list, 1).performClick();
        Phone.idle(300);
        assertEquals(anim.getPath(), ((ImgDetailActivity) Phone.top()).getIntent().getStringExtra("ImgDetailActivity"));
        Phone.top().finish();

        // The title's right button enters selection mode, which shows a checkbox on each row.
        click(page, R.id.txtTitleRight);
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.chk).getVisibility());
        click(page, R.id.txtSelectAll);
        item(list, 0).performClick(); // unselects it
        click(page, R.id.txtDel);
        // the files go in the background; the list shown changes on the main thread
        Phone.dialog().findViewById(R.id.btnSure).performClick();
        waitOffMain(() -> !old.exists() && !anim.exists());
        // waitOffMain does not run the main looper, so the adapter still holds three pictures plus
        // the two leading positions.
        assertEquals(5, list.getAdapter().getItemCount());
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 3, 5000);
        Phone.idle(300);
        assertEquals("[recent]", names(list));
        assertTrue(recent.exists() && !old.exists() && !anim.exists());
        // Selection mode ends once the delete is done.
        assertEquals(View.GONE, page.findViewById(R.id.lltBottom).getVisibility());
    }

    @Test
    public void renameRefusesEmptyAndExistingNames() {
        // Ages put the list in the order g, b, a.
        picture("a.png", 30000);
        picture("b.png", 20000);
        picture("g.gif", 10000);
        RecyclerView list = pictureList();
        // Row 2 is a.png, the oldest picture.
        click(item(list, 2), R.id.imgRename);
        answer("");
        assertEquals(main.getString(R.string.error_empty_picture_name), ShadowToast.getTextOfLatestToast());
        for (String taken : new String[]{"b", "g"}) {
            // Cleared so that each pass checks only its own toast. "g" is refused although g.gif
            // has a different extension.
            ShadowToast.reset();
            answer(taken);
            assertEquals(taken, main.getString(R.string.error_picture_name_exist), ShadowToast.getTextOfLatestToast());
        }
        answer("c");
        // An accepted name closes the dialog.
        assertFalse(Phone.dialog().isShowing());
        // The renamed picture keeps its place at the end, because order follows the modified time.
        assertEquals("[g, b, c]", names(list));
        assertTrue(new File(capture, "c.png").exists() && !new File(capture, "a.png").exists());
        click(item(list, 0), R.id.imgRename);
        answer("h");
        // The rename keeps the file's own extension.
        assertTrue(new File(capture, "h.gif").exists() && !new File(capture, "g.gif").exists());
        assertEquals("[h, b, c]", names(list));
    }

    @Test
    public void listsManyPicturesWithTheSameTimes() throws Exception {
        // Only p0 is made by ffmpeg; the others are copies of it.
        File first = picture("p0.png", 0);
        for (int i = 0; i < 48; i++) {
            File copy = new File(capture, "p" + i + ".png");
            if (i > 0) {
                Files.copy(first.toPath(), copy.toPath());
            }
            // Only three distinct times are used, each shared by 16 files, so the sort has to cope
            // with many equal keys.
            copy.setLastModified(1700000000000L + 1000L * (i % 3));
        }
        RecyclerView list = pictureList();
        // 48 pictures plus the two leading positions.
        assertEquals(50, list.getAdapter().getItemCount());
        assertFalse(Phone.dialog().isShowing());
    }
}
