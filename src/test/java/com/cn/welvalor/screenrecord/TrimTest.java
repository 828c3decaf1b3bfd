/*
 * Tests the trimming editor reached from the Video tab. setUp saves a 6-second video "six" in the
 * records folder, opens tab 1 and waits for the list. It then taps the play icon of the first
 * video row, leaving the editor on top. The tests drag the ends of the duration bar to choose a
 * range, then check the preview into a temporary file, saving under a new name with the
 * existing-name check, and refusal while the whole video is still selected.
 */
package com.cn.welvalor.screenrecord;

import static com.cn.welvalor.screenrecord.VideoListTest.click;
import static com.cn.welvalor.screenrecord.VideoListTest.gesture;
import static com.cn.welvalor.screenrecord.VideoListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.welvalor.screenrecord.activity.MainActivity;
import com.cn.welvalor.screenrecord.activity.VideoCtrlActivity;
import com.cn.welvalor.screenrecord.activity.VideoPreviewActivity;
import com.cn.welvalor.screenrecord.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {
    private File dir;
    private RecyclerView list;
    private Activity editor;

    @Before
    public void setUp() {
        MainActivity main = Phone.startMain();
        dir = new File(FileUtil.getInstance().getRecordsPathName());
        Phone.makeVideo(dir, "six", 6);
        list = Phone.tab(main, 1).getView().findViewById(R.id.recyclerViewRecords);
        // The list holds two rows ahead of the videos, so a count of 3 means the one video is
        // listed, at position 2; the folder scan may take up to 20 s.
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 20000);
        Phone.idle(200);
        list.findViewHolderForLayoutPosition(2).itemView.findViewById(R.id.imgPlay).performClick();
        Phone.idle(500);
        editor = Phone.top();
    }

    /** Drags the DurView's end at fromMs to toMs (6 s over its width). */
    private void drag(int fromMs, int toMs) {
        View dur = editor.findViewById(R.id.durView);
        // Milliseconds map linearly onto the bar's width over 6000 ms: with a 600 px bar, fromMs
        // 1000 gives 1001 * 600 / 6000 = 100.1 px.
        float from = (fromMs + 1) * dur.getWidth() / 6000f, to = (toMs + 1) * dur.getWidth() / 6000f;
        // Presses at the start point, moves to the target, and lifts there, all at y = 20.
        gesture(dur, from, 20, to, 20, to, 20);
    }

    @Test
    public void trimsOneToFourSecondsIntoANewVideo() {
        assertEquals("时长: 00:06", text(editor.findViewById(R.id.duration)));
        // The left end goes from 0 s to 1 s, and the next drag moves the right end from 6 s to 4
        // s, leaving 1–4 s.
        drag(0, 1000);
        drag(6000, 4000);
        assertEquals("剪裁范围: 00:01 - 00:04", text(editor.findViewById(R.id.range)));

        // preview: the range cut into a temporary file, deleted when the preview closes
        click(editor.findViewById(R.id.btnPreview));
        Phone.waitFor(() -> Phone.top() instanceof VideoPreviewActivity, 30000);
        Activity preview = Phone.top();
        // The preview receives the path of the cut file as an intent extra; its length should be 4
        // − 1 = 3 s.
        File temp = new File(preview.getIntent().getStringExtra("VideoPreviewActivity"));
        assertEquals(3.0, Phone.duration(temp), 0.3);
        preview.onBackPressed();
        Phone.idle(500);
        assertTrue(preview.isFinishing());
        assertFalse(temp.exists());

        click(editor.findViewById(R.id.txtTitleRight));
        EditText name = Phone.dialog().findViewById(R.id.editTxt);
        name.setText("six");
        click(Phone.dialog().findViewById(R.id.btnSure));
        // "six" already exists, so saving is refused with the name-exists toast and the dialog
        // stays open for another name.
        assertEquals(editor.getString(R.string.error_video_name_exist), ShadowToast.getTextOfLatestToast());
        name.setText("clip");
        click(Phone.dialog().findViewById(R.id.btnSure));
        // Waits for a different VideoCtrlActivity instance, not the original editor, to be on top;
        // the cut can take up to 30 s.
        Phone.waitFor(() -> Phone.top() != editor && Phone.top() instanceof VideoCtrlActivity, 30000);
        File clip = new File(dir, "clip.mp4");
        assertEquals(editor.getString(R.string.success_cut), ShadowToast.getTextOfLatestToast());
        assertEquals(3.0, Phone.duration(clip), 0.2);
        // the editor reopened on the new file, and the Video tab lists it at the top
        Activity reopened = Phone.top();
        assertEquals(clip.getPath(), reopened.getIntent().getStringExtra("VideoCtrlActivity"));
        assertEquals("时长: 00:03", text(reopened.findViewById(R.id.duration)));
        // 4 = two leading rows plus "six" and "clip"; "clip" at position 2 means it is the first
        // video row.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 4, 10000);
        Phone.idle(300);
        assertEquals("clip", text(list.findViewHolderForLayoutPosition(2).itemView.findViewById(R.id.txtVideoName)));
    }

    @Test
    public void refusesToSaveOrPreviewTheWholeVideo() {
        click(editor.findViewById(R.id.txtTitleRight));
        // With no range chosen, the title button only toasts and no name dialog appears.
        assertEquals("请先选择裁剪范围！", ShadowToast.getTextOfLatestToast());
        assertTrue(Phone.dialog() == null || !Phone.dialog().isShowing());
        // Cleared so the next assertion sees the preview button's toast rather than the previous
        // one.
        ShadowToast.reset();
        click(editor.findViewById(R.id.btnPreview));
        assertEquals("请先选择裁剪范围！", ShadowToast.getTextOfLatestToast());
        assertSame(editor, Phone.top());
    }
}
