/*
 * Mutable pair of the strings msg and toUserImClientId, exposed only through getters and setters;
 * both read as null until set.
 */
package org.rj.stars.beans;

public class BarPayResult {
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
