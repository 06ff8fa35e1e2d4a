/*
 * Answers each request in serve: the path is URL-decoded, query, form or JSON body parameters are
 * merged into one map, and route then api pick the answer while holding the server's lock, so
 * handlers never run at the same time. Unknown paths give a 404 JSON answer and any exception a
 * 500 one. All accounts, lists, verification codes and uploads live only in this object's memory
 * and start again from the seed file on each start. The account id counter starts at 90000.
 */
package com.selvator.stub;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A stand-in for the app's backend: one small HTTP server that answers every path the app calls
 * (whatever host its URL names; absolute-form request lines of a proxy are served too) from data
 * loaded from stubs/server/seed.json and kept in memory. Uploaded Base64 images are served back
 * under /card/<name>, seeded images (stubs/server/images) under /card/ and /product/. The payment
 * account pages are a plain stand-in that takes no money: nothing here credits a balance; only
 * test code may, through the public fields of {@link Account}.
 */
public class StubServer {

	/** One account; tests may set balance, shareCoupons, memberGrade directly. */
	public static class Account {
		public String userId, brokerId, phone, password, name, identityCard = "", inviteCode;
		public String memberGrade = "0", memberStartTime = "", memberEndTime = "";
		/** In the unit buyVip / buyShare send as payMoney. */
		public long balance;
		/** Share coupons in 元 (the card shows "分享券：N元"); each share uses 1. */
		public int shareCoupons;
		public ObjectNode card = M.createObjectNode();
		public List<ObjectNode> customers = new ArrayList<>(), team = new ArrayList<>(),
				orders = new ArrayList<>(), certs = new ArrayList<>();
	}

	static final ObjectMapper M = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	static final String[] CARD_KEYS = { "head_pic", "we_chat", "gender", "id_card_cert", "direct_line_phone",
			"email", "service_years", "service_area", "business_expertise", "self_introduction", "organization",
			"standard_name", "type", "province", "city", "workPlace", "honor" };
	static final String[] BASIC_CERTS = { "身份证", "工作认证" };

	/** Accounts by phone. */
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final List<ObjectNode> products = new ArrayList<>(), organizations = new ArrayList<>(),
			notices = new ArrayList<>(), messages = new ArrayList<>(), favorites = new ArrayList<>();
	/** Images uploaded by the app, by name (served under /card/). */
	public final Map<String, byte[]> uploads = new HashMap<>();
	public final Map<String, String> vcodes = new HashMap<>();
	final Random random = new Random();
	final Path imageDir;
	public final ObjectNode app;
	int seq = 90000;
	HttpServer http;

	public StubServer(Path seed) throws IOException {
		JsonNode root = M.readTree(seed.toFile());
		imageDir = seed.toAbsolutePath().getParent().resolve("images");
		app = (ObjectNode) root.path("app");
		for (JsonNode n : root.path("accounts")) {
			Account a = M.treeToValue(n, Account.class);
			accounts.put(a.phone, a);
		}
		String[] lists = { "products", "organizations", "notices", "messages", "favorites" };
		List<List<ObjectNode>> targets = List.of(products, organizations, notices, messages, favorites);
		for (int i = 0; i < lists.length; i++)
			for (JsonNode n : root.path(lists[i]))
				targets.get(i).add((ObjectNode) n);
	}

	public static StubServer start(int port) throws IOException {
		return start(port, defaultSeed());
	}

