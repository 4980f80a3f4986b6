/*
 * Reads the current apply message and sends an ApplyStarBean as the request body, either to apply
 * or to update an application; both sends return a raw Response.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.beans.ApplyStarBean;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public interface StarService {
    @GET("/user/apply_star")
    void getApplyMessage(Callback<ApplyStarBean> cb);

    @POST("/user/star")
    void applyStar(@Body ApplyStarBean bean, Callback<Response> cb);

    @POST("/user/star_update")
    void updateApplyStar(@Body ApplyStarBean bean, Callback<Response> cb);
}
