/*
 * Base fields shared by every parsed reply; callers compare getErrorcode with "0" before they read
 * the subclass data.
 */
package com.la.garage.http.json;

import java.io.Serializable;

/**
 * Envelope of every reply: errorcode "0" means success, msg is the text shown on failure and
 * timestamp is the paging anchor. Subclasses declare their own "data".
 */
public class CommonJson implements Serializable {
    private String errorcode;
    private String msg;
    /**
     * This is a primitive long, so a reply without a timestamp reads as 0.
     */
    private long timestamp;

    public String getErrorcode() {
        return errorcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
