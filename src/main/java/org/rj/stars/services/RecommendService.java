/*
 * Fetches home-page video results for a location from either of two paths, and both parse into the
 * same Result. Result pairs a FocusResult with a RecommendResult, each holding separate star and
 * video lists, of Focus and RecVideo beans respectively.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.Focus;
import org.rj.stars.beans.RecVideo;
import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface RecommendService {

    @GET("/homepage/getVideoRes")
    public void getVideoRes(@Query("longitude") double longitude, @Query("latitude") double latitude, ServiceResult<Result> serviceResult);

    @GET("/homepage/2/getVideoRes")
    public void getVideoRes2(@Query("longitude") double longitude, @Query("latitude") double latitude, ServiceResult<Result> serviceResult);

    public static class RecommendResult {
        public List<RecVideo> star;
        public List<RecVideo> video;
    }

    public static class FocusResult {
        public List<Focus> star;
        public List<Focus> video;
    }

    public static class Result{
        public FocusResult focus;
        public RecommendResult recommend;
    }

}
