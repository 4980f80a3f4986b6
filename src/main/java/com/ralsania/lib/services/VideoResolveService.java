/*
 * Groups three video calls: fetching a play list for a video id, uploading a page's URL and HTML
 * with a token header, and getting a video's title, thumbnail, id and link by client id and video
 * id.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.beans.VideoBean;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface VideoResolveService {
    /**
     * video_id is substituted into the path; the rest of the path and the query string are fixed.
     */
    @GET("/player/getPlayList/VideoIDS/{video_id}/Pf/4/ctype/12/ev/1?qq-pf-to=pcqq.c2c")
    public void resolveVideo(@Path("video_id") String videoId,
                             Callback<Response> cb);

    @POST("/post/video")
    @FormUrlEncoded
    public void uploadVideoHtml(@Header("token") String token,
                                @Field("url") String url,
                                @Field("html") String html,
                                Callback<VideoBean> cb);

    @GET("/videos/show.json")
    public void getVideoInfo(@Query("client_id") String clientId,
                             @Query("video_id") String videoId,
                             Callback<YoukuVideoInfo> cb);

    public class YoukuVideoInfo{
        public String title;
        public String thumbnail;
        public String id;
        public String link;
    }
}
