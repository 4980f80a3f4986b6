/*
 * Fetches home-page star recommendations. getStar and getStarRes each have a /2/ twin with the
 * same parameters and result type. StarResult holds groups of RecStarBean and an index,
 * StarResResult holds a list of Focus, and getInvitationCode returns a string map.
 */
package org.rj.stars.services;

import java.util.List;
import java.util.Map;

import org.rj.stars.beans.Focus;
import org.rj.stars.beans.RecStarBean;
import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface HomePageStarService {
	/**
	 * gender is a plain String here, not the Gender enum that DiscoveryService uses.
	 */
	@GET("/homepage/getStar")
	public void getStar(@Query("longitude") double longitude,
			@Query("latitude") double latitude, @Query("index") int index,
			@Query("gender") String gender,
			ServiceResult<StarResult> callback);

	@GET("/homepage/getStarRes")
	public void getStarRes(ServiceResult<StarResResult> callback);

	@GET("/homepage/2/getStarRes")
	public void getStarRes2(ServiceResult<StarResResult> callback);
	
	@GET("/homepage/2/getStar")
	public void getStar2(@Query("longitude") double longitude, @Query("latitude") double latitude, @Query("index") int index, @Query("gender") String gender, ServiceResult<StarResult> callback);
	
	/**
	 * The invitation code comes back as a string-to-string map rather than a bean.
	 */
	@GET("/homepage/getInvitationCode")
	public void getInvitationCode(ServiceResult<Map<String, String>> callback);

	public static class StarResult {
		
		/**
		 * A nested list: each inner list is one group, so the outer list and any single inner list
		 * can each be empty on their own.
		 */
		public List<List<RecStarBean>> star;
		public int index;

		public List<List<RecStarBean>> getStar() {
			return star;
		}

		public void setStar(List<List<RecStarBean>> list) {
			this.star = list;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

	}

	public static class StarResResult {
		public List<Focus> focus;
		public List<Focus> getFocus() {
			return focus;
		}
		public void setFocus(List<Focus> focus) {
			this.focus = focus;
		}
	}
}
