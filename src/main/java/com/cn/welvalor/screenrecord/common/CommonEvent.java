/*
 * Pairs an integer event code with an optional payload of type T.
 */
package com.cn.welvalor.screenrecord.common;

public class CommonEvent<T> {

    private int event;
    private Object object;

    public CommonEvent(int event) {
        this.event = event;
    }

    public CommonEvent(int event, T object) {
        this.event = event;
        this.object = object;
    }

    public int getEvent() {
        return event;
    }

    @SuppressWarnings("unchecked")
    public T getObject() {
        // Unchecked after erasure: a mismatched payload fails at the caller's use site, and is
        // null from the one-argument constructor.
        return (T) object;
    }

    @Override
    public String toString() {
        return "CommonEvent{" +
                "event=" + event +
                ", object=" + object +
                '}';
    }
}
