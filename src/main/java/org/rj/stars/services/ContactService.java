/*
 * Matches contacts: upload sends phone numbers, and more pages through the matched contacts from
 * start, reading each one into ContactBean.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.services.result.ServiceResult;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ContactService {
	@GET("/contact/findContact")
	public void more(@Query("start")int start,ServiceResult<List<ContactBean>> callback);

	/** 上传手机通讯录中的号码(逗号分隔)，服务器据此找出已注册的联系人 */
	@FormUrlEncoded
	@POST("/contact/upload")
	public void upload(@Field("phones") String phones, ServiceResult<Object> callback);
	
	/**
	 * Each public field is filled from the reply by name, so snake_case names such as
	 * im_client_id, s_rank and t_rank must stay as written.
	 */
	public static class ContactBean{

		public String type;

		public String nickname;

		public String avatar;

		public String im_client_id;

		public int s_rank;

		public int t_rank;

		public int status;

		public int id;

		public int popularity;

	}

}
