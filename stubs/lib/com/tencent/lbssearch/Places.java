/*
 * Part of the stand-in for Tencent's place search (com.tencent.lbssearch): the places that
 * TencentSearch.suggestion() searches, in place of the map service. One "title|address|region"
 * a line; the region names the province and city.
 */
package com.tencent.lbssearch;

import com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Places {

	private static final String[] PLACES = {
		"三坊七巷|福建省福州市鼓楼区南后街|福建省福州市",
		"五一广场|福建省福州市鼓楼区五一中路|福建省福州市",
		"东街口|福建省福州市鼓楼区八一七北路|福建省福州市",
		"西湖公园|福建省福州市鼓楼区湖滨路|福建省福州市",
		"福州火车站|福建省福州市晋安区华林路|福建省福州市",
		"福州南站|福建省福州市仓山区南站路|福建省福州市",
		"福州大学|福建省福州市闽侯县学园路|福建省福州市",
		"福州长乐国际机场|福建省福州市长乐区机场路|福建省福州市",
		"鼓浪屿|福建省厦门市思明区鼓浪屿|福建省厦门市",
		"中山路步行街|福建省厦门市思明区中山路|福建省厦门市",
		"厦门大学|福建省厦门市思明区思明南路|福建省厦门市",
		"曾厝垵|福建省厦门市思明区环岛南路|福建省厦门市",
		"SM城市广场|福建省厦门市湖里区嘉禾路|福建省厦门市",
		"厦门北站|福建省厦门市集美区岩内路|福建省厦门市",
		"集美学村|福建省厦门市集美区嘉庚路|福建省厦门市",
		"厦门高崎国际机场|福建省厦门市湖里区高崎南路|福建省厦门市",
		"开元寺|福建省泉州市鲤城区西街|福建省泉州市",
		"清源山|福建省泉州市丰泽区清源山路|福建省泉州市",
		"泉州火车站|福建省泉州市丰泽区站前大道|福建省泉州市",
		"外滩|上海市黄浦区中山东一路|上海市",
		"人民广场|上海市黄浦区人民大道|上海市",
		"上海火车站|上海市静安区秣陵路|上海市",
	};

	/** 名称或地址含有关键字(不分大小写), 且在给定区域内的地点 */
	static List<SuggestionData> find(String keyword, String region) {
		String key = keyword.trim().toLowerCase(Locale.ROOT);
		List<SuggestionData> list = new ArrayList<SuggestionData>();
		for (String line : PLACES) {
			String[] place = line.split("\\|");
			if ((place[0].toLowerCase(Locale.ROOT).contains(key) || place[1].toLowerCase(Locale.ROOT).contains(key))
					&& (region == null || place[2].contains(region))) {
				SuggestionData data = new SuggestionData();
				data.title = place[0];
				data.address = place[1];
				list.add(data);
			}
		}
		return list;
	}
}
