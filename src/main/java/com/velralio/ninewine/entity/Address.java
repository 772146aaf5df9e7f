/*
 * Holds one saved delivery address in read-only fields with getters only. It is Serializable,
 * which lets it be put into an Intent extra.
 */
package com.velralio.ninewine.entity;

import java.io.Serializable;

public class Address implements Serializable {
	private int address_id;
	private String consignee;
	private String mobile;
	/**
	 * 完整地址，用于显示
	 */
	private String address;
	/**
	 * 所在地区
	 */
	private String cs;
	/**
	 * 详细地址
	 */
	private String dz;
	/**
	 * 1为默认地址
	 */
	private int is_default;

	public int getAddress_id() {
		return address_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getCs() {
		return cs;
	}

	public String getDz() {
		return dz;
	}

	public int getIs_default() {
		return is_default;
	}

}
