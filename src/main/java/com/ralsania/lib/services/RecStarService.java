/*
 * Fetches one page of titled entries by start offset; each RecStarBean has an id, a module id, a
 * thumbnail, a title and a created time.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.services.result.ServiceResult;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface RecStarService {
    @GET("/contact/findMultipleStarTitle")
    void more(@Query("start")int start,ServiceResult<List<RecStarBean>> serviceResult);

    class RecStarBean{
        public long created;
        public int id;
        public int moduleId;
        public String thum;
        public String title;
    }
}
