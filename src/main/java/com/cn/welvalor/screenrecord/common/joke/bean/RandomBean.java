/*
 * Response model for a random-joke list: one ResultBean per joke, with text, an id, a unix time
 * and, for pictures, a url. Both classes are Serializable, so a single entry can be passed in an
 * intent extra.
 */
package com.cn.welvalor.screenrecord.common.joke.bean;

import com.cn.welvalor.screenrecord.common.joke.HttpResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 聚合数据 随机笑话接口（randJoke.php）的返回
 */
public class RandomBean extends HttpResponse implements Serializable {

    public List<ResultBean> result;

    public static class ResultBean implements Serializable {
        public String content;
        public String hashId;
        public long unixtime;
        /** 只有趣图（type=pic）才有 */
        public String url;
    }
}
