/*
 * Declares the user endpoints: login and token refresh, profile reads and edits, blacklist and
 * follow changes, fan lists, reports, logout, coin and contribution queries, and live home-page
 * info. Login and token refresh both deliver LoginReturnData, which carries the user, token,
 * background and unread counts. UserInfoHolder is the profile response and also a Parcelable, so
 * it can be written to an Android Parcel and read back; its writeToParcel and its Parcel
 * constructor must keep the same field order. Some calls report through a Retrofit Callback and
 * others through ServiceResult.
 */
package org.rj.stars.services;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.rj.stars.beans.FriendBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserBeanNew;
import org.rj.stars.services.result.ServiceResult;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * 用户相关接口
 *
 */
public interface UserService {

    /**
     * The username and password go in a form-encoded body rather than the URL; deviceType is sent
     * as its decimal text.
     */
    @FormUrlEncoded
    @POST("/user/login")
    void login(@Field("username") String phoneNumber, @Field("password") String password, @Field("device_type") int deviceType, Callback<UserService.LoginReturnData> cb);

    /**
     * The whole UserBean is serialized as the body, and the raw Response is handed back for the
     * caller to inspect.
     */
    @POST("/user")
    void editUser(@Body UserBean user, Callback<Response> cb);

    @GET("/user/{user_id}")
    void getInfo(@Path("user_id") int userId, Callback<UserInfoHolder> cb);

    /**
     * clientId fills {client_id}, and because it is a String, Retrofit URL-encodes it as a path
     * segment.
     */
    @GET("/user/im/{client_id}")
    void getInfoByClientId(@Path("client_id") String clientId,
                           Callback<UserInfoHolder> cb);

    @GET("/blacklist")
    void getBlackList(@Query("since_id") int sinceId,
                      @Query("rowCount") int rowCount, Callback<List<UserBean>> cb);

    @FormUrlEncoded
    @POST("/blacklist")
    void addToBlackList(@Field("friend_id") int friendId, Callback<Response> cb);

    @FormUrlEncoded
    @POST("/blacklist/delete")
    void removeFromBlackList(@Field("friend_id") int friendId,
                             Callback<Response> cb);

    @FormUrlEncoded
    @POST("/friend")
    void addAttention(@Field("friend_id") int friendId, Callback<Response> cb);

    @FormUrlEncoded
    @POST("/friend/delete")
    void cancelAttention(@Field("friend_id") int friendId,
                         Callback<Response> cb);

    @GET("/user/friends")
    void getAttentions(Callback<List<FriendBean>> cb);

    @GET("/user/fans")
    void getMyfans(@Query("since_id") int sinceId, Callback<List<FriendBean>> cb);

    @FormUrlEncoded
    @POST("/report")
    void reportUser(@Field("user_id") int userId,
                    @Field("content") String content, Callback<Response> cb);

    @GET("/user/logout")
    void logout(Callback<Response> cb);


    /**
     * 查询送出去的爱心值
     */
    @GET("/user/coin/hissent/{uid}")
    void getConsumeCoin(@Path("uid") int uid, ServiceResult<ConsumeCoin> serviceResult);

    /**
     * 贡献榜
     */
    @GET("/user/contributedBoard/{uid}")
    void getContributedBoard(@Path("uid") int uid, @Query("start") int start, ServiceResult<ArrayList<UserBeanNew>> simpleServiceResult);

    /**
     * Returns the same LoginReturnData shape as login, so a caller can read the token from it the
     * same way.
     */
    @GET("/auth/refresh_token")
    void tokenRefresh(Callback<UserService.LoginReturnData> loginReturnDataCallback);


    /**
     * Uses the same path as getHomePageInfoForLive1; the two differ only in whether a Callback or
     * a ServiceResult receives the UserLiveInfo.
     */
    @GET("/live/user/{uid}")
    void getHomePageInfoForLive(@Path("uid") int uid, Callback<UserLiveInfo> callback);


    @GET("/live/user/{uid}")
    void getHomePageInfoForLive1(@Path("uid") int uid, ServiceResult<UserLiveInfo> serviceResult);


    /**
     * The response to login and tokenRefresh, with private fields reached through getters and
     * setters; the unread_* fields keep underscored names.
     */
    public static class LoginReturnData {
        private UserBean user;
        private String token;
        private String bg;
        private int unread_comment;
        private int unread_gift;
        private int unread_fans;
        private int unread_announce;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getBg() {
            return bg;
        }

