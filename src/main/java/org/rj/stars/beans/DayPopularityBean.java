/*
 * Mutable pair of two ints, day and popularity, both 0 until set, with plain getters and setters.
 */
package org.rj.stars.beans;

public class DayPopularityBean {
    private int day;
    private int popularity;

    public int getDay() {
        return day;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }
}
