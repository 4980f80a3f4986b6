package org.rj.stars.beans;

/**
 * 系统通知
 */
public class NoticeBean {
    private int id;
    private String content;
    private long created;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCreated() {
        return created;
    }
}
