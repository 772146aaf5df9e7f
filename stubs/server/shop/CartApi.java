// 商城服务器的替身（stand-in for the shop's server）：/appapi/CARTAPI.php —— 购物车、运费、下单、订单、评价、优惠券、余额、积分。
package shop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static shop.ShopServer.d;
import static shop.ShopServer.fail;
import static shop.ShopServer.i;
import static shop.ShopServer.list;
import static shop.ShopServer.money;
import static shop.ShopServer.ok;
import static shop.ShopServer.s;

class CartApi {

	static Object handle(String action, Map<String, String> p) {
		Data db = ShopServer.db;
		String uid = s(p, "user_id");
		Data.User u = db.user(uid);
		Data.Goods g = db.goods(s(p, "goods_id"));
		Data.Order o = Data.find(db.orders, x -> x.order_id.equals(s(p, "order_id")) || x.order_sn.equals(s(p, "order_sn")));
		switch (action) {
		case "add_cat":
		case "zj_cat":
		case "add_jfcat": {
			// 加入购物车；立即购买与积分兑换各建一行，msg 答这一行的 rec_id
			if (u == null || g == null || action.equals("add_jfcat") != g.jf > 0) {
				return fail(u == null ? "请先登录" : g == null ? "商品不存在" : "该商品不能这样购买");
			}
			String kind = action.equals("add_cat") ? "cart" : action.equals("zj_cat") ? "direct" : "jf";
			int num = Math.max(1, i(s(p, kind.equals("cart") ? "goods_num" : "goods_number")));
			Data.CartLine c = kind.equals("cart") ? Data.find(db.carts, x -> x.user_id.equals(uid) && x.goods_id.equals(g.goods_id) && x.kind.equals("cart")) : null;
			if (c == null) {
				c = new Data.CartLine();
				c.rec_id = db.next();
				c.user_id = uid;
				c.goods_id = g.goods_id;
				c.kind = kind;
				db.carts.add(c);
			}
			c.num += num;
			return ok(kind.equals("cart") ? "已加入购物车" : c.rec_id, null);
		}
		case "get_cartview": {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			double total = 0;
			for (Data.CartLine c : db.carts) {
				if (c.user_id.equals(uid) && c.kind.equals("cart")) {
					l.add(line(c));
					total += db.price(db.goods(c.goods_id)) * c.num;
				}
			}
			return ok("", Map.of("goods", l, "totalprice", money(total)));
		}
		case "update_cart": {
			Data.CartLine c = Data.find(db.carts, x -> x.rec_id.equals(s(p, "rec_id")));
			if (c == null || i(s(p, "goods_number")) < 1) {
				return fail(c == null ? "购物车中没有该商品" : "数量不能小于1");
			}
			c.num = i(s(p, "goods_number"));
			return ok("数量已修改", null);
		}
		case "delete_cart": {
			List<String> ids = Arrays.asList(s(p, "rec_id").split(","));
			return db.carts.removeIf(c -> c.user_id.equals(uid) && ids.contains(c.rec_id)) ? ok("已从购物车移除", null) : fail("购物车中没有该商品");
		}
		case "yf":
			// 运费：不满 freight[0] 元收 freight[1] 元（app 以整数读）
			return ok(String.valueOf(d(s(p, "money")) < db.freight[0] ? (int) db.freight[1] : 0), null);
		case "work_time":
			return ok(db.work_time, null);
		case "add_order":
		case "add_jforder":
			return order(db, u, p, action.equals("add_jforder"));
		case "order_list":
		case "order_jflist": {
			String st = s(p, "order_status");
			boolean jf = action.equals("order_jflist");
			return list(db.orders.stream().filter(x -> x.user_id.equals(uid) && (x.integral > 0) == jf
					&& (st.isEmpty() || st.equals("全部订单") || x.order_status.equals(st))).collect(Collectors.toList()), p);
		}
		case "order_view":
			return o == null ? fail("订单不存在") : ok("", o);
		case "delete_order":
			return change(o, "待付款", "已取消", "订单已取消");
		case "spjf":
			// 确认收货前记入这单商品的积分，每单只记一次；msg 答这次记入的积分
			if (o == null || !o.order_status.equals("待收货")) {
				return fail("订单状态不符");
			}
			int points = o.credited ? 0 : o.spjf;
			if (!o.credited && o.spjf > 0) {
				Data.User owner = db.user(o.user_id);
				owner.jf += o.spjf;
				db.record(owner, "获得", o.spjf, "订单" + o.order_sn + "购物赠送");
			}
			o.credited = true;
			return ok(String.valueOf(points), null);
		case "qrsh":
			return change(o, "待收货", "待评价", "已确认收货");
		case "pj": {
			if (o == null || u == null || !o.user_id.equals(uid) || !o.order_status.equals("待评价")) {
				return fail("该订单不能评价");
			}
			for (Map<String, Object> m : o.goods) {
				Data.Comment c = new Data.Comment();
				c.goods_id = (String) m.get("goods_id");
				c.user_name = u.name == null || u.name.isEmpty() ? u.user_name : u.name;
				c.comment_rank = String.valueOf(Math.max(1, Math.min(5, i(s(p, "fs")))));
				c.content = s(p, "content");
				c.add_time = ShopServer.now("yyyy-MM-dd HH:mm:ss");
				db.comments.add(0, c);
			}
			o.order_status = "已评价";
			return ok("评价成功", null);
		}
		case "comment_list":
			return list(db.comments(s(p, "goods_id")), p);
		case "yhj": {
			List<Data.Voucher> l = new ArrayList<Data.Voucher>(db.vouchers);
			l.removeIf(v -> !usable(v, uid));
			return ok("", l);
		}
		case "IScx":
			// 这单能否用优惠券：含促销商品的不能
			return o == null || o.cx ? fail(o == null ? "订单不存在" : "促销商品不能使用优惠券") : ok("可以使用优惠券", null);
		case "money":
			// 余额在 data 里（PayActivity、RechargeActivity 读 getData）
			return u == null ? fail("用户不存在") : ok("", money(u.money));
		case "pay_order": {
			// 用余额支付；yhj 是所用优惠券的面值（0 为不用），用掉该用户一张这个面值的可用券
			double yhj = d(s(p, "yhj"));
			Data.Voucher v = yhj > 0 ? Data.find(db.vouchers, x -> usable(x, uid) && d(x.user_money) == yhj) : null;
			if (u == null || o == null || !o.user_id.equals(uid) || !o.order_status.equals("待付款")) {
				return fail("该订单不能支付");
			}
			if (yhj > 0 && (v == null || o.cx)) {
				return fail(v == null ? "优惠券不可用" : "促销商品不能使用优惠券");
			}
			double pay = Math.max(0, o.sfk - (v == null ? 0 : d(v.user_money)));
			if (u.money < pay) {
				return fail("余额不足，请先充值");
			}
			u.money -= pay;
			if (v != null) {
				v.used = true;
			}
			o.order_status = "待收货";
			return ok("支付成功", money(u.money));
		}
		case "pay_moneylist":
			// 充值到账：余额加上所充金额，data 答新余额
			if (u == null || d(s(p, "money")) <= 0) {
				return fail(u == null ? "用户不存在" : "充值金额有误");
			}
			u.money += d(s(p, "money"));
			return ok("充值成功", money(u.money));
		case "jf_list": {
			List<Data.Record> l = new ArrayList<Data.Record>(db.records);
			l.removeIf(r -> !r.user_id.equals(uid));
			return list(l, p);
		}
		default:
			return fail("未知的操作：" + action);
		}
	}

