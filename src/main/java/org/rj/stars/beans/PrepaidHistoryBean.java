/*
 * Holds one prepaid record as an int id, a float star_coin amount and an int created value, each
 * passed through its accessor unchanged.
 */
package org.rj.stars.beans;

public class PrepaidHistoryBean {
	private int id;
	private float star_coin;
	private int created;

	public int getId() {
		return id;
	}

	public float getStar_coin() {
		return star_coin;
	}

	public int getCreated() {
		return created;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setStar_coin(float star_coin) {
		this.star_coin = star_coin;
	}

	public void setCreated(int created) {
		this.created = created;
	}

}
