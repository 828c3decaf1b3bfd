/*
 * Holds a response's error code and reason, which are exposed through getters but have no setters.
 */
package com.cn.welvalor.screenrecord.common.joke;

public class HttpResponse {

    private int error_code;
    private String reason;

    public int getError_code() {
        return error_code;
    }

    public String getReason() {
        return reason;
    }

}
