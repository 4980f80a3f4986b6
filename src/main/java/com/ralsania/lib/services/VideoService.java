/*
 * Video calls: paged lists of videos by type, by user and related to a video, plus detail, actors
 * and comments for a video id, adding a comment and sending a gift. Lists page by sinceId. Every
 * call is asynchronous and reports through the handler passed last, which is a SendGiftResult for
 * sendGift.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.beans.NewCommentBean;
import com.ralsania.lib.beans.RecVideo;
import com.ralsania.lib.services.result.SendGiftResult;
import com.ralsania.lib.services.result.ServiceResult;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface VideoService {
    @GET("/video/2/list")
    void more(@Query("videoType") int videoTypeId,
              @Query("sinceId") int startId,
              ServiceResult<List<RecVideo>> serviceResult);

    @GET("/video/detail")
    void detail(@Query("vid")int vid,ServiceResult<VideoDetail> serviceResult);

    @GET("/video/getRelatedVideos")
    void getRelatedVideos(@Query("vid") int vid,
                          ServiceResult<List<RecVideo>> serviceResult);

    @GET("/video/getVideoActors")
    void getVideoActors(@Query("vid") int vid,
                        ServiceResult<List<VideoActor>> serviceResult);

    @GET("/video/getComments")
    void getComments(@Query("vid") int vid,
                     @Query("sinceId") int sinceId,
                     ServiceResult<CommentList> serviceResult);

    @GET("/video/userVideos")
    void getUserVideos(@Query("sinceId") int sinceId,
                     @Query("targetUid") int targetUid,
                     ServiceResult<List<RecVideo>> serviceResult);

    @GET("/video/addComment")
    void addComment(@Query("vid") int vid,
                    @Query("toUserId") int toUserId,
                    @Query("content") String content,
                    ServiceResult<Object> serviceResult);

    @GET("/video/sendGift")
    void sendGift(@Query("vid") int vid,
                    @Query("toUserId") int toUserId,
                    @Query("giftId") int giftId,
                    @Query("amount") int amount,
                    SendGiftResult<Object> serviceResult);

    class VideoDetail{
        public int id;
        public int totalCommentCount;
        public String videoId;
        public String videoPlayUrl;
        public String videoThumb;
    }

    class VideoActor{
        public String avatar;
        public String nickname;
        public String role;
        public int uid;
    }

    /**
     * Both this and VideoDetail carry totalCommentCount.
     */
    class CommentList{
        public List<NewCommentBean> comments;
        public int totalCommentCount;
    }
}
