/*
 * Stand-in for Tencent's place search (com.tencent.lbssearch), written from LocateSearchActivity's
 * calls: the places that match a suggestion request.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

import java.util.List;

public class SuggestionResultObject extends BaseObject {

	public List<SuggestionData> data;

	public static class SuggestionData {
		public String title;
		public String address;
	}
}
