/*
 * Deletes the chat with one user by posting their id as receiver_id, and the callback gets the raw
 * Response.
 */
package org.rj.stars.services;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ConversationService {
    @FormUrlEncoded
    @POST("/chat/delete")
    public void deleteConversation(@Field("receiver_id")int uid,
                                   Callback<Response> callback);
}
