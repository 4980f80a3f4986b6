/*
 * Fetches the socket URL, a page of system notices by since_id, and the id, nickname and avatar of
 * a server-side user to chat with. Each result comes back through the callback passed last.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.beans.NoticeBean;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SysService {
    @GET("/server")
    void getSocketUrl(Callback<SocketInfo> cb);

    void getSystemNotice(@Query("since_id") int lastId,Callback<List<NoticeBean>> cb);

    @GET("/chat/choose_kefu")
    void getServerId(Callback<ServerHolder> cb);
    /**
     * Holds only the url taken from the /server reply.
     */
    public static class SocketInfo{
        public String url;
    }

    public static class ServerHolder{
        public int id;
        public String nickname;
        public String avatar;
    }
}
