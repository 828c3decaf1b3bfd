/*
 * Data holder for one video entry: a name, a file path, an image string, a duration, a
 * modification time and a size. It also has a checked flag for selection in lists. Only the name,
 * the path and the flag can change after construction.
 */
package com.cn.welvalor.screenrecord.bean;

public class MP4Info {

    private String name;
    private String path;
    private String img;
    private long duration;
    private long lastModify;
    private long size;
    /**
     * Not a constructor argument, so every entry starts unchecked.
     */
    private boolean isChecked;

    public MP4Info(String name, String path, String img, long duration, long lastModify, long size) {
        this.name = name;
        this.path = path;
        this.img = img;
        this.duration = duration;
        this.lastModify = lastModify;
        this.size = size;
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

    public String getImg() {
        return img;
    }

    public long getDuration() {
        return duration;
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
}
