/*
 * A named price range with integer bounds min and max. The three-argument constructor sets all
 * three, and the empty one leaves zeros and a null name.
 */
package com.velralio.ninewine.entity;

public class Price {
	private String price_name;
	private int min;
	private int max;

	public Price() {

	}

	public Price(String price_name, int min, int max) {
		super();
		this.price_name = price_name;
		this.min = min;
		this.max = max;
	}

	public String getPrice_name() {
		return price_name;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

}