	/** 购物车行答成 app 的 Good：goods_number 是数量，goods_price 是现价 */
	private static Map<String, Object> line(Data.CartLine c) {
		Data db = ShopServer.db;
		Data.Goods g = db.goods(c.goods_id);
		Map<String, Object> m = db.good(g);
		m.put("cart_id", c.rec_id);
		m.put("goods_price", money(db.price(g)));
		m.put("goods_number", String.valueOf(c.num));
		return m;
	}

	/** 下单：把 rec_id 列出的购物车行变成订单并移出购物车。积分兑换扣积分；货到付款与兑换直接待收货，在线支付待付款 */
	private static Object order(Data db, Data.User u, Map<String, String> p, boolean jf) {
		List<String> ids = Arrays.asList(s(p, "rec_id").split(","));
		List<Data.CartLine> lines = u == null ? List.of() : db.carts.stream()
				.filter(c -> c.user_id.equals(u.user_id) && ids.contains(c.rec_id) && c.kind.equals("jf") == jf).collect(Collectors.toList());
		if (lines.isEmpty()) {
			return fail(u == null ? "请先登录" : "没有要结算的商品");
		}
		Data.Order o = new Data.Order();
		double total = 0;
		for (Data.CartLine c : lines) {
			Data.Goods g = db.goods(c.goods_id);
			Map<String, Object> m = line(c);
			m.keySet().retainAll(List.of("goods_id", "goods_name", "goods_img", "goods_price", "goods_number", "jf", "spjf"));
			o.goods.add(m);
			total += db.price(g) * c.num;
			o.integral += g.jf * c.num;
			o.spjf += g.spjf * c.num;
			o.cx |= db.cx(g);
		}
		if (jf && u.jf < o.integral) {
			return fail("积分不足，无法兑换");
		}
		for (Data.CartLine c : lines) {
			db.goods(c.goods_id).sales += c.num;
		}
		db.carts.removeAll(lines);
		o.order_id = db.next();
		o.order_sn = ShopServer.now("yyyyMMddHHmmss") + o.order_id;
		o.user_id = u.user_id;
		o.consignee = s(p, "consignee");
		o.mobile = s(p, "mobile");
		o.address = s(p, "address");
		o.best_time = s(p, "best_time");
		o.postscript = s(p, "postscript");
		o.fh_time = s(p, "fh_time");
		o.pay_name = jf ? "积分兑换" : s(p, "pay_name");
		o.inv_type = s(p, "inv_type").equals("1") ? "1" : "0";
		o.add_time = ShopServer.now("yyyy-MM-dd HH:mm:ss");
		o.money = money(jf ? 0 : total);
		o.sfk = jf ? 0 : total + (total < db.freight[0] ? db.freight[1] : 0);
		o.order_status = jf || o.pay_name.equals("货到付款") ? "待收货" : "待付款";
		if (jf) {
			u.jf -= o.integral;
			db.record(u, "消费", o.integral, "兑换" + o.goods.get(0).get("goods_name"));
		}
		db.orders.add(0, o);
		return ok(jf ? "兑换成功" : "订单提交成功", o.order_sn);
	}

	/** 订单从 from 状态改为 to 状态 */
	private static Object change(Data.Order o, String from, String to, String msg) {
		if (o == null || !o.order_status.equals(from)) {
			return fail("订单状态不符");
		}
		o.order_status = to;
		return ok(msg, null);
	}

	private static boolean usable(Data.Voucher v, String uid) {
		return v.user_id.equals(uid) && !v.used && v.change_time.compareTo(ShopServer.now("yyyy-MM-dd")) >= 0;
	}
}
