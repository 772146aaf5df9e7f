/*
 * Holds four string values for a brand: cat_id, bid, brand_name and logo. The four-argument
 * constructor sets them together, and the empty one leaves them null. It is Serializable, so it
 * fits in an Intent extra.
 */
package com.velralio.ninewine.entity;

import java.io.Serializable;

public class Brand implements Serializable {
	private String cat_id;
	private String bid;
	private String brand_name;
	private String logo;

	public Brand() {

	}

	public Brand(String cat_id, String bid, String brand_name, String logo) {
		super();
		this.cat_id = cat_id;
		this.bid = bid;
		this.brand_name = brand_name;
		this.logo = logo;
	}

	public String getCat_id() {
		return cat_id;
	}

	public String getBid() {
		return bid;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getLogo() {
		return logo;
	}

}
