/*
 * Mutable data holder for one focus entry: a picture link, a web link, integer ids, a type code
 * and an introduction text. Each getter and setter passes its value through unchanged, so fields
 * never set keep Java's defaults of 0 and null.
 */
package org.rj.stars.beans;

public class Focus {

	private int fid;
	private int focusType;
	private String picUrl;
	private int bizId;
	private String webUrl;
	private String introduction;

	

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getFocusType() {
		return focusType;
	}

	public void setFocusType(int focusType) {
		this.focusType = focusType;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getBizId() {
		return bizId;
	}

	public void setBizId(int bizId) {
		this.bizId = bizId;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}



}
