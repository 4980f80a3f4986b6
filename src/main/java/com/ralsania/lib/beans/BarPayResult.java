/*
 * Serializable holder of two strings, msg and toUserImClientId, with plain getters and setters.
 * Both stay null until set.
 */
package com.ralsania.lib.beans;

import java.io.Serializable;

public class BarPayResult implements Serializable {
    private String msg;
    private String toUserImClientId;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToUserImClientId() {
        return toUserImClientId;
    }

    public void setToUserImClientId(String toUserImClientId) {
        this.toUserImClientId = toUserImClientId;
    }
}
