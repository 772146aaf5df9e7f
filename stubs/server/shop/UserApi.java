// 商城服务器的替身（stand-in for the shop's server）：/appapi/USERAPI.php —— 注册、登录、密码、个人信息、头像、地址、代驾录音。
package shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static shop.ShopServer.fail;
import static shop.ShopServer.ok;
import static shop.ShopServer.s;

class UserApi {

	private static final Random random = new Random();
	/** 发出的验证码：手机号 → 码 */
	private static final Map<String, String> codes = new HashMap<String, String>();

	static Object handle(String action, Map<String, String> p) {
		Data db = ShopServer.db;
		String mobile = s(p, "mobile");
		Data.User u = db.user(s(p, "user_id"));
		Data.User byMobile = Data.find(db.users, x -> x.mobile_phone.equals(mobile));
		switch (action) {
		case "user_login": {
			String name = s(p, "username");
			Data.User l = Data.find(db.users, x -> (x.user_name.equals(name) || x.mobile_phone.equals(name)) && x.password.equals(s(p, "password")));
			return l == null ? fail("用户名或密码错误") : ok("登录成功", db.user(l));
		}
		case "sendcode":
		case "sendcodeupdate":
			// 没有短信网关：验证码放在 msg 里答给 app，由它比对；注册、找回密码时服务器再核对
			if (mobile.isEmpty()) {
				return fail("手机号不能为空");
			}
			if (action.equals("sendcode") == (byMobile != null)) {
				return fail(byMobile != null ? "该手机号已注册" : "该手机号未注册");
			}
			codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
			return ok(codes.get(mobile), null);
		case "user_register": {
			String name = s(p, "user_name");
			if (byMobile != null || Data.find(db.users, x -> x.user_name.equals(name)) != null) {
				return fail("该手机号已注册");
			}
			if (!s(p, "code").equals(codes.get(mobile))) {
				return fail("验证码错误");
			}
			if (name.isEmpty() || s(p, "password").isEmpty()) {
				return fail("用户名和密码不能为空");
			}
			codes.remove(mobile);
			Data.User n = new Data.User();
			n.user_id = db.next();
			n.user_name = name;
			n.password = s(p, "password");
			n.mobile_phone = mobile;
			n.name = s(p, "name");
			n.sex = "保密";
			n.birthday = n.email = n.user_photo = "";
			db.users.add(n);
			return ok("注册成功", db.user(n));
		}
		case "user_update":
			if (byMobile == null || !s(p, "code").equals(codes.get(mobile))) {
				return fail(byMobile == null ? "该手机号未注册" : "验证码错误");
			}
			codes.remove(mobile);
			byMobile.password = s(p, "password");
			return ok("密码已重置", null);
		case "update_pw":
			if (u == null || !u.password.equals(s(p, "oldpassword"))) {
				return fail(u == null ? "用户不存在" : "原密码错误");
			}
			u.password = s(p, "newspassword");
			return ok("密码修改成功", null);
		case "user_view":
			return u == null ? fail("用户不存在") : ok("", db.user(u));
		case "update_zl":
			if (u == null) {
				return fail("用户不存在");
			}
			u.name = s(p, "name");
			u.sex = s(p, "sex");
			u.birthday = s(p, "birthday");
			u.email = s(p, "email");
			return ok("修改成功", null);
		case "user_photo":
			// multipart：文件已由 ShopServer 收下，参数值是它的地址
			if (u == null || s(p, "user_photo").isEmpty()) {
				return fail(u == null ? "用户不存在" : "没有收到图片");
			}
			u.user_photo = s(p, "user_photo");
			return ok(u.user_photo, null);
		case "user_address": {
			List<Data.Address> l = new ArrayList<Data.Address>(db.addresses);
			l.removeIf(a -> !a.user_id.equals(s(p, "user_id")));
			return ok("", l);
		}
		case "add_address":
		case "edit_address": {
			Data.Address a = action.equals("add_address") ? new Data.Address()
					: Data.find(db.addresses, x -> x.address_id.equals(s(p, "address_id")) && x.user_id.equals(s(p, "user_id")));
			if (u == null || a == null) {
				return fail(u == null ? "请先登录" : "地址不存在");
			}
			if (a.address_id == null) {
				a.address_id = db.next();
				a.user_id = u.user_id;
				db.addresses.add(a);
			}
			a.consignee = s(p, "consignee");
			a.mobile = mobile;
			a.cs = s(p, "cs");
			a.dz = s(p, "dz");
			a.address = a.cs + a.dz;
			a.is_default = ShopServer.i(s(p, "is_default")) == 1 ? 1 : 0;
			// 默认地址只有一个
			if (a.is_default == 1) {
				db.addresses.forEach(x -> x.is_default = x == a || !x.user_id.equals(a.user_id) ? x.is_default : 0);
			}
			return ok(action.equals("add_address") ? "地址添加成功" : "地址修改成功", null);
		}
		case "delete_address":
			return db.addresses.removeIf(a -> a.address_id.equals(s(p, "address_id"))) ? ok("地址已删除", null) : fail("地址不存在");
		case "yydj":
			// 代驾的语音留言（multipart 的 FileName），与预约一起留存
			if (u == null || s(p, "FileName").isEmpty()) {
				return fail(u == null ? "请先登录" : "没有收到录音");
			}
			db.bookings.add(Map.of("user_id", u.user_id, "voice", s(p, "FileName"), "add_time", ShopServer.now("yyyy-MM-dd HH:mm:ss")));
			return ok(s(p, "FileName"), null);
		default:
			return fail("未知的操作：" + action);
		}
	}
}
