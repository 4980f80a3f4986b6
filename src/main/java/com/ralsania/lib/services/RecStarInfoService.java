/*
 * Fetches one page of items tied to a given id by start offset, delivering RecStarInfoBean entries
 * that each nest an Objects holding a title and a User.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.services.result.ServiceResult;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface RecStarInfoService {
    @GET("/contact/2/findMultipleStarById")
    void more(@Query("id")int id,@Query("start")int start,ServiceResult<List<RecStarInfoBean>> serviceResult);

    class RecStarInfoBean{
        public String multipleUrl;
        public int resId;
        public String resContent;
        public String resThumb;
        public String resTitle;
        public int resTypeId;
        public int resType;
        public int starId;
        public Objects objects;

        /**
         * Objects and User are inner classes, not static ones, so every instance belongs to an
         * enclosing instance; inside the bean the name Objects means this class.
         */
        public class Objects{
            public String title;
            public User user;
            public class User{
                public int id;
                public String type;
                public int sRank;
                public int tRank;
                public String nickname;
                public String avatar;
            }
        }
    }
}
