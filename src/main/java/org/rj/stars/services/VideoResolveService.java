/*
 * Fetches video details by id, resolves a video's play list, and posts a video URL together with
 * its HTML. The results come back as a parsed YoukuVideoInfo, a raw Response and a VideoBean.
 */
package org.rj.stars.services;

import org.rj.stars.beans.VideoBean;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * 扫描视频抓取
 */

public interface VideoResolveService {
    /**
     * The token argument is sent under the query key client_id.
     */
    @GET("/videos/show.json")
    public void getVideoInfo(@Query("client_id") String token,@Query("video_id") String videoId,Callback<YoukuVideoInfo> cb);

    /**
     * The path carries fixed segments and a fixed query string around the substituted video_id.
     */
    @GET("/player/getPlayList/VideoIDS/{video_id}/Pf/4/ctype/12/ev/1?qq-pf-to=pcqq.c2c")
    public void resolveVideo(@Path("video_id")String vdeoId,Callback<Response> cb);

    /**
     * token goes as an HTTP header rather than a form field, and the videoId argument is sent
     * under the form key url.
     */
    @FormUrlEncoded
    @POST("/post/video")
    public void uploadVideoHtml(@Header("token") String token,@Field("url") String videoId, @Field("html") String html,Callback<VideoBean> cb);

    public static class YoukuVideoInfo{
        public String id;
        public String title;
        public String link;
        public String thumbnail;
    }
}
