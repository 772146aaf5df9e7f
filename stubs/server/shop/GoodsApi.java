// 商城服务器的替身（stand-in for the shop's server）：/appapi/GOODSAPI.php —— 首页、商品目录、筛选、详情、收藏、代驾、版本。
package shop;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static shop.ShopServer.HOST;
import static shop.ShopServer.d;
import static shop.ShopServer.fail;
import static shop.ShopServer.i;
import static shop.ShopServer.list;
import static shop.ShopServer.ok;
import static shop.ShopServer.s;

class GoodsApi {

	static Object handle(String action, Map<String, String> p) {
		Data db = ShopServer.db;
		String uid = s(p, "user_id"), cat = s(p, "cat_id");
		switch (action) {
		case "banner":
			return ok("", db.banner);
		case "tj":
			return ok("", db.tj);
		case "ad":
			return ok("", db.ad);
		case "brand_ad": {
			// 品牌推荐：banner_id 是品牌 id，点开后按 cat_id 与品牌查商品
			List<Data.Advert> l = new ArrayList<Data.Advert>();
			for (Data.Category c : db.categories) {
				for (Data.Brand b : c.brand) {
					if (db.brand_ad.contains(b.bid)) {
						Data.Advert a = new Data.Advert();
						a.banner_id = b.bid;
						a.cat_id = b.cat_id;
						a.linkname = b.brand_name;
						a.linkpic = b.logo;
						l.add(a);
					}
				}
			}
			return ok("", l);
		}
		case "search_keyword":
			return ok("", db.keywords);
		case "promote_goods":
		case "promote_list":
			return goods(g -> db.cx(g), null, p);
		case "hot_goods":
			// 热销：按销量取前 30 件（首页每次“更多”多显示 10 件）
			return goods(g -> g.jf == 0, Comparator.comparingInt((Data.Goods g) -> -g.sales), Map.of("size", "30"));
		case "love_goods":
			// 猜你喜欢：评价最多、销量最高的 8 件
			return goods(g -> g.jf == 0, Comparator.comparingInt((Data.Goods g) -> -db.comments(g.goods_id).size())
					.thenComparingInt(g -> -g.sales), Map.of("size", "8"));
		case "jifen_list":
			return goods(g -> g.jf > 0, null, p);
		case "goodstype":
			return goods(g -> g.types.contains(cat), null, p);
		case "cat_goods":
			return goods(g -> String.valueOf(g.cat_id).equals(cat), null, p);
		case "brand_goods":
			return goods(g -> String.valueOf(g.cat_id).equals(cat) && g.brand_id.equals(s(p, "brand_id")), null, p);
		case "search_list": {
			String key = s(p, "title");
			return goods(g -> {
				Data.Category c = db.category(g.cat_id);
				Data.Brand b = c == null ? null : c.brand(g.brand_id);
				return (g.goods_name + (c == null ? "" : c.cat_name) + (b == null ? "" : b.brand_name) + g.attrs).contains(key);
			}, null, p);
		}
		case "search_goods": {
			// 筛选：品牌 bid、价格区间 min–max（max 为 0 表示不设上限）、属性值 filter_attr，空值不筛
			String bid = s(p, "bid"), attr = s(p, "filter_attr");
			double min = d(s(p, "min")), max = d(s(p, "max"));
			return goods(g -> String.valueOf(g.cat_id).equals(cat) && (bid.isEmpty() || g.brand_id.equals(bid))
					&& db.price(g) >= min && (max <= 0 || db.price(g) < max) && (attr.isEmpty() || g.attrs.contains(attr)), null, p);
		}
		case "get_category": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Data.Category c : db.categories) {
				l.add(Map.of("cat_id", c.cat_id, "cat_name", c.cat_name, "brand", c.brand));
			}
			return ok("", l);
		}
		case "get_att": {
			// [{"attr_name":"产地","attr":[Attr…]}, …, {"attr_name":"品牌","attr":[Brand…]}, {"attr_name":"价格","attr":[Price…]}]
			Data.Category c = db.category(i(cat));
			if (c == null) {
				return fail("没有该分类");
			}
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			int n = 0;
			for (Map.Entry<String, List<String>> e : c.attrs.entrySet()) {
				n++;
				List<Map<String, String>> values = new ArrayList<Map<String, String>>();
				for (String v : e.getValue()) {
					values.add(Map.of("attr_id", String.valueOf(n), "filter_attr", v, "attr_value", v));
				}
				l.add(Map.of("attr_name", e.getKey(), "attr", values));
			}
			l.add(Map.of("attr_name", "品牌", "attr", c.brand));
			l.add(Map.of("attr_name", "价格", "attr", db.prices));
			return ok("", l);
		}
		case "goods_view": {
			Data.Goods g = db.goods(s(p, "id"));
			if (g == null) {
				return fail("商品不存在");
			}
			Map<String, Object> m = db.good(g);
			List<Data.Comment> cs = db.comments(g.goods_id);
			long left = Math.max(0, g.promote_end - Data.now()) / 1000;
			m.put("goods_img", g.goods_img);
			m.put("dtime", String.valueOf(left / 86400));
			m.put("Htime", String.valueOf(left % 86400 / 3600));
			m.put("itime", String.valueOf(left % 3600 / 60));
			m.put("stime", String.valueOf(left % 60));
			m.put("num", cs.size());
			m.put("hpl", (cs.isEmpty() ? 100 : cs.stream().filter(c -> i(c.comment_rank) >= 4).count() * 100 / cs.size()) + "%");
			Data.Collect c = Data.find(db.collects, x -> x.user_id.equals(uid) && x.goods_id.equals(g.goods_id));
			m.put("rec_id", c == null ? "" : c.rec_id);
			return ok("", m);
		}
		case "collect_list": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Data.Collect c : db.collects) {
				if (c.user_id.equals(uid)) {
					Map<String, Object> m = db.good(db.goods(c.goods_id));
					m.put("rec_id", c.rec_id);
					l.add(m);
				}
			}
			return list(l, p);
		}
		case "add_collect": {
			String gid = s(p, "goods_id");
			if (db.user(uid) == null || db.goods(gid) == null) {
				return fail(db.user(uid) == null ? "请先登录" : "商品不存在");
			}
			Data.Collect c = Data.find(db.collects, x -> x.user_id.equals(uid) && x.goods_id.equals(gid));
			if (c == null) {
				c = new Data.Collect();
				c.rec_id = db.next();
				c.user_id = uid;
				c.goods_id = gid;
				db.collects.add(0, c);
			}
			return ok(c.rec_id, null);
		}
		case "delete_collect":
			return db.collects.removeIf(x -> x.rec_id.equals(s(p, "rec_id"))) ? ok("已取消收藏", null) : fail("该收藏不存在");
		case "dj": {
			if (s(p, "mobile").isEmpty() || s(p, "content").isEmpty() || s(p, "mdd").isEmpty()) {
				return fail("请填写手机号、位置和目的地");
			}
			Map<String, String> b = new LinkedHashMap<String, String>(p);
			b.remove("action");
			b.put("add_time", ShopServer.now("yyyy-MM-dd HH:mm:ss"));
			db.bookings.add(b);
			return ok("预约成功，代驾司机将尽快与您联系", null);
		}
		case "az": {
			// 版本：第 0 项是更新包地址，第 1 项是新版本号
			List<Map<String, String>> l = List.of(Map.of("IOS_news", HOST + db.apk), Map.of("IOS_news", db.version));
			return ok("", l);
		}
		default:
			return fail("未知的操作：" + action);
		}
	}

	/** 按条件（与排序）取商品，分页后答成 app 的 Good 列表 */
	private static Object goods(Predicate<Data.Goods> f, Comparator<Data.Goods> order, Map<String, String> p) {
		Data db = ShopServer.db;
		List<Data.Goods> l = db.goods.stream().filter(f).collect(Collectors.toList());
		if (order != null) {
			l.sort(order);
		}
		return list(l.stream().map(db::good).collect(Collectors.toList()), p);
	}
}
