// Stand-in for the freight company's server (login, orders, tracking, rates, sites, contacts,
// messages, version file), for running and testing the app on this machine; not the real server.
//
// Run:  java stubs/server/stubserver/FreightServer.java [port] [seedFile]
// Test: FreightServer s = FreightServer.start(0, new File("stubs/server/seed.json")); s.port(); s.stop();
// Data lives in memory only; every start reloads the seed.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public final class FreightServer {
	private static final String JSON = "application/json; charset=utf-8", VERSION_FILE = "android56-cust_version.xml";
	private static final List<String> DATE_KEYS = List.of("order_date", "trx_date", "created", "demand_pickup_time");
	private static final Map<String, String> STATUS = Map.of("000", "新增", "005", "已提交", "010", "已受理",
			"280", "已发出", "900", "已到达", "910", "已签收", "920", "已回单");
	private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;

	private final HttpServer http;
	private final File downloads;
	private final Map<String, Object> defaults, geo, version, tracking; // tracking: order_no -> events
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	private final List<Map<String, Object>> orders = new ArrayList<>(), contacts, rates, sites, messages;
	private long seq = 10000, orderSeq = 0;

	/** Starts a server on 127.0.0.1:port (0 = any free port) with the data of seedFile. */
	public static FreightServer start(int port, File seedFile) throws IOException {
		FreightServer s = new FreightServer(port, seedFile);
		s.http.start();
		return s;
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	public static void main(String[] args) throws IOException {
		File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
		FreightServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, seed);
		String base = "http://127.0.0.1:" + s.port();
		System.out.println("Freight stand-in server on " + base + " (seed " + seed + "); give the app:");
		System.out.println("-Dandroid56.server_host=" + base + "/bizweb");
		System.out.println("-Dandroid56.image_host=" + base + "/upload");
		System.out.println("-Dandroid56.version_url=" + base + "/downloads/" + VERSION_FILE);
	}

	private FreightServer(int port, File seedFile) throws IOException {
		Map<String, Object> seed = map(Json.parse(Files.readString(seedFile.toPath(), UTF_8)));
		dates(seed);
		downloads = new File(seedFile.getAbsoluteFile().getParentFile(), "downloads");
		defaults = map(seed.get("defaults"));
		geo = map(seed.get("geo"));
		version = map(seed.get("version"));
		tracking = map(seed.get("tracking"));
		for (Map<String, Object> u : maps(seed.get("users"))) { // env keys not given come from defaults
			defaults.forEach(map(u.get("env"))::putIfAbsent);
			users.put(str(u.get("username")), u);
		}
		contacts = maps(seed.get("contacts"));
		contacts.forEach(this::completeContact);
		rates = maps(seed.get("rates"));
		for (Map<String, Object> r : rates) { // "tiers": [[upper bound, rate], ...] -> qty01..qty10, rate01..rate10
			List<Object> tiers = list(r.remove("tiers"));
			for (int i = 1; i <= 10; i++) {
				List<Object> t = i <= tiers.size() ? list(tiers.get(i - 1)) : List.of(0L, 0L);
				r.put(String.format("qty%02d", i), t.get(0));
				r.put(String.format("rate%02d", i), t.get(1));
			}
		}
		sites = maps(seed.get("sites"));
		messages = maps(seed.get("messages"));
		// An order row holds the values of order_columns, maybe then an object of further keys; "from" and
		// "to" name entries of parties (keys starting with "P" are customer party ids).
		Map<String, Object> parties = map(seed.get("parties"));
		List<Object> cols = list(seed.get("order_columns"));
		for (Object row : list(seed.get("orders"))) {
			Map<String, Object> o = new LinkedHashMap<>();
			List<Object> r = list(row);
			for (int k = 0; k < r.size(); k++)
				if (r.get(k) instanceof Map) o.putAll(map(r.get(k))); else o.put(str(cols.get(k)), r.get(k));
			map(seed.get("order_defaults")).forEach(o::putIfAbsent);
			dates(o);
			for (String side : List.of("from", "to")) {
				String id = str(o.remove(side)), p = side.equals("from") ? "origin_" : "dest_";
				Map<String, Object> party = map(parties.get(id));
				o.put(p + "party_id", id.startsWith("P") ? id : "");
				o.put(p + "party_name", party.get("name"));
				for (String k : List.of("phones", "district_id", "location_name")) o.put(p + k, party.get(k));
				if (side.equals("from")) { o.put("customer_id", id); o.put("customer_name", party.get("name")); }
			}
			o.put("status_name", STATUS.getOrDefault(str(o.get("status")), ""));
			o.putIfAbsent("demand_pickup_time", (long) num(o.get("order_date")) + 2 * HOUR);
			completeOrder(o, true);
			orders.add(o);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	// ---------------------------------------------------------------- HTTP

	private static final class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			route(ex);
		} catch (Fail f) {
			send(ex, f.code, JSON, obj("error_msg", f.getMessage()));
		} catch (IllegalArgumentException | ClassCastException | IndexOutOfBoundsException e) {
			send(ex, 400, JSON, obj("error_msg", "请求数据格式错误！"));
		} catch (RuntimeException e) {
			send(ex, 500, JSON, obj("error_msg", "服务器内部错误：" + e));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		if (path.startsWith("/bizweb/") && method.equals("POST")) {
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			send(ex, 200, JSON, call(path.substring(8), body.isBlank() ? new LinkedHashMap<>() : map(Json.parse(body))));
		} else if (path.equals("/downloads/" + VERSION_FILE) && method.equals("GET")) {
			String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + port());
			send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version>"
					+ xml(version.get("code")) + "</version><name>" + xml(version.get("name")) + "</name><url>http://"
					+ xml(host) + "/downloads/" + xml(version.get("file")) + "</url></update>");
		} else if (path.startsWith("/downloads/") && method.equals("GET")) {
			String name = path.substring(11);
			File f = new File(downloads, name);
			if (!name.matches("\\w[\\w.-]*") || !f.isFile()) throw new Fail(404, "文件不存在！");
			send(ex, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream",
					Files.readAllBytes(f.toPath()));
		} else {
			throw new Fail(404, "请求的地址不存在！");
		}
	}

	/** Sends bytes as they are, text as UTF-8, anything else as JSON. */
	private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : (body instanceof String ? (String) body : Json.write(body)).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
	}

	private static String xml(Object s) {
		return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- services

	private synchronized Object call(String path, Map<String, Object> req) {
		if (path.equals("login")) {
			Map<String, Object> u = users.get(str(req.get("username")));
			if (u == null || !str(u.get("password")).equals(str(req.get("password"))))
				throw new Fail(401, "用户名或密码错误！");
			return obj("env", u.get("env"));
		}
		String user = str(req.get("username"));
		Object params = req.get("params");
		Map<String, Object> p = params instanceof Map ? map(params) : new LinkedHashMap<>();
		switch (path.replace('/', '.')) {
			case "api.OrderService.queryMyOrderList": return queryOrders(p);
			case "api.OrderService.queryForEditMap": {
				Map<String, Object> o = find(orders, "id", list(params).get(2));
				if (o == null) throw new Fail(400, "订单不存在！");
				return o;
			}
			case "api.OrderService.saveMemberOrder": return saveOrder(map(params), user);
			case "api.QueryService.orderTracking":
			case "api.QueryService.orderTrackingFromK8": return track(str(p.get("order_no")));
			case "api.QueryService.queryFreightRatesExt": {
				Map<String, Object> r = rate(p.get("origin_geo_id"), p.get("dest_geo_id"));
				if (r == null) return obj("list", List.of());
				Map<String, Object> c = new LinkedHashMap<>(r);
				if (has(p.get("weight")) || has(p.get("volume"))) {
					c.put("qty", num(p.get("weight")));
					c.put("amt", charge(r, num(p.get("weight")), num(p.get("volume"))));
				}
				return obj("list", List.of(c));
			}
			case "api.QueryService.queryNearbySites": return nearbySites(p);
			case "api.MemberService.queryMyContactList": {
				String owner = partyOf(user), type = str(p.get("relation_type"));
				List<Map<String, Object>> rows = new ArrayList<>();
				for (Map<String, Object> c : contacts)
					if (owner != null && owner.equals(c.get("owner")) && (type.isEmpty() || type.equals(c.get("relation_type"))))
						rows.add(contactRow(c));
				return obj("list", rows, "totalRecords", (long) rows.size());
			}
			case "api.MemberService.saveMyContact": return saveContact(map(params), user);
			case "api.MemberService.registerUser": {
				String mobile = str(p.get("mobile"));
				if (mobile.isEmpty()) throw new Fail(400, "请输入手机号！");
				if (users.containsKey(mobile)) throw new Fail(400, "该手机号已注册！");
				Map<String, Object> env = obj("party", obj("id", "P" + (++seq), "name", mobile),
						"person", obj("id", "U" + (++seq), "name", mobile));
				defaults.forEach(env::putIfAbsent);
				users.put(mobile, obj("username", mobile, "password", str(p.get("password")), "env", env));
				return obj("username", mobile);
			}
			case "api.MemberService.resetPassword": {
				Map<String, Object> u = users.get(str(p.get("mobile")));
				if (u == null) throw new Fail(400, "该手机号未注册！");
				u.put("password", str(p.get("password")));
				return obj("username", u.get("username"));
			}
			case "api.MessageService.queryForPushMsgLogs": {
				String type = str(p.get("msg_type"));
				List<Map<String, Object>> hits = new ArrayList<>();
				String owner = str(partyOf(user));
				for (Map<String, Object> m : messages)
					if ((type.isEmpty() || type.equals(str(m.get("msg_type")))) && (!has(m.get("party_id")) || owner.equals(m.get("party_id")))) hits.add(m);
				hits.sort(newest("created"));
				return page(hits, p);
			}
			default: throw new Fail(404, "服务不存在：" + path);
		}
	}

	private Map<String, Object> queryOrders(Map<String, Object> p) {
		long ge = dateParam(p.get("order_date_ge"), Long.MIN_VALUE, 0);
		long le = dateParam(p.get("order_date_le"), Long.MAX_VALUE, DAY - 1); // the app sends the day's start
		List<Map<String, Object>> hits = new ArrayList<>();
		for (Map<String, Object> o : orders) {
			long d = (long) num(o.get("order_date"));
			if (d >= ge && d <= le && equal(p, "customer_id", o) && equal(p, "dest_party_id", o) && equal(p, "status", o)
					&& like(p, "order_no", o) && like(p, "origin_party_name", o) && like(p, "dest_party_name", o))
				hits.add(o);
		}
		hits.sort(newest("order_date"));
		return page(hits, p);
	}

	private static boolean equal(Map<String, Object> p, String key, Map<String, Object> o) {
		return !has(p.get(key)) || str(p.get(key)).equals(str(o.get(key)));
	}

	private static boolean like(Map<String, Object> p, String key, Map<String, Object> o) {
		return !has(p.get(key + "_like")) || str(o.get(key)).contains(str(p.get(key + "_like")));
	}

	/** "$Date{millis}", a number or digits, moved by shift; absent gives dflt. */
	private static long dateParam(Object v, long dflt, long shift) {
		if (!has(v)) return dflt;
		String s = str(v).trim();
		if (s.startsWith("$Date{") && s.endsWith("}")) s = s.substring(6, s.length() - 1).trim();
		return Long.parseLong(s) + shift;
	}

	private Map<String, Object> saveOrder(Map<String, Object> form, String user) {
		Map<String, Object> o;
		if (has(form.get("id"))) {
			o = find(orders, "id", form.get("id"));
			if (o == null) throw new Fail(400, "订单不存在！");
			if (!"000".equals(str(o.get("status")))) throw new Fail(400, "订单已受理，不能再修改！");
			List<String> kept = List.of("id", "order_no", "order_date", "status", "status_name");
			for (Map.Entry<String, Object> e : form.entrySet()) if (!kept.contains(e.getKey())) o.put(e.getKey(), e.getValue());
		} else {
			o = new LinkedHashMap<>();
			o.put("id", "O" + (++seq));
			String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), no;
			do no = "CO" + day + String.format("%04d", ++orderSeq); while (find(orders, "order_no", no) != null);
			o.put("order_no", no);
			o.put("order_date", System.currentTimeMillis());
			for (Map.Entry<String, Object> e : form.entrySet()) o.putIfAbsent(e.getKey(), e.getValue());
			o.put("status", "000");
			o.put("status_name", STATUS.get("000"));
			Map<String, Object> party = userParty(user);
			if (!has(o.get("customer_id")) && party != null) {
				o.put("customer_id", party.get("id"));
				o.put("customer_name", party.get("name"));
			}
			orders.add(o);
		}
		completeOrder(o, false);
		return o;
	}

	/** Sets place names from geo, the region names and the amounts (a seed's freight_amt is kept). */
	private void completeOrder(Map<String, Object> o, boolean keepFreight) {
		o.putIfAbsent("dest_party_id", "");
		for (String p : List.of("origin_", "dest_")) {
			fillGeo(o, p);
			if (has(o.get(p + "city_name")) && has(o.get(p + "district_name")))
				o.put(p + "region_name", str(o.get(p + "city_name")) + "." + str(o.get(p + "district_name")));
		}
		if (!keepFreight || !o.containsKey("freight_amt")) {
			Map<String, Object> r = rate(o.get("origin_district_id"), o.get("dest_district_id"));
			o.put("freight_amt", r == null ? 0.0 : charge(r, num(o.get("gross_weight")), num(o.get("volume"))));
		}
		o.put("insurance_value", o.getOrDefault("cargo_value", 0L));
		o.put("total_amt", o.get("freight_amt"));
	}

	private void fillGeo(Map<String, Object> m, String prefix) {
		Object g = geo.get(str(m.get(prefix + "district_id"))); // [province_id, province_name, city_id, city_name, district_name]
		String[] keys = {"province_id", "province_name", "city_id", "city_name", "district_name"};
		for (int i = 0; g != null && i < keys.length; i++) m.put(prefix + keys[i], list(g).get(i));
	}

	private Map<String, Object> track(String orderNo) {
		Map<String, Object> o = find(orders, "order_no", orderNo);
		List<Map<String, Object>> events = new ArrayList<>();
		for (Map<String, Object> t : o == null ? List.<Map<String, Object>>of() : maps(tracking.get(orderNo))) {
			Map<String, Object> e = new LinkedHashMap<>(t);
			for (String k : List.of("customer_name", "origin_region_name", "dest_region_name")) e.put(k, o.get(k));
			events.add(e);
		}
		events.sort(newest("trx_date"));
		return obj("list", events);
	}

	private Map<String, Object> rate(Object from, Object to) {
		for (Map<String, Object> r : rates)
			if (str(from).equals(str(r.get("origin_geo_id"))) && str(to).equals(str(r.get("dest_geo_id")))) return r;
		return null;
	}

	/** The larger of the weight's charge and the volume at vol_rate, never below min_amt. */
	private static double charge(Map<String, Object> r, double w, double v) {
		return Math.max(amount(r, w), Math.round(v * num(r.get("vol_rate")) * 100) / 100.0);
	}

	/** min_amt up to min_qty, then each tier's part of the weight at its rate; beyond the last bound at the last rate. */
	private static double amount(Map<String, Object> r, double w) {
		double amt = num(r.get("min_amt")), lo = num(r.get("min_qty")), rate = 0;
		for (int i = 1; i <= 10 && w > lo; i++) {
			double hi = num(r.get(String.format("qty%02d", i)));
			if (hi <= 0) break;
			rate = num(r.get(String.format("rate%02d", i)));
			amt += (Math.min(w, hi) - lo) * rate;
			lo = hi;
		}
		if (w > lo) amt += (w - lo) * rate;
		return Math.round(amt * 100) / 100.0;
	}

	private Map<String, Object> nearbySites(Map<String, Object> p) {
		double lat = Math.toRadians(num(p.get("latitude"))), lng = num(p.get("longitude"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : sites) {
			double la = Math.toRadians(num(s.get("latitude")));
			double h = Math.pow(Math.sin((la - lat) / 2), 2) + Math.cos(la) * Math.cos(lat)
					* Math.pow(Math.sin(Math.toRadians(num(s.get("longitude")) - lng) / 2), 2);
			Map<String, Object> c = new LinkedHashMap<>(s);
			c.put("distance", Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 10) / 10.0);
			out.add(c);
		}
		out.sort(Comparator.comparingDouble(c -> num(c.get("distance"))));
		int rows = (int) num(p.get("rows"));
		return obj("list", rows > 0 && rows < out.size() ? new ArrayList<>(out.subList(0, rows)) : out);
	}

	private Map<String, Object> saveContact(Map<String, Object> p, String user) {
		String owner = partyOf(user);
		if (owner == null) throw new Fail(400, "请先登录！");
		Map<String, Object> c = null;
		for (Map<String, Object> x : contacts)
			if (owner.equals(x.get("owner")) && has(p.get("contact_id")) && str(p.get("contact_id")).equals(str(x.get("contact_id")))) c = x;
		boolean isNew = c == null;
		if (isNew) contacts.add(c = obj("contact_id", "CT" + (++seq)));
		List<String> skip = isNew ? List.of("contact_id", "owner", "mobile", "party_id", "location_id") : List.of("contact_id", "owner", "mobile");
		for (Map.Entry<String, Object> e : p.entrySet()) if (!skip.contains(e.getKey())) c.put(e.getKey(), e.getValue());
		if (isNew) { c.put("party_id", "CP" + (++seq)); c.put("location_id", "L" + (++seq)); }
		if (p.containsKey("mobile")) c.put("phones", p.get("mobile"));
		c.put("owner", owner);
		completeContact(c);
		return contactRow(c);
	}

	private void completeContact(Map<String, Object> c) {
		fillGeo(c, "");
		c.put("contact_name", c.get("name"));
		c.put("geo_full_name", String.join(" ", str(c.get("province_name")), str(c.get("city_name")), str(c.get("district_name"))).trim());
		String type = str(c.get("relation_type"));
		if (type.equals("consigner") || type.equals("consignee")) c.put("relation_type_name", type.equals("consigner") ? "发货人" : "收货人");
	}

	private static Map<String, Object> contactRow(Map<String, Object> c) {
		Map<String, Object> row = new LinkedHashMap<>(c);
		row.remove("owner");
		return row;
	}

	private Map<String, Object> userParty(String user) {
		Map<String, Object> u = users.get(user);
		return u == null ? null : map(map(u.get("env")).get("party"));
	}

	private String partyOf(String user) {
		Map<String, Object> party = userParty(user);
		return party == null ? null : str(party.get("id"));
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, Object> page(List<Map<String, Object>> hits, Map<String, Object> p) {
		int from = Math.min(Math.max(0, (int) num(p.get("offset"))), hits.size()), rows = (int) num(p.get("rows"));
		int to = rows > 0 ? Math.min(hits.size(), from + rows) : hits.size();
		return obj("list", new ArrayList<>(hits.subList(from, to)), "totalRecords", (long) hits.size());
	}

	private static Comparator<Map<String, Object>> newest(String key) {
		return Comparator.comparingDouble((Map<String, Object> m) -> num(m.get(key))).reversed();
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
		for (Map<String, Object> r : rows) if (str(value).equals(str(r.get(key)))) return r;
		return null;
	}

	/** Turns "yyyy-MM-dd HH:mm:ss" texts under DATE_KEYS into epoch milliseconds (local time), at any depth. */
	private static void dates(Object v) {
		if (v instanceof Map) {
			for (Map.Entry<String, Object> e : map(v).entrySet()) {
				if (DATE_KEYS.contains(e.getKey()) && e.getValue() instanceof String)
					e.setValue(LocalDateTime.parse((String) e.getValue(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
							.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
				else dates(e.getValue());
			}
		} else if (v instanceof List) {
			list(v).forEach(FreightServer::dates);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		if (!(o instanceof Map)) throw new IllegalArgumentException("object expected");
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		if (!(o instanceof List)) throw new IllegalArgumentException("array expected");
		return (List<Object>) o;
	}

	private static List<Map<String, Object>> maps(Object o) {
		List<Map<String, Object>> out = new ArrayList<>();
		if (o != null) for (Object x : list(o)) out.add(map(x));
		return out;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static boolean has(Object o) {
		return o != null && !"".equals(o);
	}

	private static String str(Object o) {
		if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15)
			return String.valueOf(((Double) o).longValue());
		return o == null ? "" : String.valueOf(o);
	}

	private static double num(Object o) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		try { return o == null || str(o).isBlank() ? 0 : Double.parseDouble(str(o).trim()); } catch (NumberFormatException e) { return 0; }
	}

	// ---------------------------------------------------------------- JSON

	/** Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, integral numbers -> Long, other numbers -> Double. */
	public static final class Json {
		private final String s;
		private int i;

		private Json(String s) { this.s = s; }

		public static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			if (j.more()) throw j.err();
			return v;
		}

		private IllegalArgumentException err() { return new IllegalArgumentException("bad JSON at " + i); }

		private boolean more() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
			return i < s.length();
		}

		private boolean eat(char c) {
			if (more() && s.charAt(i) == c) { i++; return true; }
			return false;
		}

		private void expect(char c) { if (!eat(c)) throw err(); }

		private Object value() {
			if (!more()) throw err();
			if (eat('{')) {
				Map<String, Object> m = new LinkedHashMap<>();
				if (eat('}')) return m;
				do { more(); String k = string(); expect(':'); m.put(k, value()); } while (eat(','));
				expect('}');
				return m;
			}
			if (eat('[')) {
				List<Object> a = new ArrayList<>();
				if (eat(']')) return a;
				do a.add(value()); while (eat(','));
				expect(']');
				return a;
			}
			if (s.charAt(i) == '"') return string();
			for (String w : new String[] {"true", "false", "null"})
				if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : w.equals("true"); }
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String t = s.substring(start, i);
			if (t.matches("-?\\d{1,18}")) return Long.parseLong(t);
			try { return Double.parseDouble(t); } catch (NumberFormatException e) { throw err(); }
		}

		private String string() {
			if (i >= s.length() || s.charAt(i) != '"') throw err();
			StringBuilder b = new StringBuilder();
			for (i++; ; ) {
				if (i >= s.length()) throw err();
				char c = s.charAt(i++);
				if (c == '"') return b.toString();
				if (c != '\\') { b.append(c); continue; }
				char e = s.charAt(i++);
				if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
				else b.append(switch (e) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> e; });
			}
		}

		public static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(b, v);
			return b.toString();
		}

		private static void write(StringBuilder b, Object v) {
			if (v == null || v instanceof Double && !Double.isFinite((Double) v)) {
				b.append("null");
			} else if (v instanceof Map) {
				String sep = "";
				b.append('{');
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					write(b.append(sep), String.valueOf(e.getKey()));
					write(b.append(':'), e.getValue());
					sep = ",";
				}
				b.append('}');
			} else if (v instanceof List) {
				String sep = "";
				b.append('[');
				for (Object x : (List<?>) v) { write(b.append(sep), x); sep = ","; }
				b.append(']');
			} else if (v instanceof Number || v instanceof Boolean) {
				b.append(v);
			} else {
				b.append('"');
				for (char c : v.toString().toCharArray()) {
					if (c == '"' || c == '\\') b.append('\\').append(c);
					else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
				}
				b.append('"');
			}
		}
	}
}
