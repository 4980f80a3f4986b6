/*
 * Fetches one announcement by id together with its comments and enrollments in a single call.
 * AnnounceDetailBean's three public fields hold those three parts.
 */
package org.rj.stars.services;

import java.util.ArrayList;

import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.beans.AnnounceEnrollBean;
import org.rj.stars.beans.NewCommentBean;
import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AnnounceDetailService {
	@GET("/announce/getAnnounceDetail")
	public void getAnnounceDetail(@Query("aid") int aid,ServiceResult<AnnounceDetailBean> callback);
	
	public class AnnounceDetailBean{
		public ArrayList<NewCommentBean> comments;
		public ArrayList<AnnounceEnrollBean> enroll;
		public AnnounceBean detail;
	}
}
