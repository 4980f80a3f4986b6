/*
 * Mutable holder of an ActivityInfo, an ActivityEnroll and a boolean flag, with the fields
 * declared below their accessors. The flag's setter is named setIsEnd to pair with isEnd().
 */
package org.rj.stars.beans;

import org.rj.stars.beans.analytics.ActivityInfo;

public class EnrollResult {

    public ActivityInfo getActivity() {
        return activity;
    }

    public void setActivity(ActivityInfo activity) {
        this.activity = activity;
    }

    private ActivityInfo activity;

    public ActivityEnroll getEnroll() {
        return enroll;
    }

    public void setEnroll(ActivityEnroll enroll) {
        this.enroll = enroll;
    }

    private ActivityEnroll enroll;

    public boolean isEnd() {
        return isEnd;
    }

    public void setIsEnd(boolean end) {
        isEnd = end;
    }

    private boolean isEnd;
}
