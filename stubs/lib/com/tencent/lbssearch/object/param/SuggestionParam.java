/*
 * Stand-in for Tencent's place search (com.tencent.lbssearch), written from LocateSearchActivity's
 * calls: a keyword suggestion request, optionally limited to a region (province or city name).
 */
package com.tencent.lbssearch.object.param;

public class SuggestionParam {

	private String keyword;
	private String region;

	public SuggestionParam keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SuggestionParam region(String region) {
		this.region = region;
		return this;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getRegion() {
		return region;
	}
}
