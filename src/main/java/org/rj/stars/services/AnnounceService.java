/*
 * Most announcement endpoints take one string parameter named announce that carries the whole
 * request. The list and paging endpoints instead take typed ints such as aid, start and sinceId.
 * Replies come back asynchronously through ServiceResult callbacks and are typed as bean lists, a
 * single bean, or Object and None where the body is not used. Two paths carry a /2/ segment, and
 * enrollments and ranks each have one call keyed by the announce string and one keyed by aid with
 * paging.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.AnEnrollReview;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.beans.AnnounceEnrollBean;
import org.rj.stars.beans.AnnouncePreviewBean;
import org.rj.stars.beans.AnnounceRankBean;
import org.rj.stars.beans.AnnounceReviewBean;
import org.rj.stars.beans.NewCommentBean;
import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AnnounceService {
	
	@GET("/announce/getAnnounce")
	public void getAnnounce(@Query("announce")String announceQuery,ServiceResult<List<AnnounceBean>> callback);
	
	@GET("/announce/getAnnounceComment")
	public void getAnnounceComment(@Query("announce")String announceQuery,ServiceResult<List<NewCommentBean>> callback);
	
	/**
	 * Writes a comment through a GET request, with everything it needs packed into the announce
	 * string.
	 */
	@GET("/announce/insertComment")
	public void insertComment(@Query("announce")String announceQuery,ServiceResult<Object> callback);
	
	@GET("/announce/2/getAnnounceEnrollByAid")
	public void getAnnounceEnrollByAid(@Query("announce")String announceQuery,ServiceResult<List<AnnounceEnrollBean>> callback);
	
	@GET("/announce/getAnnounceByAid")
	public void getAnnounceByAid(@Query("announce")String announceQuery,ServiceResult<AnnounceBean> callback);
	
	/**
	 * The method name is spelled the same way as the server path, and the path string is what the
	 * server matches.
	 */
	@GET("/announce/inserAnnounceEnroll")
	public void inserAnnounceEnroll(@Query("announce")String announceQuery,ServiceResult<Object> callback);
	
	@GET("/announce/updateAnnounceNum")
	public void updateAnnounceNum(@Query("announce")String announceQuery,ServiceResult<Object> callback);
	
	@GET("/announce/userAnnounceList")
	public void getUserAnnounceList(@Query("sinceId")int sinceId,
			@Query("targetUid")int targetUid,ServiceResult<List<AnnounceBean>> callback);
	
	/**
	 * city is a String, so a null city leaves the parameter out of the URL, while the three int
	 * filters are always sent.
	 */
	@GET("/announce/getAnnounceList")
	public void getAnnounceList(@Query("sex")int sex,@Query("type")int type,@Query("city")String city,
			@Query("start")int start,
			ServiceResult<List<AnnounceBean>> callback);
	
	@GET("/announce/announceReview")
	public void announceReview(@Query("announce")String announce,ServiceResult<List<AnnounceReviewBean>> callback);

	@GET("/announce/reviewList")
	public void getAnnounceReviewList(@Query("start")int start,
			ServiceResult<List<AnnounceReviewBean>> callback);
	
	/**
	 * Pages the comments of one announcement by aid and sinceId, whereas getAnnounceComment takes
	 * the announce string.
	 */
	@GET("/announce/getComments")
	public void getAnnounceCommentsList(@Query("aid") int aid,@Query("sinceId")int sinceId,ServiceResult<List<NewCommentBean>> callback);
	
	@GET("/announce/announceReviewInfo")
	public void announceReviewInfo(@Query("announce") String announce, ServiceResult<AnEnrollReviewHolder> callback);
	
	@GET("/announce/getAnnouncePreview")
	public void getAnnouncePreview(@Query("aid") int aid, ServiceResult<AnnouncePreviewBean> callback);
	
	/**
	 * The Java parameter is named pid but is sent as aid, and like is sent as the text true or
	 * false.
	 */
	@GET("/announce/previewPictureLike")
	public void previewPictureLike(@Query("picId") int picId, @Query("like") boolean like, @Query("aid") int pid,ServiceResult<None> callback);
	
	@GET("/announce/2/getAnnounceRank")
	public void getAnnounceRank(@Query("announce") String announce, ServiceResult<List<AnnounceRankBean>> callback);
	
	@GET("/announce/getRanks")
	public void getRanks(@Query("aid") int aid, @Query("start") int start, ServiceResult<List<AnnounceRankBean>> callback);
	
	@GET("/announce/getAnnounceEnrolls")
	public void getAnnounceEnrolls(@Query("aid") int aid, @Query("sortType") int sortType, @Query("start") int start, ServiceResult<List<AnnounceEnrollBean>> callback);

	/**
	 * Reply of announceReviewInfo: a list of reviews plus a single picture string in rPic.
	 */
	public static class AnEnrollReviewHolder {

		private String rPic;

		private List<AnEnrollReview> result;

		public List<AnEnrollReview> getResult() {
			return result;
		}

		public void setResult(List<AnEnrollReview> result) {
			this.result = result;
		}

		public String getrPic() {
			return rPic;
		}

		public void setrPic(String rPic) {
			this.rPic = rPic;
		}
	}

	/**
	 * Result type with no fields, used by previewPictureLike, which keeps nothing from the reply.
	 */
	public static class None { }

}
