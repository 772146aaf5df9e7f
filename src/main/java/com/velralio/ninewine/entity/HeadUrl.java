/*
 * Wraps a single String, userphoto, which either constructor can set; the empty one leaves it
 * null.
 */
package com.velralio.ninewine.entity;

public class HeadUrl {
	private String userphoto;

	public HeadUrl() {
		super();
	}

	public HeadUrl(String userphoto) {
		super();
		this.userphoto = userphoto;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public void setUserphoto(String userphoto) {
		this.userphoto = userphoto;
	}

}
