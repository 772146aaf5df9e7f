// 商城服务器的替身（stand-in for the shop's server, which can't be had）：JDK 的 com.sun.net.httpserver 加 Gson，
// 在 127.0.0.1:80 上按路径应答 app 的全部请求（/appapi/*.php、helpnews.php、goods.php、图片、上传的文件与更新包），
// 数据从 /shop/seed.json 读入内存，由 GoodsApi、UserApi、CartApi 真实地处理。
package shop;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {

	/** 图片、更新包与上传文件的地址前缀 */
	static final String HOST = "http://shop.example";
	static final Gson GSON = new Gson();
	static Data db;
	/** 路径 → 文件内容：生成的图片、更新包、上传的文件 */
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** 每个 JVM 只启动一次（测试的多个沙箱各有一份本类，所以用系统属性作标记） */
	public static synchronized void start() {
		if (System.getProperty("shop.server") != null) {
			return;
		}
		try {
			db = GSON.fromJson(new InputStreamReader(ShopServer.class.getResourceAsStream("/shop/seed.json"), UTF_8), Data.class);
			db.init();
			for (Map.Entry<String, String> e : db.images.entrySet()) {
				BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
				Graphics g = img.getGraphics();
				g.setColor(new Color(Integer.parseInt(e.getValue(), 16)));
				g.fillRect(0, 0, 120, 120);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				files.put("/images/" + e.getKey() + ".png", out.toByteArray());
			}
			byte[] apk = ("NineWine " + db.version + " update\n").repeat(8000).getBytes(UTF_8);
			files.put(db.apk, apk);
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			// 不设 executor：请求在一个线程里依次处理，内存数据不必加锁
			server.createContext("/", ShopServer::handle);
			server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty("shop.server", "http://127.0.0.1:80");
	}

	public static void main(String[] args) {
		start();
		System.out.println("shop server stand-in on http://127.0.0.1:80");
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			String action = s(p, "action");
			switch (path) {
			case "/appapi/GOODSAPI.php":
				json(ex, GoodsApi.handle(action, p));
				break;
			case "/appapi/USERAPI.php":
				json(ex, UserApi.handle(action, p));
				break;
			case "/appapi/CARTAPI.php":
				json(ex, CartApi.handle(action, p));
				break;
			case "/appapi/helpnews.php":
				String[] a = db.help.get(s(p, "article_id"));
				send(ex, a == null ? 404 : 200, "text/html; charset=utf-8", (a == null ? page("帮助", "<p>文章不存在</p>")
						: page(a[0], "<h3>" + a[0] + "</h3>" + a[1])).getBytes(UTF_8));
				break;
			case "/goods.php":
				Data.Goods g = db.goods(s(p, "id"));
				send(ex, g == null ? 404 : 200, "text/html; charset=utf-8", (g == null ? page("商品", "<p>商品不存在</p>")
						: page(g.goods_name, "<h1>" + g.goods_name + "</h1>" + desc(g))).getBytes(UTF_8));
				break;
			default:
				byte[] b = files.get(path);
				String ext = path.substring(path.lastIndexOf('.') + 1);
				send(ex, b == null ? 404 : 200, ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
						: ext.equals("apk") ? "application/vnd.android.package-archive" : ext.equals("mp3") ? "audio/mpeg"
								: "application/octet-stream", b == null ? new byte[0] : b);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	/** 商品详情页的描述：ProductsParameterActivity 取 goods_desc_begin 与 goods_desc_end 之间的部分 */
	private static String desc(Data.Goods g) {
		Data.Category c = db.category(g.cat_id);
		Data.Brand b = c == null ? null : c.brand(g.brand_id);
		return "<span style=\"display:none\">goods_desc_begin</span><p>品名：" + g.goods_name + "</p>"
				+ (c == null ? "<p>积分商城兑换商品</p>" : "<p>分类：" + c.cat_name + "</p>")
				+ (b == null ? "" : "<p>品牌：" + b.brand_name + "</p>")
				+ (g.attrs.isEmpty() ? "" : "<p>特点：" + String.join("、", g.attrs) + "</p>")
				+ "<p>零售价：￥" + money(g.shop_price) + "</p><img src=\"" + g.goods_img.get(0) + "\" width=\"100%\">"
				+ "<span style=\"display:none\">goods_desc_end</span>";
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** 查询串与请求体（表单或 multipart）的参数；上传的文件留在内存里，参数值换成它的地址 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(p, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/form-data")) {
			form(p, new String(body, ISO_8859_1));
			return p;
		}
		String boundary = type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		Pattern name = Pattern.compile("\\bname=\"([^\"]*)\""), file = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = name.matcher(part);
			if (h < 0 || !n.find() || n.start() > h) {
				continue;
			}
			String head = part.substring(0, h), data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher f = file.matcher(head);
			if (f.find()) {
				String path = "/uploads/" + db.next() + (f.group(1) == null ? "" : f.group(1));
				files.put(path, data.getBytes(ISO_8859_1));
				p.put(n.group(1), HOST + path);
			} else {
				p.put(n.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
			}
		}
		return p;
	}

	private static void form(Map<String, String> p, String q) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void json(HttpExchange ex, Object answer) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	// ---- 应答与取值的小工具 ----

	/** {"success":true,"msg":…,"data":…} */
	static Map<String, Object> ok(String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", true);
		m.put("msg", msg);
		m.put("data", data);
		return m;
	}

	static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", false);
		m.put("msg", msg);
		return m;
	}

	/** 列表按 page、size 分页（不带 size 时整表） */
	static Map<String, Object> list(List<?> l, Map<String, String> p) {
		int size = i(s(p, "size")), page = Math.max(1, i(s(p, "page")));
		if (size > 0) {
			l = l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size));
		}
		return ok("", l);
	}

	static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	static int i(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return (int) d(v);
		}
	}

	static double d(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	static String now(String pattern) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}
}
