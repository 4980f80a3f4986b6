/*
 * Sends one form-encoded stats report, and the callback reads the reply as plain Object.
 */
package org.rj.stars.services;

import org.rj.stars.services.result.ServiceResult;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AnalyticsService {

	/**
	 * reports device info and business log
	 */
	@FormUrlEncoded
	@POST("/stats/report")
	public void report(@Field("deviceInfo") String deviceInfoStr, @Field("businessLog") String bizLogStr, ServiceResult<Object> callback);

}