	public static StubServer start(int port, Path seed) throws IOException {
		StubServer s = new StubServer(seed);
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s::serve);
		s.http.setExecutor(Executors.newCachedThreadPool());
		s.http.start();
		return s;
	}

	static Path defaultSeed() {
		return Paths.get(System.getProperty("selvator.seed", "stubs/server/seed.json"));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		StubServer s = start(port, args.length > 1 ? Paths.get(args[1]) : defaultSeed());
		System.out.println("stub server on http://127.0.0.1:" + s.port());
	}

	// ------------------------------------------------------------------ HTTP

	static class Reply {
		int code = 200;
		String type;
		byte[] body;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	void serve(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8")
					.replaceAll("/+", "/");
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (body.startsWith("{"))
				M.readTree(body).fields().forEachRemaining(e -> p.put(e.getKey(), e.getValue().asText()));
			else
				parse(body, p);
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || host.isEmpty())
				host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getAuthority() : "127.0.0.1:" + port();
			synchronized (this) {
				r = route(path, p, host);
			}
			if (r == null) {
				r = json(status("404").put("result", "no such path: " + path));
				r.code = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = json(status("500").put("result", String.valueOf(e)));
			r.code = 500;
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(r.body);
		}
	}

	static void parse(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static Reply json(JsonNode n) throws IOException {
		return new Reply("application/json;charset=UTF-8", M.writeValueAsBytes(n));
	}

	static Reply html(String title, String body) {
		return new Reply("text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
				+ body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static ObjectNode status(String s) {
		return M.createObjectNode().put("status", s);
	}

	static ObjectNode fail(String s, String result) {
		return status(s).put("result", result);
	}

	// ------------------------------------------------------------------ routes

	Reply route(String path, Map<String, String> p, String host) throws IOException {
		if (path.startsWith("/card/") || path.startsWith("/product/")) {
			String name = path.substring(path.indexOf('/', 1) + 1);
			byte[] b = path.startsWith("/card/") ? uploads.get(name) : null;
			Path f = imageDir.resolve(name).normalize();
			if (b == null && f.startsWith(imageDir) && Files.isRegularFile(f))
				b = Files.readAllBytes(f);
			return b == null ? null : new Reply(isPng(b) ? "image/png" : "image/jpeg", b);
		}
		if (path.equals("/download/" + app.path("file").asText()))
			return new Reply("application/vnd.android.package-archive",
					("stand-in update package " + app.path("name").asText() + " (not an installable app)")
							.getBytes(StandardCharsets.UTF_8));
		if (path.equals("/jzh/page"))
			return html("支付账户（替身）", "<h3>支付账户服务替身页面</h3><p>操作：" + esc(p.get("op")) + "，手机号："
					+ esc(p.get("mobilePhone")) + (p.containsKey("payMoney") ? "，金额（分）：" + esc(p.get("payMoney")) : "")
					+ "</p><p>这是测试用的替身页面，不收取任何款项，账户余额不会变化。</p>");
		if (path.startsWith("/jzh/api5000") || path.equals("/jzh/appWebReg") || path.equals("/jzh/appSign"))
			return json(payAccount(path, p, host));
		if (path.equals("/app/visting/shareMyCard"))
			return shareMyCard(p.get("brokerId"), p.get("type"));
		ObjectNode out = api(path, p, host);
		return out == null ? null : json(out);
	}

	ObjectNode api(String path, Map<String, String> p, String host) {
		Account a;
		ObjectNode out;
		ArrayNode arr;
		switch (path) {
		case "/app/account/update":
			return status("0").put("version", app.path("version").asText()).put("name", app.path("name").asText())
					.put("url", "http://" + host + "/download/" + app.path("file").asText());
		case "/app/account/getVcode": {
			String phone = v(p, "phone");
			if (phone.isEmpty())
				return fail("1", "手机号为空");
			String code = String.format("%06d", random.nextInt(1000000));
			vcodes.put(phone, code);
			return status("0").put("auth_code", code);
		}
		case "/app/account/login":
			a = accounts.get(v(p, "mobilePhone"));
			if (a == null)
				return fail("1", "该手机号未注册");
			if (!a.password.equals(v(p, "password")))
				return fail("2", "密码错误");
			return status("0").put("userId", a.userId).put("username", a.name).put("brokerId", a.brokerId)
					.put("memberGrade", a.memberGrade).put("memberStartTime", a.memberStartTime)
					.put("memberEndTime", a.memberEndTime);
		case "/app/account/register": {
			String phone = v(p, "phone");
			if (phone.isEmpty() || v(p, "password").isEmpty())
				return status("1").putNull("result");
			if (accounts.containsKey(phone))
				return fail("1", "该手机号已注册");
			if (!vcodeOk(phone, p))
				return fail("1", "验证码错误");
			a = new Account();
			a.userId = id();
			a.brokerId = id();
			a.phone = phone;
			a.password = v(p, "password");
			a.name = v(p, "name");
			a.identityCard = v(p, "identityCard");
			a.inviteCode = Integer.toString(36 * 36 * 36 * 36 + random.nextInt(30 * 36 * 36 * 36 * 36), 36)
					.toUpperCase();
			accounts.put(phone, a);
			return status("0").put("phone", phone).put("userId", a.userId).put("brokerId", a.brokerId);
		}
		case "/app/account/forgetPass":
			a = accounts.get(v(p, "mobilePhone"));
			if (a == null || v(p, "password").isEmpty())
				return fail("1", "该手机号未注册");
			if (!vcodeOk(a.phone, p))
				return fail("1", "验证码错误");
			a.password = v(p, "password");
			return status("0");
		case "/app/account/doUpdatePass":
			a = broker(p.get("brokerId"));
			if (a == null)
				return fail("2", "用户不存在");
			if (!a.password.equals(v(p, "password")))
				return fail("1", "原密码错误");
			if (!vcodeOk(a.phone, p))
				return fail("1", "验证码错误");
			a.password = v(p, "newpassword");
			return status("0");
		case "/app/account/suppleInfo":
			a = broker(p.get("brokerId"));
			if (a == null)
				return M.createObjectNode().put("status", 1);
			a.name = v(p, "userName");
			a.card.put("self_introduction", v(p, "selfInfo"));
			return M.createObjectNode().put("status", 0);
		case "/app/account/uploadPic": {
			a = accounts.get(v(p, "mobilePhone"));
			if (a == null)
				return fail("1", "用户不存在");
			String name = save(p.get("fileStream"), "head_" + a.userId);
			if (name == null)
				return fail("1", "图片为空或无法读取");
			a.card.put("head_pic", name);
			return status("0");
		}
		case "/app/account/uploadVisitingCard": {
			a = broker(p.get("brokerId"));
			String name = a == null ? null : save(p.get("visitingCard"), "visiting_" + a.userId);
			if (name == null)
				return fail("1", a == null ? "用户不存在" : "图片为空或无法读取");
			a.card.put("visiting_card", name);
			return status("0");
		}
		case "/app/account/myInviteCode":
			a = user(p.get("userId"));
			return status(a == null ? "1" : "0").put("inviteCode", a == null ? "" : a.inviteCode);
		case "/app/account/myCommision": {
			a = user(p.get("userId"));
			List<ObjectNode> c = commissions(a, null);
			return status("0").put("all", sum(c, "commission")).put("account", a == null ? "0" : String.valueOf(a.balance))
					.put("notAccount", sum(commissions(a, false), "commission"));
		}
		case "/app/account/historyCommision":
		case "/app/account/notCommision":
			a = user(p.get("userId"));
			out = status("0").put("userId", v(p, "userId"));
			arr = out.putArray("result");
			for (ObjectNode o : page(commissions(a, path.endsWith("historyCommision")), p))
				arr.addObject().put("id", s(o, "id")).put("personal_consultant_commission", s(o, "commission"))
						.put("product_name", s(o, "productName")).put("create_date", s(o, "createDate"));
			return out;
		case "/app/account/myCustomer": {
			a = user(p.get("userId"));
			String like = v(p, "likeValue");
			List<ObjectNode> cs = filter(a == null ? List.of() : a.customers,
					c -> s(c, "name").contains(like) || s(c, "phone").contains(like));
			List<ObjectNode> os = new ArrayList<>();
			for (ObjectNode c : cs)
				os.addAll(ordersOf(s(c, "id")));
			out = status("0").put("allUser", String.valueOf(cs.size())).put("allMoney", sum(os, "transactionAmount"));
			arr = out.putArray("result");
			for (ObjectNode c : page(cs, p))
				arr.addObject().put("id", s(c, "id")).put("name", s(c, "name")).put("headPic", s(c, "headPic"))
						.put("phone", s(c, "phone")).put("address", s(c, "province") + s(c, "city") + s(c, "address"));
			return out;
		}
		case "/app/account/myService": {
			a = broker(p.get("brokerId"));
			String st = v(p, "orderStatus"), va = v(p, "isValidate");
			List<ObjectNode> os = filter(a == null ? List.of() : byDateDesc(a.orders),
					o -> (st.isEmpty() || st.equals(s(o, "orderStatus"))) && (va.isEmpty() || va.equals(s(o, "isValidate"))));
			out = status("0");
			arr = out.putArray("fsTradeRecord");
			for (ObjectNode o : page(os, p)) {
				ObjectNode c = customer(s(o, "userId"));
				arr.addObject().put("id", s(o, "id")).put("productName", s(o, "productName"))
						.put("transactionAmount", s(o, "transactionAmount")).put("orderStatus", s(o, "orderStatus"))
						.put("userName", c == null ? "" : s(c, "name")).put("productId", s(o, "productId"))
						.put("userId", s(o, "userId"));
			}
			return out;
		}
		case "/app/account/myTeamList": {
			a = broker(p.get("brokerId"));
			String like = v(p, "likeValue");
			List<ObjectNode> ts = filter(a == null ? List.of() : a.team,
					t -> s(t, "name").contains(like) || s(t, "phone").contains(like));
			out = status("0").put("allBroker", String.valueOf(ts.size())).put("allMoney", sum(ts, "allMoney"));
			arr = out.putArray("result");
			for (ObjectNode t : page(ts, p))
				arr.addObject().put("brokerId", s(t, "brokerId")).put("name", s(t, "name")).put("headPic", s(t, "headPic"))
						.put("phone", s(t, "phone")).put("address", s(t, "address"));
			return out;
		}
		case "/app/account/oneInformation": {
			String id = v(p, "borkerId");
			a = broker(id);
			if (a != null) {
				List<ObjectNode> os = new ArrayList<>();
				for (ObjectNode c : a.customers)
					os.addAll(ordersOf(s(c, "id")));
				out = status("0").put("allOrders", String.valueOf(a.orders.size()))
						.put("allMoney", sum(os, "transactionAmount")).put("allUser", String.valueOf(a.customers.size()));
				out.putObject("userBroker").put("address", a.card.path("workPlace").asText()).put("realName", a.name)
						.put("headPic", a.card.path("head_pic").asText()).put("phone", a.phone);
				return out;
			}
			for (Account b : accounts.values())
				for (ObjectNode t : b.team)
					if (s(t, "brokerId").equals(id)) {
						out = status("0").put("allOrders", s(t, "allOrders")).put("allMoney", s(t, "allMoney"))
								.put("allUser", s(t, "allUser"));
						out.putObject("userBroker").put("address", s(t, "address")).put("realName", s(t, "name"))
								.put("headPic", s(t, "headPic")).put("phone", s(t, "phone"));
						return out;
					}
			return fail("1", "用户不存在");
		}
		case "/app/user/myfavorites":
			out = status("0");
			arr = out.putArray("result");
			List<ObjectNode> fs = filter(favorites, f -> s(f, "userId").equals(v(p, "userId")));
			Collections.reverse(fs);
			for (ObjectNode f : page(fs, p)) {
				ObjectNode pr = product(s(f, "productId"), s(f, "categoryCode"));
				ObjectNode o = arr.addObject().put("id", s(f, "id")).put("product_id", s(f, "productId"))
						.put("category_code", s(f, "categoryCode"))
						.put("product_name", pr == null ? s(f, "productName") : s(pr, "productName"));
				String[][] keys = { { "product_price", "productPrice" }, { "start_money", "startMoney" },
						{ "investment_deadline", "investmentDeadline" }, { "expected_rate", "expectedRate" } };
				for (String[] k : keys)
					o.put(k[0], pr == null ? "" : s(pr, k[1]));
			}
			return out;
		case "/app/user/info": {
			ObjectNode c = customer(v(p, "userId"));
			if (c == null)
				return fail("1", "用户不存在");
			List<ObjectNode> os = ordersOf(s(c, "id"));
			return status("0").put("address", s(c, "address")).put("userName", s(c, "name"))
					.put("headPic", s(c, "headPic")).put("phone", s(c, "phone")).put("introduce", s(c, "introduce"))
					.put("province", s(c, "province")).put("city", s(c, "city"))
					.put("allNumber", String.valueOf(os.size())).put("allAmount", sum(os, "transactionAmount"));
		}
		case "/app/user/transactionRecord":
			out = status("0");
			arr = out.putArray("transactionRecord");
			for (ObjectNode o : page(byDateDesc(ordersOf(v(p, "userId"))), p))
				arr.addObject().put("personalConsultantCommission", s(o, "commission")).put("createDate", s(o, "createDate"))
						.put("expireTime", s(o, "expireTime")).put("productName", s(o, "productName"))
						.put("transactionAmount", s(o, "transactionAmount"));
			return out;
		case "/app/visting/myCardDetail": {
			a = broker(p.get("brokerId"));
			if (a == null)
				return fail("1", "用户不存在");
			out = status("0");
			ObjectNode r = out.putObject("result");
			for (String k : CARD_KEYS)
				r.put(k, a.card.path(k).asText());
			r.put("score", a.card.path("score").asInt()).put("real_name", a.name).put("mobile_phone", a.phone)
					.put("memBerGrade", a.memberGrade).put("memberEndTime", a.memberEndTime)
					.put("shareCoupons", String.valueOf(a.shareCoupons));
			return out;
		}
		case "/app/visting/upDateCardDetail": {
			a = broker(p.get("brokerId"));
			if (a == null)
				return status("2");
			ObjectNode org = null;
			for (ObjectNode o : organizations)
				if (s(o, "id").equals(v(p, "commpayId")) && s(o, "type").equals(v(p, "category")))
					org = o;
			if (org == null)
				return status("4");
			if (v(p, "organization").isEmpty())
				return status("3");
			String[][] keys = { { "gender", "gender" }, { "category", "type" }, { "province", "province" },
					{ "city", "city" }, { "email", "email" }, { "workPlace", "workPlace" },
					{ "organization", "organization" }, { "serviceArea", "service_area" },
					{ "directLinePhone", "direct_line_phone" }, { "serviceYears", "service_years" },
					{ "businessExpertise", "business_expertise" }, { "selfIntroduction", "self_introduction" },
					{ "honor", "honor" } };
			for (String[] k : keys)
				a.card.put(k[1], v(p, k[0]));
			a.card.put("standard_name", s(org, "standardName"));
			return status("1");
		}
		case "/app/visting/getOrganization":
			out = status("0");
			arr = out.putArray("list");
			for (ObjectNode o : organizations)
				if (s(o, "type").equals(v(p, "organizationType")))
					arr.addObject().put("id", o.path("id").asInt()).put("standardName", s(o, "standardName"));
			return out;
		case "/app/visting/honestList":
		case "/app/visting/specialtyList": {
			boolean sp = path.endsWith("specialtyList");
			a = broker(p.get("brokerId"));
			if (a == null)
				return status("2").set(sp ? "specialtyList" : "honestList", M.createArrayNode());
			List<ObjectNode> cs = filter(a.certs, c -> s(c, "type").equals(sp ? "1" : "2"));
			if (sp)
				for (int i = BASIC_CERTS.length - 1; i >= 0; i--)
					if (cert(a, "1", BASIC_CERTS[i]) == null)
						cs.add(0, M.createObjectNode().put("status", "").put("certTitle", BASIC_CERTS[i]).put("cartFile", ""));
			arr = M.createArrayNode();
			for (ObjectNode c : cs)
				arr.addObject().put("status", s(c, "status")).put("certTitle", s(c, "certTitle")).put("cartFile", s(c, "cartFile"));
			return status("1").set(sp ? "specialtyList" : "honestList", arr);
		}
		case "/app/visting/specialtyAuth":
		case "/app/visting/basicAuth": {
			a = broker(p.get("brokerId"));
			boolean basic = path.endsWith("basicAuth");
			String type = basic ? "1" : v(p, "type");
			String title = basic ? ("2".equals(v(p, "type")) ? BASIC_CERTS[1] : BASIC_CERTS[0]) : v(p, "certTitle");
			String pic = a == null ? null : save(p.get("imgFile"), "cert_" + a.userId);
			if (a == null || title.isEmpty() || !(type.equals("1") || type.equals("2")) || (!basic && pic == null))
				return status("2");
			ObjectNode c = cert(a, type, title);
			if (c == null)
				a.certs.add(c = M.createObjectNode().put("type", type).put("certTitle", title));
			c.put("status", "0").put("cartFile", pic == null ? "" : pic).put("cardNumber", v(p, "cardNumber"));
			return status("1");
		}
		case "/app/visting/updateImgWeiXin": {
			a = broker(p.get("brokerId"));
			String name = a == null ? null : save(p.get("imgFile"), "weixin_" + a.userId);
			if (name == null)
				return status("2");
			a.card.put("weixin_pic", name);
			return status("1");
		}
		case "/app/visting/usedShare":
			a = broker(p.get("brokerId"));
			if (a == null)
				return status("4");
			if ("1".equals(a.memberGrade))
				return status("1");
			if (a.shareCoupons <= 0)
				return status("3");
			a.shareCoupons--;
			return status("1").put("shareCoupons", String.valueOf(a.shareCoupons));
		case "/app/message/messageBox": {
			String from = v(p, "sendUserId"), to = v(p, "acceptUserId"), content = v(p, "content");
			if (from.isEmpty() || to.isEmpty() || content.isEmpty())
				return fail("1", "消息不完整");
			messages.add(M.createObjectNode().put("id", id()).put("sendUserId", from).put("acceptUserId", to)
					.put("content", content).put("acceptDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return status("0");
		}
		case "/app/message/messageInBox": {
			String me = v(p, "sendUserId"), other = v(p, "acceptUserId");
			List<ObjectNode> ms = filter(messages, m -> s(m, "sendUserId").equals(me) && s(m, "acceptUserId").equals(other)
					|| s(m, "sendUserId").equals(other) && s(m, "acceptUserId").equals(me));
			ms.sort(Comparator.comparing((ObjectNode m) -> s(m, "acceptDate")).thenComparing(m -> Long.parseLong(s(m, "id"))));
			int size = num(p, "pageSize", 10), end = ms.size() - (pageNo(p) - 1) * size;
			out = status("0");
			arr = out.putArray("Message");
			for (ObjectNode m : end <= 0 ? List.<ObjectNode>of() : ms.subList(Math.max(0, end - size), end))
				arr.addObject().put("id", s(m, "id")).put("acceptDate", s(m, "acceptDate")).put("content", s(m, "content"))
						.put("headPic", headPic(s(m, "sendUserId"))).put("sendUserId", s(m, "sendUserId"));
			return out;
		}
		case "/app/tradeRecord/detailOfAdviser": {
			ObjectNode o = order(v(p, "tradeId"));
			if (o == null)
				return fail("1", "订单不存在");
			ObjectNode c = customer(s(o, "userId"));
			ObjectNode d = M.createObjectNode();
			for (String k : new String[] { "expectedIncome", "transactionAmount", "incomeEndDate", "expectedRate",
					"productName", "investmentDeadline", "productId" })
				d.put(k, s(o, k));
			d.put("userName", c == null ? "" : s(c, "name")).put("orderStatus", s(o, "payStatus"));
			return (ObjectNode) status("0").set("detailOfAdviser", d);
		}
		case "/app/tradeRecord/recharge": {
			ObjectNode o = order(v(p, "tradeId"));
			String name = o == null ? null : save(p.get("signedCertificate"), "signed_" + s(o, "id"));
			if (name == null)
				return fail("1", o == null ? "订单不存在" : "图片为空或无法读取");
			o.put("signedCertificate", name).put("payStatus", "1");
			return status("0");
		}
		case "/app/physicalProduct/list":
		case "/app/ppp/list": {
			boolean ppp = path.startsWith("/app/ppp");
			String tt = v(p, "tradeType");
			out = status("0");
			arr = out.putArray(ppp ? "pppList" : "physicalList");
			String[] keys = ppp ? new String[] { "id", "productName", "startMoney", "expectedRate", "investmentDeadline", "categoryCode" }
					: new String[] { "id", "categoryCode", "productName", "productPrice", "productIntroduction", "consultantScale", "indexImage" };
			for (ObjectNode pr : page(filter(products, x -> s(x, "categoryCode").equals(ppp ? "product_0010" : "product_0009")
					&& (tt.isEmpty() || tt.equals("2") || tt.equals(s(x, "tradeType")))), p)) {
				ObjectNode o = arr.addObject();
				for (String k : keys)
					o.put(k, s(pr, k));
			}
			return out;
		}
		case "/app/physicalProduct/detail":
		case "/app/ppp/detail": {
			boolean ppp = path.startsWith("/app/ppp");
			ObjectNode pr = product(v(p, "productId"), ppp ? "product_0010" : "product_0009");
			if (pr == null)
				return fail("1", "产品不存在");
			out = status("0");
			ObjectNode d = out.putObject("fsPhysicalProduct");
			String[] keys = ppp ? new String[] { "brokerId", "productName", "expectedRate", "startMoney", "investmentDeadline", "productNum", "consultantScale", "categoryCode" }
					: new String[] { "productName", "productPrice", "indexImage", "detailImage", "consultantScale", "categoryCode" };
			for (String k : keys)
				d.put(k, s(pr, k));
			if (ppp)
				for (String k : new String[] { "incomeStartDate", "incomeEndDate", "issueStartDate", "issueEndDate" })
					out.put(k, s(pr, k));
			return out;
		}
		case "/app/collection/isExist":
			return status(favorite(v(p, "userId"), v(p, "productId"), v(p, "categoryCode")) == null ? "0" : "1");
		case "/app/collection/product": {
			String code = v(p, "categoryCode");
			ObjectNode pr = product(v(p, "productId"), code.isEmpty() ? null : code);
			if (pr == null || v(p, "userId").isEmpty())
				return fail("1", "产品不存在");
			if (favorite(v(p, "userId"), s(pr, "id"), s(pr, "categoryCode")) != null)
				return fail("1", "已收藏");
			favorites.add(M.createObjectNode().put("id", id()).put("userId", v(p, "userId")).put("productId", s(pr, "id"))
					.put("categoryCode", s(pr, "categoryCode")).put("productName", s(pr, "productName")));
			return status("0");
		}
		case "/app/collection/deleteProduct":
			return status(favorites.removeIf(f -> s(f, "id").equals(v(p, "id"))) ? "0" : "1");
		case "/app/pushMessage/getPushMessageList":
			out = status("0");
			arr = out.putArray("list");
			for (ObjectNode n : page(notices, p))
				arr.addObject().put("content", s(n, "content"));
			return out;
		case "/jzh/buyVip":
		case "/jzh/buyShare": {
			a = user(p.get("userId"));
			if (a == null)
				return status("5");
			long pay;
			try {
				pay = Long.parseLong(v(p, "payMoney"));
			} catch (NumberFormatException e) {
				return status("1");
			}
			if (pay <= 0)
				return status("1");
			if (a.balance < pay)
				return status("2");
			a.balance -= pay;
			if (path.endsWith("buyShare")) {
				a.shareCoupons += (int) pay;
				return status("0").put("shareCoupons", String.valueOf(a.shareCoupons));
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			String today = f.format(new Date());
			boolean active = "1".equals(a.memberGrade) && a.memberEndTime.compareTo(today) >= 0;
			Calendar cal = Calendar.getInstance();
			try {
				if (active)
					cal.setTime(f.parse(a.memberEndTime));
			} catch (java.text.ParseException e) {
				active = false;
			}
			cal.add(Calendar.YEAR, 1);
			a.memberGrade = "1";
			if (!active || a.memberStartTime.isEmpty())
				a.memberStartTime = today;
			a.memberEndTime = f.format(cal.getTime());
			return status("0").put("memberStartTime", a.memberStartTime).put("memberEndTime", a.memberEndTime);
		}
		default:
			return null;
		}
	}

	/** The payment-account service's stand-in: it names its own page and never credits anything. */
	ObjectNode payAccount(String path, Map<String, String> p, String host) throws IOException {
		Account a = accounts.get(v(p, "mobilePhone"));
		if (a == null)
			return M.createObjectNode().put("respCode", "1001").put("respDesc", "手机号未注册");
		String op = path.substring(path.lastIndexOf('/') + 1);
		String url = "http://" + host + "/jzh/page?op=" + op + "&mobilePhone=" + URLEncoder.encode(a.phone, "UTF-8");
		if (op.startsWith("api")) {
			try {
				if (Long.parseLong(v(p, "payMoney")) <= 0)
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				return M.createObjectNode().put("respCode", "1002").put("respDesc", "充值金额有误");
			}
			url += "&payMoney=" + v(p, "payMoney");
		}
		return M.createObjectNode().put("respCode", "0000").put("respDesc", "成功").put("url", url);
	}

	Reply shareMyCard(String brokerId, String type) {
		Account a = broker(brokerId);
		if (a == null)
			return html("名片", "<p>没有这张名片</p>");
		JsonNode c = a.card;
		StringBuilder b = new StringBuilder("<div class=\"card\" data-type=\"" + esc(type) + "\">");
		if (!c.path("head_pic").asText().isEmpty())
			b.append("<img src=\"/card/").append(esc(c.path("head_pic").asText())).append("\" width=\"64\"/>");
		b.append("<h2>").append(esc(a.name)).append("</h2>");
		String[][] rows = { { "手机", a.phone }, { "微信", c.path("we_chat").asText() },
				{ "任职机构", c.path("standard_name").asText() },
				{ "分支机构", c.path("province").asText() + c.path("city").asText() + c.path("organization").asText() },
				{ "服务地区", c.path("service_area").asText() }, { "从业年限", c.path("service_years").asText() },
				{ "擅长业务", c.path("business_expertise").asText() }, { "自我介绍", c.path("self_introduction").asText() },
				{ "个人荣誉", c.path("honor").asText() } };
		for (String[] r : rows)
			b.append("<p>").append(r[0]).append("：").append(esc(r[1])).append("</p>");
		List<ObjectNode> passed = filter(a.certs, x -> "2".equals(s(x, "status")));
		if (!passed.isEmpty())
			b.append("<p>认证：").append(esc(passed.stream().map(x -> s(x, "certTitle")).collect(Collectors.joining("、"))))
					.append("</p>");
		return html(a.name + "的名片", b.append("</div>").toString());
	}

	// ------------------------------------------------------------------ data helpers

	static String v(Map<String, String> p, String k) {
		return p.getOrDefault(k, "").trim();
	}

	/** The request carries the code getVcode made for the phone; a code proves one request. */
	boolean vcodeOk(String phone, Map<String, String> p) {
		return !v(p, "auth_code").isEmpty() && vcodes.remove(phone, v(p, "auth_code"));
	}

	static String s(JsonNode n, String k) {
		JsonNode x = n.path(k);
		return x.isMissingNode() || x.isNull() ? "" : x.asText();
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static boolean isPng(byte[] b) {
		return b.length > 4 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
	}

	static int num(Map<String, String> p, String k, int def) {
		try {
			int n = Integer.parseInt(v(p, k));
			return n > 0 ? n : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static int pageNo(Map<String, String> p) {
		return num(p, "pageNum", num(p, "pageNumber", 1));
	}

	static <T> List<T> page(List<T> l, Map<String, String> p) {
		int size = num(p, "pageSize", 10), from = (pageNo(p) - 1) * size;
		return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
	}

	static List<ObjectNode> filter(List<ObjectNode> l, Predicate<ObjectNode> f) {
		return l.stream().filter(f).collect(Collectors.toCollection(ArrayList::new));
	}

	static List<ObjectNode> byDateDesc(List<ObjectNode> l) {
		List<ObjectNode> r = new ArrayList<>(l);
		r.sort(Comparator.comparing((ObjectNode o) -> s(o, "createDate")).thenComparing(o -> s(o, "id")).reversed());
		return r;
	}

	static String sum(List<ObjectNode> l, String k) {
		BigDecimal t = BigDecimal.ZERO;
		for (ObjectNode o : l)
			if (!s(o, k).isEmpty())
				t = t.add(new BigDecimal(s(o, k)));
		return t.stripTrailingZeros().toPlainString();
	}

	String id() {
		return String.valueOf(++seq);
	}

	Account user(String userId) {
		for (Account a : accounts.values())
			if (a.userId.equals(userId))
				return a;
		return null;
	}

	Account broker(String brokerId) {
		for (Account a : accounts.values())
			if (a.brokerId.equals(brokerId))
				return a;
		return null;
	}

	ObjectNode customer(String id) {
		for (Account a : accounts.values())
			for (ObjectNode c : a.customers)
				if (s(c, "id").equals(id))
					return c;
		return null;
	}

	ObjectNode order(String id) {
		for (Account a : accounts.values())
			for (ObjectNode o : a.orders)
				if (s(o, "id").equals(id))
					return o;
		return null;
	}

	List<ObjectNode> ordersOf(String customerId) {
		List<ObjectNode> r = new ArrayList<>();
		for (Account a : accounts.values())
			r.addAll(filter(a.orders, o -> s(o, "userId").equals(customerId) && !"-1".equals(s(o, "orderStatus"))));
		return r;
	}

	/** The account's orders that carry a commission: paid (true), not paid (false) or all (null). */
	static List<ObjectNode> commissions(Account a, Boolean paid) {
		if (a == null)
			return new ArrayList<>();
		return byDateDesc(filter(a.orders, o -> new BigDecimal(s(o, "commission").isEmpty() ? "0" : s(o, "commission")).signum() > 0
				&& (paid == null || paid == o.path("commissionPaid").asBoolean())));
	}

	ObjectNode product(String id, String categoryCode) {
		for (ObjectNode pr : products)
			if (s(pr, "id").equals(id) && (categoryCode == null || s(pr, "categoryCode").equals(categoryCode)))
				return pr;
		return null;
	}

	ObjectNode favorite(String userId, String productId, String categoryCode) {
		for (ObjectNode f : favorites)
			if (s(f, "userId").equals(userId) && s(f, "productId").equals(productId)
					&& (categoryCode.isEmpty() || s(f, "categoryCode").equals(categoryCode)))
				return f;
		return null;
	}

	static ObjectNode cert(Account a, String type, String title) {
		for (ObjectNode c : a.certs)
			if (s(c, "type").equals(type) && s(c, "certTitle").equals(title))
				return c;
		return null;
	}

	String headPic(String userId) {
		Account a = user(userId);
		if (a != null)
			return a.card.path("head_pic").asText();
		ObjectNode c = customer(userId);
		return c == null ? "" : s(c, "headPic");
	}

	/** Stores a Base64 image under a new name and returns the name, or null when there is none. */
	String save(String base64, String prefix) {
		if (base64 == null || base64.isBlank())
			return null;
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(base64.replaceFirst("^data:[^,]*,", ""));
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (b.length == 0)
			return null;
		String name = prefix + "_" + id() + (isPng(b) ? ".png" : ".jpg");
		uploads.put(name, b);
		return name;
	}
}
