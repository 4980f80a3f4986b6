/*
 * Declares one form-encoded POST that sends a new background image URL as the field bg, and passes
 * the reply, parsed into BgHolder, to the callback.
 */
package com.ralsania.lib.services;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface MomentService {
    @FormUrlEncoded
    @POST("/user/background")
    public void changeMomentBg(@Field("bg") String imageUrl,
                               Callback<BgHolder> cb);

    static class BgHolder{
        public String bg;
    }
}
