package org.rj.stars.beans;

import java.io.Serializable;

public class EventBean implements Serializable{

	public Integer count;
	
	public EventBean(Integer count){
		this.count = count;
	}
}
