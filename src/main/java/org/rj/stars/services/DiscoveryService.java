/*
 * Holds user discovery endpoints: nearby users with their distance, a keyword model search with
 * filters, and top models near a location. Nearby and top results are wrapped in NearbyUser, while
 * search results are plain UserBean lists.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.utils.Gender;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface DiscoveryService {

	/**
	 * Longitude and latitude are boxed Doubles, so passing null leaves them out of the query
	 * instead of sending a number; gender is sent as its string form.
	 */
	@GET("/user/nearby")
	public void getNearbyStars(@Query("longitude") Double longitude,
			@Query("latitude") Double latitude,
			@Query("since_id") int sinceId, @Query("rowCount") int rowCount,
			@Query("gender") Gender gender, Callback<List<NearbyUser>> callback);

	@GET("/user/search_model")
	public void serchModel(@Query("since_id") int sinceId,
			@Query("rowCount") int rowCount, @Query("key") String key,
			@Query("gender") Gender sex, @Query("type") UserType type, @Query("city") String city,
			Callback<List<UserBean>> callback);

	/**
	 * Here the coordinates are primitive doubles and always sent, and paging uses page and num
	 * instead of since_id.
	 */
	@GET("/user/top_model")
	public void getTopModels(@Query("longitude") double longitude,
			@Query("latitude") double latitude, @Query("num") int num,
			@Query("gender") Gender sex, @Query("page") int page,
			Callback<List<NearbyUser>> callback);

	public static class NearbyUser {
		private UserBean user;
		private int distance;

		public UserBean getUser() {
			return user;
		}

		public void setUser(UserBean user) {
			this.user = user;
		}

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}
	}

}
