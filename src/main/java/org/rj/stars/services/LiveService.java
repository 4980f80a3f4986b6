/*
 * Declares the Retrofit endpoints for live rooms: setting up, starting, heart-beating, updating
 * and closing a broadcast, audience entry and exit, gifts, coin balance, room lists and muting.
 * Each method returns void, and the parsed body arrives later at the trailing ServiceResult, typed
 * by its generic argument, so any work that needs the result belongs there. All calls are GET, so
 * every argument travels in the path or the query string.
 */
package org.rj.stars.services;

import java.util.List;
import java.util.Set;

import org.rj.stars.beans.ClassicGiftsBean;
import org.rj.stars.beans.LiveGiftBean;
import org.rj.stars.beans.LiveInfo;
import org.rj.stars.beans.UserBeanNew;
import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface LiveService {

    @GET("/live/init")
    void liveInit(@Query("cloudType") int cloudType, ServiceResult<LiveInitInfo> serviceResult);

    /**
     * liveId fills the {liveId} path segment instead of being sent under a query key.
     */
    @GET("/live/heartbeat/{liveId}")
    void heartbeat(@Path("liveId") int liveId, ServiceResult<HeartBeatResult> serviceResult);

    @GET("/live/get")
    void getLiveInfo(@Query("liveId") int liveId, ServiceResult<LiveInfo> serviceResult);

    @GET("/live/room/state")
    void liveState(@Query("liveId") int liveId, ServiceResult<Object> serviceResult);

    /**
     * liveUrl is URL-encoded into the query string; a null String is left out of the request.
     */
    @GET("/live/update")
    void liveUpdate(@Query("liveId") int liveId, @Query("liveUrl") String liveUrl, ServiceResult<Object> serviceResult);

    /**
     * The liveId argument is sent under the query key id, not liveId; doubles go as decimal text,
     * so 116.4 becomes longitude=116.4.
     */
    @GET("/live/2/start")
    void anchorStart(@Query("id") int liveId, @Query("cloudType") int cloudType,
                     @Query("roomId") int roomId, @Query("convId") String convId, @Query("subject") String subject,
                     @Query("longitude") double longitude, @Query("latitude") double latitude, @Query("liveUrl") String liveUrl,
                     ServiceResult<Object> serviceResult);

    @GET("/live/2/prepare")
    void anchorPrepare(@Query("cloudType") int cloudType, ServiceResult<LivePrepareInfo> serviceResult);

    @GET("/live/room/enter/prepare")
    void audiencePrepare(@Query("liveId") int liveId, ServiceResult<LivePrepareInfo> serviceResult);

    @GET("/live/room/enter")
    void audienceEnter(@Query("liveId") int liveId, ServiceResult<LiveInfo> serviceResult);

    @GET("/live/room/leave")
    void audienceLeave(@Query("liveId") int liveId, ServiceResult<LiveInfo> serviceResult);

    @GET("/live/close")
    void close(@Query("liveId") int liveId, ServiceResult<LiveInfo> serviceResult);

    @GET("/live/gifts")
    void getGifts(ServiceResult<GiftsInfo> serviceResult);

    @GET("/live/audiences/{liveId}")
    void getLiveAudiences(@Path("liveId") int liveId,
                          @Query("start") int start, ServiceResult<List<UserBeanNew>> serviceResult);

    @GET("/live/gift/send")
    void sendGift(@Query("liveId") int liveId, @Query("toUserId") int toUserId,
                  @Query("giftId") int giftId, @Query("amount") int amount, ServiceResult<Object> serviceResult);

    /**
     * Takes the same arguments as sendGift but sends them to the /live/2/gift/send path.
     */
    @GET("/live/2/gift/send")
    void sendNewGift(@Query("liveId") int liveId, @Query("toUserId") int toUserId,
                     @Query("giftId") int giftId, @Query("amount") int amount, ServiceResult<Object> serviceResult);

    @GET("/user/coin")
    void getUserCoin(ServiceResult<UserCoin> userCoinServiceResult);

    @GET("/live/list/follow")
    void getLiveStarFocusList(ServiceResult<List<LiveInfo>> serviceResult);

    @GET("/live/list")
    void getLiveStarList(@Query("sinceTime") long sinceTime, ServiceResult<List<LiveInfo>> serviceResult);

    @GET("/live/shutupCurAudience")
    void shutupCurAudience(@Query("targetUid") int targetUid, ServiceResult<Object> voidServiceResult);


    @GET("/live/shutupInfo")
    void getShutupInfo(ServiceResult<ShutupInfo> shutupInfoServiceResult);

    static class LiveInitInfo {
        public String liveUserId;
        public String sig;

    }

    /**
     * Sets keep ids distinct, so a repeated id in the response becomes a single entry.
     */
    static class ShutupInfo {
        public Set<Integer> shutupAnchors;
        public Set<Integer> shutupAudiences;
        public boolean shutupSysState;
    }

    static class UserCoin {
        public long coin;
    }

    /**
     * Both values arrive as Strings and must be parsed before any arithmetic.
     */
    static class HeartBeatResult {
        public String audiences;
        public String hisPopularity;
    }

    static class LivePrepareInfo {
        public int liveId;
        public int roomId;
    }

    static class GiftsInfo {
        /**
         * bag is typed Object, so its shape is not fixed here; Gson would turn it into a generic
         * map, list or primitive.
         */
        public Object bag;
        public List<ClassicGiftsBean> classicGifts;
        public List<LiveGiftBean> gifts;
    }
}
