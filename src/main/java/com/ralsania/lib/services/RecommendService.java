/*
 * Two endpoints take the same coordinates and both fill the same Result, which splits into
 * recommend and focus groups, each with star and video lists. They differ only in path.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.beans.Focus;
import com.ralsania.lib.beans.RecVideo;
import com.ralsania.lib.services.result.ServiceResult;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface RecommendService {
    @GET("/homepage/getVideoRes")
    void getVideoRes(@Query("longitude") double longitude,
                     @Query("latitude") double latitude,
                     ServiceResult<Result> serviceResult);

    @GET("/homepage/2/getVideoRes")
    void getVideoRes2(@Query("longitude") double longitude,
                     @Query("latitude") double latitude,
                     ServiceResult<Result> serviceResult);


    /**
     * Result is shared by both calls, so a change to its fields affects how both replies are read.
     */
    static class Result{
        public RecommendResult recommend;
        public FocusResult focus;
    }

    static class FocusResult{
        public List<Focus> star;
        public List<Focus> video;
    }

    static class RecommendResult{
        public List<RecVideo> star;
        public List<RecVideo> video;
    }
}
