package org.rj.stars.beans;

/**
 * 视频列表中的一个视频
 */
public class RecVideo {
    private int vid;
    private String title;
    private String introduction;
    private String thumb;
    private int click;//播放次数

    public int getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getThumb() {
        return thumb;
    }

    public int getClick() {
        return click;
    }
}
