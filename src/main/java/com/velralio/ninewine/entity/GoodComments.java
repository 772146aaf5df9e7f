/*
 * One product comment as read-only strings; comment_rank and add_time are text too and must be
 * parsed before any arithmetic.
 */
package com.velralio.ninewine.entity;

public class GoodComments {
	private String user_name;
	private String add_time;
	private String content;
	private String comment_rank;

	public String getUser_name() {
		return user_name;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getContent() {
		return content;
	}

	public String getComment_rank() {
		return comment_rank;
	}

}
