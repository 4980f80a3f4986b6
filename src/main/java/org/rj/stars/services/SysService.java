/*
 * Fetches a socket URL from /server into SocketInfo, and an account's avatar, id and nickname from
 * /chat/choose_kefu into ServerHolder, each through a Retrofit Callback.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.NoticeBean;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SysService {
    @GET("/server")
    void getSocketUrl(Callback<SocketInfo> cb);


    @GET("/chat/choose_kefu")
    void getServerId(Callback<ServerHolder> cb);

    void getSystemNotice(@Query("since_id") int sinceId, Callback<List<NoticeBean>> cb);

    public static class SocketInfo {
        public String url;
    }

    public static class ServerHolder {

        public String avatar;
        public int id;
        public  String nickname;
    }
}
