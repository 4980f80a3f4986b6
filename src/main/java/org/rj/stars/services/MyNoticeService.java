/*
 * Lists announcement notices either by a start value or since a timestamp. The results arrive as
 * MyNoticeBean objects, each carrying three lists of Notice entries.
 */
package org.rj.stars.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface MyNoticeService {

	@GET("/announce/notice/getAnnounceNotice")
	public void more(@Query("start") int start, ServiceResult<List<MyNoticeBean>> voidServiceResult);

	@GET("/announce/notice/list")
	public void moreList(@Query("sinceTime") long sinceTime, ServiceResult<List<MyNoticeBean>> voidServiceResult);

	/**
	 * Notice must be Serializable because MyNoticeBean holds Notice objects in its lists, and
	 * serializing the bean serializes them too.
	 */
	static class Notice implements Serializable {
		public String name;
		public int num;
		public String pic;
		public int uId;
	}

	static class MyNoticeBean implements Serializable{
		public int aId;
		public int myStatus;
		public String name;
		public int num;
		public String pic;
		public int status;//0:未开始；1：进行中；2：已结束；
		public long time;
		public int type;//0:报名；1：参赛；2：参赛和投票；
		/**
		 * A bean made by the no-arg constructor starts with empty lists here rather than null; a
		 * value from the response replaces the list.
		 */
		public List<Notice> bm=new ArrayList<>();
		public List<Notice> cx=new ArrayList<>();
		public List<Notice> cy=new ArrayList<>();
	}

	static class BMBean extends Notice {}

	static class CYBean extends Notice {}

	static class CXBean extends Notice {}
}
