/*
 * Fetches a list of RecStarBean titles for a given start value, each with a creation time, a
 * module id and a thumbnail.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface RecStarService {


    @GET("/contact/findMultipleStarTitle")
    public void more(@Query("start") int start, ServiceResult<List<RecStarBean>> voidServiceResult);
    public static class RecStarBean {

        public long created;
        public int id;
        public int moduleId;
        public String thum;
        public String title;
    }

}
