/*
 * Pairs a UserBean with a latest-post string and a friend flag; the flag is read with isFriend()
 * but written with setIsFriend(), so the two names differ in form.
 */
package org.rj.stars.beans;

public class FriendBean {
	private UserBean user;
	private String latest_post;
	private boolean isFriend;

	public UserBean getUser() {
		return user;
	}

	public String getLatest_post() {
		return latest_post;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public void setLatest_post(String latest_post) {
		this.latest_post = latest_post;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

}
