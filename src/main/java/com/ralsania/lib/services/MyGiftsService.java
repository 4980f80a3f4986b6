/*
 * Fetches one page of gift records by start offset and delivers a list of MyGiftBean to the
 * handler passed last. Each record nests the sender, the receiver, the Gift itself and
 * res-prefixed fields about a related resource.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.services.result.ServiceResult;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface MyGiftsService {
    @GET("/contact/findGift")
    void more(@Query("start")int start,ServiceResult<List<MyGiftBean>> serviceResult);

    class MyGiftBean{
        public FromUser fromUser;
        public Gift gift;
        public int giftInId;
        public ToUser toUser;
        public String resContent;
        public int resType;
        public int resId;
        public int resSubType;
        public long created;
        public String resThumb;
    }

    /**
     * Prices come in two forms: price is an int and rmbPrice is a float, with rmbRatio and
     * popuRatio held beside them.
     */
    class Gift{
        public String id;
        public float rmbRatio;
        public int amount;
        public String desc;
        public String imageUrl;
        public String name;
        public int popuRatio;
        public int popularity;
        public int price;
        public float rmbPrice;
    }

    /**
     * Ranks here are boxed Integer, so a missing rank stays null.
     */
    class FromUser{
        public int id;
        public String realname;
        public String type;
        public String nickname;
        public String avatar;
        public String bg;
        public Integer tRank;
        public Integer sRank;
        public String career;
    }

    class ToUser{
        public int id;
        public String realname;
        public String type;
        public String nickname;
        public String avatar;
        public String bg;
        /**
         * Unlike FromUser, these ranks are primitive int, so a missing value reads as 0 and cannot
         * be told apart from a real rank of 0.
         */
        public int tRank;
        public int sRank;
        public String career;
    }
}
