/*
 * Posts a new moment background as the form field bg and hands the returned bg, wrapped in
 * BgHolder, to a Retrofit Callback.
 */
package org.rj.stars.services;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface MomentService  {


    @POST("/user/background")
    @FormUrlEncoded
    void changeMomentBg(@Field("bg") String bg, Callback<BgHolder> callback);

    static  class BgHolder{
        public String bg;
    }
}
