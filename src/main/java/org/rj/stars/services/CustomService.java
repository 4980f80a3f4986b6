/*
 * Holds two GET calls keyed by a client id; sendWelcome also names the conversation. Both type the
 * reply as plain Object.
 */
package org.rj.stars.services;

import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface CustomService {
	
	@GET("/custom/toClientCustom")
	public void toClientCustom(@Query("clientId")String clientId, ServiceResult<Object> callback);
	
	@GET("/custom/sendWelcome")
	public void sendWelcome(@Query("clientId")String clientId,@Query("conversationId")String convsersationId, ServiceResult<Object> callback);
}
