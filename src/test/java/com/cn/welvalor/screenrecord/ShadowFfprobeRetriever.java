/*
 * Stands in for MediaMetadataRetriever in tests by running the ffprobe and ffmpeg command-line
 * tools on the path stored by setDataSource. Metadata lookups go through probe, which asks ffprobe
 * for one container or first-video-stream field. Frame lookups go through frame, which has ffmpeg
 * write one PNG at the requested time and decodes it. Both rely on run, which gives trimmed
 * output, or null on a nonzero exit or any exception, so tool failures show up as null results.
 * setDataSource must come first, since the other lookups read the stored path.
 */
package com.cn.welvalor.screenrecord;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The phone's media framework under Robolectric: MediaMetadataRetriever reads real files through ffprobe/ffmpeg
 * (registered in robolectric.properties).
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowFfprobeRetriever {
    /**
     * Set only by setDataSource after the existence check; null until then.
     */
    private String path;

    @Implementation
    protected void setDataSource(String path) {
        // A null path, a missing file or a directory is rejected with IllegalArgumentException,
        // and the previous path is kept.
        if (path == null || !new File(path).isFile()) {
            throw new IllegalArgumentException("no file: " + path);
        }
        this.path = path;
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                // ffprobe gives seconds as decimal text, converted to rounded milliseconds:
                // "6.000000" becomes "6000"; a null probe result stays null.
                String seconds = probe("format=duration");
                return seconds == null ? null : String.valueOf(Math.round(Double.parseDouble(seconds) * 1000));
            case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                return probe("format=bit_rate");
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return probe("stream=width");
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return probe("stream=height");
            case MediaMetadataRetriever.METADATA_KEY_MIMETYPE:
                // Decided by extension alone: a path ending ".mp4" gives "video/mp4", any other
                // gives null.
                return path.endsWith(".mp4") ? "video/mp4" : null;
            default:
                // Keys not handled above report no value.
                return null;
        }
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        return null;
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        return frame(timeUs);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        return frame(timeUs);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight, MediaMetadataRetriever.BitmapParams params) {
        return frame(timeUs);
    }

    @Implementation
    protected void release() {
    }

    @Implementation
    protected void close() {
    }

    /**
     * timeUs is microseconds, passed to -ss as seconds: 1500000 gives "1.5". -y is needed because
     * createTempFile has already made the file, so ffmpeg must overwrite it without asking. Any
     * exception yields null.
     */
    private Bitmap frame(long timeUs) {
        try {
            File png = File.createTempFile("frame", ".png");
            run("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(timeUs / 1e6), "-i", path, "-frames:v", "1", png.getPath());
            Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
            png.delete();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * -select_streams v:0 restricts stream fields to the first video stream, and csv=p=0 prints
     * the bare value. Empty output, "N/A" and a failed run all map to null.
     */
    private String probe(String entry) {
        String out = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry, "-of", "csv=p=0", path);
        return out == null || out.isEmpty() || out.equals("N/A") ? null : out;
    }

    /**
     * Also called by ShadowScreenEncoder. stderr is merged into the output, and the output is read
     * to its end before waitFor. Only exit code 0 returns text.
     */
    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            byte[] out = readAll(process.getInputStream());
            return process.waitFor() == 0 ? new String(out).trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads in 4096-byte chunks until read returns end of stream, then returns everything
     * collected.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
