/*
 * Fetches one page of comment records with a GET whose only query parameter is start, and delivers
 * them as a list of MyCommentBean to the result handler passed last. Each bean nests a FromUser
 * and a ToUser, plus res-prefixed fields about a related resource.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.services.result.ServiceResult;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface MyCommentsService {
    @GET("/contact/findCommon")
    void more(@Query("start")int start,ServiceResult<List<MyCommentBean>> serviceResult);

    class MyCommentBean{
        public String content;
        public FromUser fromUser;
        public int id;
        public long created;
        public String resContent;
        public String resThumb;
        public int resId;
        public int resType;
        public int resSubType;
        public int resUserId;
        public String resUserName;
        public ToUser toUser;
    }

    /**
     * FromUser and ToUser carry nearly the same fields but are separate types, so one cannot be
     * assigned to the other.
     */
    class FromUser{
        /**
         * Boxed Integer ranks stay null when the reply leaves them out, instead of reading as 0.
         */
        public Integer sRank;
        public Integer tRank;
        public String type;
        public int id;
        public String nickname;
        public String realname;
        public String avatar;
        public String bg;
        public String career;
    }

    class ToUser{
        public Integer sRank;
        public Integer tRank;
        public String type;
        public int id;
        public String realname;
        public String avatar;
        public String nickname;
        public String bg;
        public String career;
    }
}
