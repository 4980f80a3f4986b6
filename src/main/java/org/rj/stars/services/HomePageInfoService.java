package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.LiveInfo;
import org.rj.stars.beans.RecVideo;
import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Path;

/**
 * 个人主页上的直播和视频
 */
public interface HomePageInfoService {

    @GET("/live/user/{uid}")
    public void getHomePageInfoForLive1(@Path("uid") int uid, ServiceResult<LiveInfo> serviceResult);

    @GET("/video/user/{uid}")
    public void getVideos(@Path("uid") int uid, ServiceResult<VideoList> serviceResult);

    public static class VideoList {
        private List<RecVideo> videos;
        private boolean anyMore;

        public List<RecVideo> getVideos() {
            return videos;
        }

        public boolean isAnyMore() {
            return anyMore;
        }
    }
}
