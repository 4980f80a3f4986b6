/*
 * Submits a star application as form-encoded fields and reads it back as a UserStarBean, both
 * through a ServiceResult. This differs from StarService, which sends a serialized body.
 */
package org.rj.stars.services;

import org.rj.stars.beans.UserStarBean;
import org.rj.stars.services.result.ServiceResult;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

public interface UserStarService {

    @FormUrlEncoded
    @POST("/userstar/applyStar")
    void applyStar(@Field("realname") String name, @Field("career") String career, @Field("phone") String phone,
                   @Field("experience") String experience, @Field("photos") String photos, ServiceResult<Object> serviceResult);

    @GET("/userstar/getApplyInfo")
    void getApplyMessage(ServiceResult<UserStarBean> serviceResult);
}
