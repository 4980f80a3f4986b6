/*
 * Holds the comment endpoints. They cover all comments for the user paired with their posts, the
 * comments of one post, and form POSTs that send or delete a comment. The listing calls pass
 * since_id, rowCount and latest through unchanged as query text.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.CommentBean;
import org.rj.stars.beans.CommentGiftBean;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CommentService {

	@GET("/comment/user")
	public void getAllComments(@Query("since_id") int id,
			@Query("rowCount") int rowCount,
			@Query("latest") int latest,
			Callback<List<AllCommentHolder>> callback);
	
	/**
	 * Pairs each comment with the post it belongs to.
	 */
	public static class AllCommentHolder{
		public CommentBean comment;
		public BlogBean post;
	}

	@GET("/comment/post/{post_id}")
	public void getComments(@Path("post_id") int id,
			@Query("since_id") int sinceId,
			@Query("rowCount") int rowCount,
			@Query("latest") int latest,
			Callback<List<CommentGiftBean>> callback);

	/**
	 * The post, sender and recipient ids are all sent explicitly, and the callback gets the raw
	 * Response rather than a parsed bean.
	 */
	@FormUrlEncoded
	@POST("/comment")
	public void sendComment(@Field("post_id") int postId, @Field("from_user_id") int fromUserId, @Field("to_user_id") int toUserId, @Field("content") String content ,Callback<Response> callback);
	
	/**
	 * The comment id goes in the path, while the post id goes in the form body.
	 */
	@FormUrlEncoded
	@POST("/comment/{comment_id}/delete_interact")
	public void deleteComment(@Path("comment_id") int commentId, @Field("post_id") int postId, Callback<Response> callback);

}
