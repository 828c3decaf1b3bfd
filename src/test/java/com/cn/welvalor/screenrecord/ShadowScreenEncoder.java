package com.cn.welvalor.screenrecord;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The phone's video encoder under Robolectric: on stop it writes a real mp4 (ffmpeg's test pattern) as long as
 * the time recorded, at the recorder's output path; like a phone's, its stop fails when not one frame (100 ms at the
 * app's 10 fps) was recorded (registered in robolectric.properties).
 */
@Implements(MediaRecorder.class)
public class ShadowScreenEncoder extends ShadowMediaRecorder {
    private String output;
    /**
     * -1 means nothing is running now: either never started or paused.
     */
    private long startedAt = -1;
    private long recordedMs;

    @Override
    @Implementation
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        output = path;
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void pause() {
        // Each pause adds the span since the last start or resume.
        recordedMs += SystemClock.uptimeMillis() - startedAt;
        startedAt = -1;
    }

    @Implementation
    protected void resume() {
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        // When stopped while paused, that span was already added at the pause.
        if (startedAt >= 0) {
            recordedMs += SystemClock.uptimeMillis() - startedAt;
        }
        // 100 ms is one frame at 10 fps.
        if (recordedMs < 100) {
            throw new RuntimeException("stop failed: no frame recorded");
        }
        // The length is in whole seconds rounded down, with at least 1: 2500 ms gives 2 s and 300
        // ms gives 1 s.
        ShadowFfprobeRetriever.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=" + Math.max(1, recordedMs / 1000) + ":size=320x240:rate=10", "-pix_fmt", "yuv420p", output);
    }
}
