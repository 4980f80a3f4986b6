/*
 * Requests an upload token, together with its CDN host, upload URL and expiry, through a Retrofit
 * Callback.
 */
package org.rj.stars.services;

import retrofit.Callback;
import retrofit.http.GET;

public interface QiniuService {
    @GET("/image/qiniu_token")
    public void getToken(Callback<TokenHolder> cb);
    static class TokenHolder{
        public String cdn_host;
        public int expires;
        public String upload_url;
        public String uptoken;
    }
}
