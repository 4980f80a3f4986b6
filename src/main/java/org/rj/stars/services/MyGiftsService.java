/*
 * Fetches a list of gift records from /contact/findGift for a given start value, delivered as
 * MyGiftBean objects that each name a sender, a receiver and the Gift. Its FromUser and ToUser are
 * nested in this interface, so they are distinct types from the same-named classes in
 * MyCommentsService.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface MyGiftsService {

    @GET("/contact/findGift")
    public void more(@Query("start") int start, ServiceResult<List<MyGiftBean>> voidServiceResult);

    static class MyGiftBean {

        public long created;
        public FromUser fromUser;
        public Gift gift;
        public int giftInId;
        public String resContent;
        public int resId;
        public int resSubType;
        public String resThumb;
        public int resType;
        public ToUser toUser;
    }

    static class Gift {

        public int amount;
        public String desc;
        /**
         * The gift id is a String here, unlike the int ids used elsewhere in these beans.
         */
        public String id;
        public String imageUrl;
        public String name;
        public int popuRatio;
        public int popularity;
        public int price;
        /**
         * rmbPrice and rmbRatio are floats, so fractional amounts are subject to binary rounding.
         */
        public float rmbPrice;
        public float rmbRatio;
    }

    static class ToUser {

        public String avatar;
        public String bg;
        public String career;
        public int id;
        public String nickname;
        public String realname;
        /**
         * Here sRank and tRank are primitive ints, so a missing value reads as 0, while FromUser
         * uses Integer and gets null.
         */
        public int sRank;
        public int tRank;

        public String type;
    }

    static class FromUser {

        public String avatar;
        public String bg;
        public String career;
        public int id;
        public String nickname;
        public String realname;
        public Integer sRank;
        public Integer tRank;
        public String type;
    }
}
