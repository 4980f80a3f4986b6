/*
 * Reads the current application info and submits a new application as form fields: real name,
 * career, phone, experience and photos.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.beans.UserStarBean;
import com.ralsania.lib.services.result.ServiceResult;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

public interface UserStarService {
    @GET("/userstar/getApplyInfo")
    void getApplyMessage(ServiceResult<UserStarBean> serviceResult);

    @POST("/userstar/applyStar")
    @FormUrlEncoded
    void applyStar(@Field("realname")String realName,
                   @Field("career")String career,
                   @Field("phone")String phone,
                   @Field("experience")String experience,
                   @Field("photos")String photos,
                   ServiceResult<Object> serviceResult);

}
