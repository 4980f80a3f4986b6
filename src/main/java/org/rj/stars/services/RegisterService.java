/*
 * Declares the sign-up calls: checking whether a username is registered, requesting and checking
 * an SMS code, signing up, and resetting a password, each through a Retrofit Callback.
 */
package org.rj.stars.services;

import org.rj.stars.beans.RegisterBean;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface RegisterService {

	/**
	 * The converter serializes the whole RegisterBean as the request body, not as form fields.
	 */
	@POST("/user/signup")
	void signup(@Body RegisterBean signupId, Callback<Response> cb);

	@GET("/user/registered")
	void checkNumber(@Query("username") String phoneNumber,
			Callback<Boolean> cb);

	@FormUrlEncoded
	@POST("/user/check_sms_code")
	void checkCode(@Field("phone") String phoneNumber,
			@Field("zone") String zone, @Field("code") String code,
			@Field("type") String type, Callback<Response> cb);

	@FormUrlEncoded
	@POST("/user/sms_code")
	void requestSMS(@Field("phone") String phoneNumber, Callback<Response> cb);

    /**
     * The formatedPhone argument is sent under the form key zone, which matches the zone field in
     * checkCode.
     */
    @FormUrlEncoded
    @POST("/user/reset")
    void resetPasswd(@Field("password") String newPassword,@Field("phone") String phone, @Field("zone") String formatedPhone,@Field("code") String code,Callback<Response> cb);


}
