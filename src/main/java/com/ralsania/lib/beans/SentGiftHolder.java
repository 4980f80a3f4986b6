/*
 * Aggregate of gift amounts, a per-day popularity list and a totalPopularity int. Nothing here
 * derives the total from the days, so callers set it separately and nothing checks it against
 * their sum.
 */
package com.ralsania.lib.beans;

import java.util.List;

public class SentGiftHolder {

    private List<GiftAmountBean> gifts;
    private List<DayPopularityBean> days;
    private int totalPopularity;

    public List<GiftAmountBean> getGifts() {
        return gifts;
    }

    public List<DayPopularityBean> getDays() {
        return days;
    }

    public int getTotalPopularity() {
        return totalPopularity;
    }

    public void setGifts(List<GiftAmountBean> gifts) {
        this.gifts = gifts;
    }

    public void setDays(List<DayPopularityBean> days) {
        this.days = days;
    }

    public void setTotalPopularity(int totalPopularity) {
        this.totalPopularity = totalPopularity;
    }

}
