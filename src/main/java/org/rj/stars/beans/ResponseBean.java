/*
 * Carries a numeric code and a message as public, mutable fields without accessors.
 */
package org.rj.stars.beans;

public class ResponseBean {
    public int code;
    public String message;
}
