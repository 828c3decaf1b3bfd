/*
 * Works out the app's storage folders once, creates them, and hands out their paths. The folders
 * sit under a welvalor/screen_record tree on external storage when that is mounted, or else under
 * the app cache directory. A lazily created single instance holds the folder Files, and each path
 * getter runs mkdirs again before returning. The class also lists mp4 or png/gif files in a
 * folder, formats byte counts, empties the temp recordings folder and renames files.
 */
package com.cn.welvalor.screenrecord.util;

import android.os.Environment;

import com.cn.welvalor.screenrecord.MyApp;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * Cache root: the external cache dir, or the internal cache dir when that is null; it is the
     * parent of every other folder only when external storage is not mounted.
     */
    private File cacheFile;
    private File imgFile;
    private File captureImgsFile;
    private File recordsFile;
    private File recordsTempFile;
    private File recordsCutFile;
    private File funnyImgsFile;
    private File downloadFile;

    private static FileUtil instance;


    private FileUtil(){
        try {
            // getExternalCacheDir returns null when shared storage is unavailable, which is why
            // the internal cache dir is used as the fallback.
            cacheFile = MyApp.getInstance().getExternalCacheDir();
            if (cacheFile == null) {
                cacheFile = MyApp.getInstance().getCacheDir();
            }
            // Chooses the location for all seven folders at once, so they never end up split
            // between external storage and the cache.
            if(hasSDCard()){
                imgFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/welvalor/screen_record/imgCache/");
                recordsFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/welvalor/screen_record/records/");
                captureImgsFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/welvalor/screen_record/capture/");
                funnyImgsFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/welvalor/screen_record/funny/");
                recordsTempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/welvalor/screen_record/records/temp/");
                recordsCutFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/welvalor/screen_record/records/cut/");
                downloadFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/welvalor/screen_record/download/");
            }else{
                imgFile = new File(cacheFile,"imgCache");
                recordsFile = new File(cacheFile,"records");
                captureImgsFile = new File(cacheFile,"capture");
                funnyImgsFile = new File(cacheFile,"funny");
                // temp and cut are nested inside records, so calling mkdirs on either also creates
                // records if it is missing.
                recordsTempFile = new File(cacheFile,"records/temp/");
                recordsCutFile = new File(cacheFile,"records/cut/");
                downloadFile = new File(cacheFile,"download");
            }

            // mkdirs results are ignored, so a folder that cannot be created shows up only later,
            // when it is written to.
            if(!cacheFile.exists()){
                cacheFile.mkdirs();
            }
            if(!recordsFile.exists()){
                recordsFile.mkdirs();
            }
            if(!captureImgsFile.exists()){
                captureImgsFile.mkdirs();
            }
            if(!funnyImgsFile.exists()){
                funnyImgsFile.mkdirs();
            }
            if(!downloadFile.exists()){
                downloadFile.mkdirs();
            }
            if(!imgFile.exists()){
                imgFile.mkdirs();
            }
            if(!recordsCutFile.exists()){
                recordsCutFile.mkdirs();
            }
            if(!recordsTempFile.exists()){
                recordsTempFile.mkdirs();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Built on first call and then reused, so the storage location chosen at construction holds
     * for the whole process even if the mount state changes later.
     */
    public static FileUtil getInstance(){
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    /**
     * Re-runs mkdirs so callers get an existing folder even if it was deleted after construction;
     * the other path getters follow the same pattern.
     */
    public File getImgCacheFile(){
        if(!imgFile.exists()){
            imgFile.mkdirs();
        }
        return imgFile;
    }

    public String getImgCacheFilePath(){
        if(!imgFile.exists()){
            imgFile.mkdirs();
        }
        return imgFile.getAbsolutePath();
    }

    public String getCapturePathName(){
        if(!captureImgsFile.exists()){
            captureImgsFile.mkdirs();
        }
        return captureImgsFile.getAbsolutePath();
    }

    public String getRecordsPathName(){
        if(!recordsFile.exists()){
            recordsFile.mkdirs();
        }
        return recordsFile.getAbsolutePath();
    }

    public String getRecordsTempPathName(){
        if(!recordsTempFile.exists()){
            recordsTempFile.mkdirs();
        }
        return recordsTempFile.getAbsolutePath();
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount or a removed card selects the cache-dir
     * layout.
     */
    public boolean hasSDCard(){
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * listFiles returns null when the path is not a readable directory, and the method then
     * returns an empty list; subfolders are not searched, and any name ending in "mp4" in any
     * letter case is included.
     */
    public List<File> getMP4FilesByFolder(String path) {
        File[] flist = new File(path).listFiles();
        List<File> mp4FileList = new ArrayList<File>();
        if (flist == null) {
            return mp4FileList;
        }
        for (File file : flist) {
            if (!file.isDirectory()) {
                if (file.getName().toLowerCase().endsWith("mp4")) {
                    mp4FileList.add(file);
                }
            }
        }
        return mp4FileList;
    }

    /**
     * Same scan as getMP4FilesByFolder, keeping names ending in png or gif in any letter case.
     */
    public List<File> getCaptureFilesByFolder(String path) {
        File[] flist = new File(path).listFiles();
        List<File> pictureList = new ArrayList<>();
        if (flist == null) {
            return pictureList;
        }
        for (File file : flist) {
            if (!file.isDirectory()) {
                String fileName = file.getName().toLowerCase();
                if (fileName.endsWith("png") || fileName.endsWith("gif")) {
                    pictureList.add(file);
                }
            }
        }
        return pictureList;
    }


	/**
     * 计算文件的大小
     */
    public String formatFileSize(long fileS) {
        String fileSizeString = "";
        // Zero bytes yields an empty string rather than "0B".
        if (fileS == 0) {
            return fileSizeString;
        }
        // "#.00" always prints two decimals and may omit a leading zero: 512 gives "512.00B", 1536
        // gives 1536/1024 = 1.5, so "1.50K", and a value below 1 would print as ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 清空录屏临时文件
     */
    public void clearRecordsTempFiles() {
        try {
            // Deletes only the direct children of the temp folder; delete results are ignored, and
            // a non-empty subfolder fails to delete without any report.
            File[] files = new File(recordsTempFile.getAbsolutePath()).listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    public static boolean moveFile(String oldPath, String newPath){
    	boolean success = false;

        try {
            File file = new File(oldPath);
            // renameTo reports most failures, such as a move across file systems, by returning
            // false rather than throwing, and that false is passed back to the caller.
            success = file.renameTo(new File(newPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    	return success;
    }
}
