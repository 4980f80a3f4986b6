/*
 * Fetches ranking lists: rank_type fills the path segment that picks the board, and the reply
 * holds one page of ranked users plus a single rank number.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.RankingBean;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface FamousService {
	/**
	 * seven and since_id are sent as text, and a null city is left out of the query.
	 */
	@GET("/rich/{rank_type}")
	public void getFamous(@Path("rank_type") String type,@Query("since_id") int sinceId,@Query("seven")int seven,@Query("city")String city,Callback<FamousHolder> callback);
	
	public static class FamousHolder{
		private List<RankingBean> users;
		
		private int rank;

		public List<RankingBean> getUsers() {
			return users;
		}

		public int getRank() {
			return rank;
		}

		public void setUsers(List<RankingBean> users) {
			this.users = users;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}
	}
}
