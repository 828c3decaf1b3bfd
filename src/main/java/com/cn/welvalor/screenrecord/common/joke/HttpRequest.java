/*
 * Runs each GET request on a new thread of its own and delivers the result to a listener on the
 * main thread. A request can carry a tag. While it runs, it is stored in a shared map under that
 * tag, so cancelByTag can mark it cancelled and disconnect it. The worker removes its own entry
 * when done. The main-thread callback checks the cancelled flag, so a cancelled request gets no
 * callback even if the network call finished. All map access is synchronized on the map.
 */
package com.cn.welvalor.screenrecord.common.joke;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单的 GET 请求：后台线程用 HttpURLConnection（遵从 JVM 的 http.proxyHost/http.proxyPort），结果回到主线程
 */
public class HttpRequest {

    /** tag -> 进行中的请求 */
    private static final Map<Object, List<Call>> CALLS = new HashMap<>();

    /**
     * Per-request state shared by the worker thread and cancelByTag; volatile so a write on one
     * thread is seen on the other.
     */
    private static class Call {
        volatile boolean cancelled;
        volatile HttpURLConnection connection;
    }

    /**
     * params become the query string; with a null tag the request cannot be cancelled.
     */
    public static void requestNoNeedAnalyze(final String url, Map<String, String> params, final Object tag,
                                            final HttpResponseSimpleListener listener) {
        final String fullUrl = buildUrl(url, params);
        final Call call = new Call();
        if (tag != null) {
            synchronized (CALLS) {
                List<Call> calls = CALLS.get(tag);
                // A list is created for a tag on first use and removed once empty, so the map
                // holds only tags with requests still running.
                if (calls == null) {
                    calls = new ArrayList<>();
                    CALLS.put(tag, calls);
                }
                calls.add(call);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 means no HTTP status was obtained, because opening, connecting or reading
                // threw.
                int code = -1;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
                    // Stored before connecting, so a cancel during connect or read can disconnect
                    // it.
                    call.connection = connection;
                    // 10 s to connect and 15 s per read; a timeout throws an IOException and
                    // leaves code at -1.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    try {
                        code = connection.getResponseCode();
                        // Any other status keeps a null body and is reported as an error with that
                        // status; a 404 reaches onNetError as 404.
                        if (code == HttpURLConnection.HTTP_OK) {
                            body = read(connection.getInputStream());
                        }
                    } finally {
                        // Runs on every path, including a failed read.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    code = -1;
                }
                if (tag != null) {
                    synchronized (CALLS) {
                        List<Call> calls = CALLS.get(tag);
                        // remove returns false if cancelByTag already took this call's list away,
                        // so a newer list under the same tag is left alone.
                        if (calls != null && calls.remove(call) && calls.isEmpty()) {
                            CALLS.remove(tag);
                        }
                    }
                }
                final int finalCode = code;
                final String finalBody = body;
                // Callbacks run on the main looper so listeners can touch views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked just before delivery, so a cancel made at any time before this
                        // point suppresses the callback.
                        if (call.cancelled || listener == null) {
                            return;
                        }
                        if (finalCode == HttpURLConnection.HTTP_OK && finalBody != null) {
                            listener.onSuccess(url, finalBody);
                        } else {
                            listener.onNetError(url, finalCode);
                        }
                    }
                });
            }
        }, "HttpRequest").start();
    }

    /** 取消带这个 tag 的请求，之后不再回调 */
    public static void cancelByTag(String tag) {
        List<Call> calls;
        synchronized (CALLS) {
            // Taking the whole list out under the lock hands it over in one step; the flags and
            // disconnects then run outside the lock.
            calls = CALLS.remove(tag);
        }
        if (calls != null) {
            for (Call call : calls) {
                call.cancelled = true;
                HttpURLConnection connection = call.connection;
                if (connection != null) {
                    // Disconnecting makes a blocked connect or read on the worker thread throw,
                    // which ends the request early.
                    connection.disconnect();
                }
            }
        }
    }

    private static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Uses & when the URL already has a query: "a?x=1" with {y: "b c"} becomes "a?x=1&y=b+c".
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as an empty one, giving "k=".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException ignored) {
            // UTF-8 总是有的
        }
        // Drops the '&' left after the last pair.
        return sb.substring(0, sb.length() - 1);
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks until end of stream, then decodes all the bytes as UTF-8 at
            // once, so a character split across two chunks stays intact.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public interface HttpResponseSimpleListener {
        void onSuccess(String url, String responseData);

        void onNetError(String url, int errorCode);
    }
}
