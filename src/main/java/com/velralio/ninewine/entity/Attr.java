/*
 * Holds one attribute as three Strings, filled either by the three-argument constructor or by
 * setters after the empty one.
 */
package com.velralio.ninewine.entity;

public class Attr {
	private String attr_id;

	private String filter_attr;

	private String attr_value;

	public Attr() {

	}

	/**
	 * Takes id, filter, value in that order; all are Strings, so swapped arguments still compile.
	 */
	public Attr(String attr_id, String filter_attr, String attr_value) {
		super();
		this.attr_id = attr_id;
		this.filter_attr = filter_attr;
		this.attr_value = attr_value;
	}

	public String getAttr_id() {
		return attr_id;
	}

	public void setAttr_id(String attr_id) {
		this.attr_id = attr_id;
	}

	public String getFilter_attr() {
		return filter_attr;
	}

	public void setFilter_attr(String filter_attr) {
		this.filter_attr = filter_attr;
	}

	public String getAttr_value() {
		return attr_value;
	}

	public void setAttr_value(String attr_value) {
		this.attr_value = attr_value;
	}
}
