/*
 * Plain holder of a video's source path, dimensions, duration and rate.
 */
package com.cn.welvalor.screenrecord.bean;

public class VideoBean {

    public String src_path;
    public int width;
    public int height;
    public int duration;
    public int rate;
}
