// 替身：LanSoEditor SDK（任何仓库都不提供）的 MediaInfo，用 Debian 的 ffprobe 读取媒体信息。
package com.lansosdk.videoeditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class MediaInfo {

    public final String filePath;
    /** 视频时长（秒）、宽、高、帧率；音频时长（秒，0 表示没有音频） */
    public float vDuration;
    public int vWidth;
    public int vHeight;
    public float vFrameRate;
    public float aDuration;

    private boolean hasVideo;
    private boolean hasAudio;

    public MediaInfo(String path) {
        filePath = path;
    }

    /** 运行 ffprobe；只有含视频流且有时长时返回 true */
    public boolean prepare() {
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        try {
            // This needs an ffprobe executable on PATH and blocks until it exits; the LanSoEditor
            // SDK reads media through its own native library.
            Process p = new ProcessBuilder("ffprobe", "-v", "error",
                    "-show_entries", "stream=codec_type,width,height,avg_frame_rate,duration:format=duration",
                    "-of", "default", filePath).redirectErrorStream(true).start();
            String section = "", type = "";
            float formatDuration = 0;
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("[") && !line.startsWith("[/")) {
                    section = line;
                    type = "";
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                String k = line.substring(0, eq), v = line.substring(eq + 1).trim();
                if ("[FORMAT]".equals(section)) {
                    if ("duration".equals(k)) formatDuration = num(v);
                } else if ("codec_type".equals(k)) {
                    type = v;
                    if ("video".equals(v) && !hasVideo) hasVideo = true;
                    else if ("audio".equals(v)) hasAudio = true;
                    else type = "";   // 只取第一条视频流
                } else if ("video".equals(type)) {
                    // Only these video fields and the audio duration get filled; the SDK's
                    // MediaInfo also reports items such as codec names and bit rates.
                    if ("width".equals(k)) vWidth = (int) num(v);
                    else if ("height".equals(k)) vHeight = (int) num(v);
                    else if ("duration".equals(k)) vDuration = num(v);
                    else if ("avg_frame_rate".equals(k)) vFrameRate = num(v);
                } else if ("audio".equals(type) && "duration".equals(k)) {
                    aDuration = Math.max(aDuration, num(v));
                }
            }
            if (p.waitFor() != 0) return false;
            if (vDuration <= 0) vDuration = formatDuration;   // mkv/webm 等流没有时长
            if (hasAudio && aDuration <= 0) aDuration = formatDuration;
            return hasVideo && vDuration > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isHaveAudio() {
        return hasAudio;
    }

    /** "3.000000"、"30/1"、"N/A" -> float（无效为 0） */
    private static float num(String v) {
        try {
            int slash = v.indexOf('/');
            if (slash > 0) {
                float d = Float.parseFloat(v.substring(slash + 1));
                return d == 0 ? 0 : Float.parseFloat(v.substring(0, slash)) / d;
            }
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
