/*
 * Holds the gift endpoints. They cover the hot gift list, sending a gift, gift history of one
 * kind, all gifts for the user, and the gifts on one post. The listing calls page with since_id
 * and latest, and some also pass rowCount.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.GiftBean;
import org.rj.stars.beans.SentGift;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface GiftService {

	@GET("/gift/hot")
	public void getSupportGift(Callback<List<GiftBean>> callback);

	/**
	 * post_id is a String here, unlike the int post ids in the other calls; this is a form POST
	 * that returns the raw Response.
	 */
	@FormUrlEncoded
	@POST("/gift")
	public void sendGift(@Field("post_id") String id,
			@Field("to_user_id") int toUserId, @Field("gift_id") int giftId,
			Callback<Response> callback);

	/**
	 * The path segment comes from type, so each call picks which history to read; Retrofit rejects
	 * a null path value.
	 */
	@GET("/gift/{history_record}")
	public void getHistory(@Path("history_record") String type,
			@Query("since_id") int sinceId, @Query("latest") int latest,
			Callback<List<SentGift>> callback);

	@GET("/gift/user")
	public void getAllGifts(@Query("since_id") int sinceId,
			@Query("rowCount") int rowCount,
			@Query("latest") int latest,
			Callback<List<AllGiftHolder>> callback);

	@GET("/gift/post/{post_id}")
	public void getMomentGifts(@Path("post_id") int id,
			@Query("since_id") int sinceId,
			@Query("rowCount") int rowCount,
			@Query("latest") int latest,
			Callback<List<SentGift>> callback);

	/**
	 * One entry of getAllGifts: the gift, the post it was given on, and an id of its own.
	 */
	public static class AllGiftHolder {
		public BlogBean post;
		public SentGift gift;
		public int id;
	}

}