        public void setBg(String bg) {
            this.bg = bg;
        }

        public int getUnread_comment() {
            return unread_comment;
        }

        public void setUnread_comment(int unread_comment) {
            this.unread_comment = unread_comment;
        }

        public int getUnread_gift() {
            return unread_gift;
        }

        public void setUnread_gift(int unread_gift) {
            this.unread_gift = unread_gift;
        }

        public int getUnread_fans() {
            return unread_fans;
        }

        public void setUnread_fans(int unread_fans) {
            this.unread_fans = unread_fans;
        }

        public int getUnread_announce() {
            return unread_announce;
        }

        public void setUnread_announce(int unread_announce) {
            this.unread_announce = unread_announce;
        }
    }

    public static class UserInfoHolder implements Parcelable{
        private UserBean user;
        private String bg;
        private String experience;
        private boolean isFriend;
        private boolean isBlacklist;
        private boolean isGiveGift;
        private boolean canChat;
        private String appVersion;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public boolean isFriend() {
            return isFriend;
        }

        public void setFriend(boolean isFriend) {
            this.isFriend = isFriend;
        }

        public boolean isBlacklist() {
            return isBlacklist;
        }

        public boolean isGiveGift() {
            return isGiveGift;
        }

        public void setBlacklist(boolean isBlacklist) {
            this.isBlacklist = isBlacklist;
        }

        public void setGiveGift(boolean isGiveGift) {
            this.isGiveGift = isGiveGift;
        }

        public String getBg() {
            return bg;
        }
        public String getExperience(){
            return experience;
        }

        public void setBg(String bg) {
            this.bg = bg;
        }

        public void setExperience( String experience){
            this.experience = experience;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public boolean isCanChat() {
            return canChat;
        }

        public void setCanChat(boolean canChat) {
            this.canChat = canChat;
        }

        /**
         * The public no-arg constructor lets a converter or a caller build an empty holder; the
         * protected Parcel constructor serves CREATOR.
         */
        public UserInfoHolder(){

        }

        @Override
        public int describeContents() {
            // 0 means the parcelled contents hold no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes in a fixed order that the Parcel constructor reads back one to one, so
            // adding, removing or reordering a field here needs the same change there, or later
            // values land in the wrong fields.
            dest.writeParcelable(this.user, 0);
            dest.writeString(this.bg);
            dest.writeString(this.experience);
            // Each boolean is stored as one byte, 1 for true and 0 for false, and is read back as
            // true for any non-zero byte.
            dest.writeByte(this.isFriend ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isBlacklist ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isGiveGift ? (byte) 1 : (byte) 0);
            dest.writeByte(this.canChat ? (byte) 1 : (byte) 0);
            dest.writeString(this.appVersion);
        }

        protected UserInfoHolder(Parcel in) {
            // UserBean's class loader is needed to locate its CREATOR; if a null user was written,
            // readParcelable gives null back.
            this.user = in.readParcelable(UserBean.class.getClassLoader());
            this.bg = in.readString();
            this.experience=in.readString();
            this.isFriend = in.readByte() != 0;
            this.isBlacklist = in.readByte() != 0;
            this.isGiveGift = in.readByte() != 0;
            this.canChat = in.readByte() != 0;
            this.appVersion = in.readString();
        }

        /**
         * Android looks up this public static CREATOR field by name to rebuild a holder from a
         * Parcel.
         */
        public static final Parcelable.Creator<UserInfoHolder> CREATOR = new Parcelable.Creator<UserInfoHolder>() {
            @Override
            public UserInfoHolder createFromParcel(Parcel source) {
                return new UserInfoHolder(source);
            }

            @Override
            public UserInfoHolder[] newArray(int size) {
                // Returns an array of the given size with every slot null.
                return new UserInfoHolder[size];
            }
        };
    }

    /**
     * Implicitly public and static as an interface member; its fields are private and have no
     * accessors, so only reflection sets or reads them.
     */
    class UserLiveInfo {
        private int state;
        private int id;
        private int roomId;
        private String coverUrl;
        private String subject;
        private String avatar;
        private String city;
        private int popularity;
        private String liveUrl;
        private String nickname;
        private int uid;
        private int audiences;
        private String convId;
        private int liveUserId;
    }

    /**
     * coin is a long, as in LiveService's UserCoin.
     */
    static class ConsumeCoin {

        public long coin;

    }
}
