// 商城服务器的替身（stand-in for the shop's server）：内存中的数据。字段名与 seed.json 及 app 实体类读取的 JSON 名相同；
// 目录、账户、地址、优惠券、积分记录、评价来自种子数据，收藏、购物车、订单、代驾预约在运行中产生。
package shop;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static shop.ShopServer.HOST;
import static shop.ShopServer.money;

class Data {

	static class Advert {
		String banner_id, cat_id, linkID, linkname, linkpic, linkType, linkurl, order;
	}

	static class Brand {
		String cat_id, bid, brand_name, logo;
	}

	static class Price {
		String price_name;
		int min, max;
	}

	static class Category {
		int cat_id;
		String cat_name;
		/** 属性名（产地、香型、种类）→ 可选值；商品的 attrs 取这些值 */
		Map<String, List<String>> attrs;
		List<Brand> brand;

		Brand brand(String bid) {
			return find(brand, b -> b.bid.equals(bid));
		}
	}

	static class Goods {
		String goods_id, goods_name, brand_id;
		int cat_id, spjf, jf, sales, promote_hours;
		double shop_price, goods_price, promote_price;
		List<String> goods_img, attrs = new ArrayList<String>(), types = new ArrayList<String>();
		/** 促销截止时刻（毫秒），启动时由 promote_hours 算出 */
		transient long promote_end;
	}

	static class User {
		String user_id, user_name, password, mobile_phone, name, sex, birthday, email, user_photo;
		double money;
		int jf;
	}

	static class Address {
		String address_id, user_id, consignee, mobile, cs, dz, address;
		int is_default;
	}

	static class Voucher {
		String bonus_id, user_id, user_money, change_time;
		boolean used;
	}

	static class Record {
		String user_id, type, integral, type_goods, add_time;
	}

	static class Comment {
		String goods_id, user_name, comment_rank, content, add_time;
	}

	static class Collect {
		String rec_id, user_id, goods_id;
	}

	/** 购物车行：kind 为 cart（购物车）、direct（立即购买）或 jf（积分兑换） */
	static class CartLine {
		String rec_id, user_id, goods_id, kind;
		int num;
	}

	static class Order {
		String order_id, order_sn, user_id, order_status, consignee, mobile, address, best_time, postscript, fh_time, pay_name,
				inv_type, add_time, money;
		double sfk;
		int integral, spjf;
		/** cx：含促销商品；credited：spjf 已记入积分 */
		boolean cx, credited;
		List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
	}

	Map<String, String> images;
	Map<String, String[]> help;
	String version, apk, work_time;
	/** [免运费的金额, 运费] */
	double[] freight;
	List<String> keywords, brand_ad;
	List<Price> prices;
	List<Category> categories;
	List<Goods> goods;
	List<Advert> banner, tj, ad;
	List<User> users;
	List<Address> addresses;
	List<Voucher> vouchers;
	List<Record> records;
	List<Comment> comments;
	List<Collect> collects = new ArrayList<Collect>();
	List<CartLine> carts = new ArrayList<CartLine>();
	List<Order> orders = new ArrayList<Order>();
	List<Map<String, String>> bookings = new ArrayList<Map<String, String>>();
	int seq = 1000;

	/** 种子里的图片路径补成完整地址，算出促销截止时刻 */
	void init() {
		long now = now();
		for (Goods g : goods) {
			g.goods_img.replaceAll(s -> HOST + s);
			g.promote_end = g.promote_hours > 0 ? now + g.promote_hours * 3600000L : 0;
		}
		for (Category c : categories) {
			for (Brand b : c.brand) {
				b.cat_id = String.valueOf(c.cat_id);
				b.logo = HOST + b.logo;
			}
		}
		for (List<Advert> l : List.of(banner, tj, ad)) {
			l.forEach(a -> a.linkpic = HOST + a.linkpic);
		}
		for (User u : users) {
			u.user_photo = HOST + u.user_photo;
		}
		addresses.forEach(a -> a.address = a.cs + a.dz);
	}

	String next() {
		return String.valueOf(++seq);
	}

	static long now() {
		return Instant.now().toEpochMilli();
	}

	static <T> T find(List<T> l, Predicate<T> f) {
		for (T t : l) {
			if (f.test(t)) {
				return t;
			}
		}
		return null;
	}

	Goods goods(String id) {
		return find(goods, g -> g.goods_id.equals(id));
	}

	User user(String id) {
		return find(users, u -> u.user_id.equals(id));
	}

	Category category(int id) {
		return find(categories, c -> c.cat_id == id);
	}

	boolean cx(Goods g) {
		return g.promote_end > now();
	}

	/** 现价：促销期内为促销价 */
	double price(Goods g) {
		return cx(g) ? g.promote_price : g.goods_price;
	}

	List<Comment> comments(String goodsId) {
		List<Comment> l = new ArrayList<Comment>(comments);
		l.removeIf(c -> !c.goods_id.equals(goodsId));
		return l;
	}

	/** 商品列表项（app 的 Good） */
	Map<String, Object> good(Goods g) {
		List<Comment> cs = comments(g.goods_id);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("goods_id", g.goods_id);
		m.put("goods_name", g.goods_name);
		m.put("goods_img", g.goods_img.get(0));
		m.put("goods_price", money(g.goods_price));
		m.put("shop_price", money(g.shop_price));
		m.put("is_cx", cx(g) ? 1 : 0);
		if (cx(g)) {
			m.put("promote_price", money(g.promote_price));
			m.put("zk", String.format("%.1f", g.promote_price * 10 / g.goods_price));
		}
		m.put("fenshu", cs.isEmpty() ? 5 : Math.round(cs.stream().mapToInt(c -> ShopServer.i(c.comment_rank)).average().getAsDouble()));
		// 积分商品没有评价，renshu 是兑换人数（ProductsAdapter 显示“已有N人兑换”）
		m.put("renshu", g.jf > 0 ? g.sales : cs.size());
		m.put("spjf", String.valueOf(g.spjf));
		if (g.jf > 0) {
			m.put("jf", String.valueOf(g.jf));
		}
		return m;
	}

	/** 用户信息（app 的 User，不含密码） */
	Map<String, Object> user(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("user_id", u.user_id);
		m.put("user_name", u.user_name);
		m.put("user_photo", u.user_photo);
		m.put("money", money(u.money));
		m.put("jf", String.valueOf(u.jf));
		m.put("name", u.name);
		m.put("sex", u.sex);
		m.put("birthday", u.birthday);
		m.put("email", u.email);
		m.put("mobile_phone", u.mobile_phone);
		return m;
	}

	void record(User u, String type, int integral, String what) {
		Record r = new Record();
		r.user_id = u.user_id;
		r.type = type;
		r.integral = String.valueOf(integral);
		r.type_goods = what;
		r.add_time = ShopServer.now("yyyy-MM-dd HH:mm:ss");
		records.add(0, r);
	}
}
