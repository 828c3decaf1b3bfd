// 替身：LanSoEditor SDK（任何仓库都不提供）的 VideoEditor，实际工作交给 Debian 的 ffmpeg（PATH 中的 "ffmpeg"）。
package com.lansosdk.videoeditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VideoEditor {

    public interface OnEditorProgressListener {
        void onProgress(int percent);
    }

    private OnVideoEditorProgressListener progressListener;
    private OnEditorProgressListener editorProgressListener;

    public void setOnProgessListener(OnVideoEditorProgressListener listener) {
        progressListener = listener;
    }

    public void setOnEditorProgressListener(OnEditorProgressListener listener) {
        editorProgressListener = listener;
    }

    /** 剪切 [startSec, startSec + durationSec)，重新编码以便精确到帧 */
    public String executeCutVideo(String src, String dst, float startSec, float durationSec) {
        double expect = expected(src, startSec, durationSec);
        return run(dst, expect, 99, "-ss", sec(startSec), "-i", src, "-t", sec(durationSec),
                "-map", "0:v:0", "-map", "0:a:0?", "-c:v", "libx264", "-preset", "veryfast",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-movflags", "+faststart") ? dst : null;
    }

    public String executeConvertMp4ToGifNormal(String src, String dst, float startSec, float durationSec) {
        return gif(src, dst, startSec, durationSec, 320, 8);
    }

    public String executeConvertMp4ToGifHD(String src, String dst, float startSec, float durationSec) {
        return gif(src, dst, startSec, durationSec, 480, 10);
    }

    public String executeConvertMp4ToGifFHD(String src, String dst, float startSec, float durationSec) {
        return gif(src, dst, startSec, durationSec, 720, 15);
    }

    private String gif(String src, String dst, float startSec, float durationSec, int width, int fps) {
        double expect = expected(src, startSec, durationSec);
        String vf = "fps=" + fps + ",scale='min(" + width + ",iw)':-1:flags=lanczos,split[a][b];"
                + "[a]palettegen=stats_mode=diff[p];[b][p]paletteuse=dither=bayer";
        return run(dst, expect, 99, "-ss", sec(startSec), "-t", sec(durationSec), "-i", src,
                "-vf", vf, "-loop", "0", "-f", "gif") ? dst : null;
    }

    /**
     * 按顺序拼接（重新编码，各段尺寸统一为第一段的尺寸，缺音频的段补静音，全部无音频则只出视频）。
     * 进度：每个输入检查完报一次 100，然后编码进度，成功时以 100 结束，共 (n+1) 次 100（VideoEditorUtil 按此计算总进度）。
     */
    public String executeConcatMP4(String[] srcs, String dst) {
        if (srcs == null || srcs.length == 0 || dst == null) return null;
        MediaInfo[] infos = new MediaInfo[srcs.length];
        boolean anyAudio = false;
        double total = 0;
        for (int i = 0; i < srcs.length; i++) {
            infos[i] = new MediaInfo(srcs[i]);
            if (!infos[i].prepare()) return null;
            anyAudio |= infos[i].isHaveAudio();
            total += Math.max(infos[i].vDuration, infos[i].aDuration);
        }
        int w = Math.max(2, infos[0].vWidth / 2 * 2), h = Math.max(2, infos[0].vHeight / 2 * 2);
        float fps = infos[0].vFrameRate > 0 && infos[0].vFrameRate <= 120 ? infos[0].vFrameRate : 30;
        List<String> args = new ArrayList<>();
        StringBuilder graph = new StringBuilder(), inputs = new StringBuilder();
        for (int i = 0; i < srcs.length; i++) {
            args.add("-i");
            args.add(srcs[i]);
            graph.append(String.format(Locale.US, "[%d:v:0]scale=%d:%d:force_original_aspect_ratio=decrease,"
                    + "pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=%s,format=yuv420p[v%d];", i, w, h, w, h, sec(fps), i));
            inputs.append("[v").append(i).append(']');
            if (anyAudio) {
                if (infos[i].isHaveAudio()) {
                    graph.append(String.format(Locale.US, "[%d:a:0]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo[a%d];", i, i));
                } else {
                    graph.append(String.format(Locale.US, "anullsrc=r=44100:cl=stereo,atrim=duration=%s[a%d];", sec(infos[i].vDuration), i));
                }
                inputs.append("[a").append(i).append(']');
            }
        }
        graph.append(inputs).append("concat=n=").append(srcs.length).append(":v=1:a=").append(anyAudio ? 1 : 0)
                .append(anyAudio ? "[v][a]" : "[v]");
        args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v]"));
        if (anyAudio) args.addAll(Arrays.asList("-map", "[a]", "-c:a", "aac"));
        args.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-movflags", "+faststart"));
        for (int i = 0; i < srcs.length; i++) {
            report(100);
        }
        // 编码中途最多报 99-n：VideoEditorUtil 把总进度取两位小数，中途的 99 会被算成 100%
        return run(dst, total, 99 - srcs.length, args.toArray(new String[0])) ? dst : null;
    }

    /** 取 atSec 处的一帧写成 PNG（视频不够长时取开头） */
    public String executeGetOneFrame(String src, String dstImg, float atSec) {
        MediaInfo info = new MediaInfo(src);
        float at = info.prepare() && atSec >= info.vDuration ? 0 : atSec;
        return run(dstImg, 0, 99, "-ss", sec(at), "-i", src, "-frames:v", "1", "-c:v", "png", "-f", "image2") ? dstImg : null;
    }

    private void report(int percent) {
        if (progressListener != null) progressListener.onProgress(this, percent);
        if (editorProgressListener != null) editorProgressListener.onProgress(percent);
    }

    /** 输出的预计时长：durationSec，但不超过源文件剩下的长度 */
    private static double expected(String src, float startSec, float durationSec) {
        MediaInfo info = new MediaInfo(src);
        if (info.prepare()) {
            return Math.max(0, Math.min(durationSec, Math.max(info.vDuration, info.aDuration) - startSec));
        }
        return durationSec;
    }

    private static String sec(double s) {
        return String.format(Locale.US, "%.3f", s);
    }

    /** 同步运行 ffmpeg；按 -progress 的 out_time 报告 1..maxPercent，成功（退出码 0 且文件非空）时报告 100 */
    private boolean run(String dst, double expectSec, int maxPercent, String... args) {
        if (dst == null) return false;
        File out = new File(dst);
        if (out.getAbsoluteFile().getParentFile() != null) out.getAbsoluteFile().getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-hide_banner",
                "-loglevel", "error", "-nostats", "-stats_period", "0.1", "-progress", "pipe:1"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(dst);
        StringBuilder err = new StringBuilder();
        try {
            // Each edit runs the ffmpeg found on PATH as a child process, so it fails without that
            // binary; the SDK does the work in its bundled native library.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            int last = 0;
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("out_time_us=") || line.startsWith("out_time_ms=")) {
                    if (expectSec <= 0) continue;
                    try {
                        long us = Long.parseLong(line.substring(line.indexOf('=') + 1).trim());
                        int percent = (int) Math.min(maxPercent, us / 1e4 / expectSec);
                        if (percent > last) {
                            last = percent;
                            report(percent);
                        }
                    } catch (NumberFormatException ignored) {
                        // "N/A"
                    }
                } else if (!line.matches("[a-z_0-9]+=.*")) {
                    err.append(line).append('\n');
                }
            }
            if (p.waitFor() == 0 && out.isFile() && out.length() > 0) {
                report(100);
                return true;
            }
        } catch (IOException e) {
            err.append(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.err.println("VideoEditor: ffmpeg failed " + cmd + "\n" + err);
        out.delete();
        return false;
    }
}
