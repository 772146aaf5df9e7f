/*
 * Pairs a list of Good items with a total price kept as text.
 */
package com.velralio.ninewine.entity;

import java.util.List;

public class Cart {
	private List<Good> goods;
	private String totalprice;

	public List<Good> getGoods() {
		return goods;
	}

	public String getTotalprice() {
		return totalprice;
	}

}
