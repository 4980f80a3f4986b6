/*
 * Submits or updates a star application as a serialized ApplyStarBean body, and fetches the stored
 * application back as the same type.
 */
package org.rj.stars.services;

import org.rj.stars.beans.ApplyStarBean;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public interface StarService {
	@POST("/user/star")
	void applyStar(@Body ApplyStarBean applyStarBean, Callback<Response> cb);

    @POST("/user/star_update")
    void updateApplyStar(@Body  ApplyStarBean applyStarBean,Callback<Response> cb);

    @GET("/user/apply_star")
    void getApplyMessage(Callback<ApplyStarBean> cb);

}
