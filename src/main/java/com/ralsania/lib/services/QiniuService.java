/*
 * Asks the server for an upload token and gets back the token, its expires value, the upload URL
 * and the CDN host to use with it.
 */
package com.ralsania.lib.services;

import retrofit.Callback;
import retrofit.http.GET;

public interface QiniuService {
    @GET("/image/qiniu_token")
    public void getToken(Callback<TokenHolder> cb);

    public static class TokenHolder {
        public String uptoken;
        public int expires;
        public String upload_url;
        public String cdn_host;
    }
}
