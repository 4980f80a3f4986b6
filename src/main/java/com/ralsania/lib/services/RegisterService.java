/*
 * Covers account setup: checking whether a username is taken, asking for an SMS code, checking
 * that code, signing up with a RegisterBean body, and resetting a password. Each call reports
 * through the callback passed last.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.beans.RegisterBean;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface RegisterService {
    @POST("/user/signup")
    void signup(@Body RegisterBean registerBean,Callback<Response> cb);

    @GET("/user/registered")
    void checkNumber(@Query("username") String userName,Callback<Boolean> cb);

    @POST("/user/sms_code")
    @FormUrlEncoded
    void requestSMS(@Field("phone") String phoneNum,Callback<Response> cb);

    @POST("/user/check_sms_code")
    @FormUrlEncoded
    void checkCode(@Field("phone") String phoneNum,
                   @Field("zone") String zone,
                   @Field("code") String code,
                   @Field("type") String type,
                   Callback<Response> cb);

    @POST("/user/reset")
    @FormUrlEncoded
    void resetPasswd(@Field("password") String passwd,
                     @Field("phone") String phoneNum,
                     @Field("zone") String zone,
                     @Field("code") String code,
                     Callback<Response> cb);
}
