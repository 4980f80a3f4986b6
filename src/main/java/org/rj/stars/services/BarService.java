/*
 * Holds activity endpoints for listing, detail, enrollment with the caller's coordinates, listing
 * enrollments, the enrollment result and payment. getEnrollResult and pay are keyed by an
 * enrollId, while the others use the activity id aid or a time.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.ActivityEnroll;
import org.rj.stars.beans.BarDetailInfoBean;
import org.rj.stars.beans.BarPayResult;
import org.rj.stars.beans.BarsBean;
import org.rj.stars.beans.EnrollResult;
import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface BarService {

    /**
     * sinceTime is a long, so it can carry values beyond the int range.
     */
    @GET("/activity/list/")
    public void getBarList(@Query("sinceTime") long sinceTime, @Query("type") int type, ServiceResult<BarsBean> callback);

    @GET("/activity/detail/")
    public void getBarDetailInfo(@Query("aid") int aid, ServiceResult<BarDetailInfoBean> callback);

    /**
     * Longitude and latitude are sent as decimal text, and the reply is read into the empty
     * NullObject.
     */
    @GET("/activity/enroll/")
    public void apply(@Query("aid") int aid, @Query("longitude") double longitude,
                      @Query("latitude") double latitude, ServiceResult<NullObject> callback);

    @GET("/activity/listEnroll/")
    public void getBarListEnroll(@Query("aid") int aid, @Query("sinceId") int sinceId, ServiceResult<List<ActivityEnroll>> callback);

    @GET("/activity/enrollResult/")
    public void getEnrollResult(@Query("enrollId") int enrollId, ServiceResult<EnrollResult> callback);

    @GET("/activity/pay/")
    public void pay(@Query("enrollId") int enrollId, ServiceResult<BarPayResult> callback);

    /**
     * Has no fields; it is the result type of apply, which keeps nothing from the reply.
     */
    public class NullObject {
    }

}
