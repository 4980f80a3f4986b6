/*
 * Holds two GET endpoints for coin activities. The first reads the activity state, an activation
 * value and the invite reward into AllCoinHolder; the second submits an invite code and gets an
 * Integer back through the callback.
 */
package org.rj.stars.services;

import org.rj.stars.services.result.ServiceResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface ActivityService {
	@GET("/activity/all/coin")
	public void getAllCoinActivity(ServiceResult<AllCoinHolder> callback);
	/**
	 * The code string is sent as the inviteCode query parameter.
	 */
	@GET("/activity/invite/activate")
	public void activateInviteCode(@Query("inviteCode")String inviteCode,ServiceResult<Integer> callback);
	
	public class AllCoinHolder{
		private int activityState;
		/**
		 * Held as an int rather than a boolean, so it keeps whatever number the server sends.
		 */
		private int isActivated;
		private int inviteCoin;
		public int getActivityState() {
			return activityState;
		}
		public void setActivityState(int activityState) {
			this.activityState = activityState;
		}
		public int getIsActivated() {
			return isActivated;
		}
		public void setIsActivated(int isActivated) {
			this.isActivated = isActivated;
		}
		public int getInviteCoin() {
			return inviteCoin;
		}
		public void setInviteCoin(int inviteCoin) {
			this.inviteCoin = inviteCoin;
		}
		
	}
}
