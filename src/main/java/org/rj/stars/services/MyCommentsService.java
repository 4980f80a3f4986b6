/*
 * Fetches a list of comments from /contact/findCommon for a given start value, delivered as
 * MyCommentBean objects. Each bean nests a FromUser and a ToUser, which are two separate classes
 * with the same fields.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface MyCommentsService {

	@GET("/contact/findCommon")
	public void more(@Query("start") int start, ServiceResult<List<MyCommentBean>> voidServiceResult);

	static class MyCommentBean {
		public String content;
		public long created;
		public FromUser fromUser;
		public int id;
		public String resContent;
		public int resId;
		public int resSubType;
		public String resThumb;
		public int resType;
		public int resUserId;
		public String resUserName;
		public ToUser toUser;
	}

	static class FromUser {
		public String avatar;
		public String bg;
		public String career;
		public int id;
		public String nickname;
		public String realname;
		/**
		 * sRank and tRank are boxed Integers, so they stay null when the response omits them,
		 * whereas an int field would default to 0.
		 */
		public Integer sRank;

		public Integer tRank;
		public String type;
	}

	static class ToUser {
		public String avatar;
		public  String bg;
		public String career;
		public int id;
		public String nickname;
		public String realname;
		public Integer sRank;
        public Integer tRank;
		public String type;
	}
}
