/*
 * Holds one String, IOS_news, set and read only through its accessors.
 */
package com.velralio.ninewine.entity;

public class Version {
	private String IOS_news;

	public String getIOS_news() {
		return IOS_news;
	}

	public void setIOS_news(String iOS_news) {
		IOS_news = iOS_news;
	}

}
