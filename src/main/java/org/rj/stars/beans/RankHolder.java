/*
 * Groups an int rank with a list of RankingBean entries; setUsers stores the caller's list itself
 * and getUsers returns that same reference.
 */
package org.rj.stars.beans;

import java.util.List;

public class RankHolder {
	private int rank;
	private List<RankingBean> users;

	public List<RankingBean> getUsers() {
		return users;
	}

	public int getRank() {
		return rank;
	}

	public void setUsers(List<RankingBean> users) {
		this.users = users;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

}
