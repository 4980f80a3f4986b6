/*
 * Retrofit interface that fetches the latest conversations asynchronously; Retrofit fills each
 * ConvHolder from the JSON by matching field names.
 */
package org.rj.stars.im;

import java.util.List;

import org.rj.stars.beans.UserBean;

import retrofit.Callback;
import retrofit.http.GET;

/**
 *
 * 会话<br>
 *
 */
public interface IMService {
    /**
     * 获取最近会话
     */
    @GET("/user/latest_messages")
    void getLatestConvs(Callback<List<ConvHolder>> callback);

    public class ConvHolder {
        public UserBean user;
        public int created;
        public String last_message;
    }
}
