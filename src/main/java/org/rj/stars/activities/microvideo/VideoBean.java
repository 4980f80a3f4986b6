/*
 * Plain data holder pairing a video file path with a long value named old, which starts at zero
 * until set.
 */
package org.rj.stars.activities.microvideo;

public class VideoBean {
    private String path;
    private long old = 0;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getOld() {
        return old;
    }

    public void setOld(long old) {
        this.old = old;
    }
}
