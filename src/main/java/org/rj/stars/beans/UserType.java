/*
 * Three user categories; parcels store their ordinals, so constant order matters.
 */
package org.rj.stars.beans;

public enum UserType {
	U, E, K;

	private UserType() {

	}
}
