/*
 * Declares the account endpoints: coin balance with popularity, and a paged list of invited users
 * with totals. Each method is asynchronous and returns nothing, and the reply is read into the
 * nested type and passed to the callback. getAccountCoins and getBalanceCoins both request
 * /user/coin but read the reply into different shapes: one has a float coin and popularity, the
 * other only a long coin.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.UserBean;
import org.rj.stars.services.result.ServiceResult;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface AccountService {
	
	@GET("/user/coin")
	public void getAccountCoins(Callback<CoinResult> result);
	
	/**
	 * since_id and rowCount page through the list, and each int is sent as its decimal text.
	 */
	@GET("/invitation/new")
	public void getInvited(@Query("since_id") int sinceId,
			@Query("rowCount") int rowCount,
			Callback<InvitedHolder> callback);
	
	@GET("/user/coin")
	public void getBalanceCoins(ServiceResult<BalanceCoin> callback);

	class CoinResult
	{
		/**
		 * Kept as a float, so fractional amounts survive; BalanceCoin reads the same reply key as
		 * a long.
		 */
		public float coin;
		public int popularity;
	}

	class InvitedUser
	{
		private UserBean user;

		private int created;

		private int id;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public UserBean getUserBean() {
			return user;
		}
		public int getCreated() {
			return created;
		}
		public void setUserBean(UserBean userBean) {
			this.user = userBean;
		}
		public void setCreated(int created) {
			this.created = created;
		}
	}

	/**
	 * One page of invitations, holding the users on that page together with totals and a subsidy
	 * amount.
	 */
	class InvitedHolder{

		private List<InvitedUser> users;

		private int totalUsers;

		private float totalCoins;

		private float subsidy;

		public List<InvitedUser> getUsers() {
			return users;
		}

		public int getTotalUsers() {
			return totalUsers;
		}

		public float getTotalCoins() {
			return totalCoins;
		}

		public void setUsers(List<InvitedUser> users) {
			this.users = users;
		}

		public void setTotalUsers(int totalUsers) {
			this.totalUsers = totalUsers;
		}

		public void setTotalCoins(float totalCoins) {
			this.totalCoins = totalCoins;
		}

		public float getSubsidy() {
			return subsidy;
		}

		public void setSubsidy(float subsidy) {
			this.subsidy = subsidy;
		}
	}
	
	public class BalanceCoin {
		public long coin;
	}
}
