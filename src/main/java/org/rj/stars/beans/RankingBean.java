/*
 * Pairs a UserBean with a count kept in the popularity field, which getGifts and setGifts read and
 * write.
 */
package org.rj.stars.beans;

public class RankingBean {
	private int popularity;
	private UserBean user;

	public int getGifts() {
		return popularity;
	}

	public void setGifts(int gifts) {
		this.popularity = gifts;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

}
