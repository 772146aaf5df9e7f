/*
 * One history record of four strings, type, integral, type_goods and add_time, with getters only;
 * integral is text, not a number.
 */
package com.velralio.ninewine.entity;

public class Integral {
	/**
	 * "获得" 或其他（使用）
	 */
	private String type;
	private String integral;
	private String type_goods;
	private String add_time;

	public String getType() {
		return type;
	}

	public String getIntegral() {
		return integral;
	}

	public String getType_goods() {
		return type_goods;
	}

	public String getAdd_time() {
		return add_time;
	}

}
