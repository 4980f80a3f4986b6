/*
 * Fetches a list of RecStarInfoBean entries for a given id and start value, delivered to a
 * ServiceResult.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * 获取推荐表演者信息
 */
public interface RecStarInfoService {

    @GET("/contact/2/findMultipleStarById")
    public void more(@Query("id") int id, @Query("start") int start, ServiceResult<List<RecStarInfoBean>> voidServiceResult);

    public static class RecStarInfoBean {
        public String multipleUrl;
        public int resId;
        public int resType;
        public int resTypeId;
        public String resTitle;
        public String resThumb;
        public String resContent;
        public int starId;
        /**
         * Holds the entry's nested title and user block.
         */
        public Objects objects;




        /**
         * Objects and User are inner classes, not static ones, so each instance belongs to an
         * enclosing RecStarInfoBean or Objects instance.
         */
        public class Objects {

            public String title;
            public User user;

            public class User {
                public String avatar;
                public int id;
                public String nickname;
                public int sRank;
                public int tRank;
                public String type;
            }
        }
    }




}
