/*
 * Holds the post endpoints: create, fetch one by id, delete, and page through friends' posts.
 * Creating a post sends the whole post as one form field named post, while fetch and delete put
 * the id into the URL path. AddPostBean lists the fields a new post can carry.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.PostContent;
import org.rj.stars.services.result.ServiceResult;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface BlogService {

    @POST("/post/add")
    @FormUrlEncoded
    public void newPostBlog(@Field("post") String param, ServiceResult<Object> callark);

    @GET("/post/{post_id}")
    public void getBlog(@Path("post_id") int id, Callback<BlogBean> callback);

    /**
     * Deleting is a form POST: the post id goes in the path and test_id is sent as a form field.
     */
    @POST("/post/{post_id}/delete")
    @FormUrlEncoded
    public void deleteBlog(@Path("post_id") int id, @Field("test_id") int test_id, Callback<Response> callback);

    @GET("/post/user_friends")
    public void getBlogs(@Query("since_id") int sinceId,
                         @Query("rowCount") int rowCount,
                         Callback<List<BlogBean>> callback);

    /**
     * postType starts at 0, and every other field starts as null or 0.0 until it is set.
     */
    public static class AddPostBean {
        public String content;
        public List<String> imageList;
        public String videoUrl;
        public String videoThumb;
        public double longitude;
        public double latitude;
        public String videoTitle;
        public String videoPlayUrl;
        public String videoId;

        public PostContent postContentObj;
        public int postType = 0;
    }

}
