/*
 * Fetches profile extras for a user: their videos and announcements, and their introduction. The
 * resource call sends the id as targetUid in the query, while the introduce call puts it in the
 * path.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.beans.RecVideo;
import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface HomeUserService {
	@GET("/user/resource")
	public void getUserResource(@Query("targetUid")int uid,ServiceResult<ResourceList> callback);

	@GET("/user/introduce/{uid}")
	public void getIntroduceInfo(@Path("uid") int uid, ServiceResult<IntroduceInfo> callback);

	public static class ResourceList{
		public List<RecVideo> videos;
		public List<AnnounceBean> announces;
	}

	/**
	 * Text profile fields of one user, returned alongside that user's id.
	 */
	public static class IntroduceInfo {
		public int id;
		public String career;
		public String company;
		public String experience;
		public String localCity;
	}
}
