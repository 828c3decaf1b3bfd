/*
 * Static helpers used across the recorder. They build time-stamped output paths on top of
 * FileUtil's folders, share files through content or file URIs, and read a media file's MIME type
 * and duration with MediaMetadataRetriever. They also convert units, format times and check
 * whether a recording or capture with a given base name exists. Most of them reach the Context
 * through MyApp.getInstance(), so the application object must already exist when they are called.
 */
package com.cn.welvalor.screenrecord.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.cn.welvalor.screenrecord.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Util {

    public static void log(String logMsg) {
        if (MyApp.getInstance().isDebug()) {
            Log.v("CN", logMsg);
        }
    }

    public static String getLocalVideoUrl(String path) {
        return "file://" + path;
    }

    /**
     * A null or missing file only shows a toast; otherwise the file is sent as EXTRA_STREAM using
     * the URI from getUriForFile and the MIME type read from its media metadata.
     */
    public static void shareFile(Context mContext,File shareFile) {
        if (shareFile == null || !shareFile.exists()) {
            ToastUtil.show("分享文件不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, getUriForFile(mContext, shareFile));
        intent.setType(getMimeType(shareFile.getAbsolutePath()));
        // NEW_TASK lets a non-Activity context start the chooser, and the read grant lets the
        // receiving app open a FileProvider content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(intent, "分享文件"));
    }

    private static String getMimeType(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String mime = "*/*";
        if (filePath != null) {
            try {
                mmr.setDataSource(filePath);
                mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (IllegalStateException e) {
                return mime;
            } catch (IllegalArgumentException e) {
                return mime;
            } catch (RuntimeException e) {
                return mime;
            } finally {
                // Runs on the early returns too, so the retriever is released on every path.
                try { mmr.release(); } catch (Exception e) { e.printStackTrace(); }
            }
        }
        return mime;
    }

    public static boolean isBelowAndroidN(){
        boolean result = false;
        // True for API levels below 24, where getUriForFile returns a plain file URI.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            result = true;
        }
        return result;
    }

    /**
     * Uses underscores in place of spaces and colons so the formatted time can be used as a file
     * name.
     */
    private static SimpleDateFormat sf = new SimpleDateFormat(
            "yyyy-MM-dd_HH_mm_ss");

    /**
     * 得到录屏视频在SD保存的临时路径
     */
    public static String getTempRecordVideoPath() {
        // No extension is added here; getRecordsTempPathName makes sure the temp folder exists
        // first.
        return FileUtil.getInstance().getRecordsTempPathName()+"/"+getDateToString(System.currentTimeMillis());
    }

    /**
     * 得到录屏视频在SD保存的路径
     */
    public static String getRecordVideoPath(){
        // From API 24 the target is a timestamped .mp4 in the records folder; below that it is the
        // extensionless temp path.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                (FileUtil.getInstance().getRecordsPathName()+"/"+getDateToString(System.currentTimeMillis())+".mp4")
                : getTempRecordVideoPath();
    }

    public static String getMP4RecordVideoPath(){
        return FileUtil.getInstance().getRecordsPathName()+"/"+getDateToString(System.currentTimeMillis())+".mp4";
    }

    /**
     * Names the thumbnail after the video's lastModify value, so the same unchanged video always
     * maps to the same png path.
     */
    public static String getVideoImgPath(long lastModify){
        return FileUtil.getInstance().getImgCacheFilePath()+"/"+lastModify+".png";
    }

    public static String getCaptureImgPath(){
        return FileUtil.getInstance().getCapturePathName()+"/"+getDateToString(System.currentTimeMillis())+".png";
    }


    public static String getDateToString(long time){
        Date d = new Date(time);
        return sf.format(d);
    }

    private static SimpleDateFormat sfShow = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public static String getDateToStringShow(long time){
        Date d = new Date(time);
        return sfShow.format(d);
    }

    public static boolean isForeground(){
        return MyApp.getInstance().isForeground();
    }

    /**
     * Returns the duration value from the metadata, or 0 for a null path, an unreadable file or a
     * missing value (parseLong(null) throws and is caught).
     */
    public static long getPlayDuration(String path) {
        if (path == null) {
            return 0;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            return Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { mmr.release(); } catch (Exception e) { e.printStackTrace(); }
        }
        return 0;
    }


    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) MyApp.getInstance()
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int dip2px( float dpValue) {
        final float scale = MyApp.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip( float pxValue) {
        final float scale = MyApp.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * Returns null for a null view or a non-positive id; the result is cast to whatever T the
     * caller expects.
     */
    public static <T extends View> T findViewById(View v, int id) {
        if (v != null && id > 0) {
            return v.findViewById(id);
        }
        return null;
    }

    /**
     * Splits seconds into hours, minutes and seconds with zero padding: 3725 gives "01:02:05", 125
     * gives "02:05" because a zero hour field is dropped, and hours above 99 print in full.
     */
    public static String getHMSTime(long second) {

        long hour = second / 3600;

        long minute = second % 3600 / 60;

        long seconds = second % 3600 % 60;

        String hs = hour < 10 ? "0" + hour : "" + hour;

        String ms = minute < 10 ? "0" + minute : "" + minute;

        String ss = seconds < 10 ? "0" + seconds : "" + seconds;

        String formatTime = hs.equals("00") ? ms + ":" + ss : hs + ":" + ms
                + ":" + ss;
        return formatTime;
    }

    /**
     * Opens this app's details page in system settings, identified by a package: URI.
     */
    public static Intent getAppSettingIntent() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", MyApp.getInstance().getPackageName(), null);
        i.setData(uri);
        return i;
    }

    /**
     * Appends key to a fixed deep-link URI and starts it; returns false if startActivity throws,
     * for example when no installed app handles the scheme.
     */
    public static boolean joinQQGroup(Activity ctx, String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void copy2Clipboard(String text) {
        ClipboardManager cm = (ClipboardManager) MyApp.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }


    /**
     * Cuts off the last four characters, which matches a dot plus a three-letter extension such as
     * ".mp4"; a name shorter than four characters throws inside the try and yields "".
     */
    public static String formatVideoNameByFile(String name) {
        String resultName = "";
        try {
            resultName = name.substring(0, name.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultName;
    }

    /**
     * 获取文件的Uri，7.0及以上通过FileProvider获取
     *
     * @param context 上下文
     * @param file    file
     * @return Uri
     */
    public static Uri getUriForFile(Context context, File file) {
        // Null arguments throw at once rather than failing deep in FileProvider.
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority has to match a provider declared in the manifest as the package name
            // plus ".fileprovider", or FileProvider throws.
            uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Compares names with ".mp4" removed; the folder scan matches any letter case, but the
     * endsWith check here is case-sensitive, so a ".MP4" file never counts as a match.
     */
    public static boolean isVideoExist(String videoName){
        boolean videoExist = false;
        List<File> fileList = FileUtil.getInstance().getMP4FilesByFolder(FileUtil.getInstance().getRecordsPathName());
        for(File file:fileList){
            String fileName = file.getName();
            if(fileName.endsWith(".mp4")){
                String videoNameFile = fileName.substring(0, fileName.length() - 4);
                if(videoNameFile.equals(videoName)){
                    videoExist = true;
                    break;
                }
            }
        }
        return videoExist;
    }

    /**
     * Same lookup as isVideoExist over the capture folder; because ".png" and ".gif" are both four
     * characters, one substring call strips either one.
     */
    public static boolean isPictureExist(String picName){
        boolean pictureExist = false;
        List<File> fileList = FileUtil.getInstance().getCaptureFilesByFolder(FileUtil.getInstance().getCapturePathName());
        for(File file:fileList){
            String fileName = file.getName();
            if(fileName.endsWith(".png") || fileName.endsWith(".gif")){
                String picNameFile = fileName.substring(0, fileName.length() - 4);
                if(picNameFile.equals(picName)){
                    pictureExist = true;
                    break;
                }
            }
        }
        return pictureExist;
    }

    /**
     * Writes JPEG at quality 100 whatever extension the path has, and returns the absolute path,
     * or null on IOException. createNewFile throws if the parent folder is missing, and
     * try-with-resources closes the stream.
     */
    public static String saveBitmap(Bitmap mBitmap, String path) {
        File filePic;

        try {
            filePic = new File(path);
            if (!filePic.exists()) {
                filePic.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(filePic)) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return filePic.getAbsolutePath();
    }
}
