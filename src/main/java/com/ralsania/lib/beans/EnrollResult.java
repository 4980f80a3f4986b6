/*
 * Serializable result that groups activity information, an enrollment record and an isEnd flag
 * behind plain accessors. Serializing it throws NotSerializableException if a non-null member is
 * not itself serializable.
 */
package com.ralsania.lib.beans;

import com.ralsania.lib.beans.analytics.ActivityInfo;

import java.io.Serializable;

public class EnrollResult implements Serializable{

	private ActivityInfo activity;
	private ActivityEnroll enroll;
	private boolean isEnd;
	
	public ActivityInfo getActivity() {
		return activity;
	}
	public void setActivity(ActivityInfo activity) {
		this.activity = activity;
	}
	public ActivityEnroll getEnroll() {
		return enroll;
	}
	public void setEnroll(ActivityEnroll enroll) {
		this.enroll = enroll;
	}
	
	public boolean isEnd() {
		return isEnd;
	}
	public void setIsEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}
	
	
}
