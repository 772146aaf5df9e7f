/*
 * Serializable, so it travels in an Intent extra; user_money is text that PayActivity parses as a
 * number.
 */
package com.velralio.ninewine.entity;

import java.io.Serializable;

public class Voucher implements Serializable {
	private String user_money;
	private String change_time;

	public String getUser_money() {
		return user_money;
	}

	public String getChange_time() {
		return change_time;
	}

}
