/*
 * Mutable record of one picture file's name, path, modification time and size, plus a GIF flag
 * fixed at construction and a selection flag changed by the list checkbox.
 */
package com.cn.welvalor.screenrecord.bean;

public class PictureInfo {

    private String name;
    private String path;
    private long lastModify;
    private long size;
    /**
     * Starts false for every new instance; only setChecked changes it.
     */
    private boolean isChecked;
    private boolean isGif;

    /**
     * Leaves isGif false, so pictures built this way never show the GIF label.
     */
    public PictureInfo(String name, String path, long lastModify, long size) {
        this.name = name;
        this.path = path;
        this.lastModify = lastModify;
        this.size = size;
    }

    /**
     * Only way to mark an item as a GIF, since there is no setter for isGif.
     */
    public PictureInfo(String name, String path, long lastModify, long size, boolean isGif) {
        this.name = name;
        this.path = path;
        this.lastModify = lastModify;
        this.size = size;
        this.isGif = isGif;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getLastModify() {
        return lastModify;
    }

    public long getSize() {
        return size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isGif() {
        return isGif;
    }
}
