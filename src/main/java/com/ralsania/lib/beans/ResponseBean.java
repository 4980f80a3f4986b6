/*
 * Plain response holder with a public int code and a message string, and no accessors.
 */
package com.ralsania.lib.beans;

public class ResponseBean {
	public int code;
	public String message;
}
