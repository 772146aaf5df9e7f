/*
 * Groups a category name with the list of Brand entries under it.
 */
package com.velralio.ninewine.entity;

import java.util.List;

public class Category {
	private String cat_name;
	private List<Brand> brand;

	public String getCat_name() {
		return cat_name;
	}

	public List<Brand> getBrand() {
		return brand;
	}

}
