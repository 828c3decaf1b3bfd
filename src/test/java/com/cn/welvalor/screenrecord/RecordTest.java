package com.cn.welvalor.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.cn.welvalor.screenrecord.activity.MainActivity;
import com.cn.welvalor.screenrecord.bean.RecordStatus;
import com.cn.welvalor.screenrecord.common.record.OnScreenRecordListener;
import com.cn.welvalor.screenrecord.common.record.ScreenRecorderMedia;
import com.cn.welvalor.screenrecord.util.XmlUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests of screen recording and of the settings on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private MainActivity main;

    @Before
    public void setUp() {
        main = Phone.startMain();
    }

    @After
    public void tearDown() {
        // grant is static and would otherwise carry into the next test.
        Phone.grant = true;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        Phone.idle(300);
    }

    @Test
    public void recordsFromStartToStopThroughTheButtons() {
        Phone.tab(main, 1);
        Phone.tab(main, 0);
        final List<String> calls = new ArrayList<>();
        ScreenRecorderMedia recorder = MyApp.getInstance().getScreenRecorder();
        // Records the callbacks in order; concat progress is left out.
        recorder.addOnScreenRecordListener(new OnScreenRecordListener() {
            public void onStartRecord() { calls.add("start"); }
            public void onPauseRecord() { calls.add("pause"); }
            public void onResumeRecord() { calls.add("resume"); }
            public void onRecording(long sec) { calls.add(String.valueOf(sec)); }
            public void onConcatPrepare() { calls.add("prepare"); }
            public void onConcatProgress(int progress) { }
            public void onError() { calls.add("error"); }
            public void onDoneRecord(String path) { calls.add("done " + path); }
        });

        click(R.id.btnRecord);
        // Time for the consent answer and for the recording to start.
        Phone.idle(3000);
        assertEquals(RecordStatus.RECORDING, recorder.getRecordStatus());
        Phone.idle(2000);
        assertEquals("00:02", ((TextView) main.findViewById(R.id.txtRecordSeconds)).getText().toString());

        click(R.id.btnPause);
        assertEquals(RecordStatus.PAUSE, recorder.getRecordStatus());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnResume).getVisibility());
        // The paused time must not count, so the callbacks go 1, 2 and then 3 after resuming.
        Phone.idle(2000);
        click(R.id.btnResume);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnPause).getVisibility());
        Phone.idle(1000);
        click(R.id.btnStop);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRecord).getVisibility());

        String done = calls.get(calls.size() - 1);
        // The last call is "done <path>"; before it come the seconds, the pause and resume, and
        // the concat preparation.
        assertEquals("[start, 1, 2, pause, resume, 3, prepare]", calls.subList(0, calls.size() - 1).toString());
        File video = new File(done.substring("done ".length()));
        assertTrue(done, video.getParent().endsWith("records") && video.getName().endsWith(".mp4"));
        // About 3 s, which shows the paused two seconds were left out.
        assertEquals(3.0, Phone.duration(video), 0.5);
        // the Video tab lists it
        Phone.waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.recyclerViewRecords))
                .getAdapter().getItemCount() == 3, 10000);
    }

    @Test
    public void aStopThatFailsRightAfterTheStartStillReleasesTheRecorder() {
        ScreenRecorderMedia recorder = MyApp.getInstance().getScreenRecorder();
        // stopRecord comes before any phone time passes.
        recorder.startRecord();
        MediaRecorder encoder = ReflectionHelpers.getField(recorder, "mediaRecorder");
        recorder.stopRecord();
        assertEquals(RecordStatus.NORMAL, recorder.getRecordStatus());
        // The encoder is released even though the stop failed.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(encoder)).getState());
        assertNull(ReflectionHelpers.getField(recorder, "mediaProjection"));
    }

    @Test
    public void settingsAreStoredAndShownAgain() {
        XmlUtil setting = new XmlUtil("setting");
        click(R.id.rltModeRecord);
        Phone.dialog().findViewById(R.id.txtRecordLandscape).performClick();
        click(R.id.rltModeCapture);
        Phone.dialog().findViewById(R.id.txtRecordLandscape).performClick();
        click(R.id.rltClarity);
        Phone.dialog().findViewById(R.id.txtFHD).performClick();
        assertEquals("landscape", setting.getString("record_screen_orientation", null));
        assertEquals("landscape", setting.getString("capture_screen_orientation", null));
        assertEquals(4, setting.getInt("record_rate", 0));
        assertEquals("横屏", ((TextView) main.findViewById(R.id.txtModeRecord)).getText().toString());
        assertEquals("横屏", ((TextView) main.findViewById(R.id.txtModeCapture)).getText().toString());
        assertEquals("超清", ((TextView) main.findViewById(R.id.txtClarity)).getText().toString());

        // without the overlay permission the floating window switch goes back off
        ((Switch) main.findViewById(R.id.switchFloatWindow)).setChecked(true);
        // canDrawOverlays is changed only by pump, and no idle runs between, so it is still false
        // here.
        assertFalse(((Switch) main.findViewById(R.id.switchFloatWindow)).isChecked());
        assertFalse(setting.getBoolean("float_window"));

        ((Switch) main.findViewById(R.id.switchMic)).setChecked(true);
        // The idle lets the microphone permission request be answered.
        Phone.idle(300);
        assertTrue(setting.getBoolean("record_sound"));
    }

    @Test
    public void refusedMicrophoneTurnsTheSwitchOff() {
        Phone.grant = false;
        Switch switchMic = main.findViewById(R.id.switchMic);
        switchMic.setChecked(true);
        Phone.idle(300);
        // After the refusal a dialog is shown, and it is cancelled here.
        Phone.dialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(switchMic.isChecked());
        assertFalse(new XmlUtil("setting").getBoolean("record_sound"));
    }
}
