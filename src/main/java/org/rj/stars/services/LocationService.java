/*
 * Declares one Retrofit call that sends a longitude and latitude as query values and reports the
 * outcome to a ServiceResult.
 */
package org.rj.stars.services;

import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface LocationService {

	@GET("/homepage/location/update")
	void updateLocation(@Query("longitude") double longitude, @Query("latitude") double latitude, ServiceResult<Object> serviceResult);
}
