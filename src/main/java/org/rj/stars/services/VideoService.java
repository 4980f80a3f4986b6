/*
 * Declares the asynchronous video endpoints for a Retrofit REST adapter. Each method issues a GET
 * with its arguments as query parameters and reports back through the trailing callback. Because
 * ServiceResult implements Callback<ResultBean<T>>, each body arrives as a ResultBean and is
 * dispatched on its return code. The nested classes are the payload shapes those bodies carry.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.NewCommentBean;
import org.rj.stars.beans.RecVideo;
import org.rj.stars.services.result.SendGiftResult;
import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface VideoService {

    /**
     * Fetches a list page for a video type; sinceId is sent exactly as given and selects the page.
     */
    @GET("/video/2/list")
    public void more(@Query("videoType") int type, @Query("sinceId") int sinceId, ServiceResult<List<RecVideo>> result);

    @GET("/video/detail")
    public void detail(@Query("vid") int vid, ServiceResult<VideoDetail> result);

    @GET("/video/getComments")
    public void getComments(@Query("vid") int vid, @Query("sinceId") int sinceId, ServiceResult<CommentList> result);

    @GET("/video/addComment")
    public void addComment(@Query("vid") int vid, @Query("toUserId") int toUserId, @Query("content") String cotent, ServiceResult<Object> result);

    @GET("/video/getRelatedVideos")
    public void getRelatedVideos(@Query("vid") int vid, ServiceResult<List<RecVideo>> result);

    /**
     * Takes a SendGiftResult rather than a plain ServiceResult, so gift codes such as insufficient
     * balance get their own handling.
     */
    @GET("/video/sendGift")
    public void sendGift(@Query("vid") int vid, @Query("toUserId") int toUserId, @Query("giftId") int giftId, @Query("amount") int amount, SendGiftResult<Object> result);

    @GET("/video/getVideoActors")
    public void getVideoActors(@Query("vid") int vid, ServiceResult<List<VideoActor>> result);

    @GET("/video/userVideos")
    public void getUserVideos(@Query("sinceId") int since, @Query("targetUid") int tagUserId, ServiceResult<List<RecVideo>> result);

    /**
     * Comment page body: the overall comment count plus the comments delivered in this response.
     */
    public static class CommentList {
        public int totalCommentCount;//评论总数
        public List<NewCommentBean> comments;
    }

    public static class VideoActor {
        public int uid;
        public String avatar;
        public String nickname;
        public String role;
    }

    public static class VideoDetail {
        public String videoId;
        public int id;
        public int totalCommentCount;
        public String videoThumb;
        public String videoPlayUrl;
    }

}
