/*
 * Serves one user's home page: their posts, gifts given and received, and whether the current user
 * may talk to them. user_id goes in the path for every call except checkTalk, which sends it as a
 * query value.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.RankHolder;
import org.rj.stars.beans.SentGiftHolder;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface HomePageService {

	@GET("/post/user/{user_id}")
	public void getBlogs(@Path("user_id") int userId,
			@Query("latest") int latest, @Query("since_id") int sinceId,
			@Query("rowCount") int rowCount, Callback<List<BlogBean>> callback);

	@GET("/rich/give/{user_id}")
	public void getGiveGifts(@Path("user_id") int userId,
			Callback<SentGiftHolder> callback);

	@GET("/rich/receive/{user_id}")
	public void getReceivedGifts(@Path("user_id") int userId,
			@Query("since_id") int sinceId, @Query("rowCount") int rowCount,
			Callback<RankHolder> callback);

	/**
	 * The reply reduces to a single boolean, canTalk.
	 */
	@GET("/user/check_talk")
	public void checkTalk(@Query("user_id") int to_user_id,
			Callback<CheckTalkResult> callback);
	
	public static class CheckTalkResult {
		public boolean canTalk;
	}

}
