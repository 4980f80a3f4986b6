/*
 * Holds start-up queries: a sharing template and the user's shutup state and lists. All three
 * shutup calls request /user/contributedBoard with the same uid and differ only in the type the
 * reply is read into.
 */
package org.rj.stars.services;

import java.util.ArrayList;

import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AppStartService {

	/**
	 * this api use to load sharing's model data.
	 */
	@GET("/live/share/tpl")
	public void getShareTpl(ServiceResult<ShareTpl> callback);

	/**
	 * query user's shutup condition
	 */
	@GET("/user/contributedBoard")
	public void getShutupSysState(@Query("uid") int uid, ServiceResult<ShutupSysState> callback);

	/**
	 * Reads the reply as a list and keeps only the uid of each entry.
	 */
	@GET("/user/contributedBoard")
	public void getShutupAnchors(@Query("uid") int uid, ServiceResult<ArrayList<ShutupInfo>> callback);

	@GET("/user/contributedBoard")
	public void getShutupAudiences(@Query("uid") int uid, ServiceResult<ArrayList<ShutupInfo>> callback);

	static class ShareTpl {
		public String title;
		public String content;
	}

	static class ShutupSysState {
		public boolean shutupState;
	}
	
	static class ShutupInfo {
		public int uid;
	}
}
