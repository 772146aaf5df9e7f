/*
 * Immutable entry whose drawable is a local resource id, which ClassificationAdapter hands to
 * setImageResource for the icon.
 */
package com.velralio.ninewine.entity;

/**
 * 首页分类：分类id、名称、本地图标
 */
public class Classification {
	private int id;
	private String name;
	private int drawable;

	public Classification(int id, String name, int drawable) {
		super();
		this.id = id;
		this.name = name;
		this.drawable = drawable;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getDrawable() {
		return drawable;
	}

}
