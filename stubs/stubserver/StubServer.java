package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Stand-in for the app's server (battery cabinets, e-bike locks, fees, users, the SMS gateway and the
 * app update): in memory on 127.0.0.1, seeded from seed.json beside it. Every request is a POST whose
 * form field inputParameter holds the JSON of a bean; answers are {"code","message","data"} unless
 * noted, with lists as a JSON string under data.list.
 */
public class StubServer {

	private static final String CTX = "/ckdhd/";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private HttpServer http;
	private ExecutorService pool;
	private byte[] apk;

	// seed data and state
	private Seed seed;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<Card> cards = new ArrayList<>();
	private int nextUser = 10001, nextLsh = 1;

	static class Seed {
		String kfdh;
		App app;
		List<String> phoneType;
		List<City> cities;
		List<Station> stations;
		List<Cabinet> cabinets;
		List<Battery> batteries;
		List<Bike> bikes;
		List<Price> prices;
		Map<String, List<String>> pages;
		List<User> users;
	}

	static class App {
		String app_id, upgrade_describe, is_force_upgrade;
		int app_version_code, apk_size;
	}

	static class City {
		String csdm, csmc;
	}

	static class Station {
		String zddm, csdm, zdmc, zddz, zdwd, zdjd, kssj, jssj;
	}

	static class Cabinet {
		String jgdm, jgmc, zddm;
		int cws;
	}

	/** A battery is either in a cabinet (jgdm) or held by a user (user_id). */
	static class Battery {
		String dcdm, jgdm, user_id;
	}

	static class Bike {
		String ddcdm, zddm, user_id, jqsj;
	}

	static class Price {
		String fyxqdm, fylb, fylxdm, fxqmc, fyje;
		int ts;
	}

	/** A fee paid (bljl): fylb 1 battery / 0 e-bike, fylxdm 1 deposit / 2 rent; thzt the refund state. */
	static class Fee {
		String lsh, orderid, user_id, fylb, fylxdm, fyxqdm, fxqmc, fyje, jfsj, jssj, thzt, thsj, thje;
	}

	/** A battery held: taken from qjgmc at jqsj, put back into fjgmc at ghsj. */
	static class Rec {
		String dcdm, qjgmc, jqsj, fjgmc, ghsj;
	}

	/** An e-bike record: scbs 1 unlocked, 0 locked (at jqsj), 2 a finished rental (jqsj to ghsj). */
	static class BikeRec {
		String ddcdm, scbs, jqsj, ghsj;
	}

	static class Card {
		String lsh, user_id, ckrxm, yhkh, yhmc, sfmr;
	}

	static class User {
		String user_id, user_name, user_phone, user_password, user_realname, idcard, csdm, csmc, ztm, sfddc,
				sjlx, dcdm, ddcdm, ddc_lock_type;
		List<String> paid; // seed only: "fylb-fylxdm" already paid
		transient List<Fee> fees = new ArrayList<>();
		transient List<Rec> recs = new ArrayList<>();
		transient List<BikeRec> bikeRecs = new ArrayList<>();
	}

	// ------------------------------------------------------------------ start / stop

	/** Starts the server on 127.0.0.1 (port 0 = a free port). */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer();
			s.load();
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			});
			s.http.setExecutor(s.pool);
			s.http.createContext("/", s::handle);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server could not start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + CTX;
	}

	/** The SMS gateway's stand-in: the last code sent to the phone, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/**
	 * WeChat's payment notice to this server (its notify_url): the app only flips its own flags after a
	 * paid answer, so a run that has the WeChat stand-in answer paid tells the server here. Returns false
	 * when the user or the fee is unknown or the deposit is already paid.
	 */
	public synchronized boolean payNotify(String userId, String fylb, String fylxdm) {
		User u = users.get(userId);
		Price p = price(fylb, fylxdm);
		if (u == null || p == null || ("1".equals(fylxdm) && deposit(u, fylb) != null)) {
			return false;
		}
		pay(u, p, LocalDateTime.now());
		return true;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Runs standalone until killed: port from args[0], default 18070. */
	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18070);
		System.out.println("stand-in server: " + s.baseUrl());
		Thread.currentThread().join();
	}

	private void load() throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
			seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		}
		// Filler bytes of the seeded size stand in for the package: the first byte is 0, so the
		// download is no zip archive and cannot be installed, unlike a real upgrade.
		apk = new byte[seed.app.apk_size];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31 + (i >> 8));
		}
		LocalDateTime yesterday = LocalDateTime.now().minusDays(1);
		for (User u : seed.users) {
			u.fees = new ArrayList<>();
			u.recs = new ArrayList<>();
			u.bikeRecs = new ArrayList<>();
			u.user_name = u.user_phone;
			City c = city(u.csdm);
			u.csmc = c == null ? null : c.csmc;
			u.ztm = empty(u.idcard) ? "0" : "1";
			u.ddc_lock_type = "0";
			users.put(u.user_id, u);
			nextUser = Math.max(nextUser, Integer.parseInt(u.user_id) + 1);
			for (String fee : u.paid) {
				pay(u, price(fee.split("-")[0], fee.split("-")[1]), yesterday);
			}
			Battery b = battery(u.dcdm);
			if (b != null) { // the seed battery's jgdm names the cabinet it was taken from
				Rec r = new Rec();
				r.dcdm = b.dcdm;
				r.qjgmc = cabinet(b.jgdm).jgmc;
				r.jqsj = yesterday.format(TIME);
				u.recs.add(r);
				b.jgdm = null;
				b.user_id = u.user_id;
			}
		}
	}

	// ------------------------------------------------------------------ http

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String rest = path.startsWith(CTX) ? path.substring(CTX.length()) : "";
			if (rest.equals("download/app.apk")) {
				apk(ex);
			} else if (rest.startsWith("portal/pages/") && rest.endsWith(".jsp")) {
				page(ex, rest);
			} else if (rest.endsWith(".action")) {
				String form = "POST".equals(ex.getRequestMethod())
						? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
						: ex.getRequestURI().getRawQuery();
				JsonObject q = parse(param(form, "inputParameter"));
				Object out;
				synchronized (this) {
					out = action(rest.substring(0, rest.length() - ".action".length()), q);
				}
				if (out == null) {
					send(ex, 404, "text/plain;charset=UTF-8", ("没有这个接口: " + rest).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json;charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the answer was already under way
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String param(String form, String name) {
		if (form == null) {
			return null;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static JsonObject parse(String json) {
		try {
			JsonElement e = JsonParser.parseString(json == null ? "{}" : json);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	/** The apk at upgrade_url, whole or from a "Range: bytes=N-M" on (the download resumes). */
	private void apk(HttpExchange ex) throws IOException {
		int size = apk.length, from = 0, to = size - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split(",")[0].trim().split("-", 2);
			try {
				if (r[0].isEmpty()) { // the last N bytes
					from = Math.max(0, size - Integer.parseInt(r[1].trim()));
				} else {
					from = Integer.parseInt(r[0].trim());
					if (r.length > 1 && !r[1].trim().isEmpty()) {
						to = Math.min(to, Integer.parseInt(r[1].trim()));
					}
				}
			} catch (NumberFormatException e) {
				from = size; // answered as unsatisfiable below
			}
			if (from >= size || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
			ex.sendResponseHeaders(206, to - from + 1);
		} else {
			ex.sendResponseHeaders(200, size);
		}
		try (OutputStream out = ex.getResponseBody()) {
			out.write(apk, from, to - from + 1);
		} catch (IOException e) {
			// the app closed the first connection to resume with a range
		}
	}

	private void page(HttpExchange ex, String rest) throws IOException {
		String[] parts = rest.split("/");
		List<String> p = seed.pages.get(parts[2]);
		if (parts.length != 4 || p == null) {
			send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + p.get(0) + "</title></head><body><h3>"
				+ p.get(0) + "</h3><p>" + p.get(1) + "</p><p>客服电话：" + seed.kfdh + "</p></body></html>";
		send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ actions

	/** The answer of one action, or null when there is no such action. */
	private Object action(String name, JsonObject q) {
		User u = users.get(s(q, "user_id"));
		switch (name) {
		case "sendShortMessage":
			return sendCode(s(q, "user_phone"), false);
		case "sendShortMessageU":
			return sendCode(s(q, "user_phone"), true);
		case "Login_loginforLzApp":
			return sendCode(s(q, "user_phone"), false);
		case "quicklogin_quicklogin":
			return quicklogin(q);
		case "qLogin":
			return u == null ? fail("用户不存在，请重新登录") : ok("查询成功", userView(u));
		case "updateSjlx":
			if (u == null) {
				return fail("用户不存在");
			}
			u.sjlx = s(q, "sjlx");
			return ok("修改成功", m("user_id", u.user_id));
		case "updateUser":
			return updateUser(u, q);
		case "updateUserPhone":
			return updateUserPhone(u, s(q, "user_phone"), s(q, "yzm"));
		case "password_changePassword":
			return changePassword(u, s(q, "old_password"), s(q, "new_password"));
		case "quickCs":
			return ok("查询成功", m("list", gson.toJson(seed.cities)));
		case "queryCsZd":
			return stations(s(q, "csdm"));
		case "queryKfdh":
		case "queryS":
			return ok("查询成功", m("kfdh", seed.kfdh));
		case "queryProblemphone":
			List<Map<String, Object>> phones = new ArrayList<>();
			for (int i = 0; i < seed.phoneType.size(); i++) {
				phones.add(m("lsh", String.valueOf(i + 1), "phoneType", seed.phoneType.get(i)));
			}
			return ok("查询成功", m("list", gson.toJson(phones)));
		case "HdlcCz":
			return hdlc(u, s(q, "zlbj"), s(q, "hdcbj"));
		case "HdcjlCs":
			return u == null ? fail("用户不存在") : ok("查询成功", m("user_id", u.user_id, "hdcs", String.valueOf(swapsToday(u))));
		case "Hdcjl":
			return u == null ? fail("用户不存在") : ok("查询成功", m("list", gson.toJson(reversed(u.recs))));
		case "Hddcjl":
			return u == null ? fail("用户不存在") : ok("查询成功", m("list", gson.toJson(reversed(u.bikeRecs))));
		case "queryFyxx":
			return queryFee(u, s(q, "fylb"), s(q, "fylxdm"));
		case "queryJfjl":
			return u == null ? fail("用户不存在") : ok("查询成功", m("list", gson.toJson(reversed(u.fees))));
		case "queryYjzt":
			return refundState(u);
		case "tksq":
			return refund(u, s(q, "bljl_lsh"));
		case "queryTklcjl":
			return refundProgress(u);
		case "insertyhk":
		case "updateyhk":
			return saveCard(u, q, name.equals("updateyhk"));
		case "queryyhk":
			return listCards(u);
		case "queryUpgrade":
			return "1".equals(s(q, "app_id")) ? ok("查询成功", upgrade()) : fail("没有该应用的版本信息");
		case "Upgrade_queryUpgrade":
			Map<String, Object> dto = "1".equals(s(q, "app_id")) ? upgrade() : m("result_tip", "没有该应用的版本信息");
			dto.put("result_flag", dto.containsKey("upgrade_url") ? "1" : "0");
			return dto;
		default:
			return null;
		}
	}

	/** Issues a code for the phone (the SMS gateway's stand-in prints it); forNewPhone: the phone must be free. */
	private Object sendCode(String phone, boolean forNewPhone) {
		if (empty(phone)) {
			return fail("手机号不能为空");
		}
		if (!phone.matches("1\\d{10}")) {
			return fail("手机号码格式有误，请重新输入");
		}
		if (forNewPhone && byPhone(phone) != null) {
			return fail("该手机号已被注册，请换一个手机号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[短信] " + phone + " 验证码: " + code);
		return ok("短信发送成功", m("user_phone", phone));
	}

	/** Log in (and register on first login) with phone and code; data is the user and also a RegisterDto. */
	private Object quicklogin(JsonObject q) {
		String phone = s(q, "user_phone"), yzm = s(q, "yzm");
		String tip = empty(phone) ? "请输入手机号"
				: empty(yzm) ? "请输入短信验证码" : !yzm.equals(codes.get(phone)) ? "验证码错误，请重新输入" : null;
		if (tip != null) {
			return answer("0", tip, m("resultFlag", "0", "resultTip", tip));
		}
		User u = byPhone(phone);
		if (u == null) {
			u = new User();
			u.user_id = String.valueOf(nextUser++);
			u.user_phone = phone;
			u.user_name = phone;
			u.user_password = "123456";
			u.ztm = "0";
			u.sfddc = "0";
			u.ddc_lock_type = "0";
			users.put(u.user_id, u);
		}
		if (!empty(s(q, "sjlx"))) {
			u.sjlx = s(q, "sjlx");
		}
		Map<String, Object> data = userView(u);
		data.put("resultFlag", "1");
		return ok("登录成功", data);
	}

	private Object updateUser(User u, JsonObject q) {
		if (u == null) {
			return fail("用户不存在");
		}
		String csdm = empty(s(q, "area_id")) ? s(q, "csdm") : s(q, "area_id");
		String name = s(q, "user_realname"), idcard = s(q, "idcard");
		City c = city(csdm);
		if (!empty(csdm) && c == null) {
			return fail("该城市暂未开通服务");
		}
		if (!empty(idcard) && idcard.length() != 18) {
			return fail("身份证号格式有误");
		}
		if (c != null) {
			u.csdm = c.csdm;
			u.csmc = c.csmc;
		}
		if (!empty(name)) {
			u.user_realname = name;
		}
		if (!empty(idcard)) {
			u.idcard = idcard;
		}
		if (!empty(u.user_realname) && !empty(u.idcard) && !empty(u.csdm)) {
			u.ztm = "1";
		}
		return ok("提交成功", userView(u));
	}

	private Object updateUserPhone(User u, String phone, String yzm) {
		if (u == null) {
			return fail("用户不存在");
		}
		if (empty(phone) || empty(yzm) || !yzm.equals(codes.get(phone))) {
			return fail("验证码错误，请重新输入");
		}
		User other = byPhone(phone);
		if (other != null && other != u) {
			return fail("该手机号已被注册，请换一个手机号");
		}
		u.user_phone = phone;
		u.user_name = phone;
		return ok("修改成功", userView(u));
	}

	/** Answers a PasswordDto at the top level. */
	private Object changePassword(User u, String old, String neu) {
		String tip = u == null ? "用户不存在，请重新登录"
				: empty(neu) ? "新密码不能为空" : !String.valueOf(u.user_password).equals(old) ? "原密码错误" : null;
		if (tip != null) {
			return m("resultFlag", "0", "resultTip", tip);
		}
		u.user_password = neu;
		return m("resultFlag", "1", "resultTip", "密码修改成功");
	}

	private Object stations(String csdm) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Station z : seed.stations) {
			if (empty(csdm) || z.csdm.equals(csdm)) {
				list.add(m("zddm", z.zddm, "zdmc", z.zdmc, "csdm", z.csdm, "zddz", z.zddz, "zdwd", z.zdwd, "zdjd", z.zdjd,
						"kssj", z.kssj, "jssj", z.jssj));
			}
		}
		return ok(list.isEmpty() ? "该城市暂无站点" : "查询成功", m("list", gson.toJson(list)));
	}

	/**
	 * The cabinet and bike-lock commands. hdcbj: 1 return the battery into cabinet zlbj, 2 swap (or take a
	 * first battery) at cabinet zlbj, 0 a plain-text cabinet code (log in there), 3 unlock/lock e-bike
	 * zlbj (renting it on first unlock), 4 return e-bike zlbj.
	 */
	private Object hdlc(User u, String code, String bj) {
		if (u == null) {
			return fail("用户不存在，请重新登录");
		}
		if (empty(code)) {
			return fail("没有读到编号，请重新扫码");
		}
		LocalDateTime now = LocalDateTime.now();
		String bar;
		switch (String.valueOf(bj)) {
		case "0": {
			Cabinet c = cabinet(code);
			if (c == null) {
				return fail("无法识别的二维码：" + code);
			}
			bar = batteryBar(u);
			return bar != null ? fail(bar) : ok("登录成功，请扫描" + c.jgmc + "柜门上的二维码", hdlcData(u, code, bj));
		}
		case "1": {
			Cabinet c = cabinet(code);
			if (c == null) {
				return fail("柜机不存在：" + code);
			}
			if (empty(u.dcdm)) {
				return fail("您没有在借的电池");
			}
			if (batteriesIn(c.jgdm) >= c.cws) {
				return fail(c.jgmc + "已满，请到其他柜机归还");
			}
			String dcdm = u.dcdm;
			putBack(u, c, now);
			return ok("退电池成功，电池" + dcdm + "已放入" + c.jgmc, hdlcData(u, code, bj));
		}
		case "2": {
			Cabinet c = cabinet(code);
			if (c == null) {
				return fail("柜机不存在：" + code);
			}
			if ((bar = batteryBar(u)) != null) {
				return fail(bar);
			}
			Battery full = find(seed.batteries, b -> c.jgdm.equals(b.jgdm));
			if (full == null) {
				return fail(c.jgmc + "暂无可用电池，请到其他柜机换电");
			}
			String old = u.dcdm;
			if (old != null) {
				putBack(u, c, now);
			}
			full.jgdm = null;
			full.user_id = u.user_id;
			u.dcdm = full.dcdm;
			Rec r = new Rec();
			r.dcdm = full.dcdm;
			r.qjgmc = c.jgmc;
			r.jqsj = now.format(TIME);
			u.recs.add(r);
			return ok((old == null ? "取电成功" : "换电成功") + "，请取走电池" + full.dcdm, hdlcData(u, code, bj));
		}
		case "3": {
			Bike b = bike(code);
			if (b == null) {
				return fail("电动车不存在：" + code);
			}
			if (!empty(u.ddcdm) && !u.ddcdm.equals(code)) {
				return fail("您已租用电动车" + u.ddcdm + "，请先还车");
			}
			if (empty(u.ddcdm)) {
				if ((bar = bikeBar(u)) != null) {
					return fail(bar);
				}
				if (b.user_id != null) {
					return fail("该电动车已被租用");
				}
				b.user_id = u.user_id;
				b.jqsj = now.format(TIME);
				u.ddcdm = code;
			}
			boolean open = !"1".equals(u.ddc_lock_type);
			u.ddc_lock_type = open ? "1" : "0";
			BikeRec r = new BikeRec();
			r.ddcdm = code;
			r.scbs = u.ddc_lock_type;
			r.jqsj = now.format(TIME);
			u.bikeRecs.add(r);
			return ok(open ? "开锁成功" : "关锁成功", hdlcData(u, code, bj));
		}
		case "4": {
			if (empty(u.ddcdm)) {
				return fail("您没有在租的电动车");
			}
			if (!u.ddcdm.equals(code)) {
				return fail("车辆编号不符，您在租的电动车是" + u.ddcdm);
			}
			Bike b = bike(code);
			BikeRec r = new BikeRec();
			r.ddcdm = code;
			r.scbs = "2";
			r.jqsj = b.jqsj;
			r.ghsj = now.format(TIME);
			u.bikeRecs.add(r);
			b.user_id = null;
			b.jqsj = null;
			u.ddcdm = null;
			u.ddc_lock_type = "0";
			return ok("还车成功", hdlcData(u, code, bj));
		}
		default:
			return fail("无法识别的操作");
		}
	}

	private Map<String, Object> hdlcData(User u, String code, String bj) {
		return m("user_id", u.user_id, "zlbj", code, "hdcbj", bj, "dcdm", u.dcdm, "ddcdm", u.ddcdm,
				"hdcs", String.valueOf(swapsToday(u)));
	}

	/** Why the user may not take a battery now, or null. */
	private String batteryBar(User u) {
		Fee dep = deposit(u, "1");
		return !"1".equals(u.ztm) ? "您还未实名认证，无法租借电池"
				: dep == null ? "您还未缴纳押金，无法租借电池"
				: dep.thzt != null ? "押金退款中，无法租借电池"
				: rentEnd(u, "1") == null ? "您还未缴纳租金，无法租借电池"
				: rentEnd(u, "1").isBefore(LocalDate.now()) ? "您的租金已到期，请续费" : null;
	}

	/** Why the user may not rent an e-bike now, or null. */
	private String bikeBar(User u) {
		Fee dep = deposit(u, "0");
		return !"1".equals(u.ztm) ? "您还未实名认证，无法租用电动车"
				: dep == null ? "您还未缴纳电动车押金"
				: dep.thzt != null ? "电动车押金退款中，无法租车"
				: rentEnd(u, "0") == null ? "您还未缴纳电动车租金"
				: rentEnd(u, "0").isBefore(LocalDate.now()) ? "您的电动车租金已到期，请续费" : null;
	}

	private void putBack(User u, Cabinet c, LocalDateTime now) {
		Battery b = battery(u.dcdm);
		b.user_id = null;
		b.jgdm = c.jgdm;
		for (Rec r : u.recs) {
			if (r.dcdm.equals(u.dcdm) && r.ghsj == null) {
				r.fjgmc = c.jgmc;
				r.ghsj = now.format(TIME);
			}
		}
		u.dcdm = null;
	}

	/** The fee for fylb/fylxdm and the fyxqdm to pay it under (rent: the code and the period's first day). */
	private Object queryFee(User u, String fylb, String fylxdm) {
		Price p = price(fylb, fylxdm);
		if (u == null) {
			return fail("用户不存在");
		}
		if (p == null) {
			return fail("没有该项费用");
		}
		if (!"1".equals(u.ztm)) {
			return fail("请先实名认证");
		}
		Fee dep = deposit(u, fylb);
		if ("1".equals(fylxdm) && dep != null) {
			return fail(dep.thzt != null ? "押金退款中，请等待退款完成" : "您已缴纳押金，无需重复缴纳");
		}
		if ("2".equals(fylxdm) && (dep == null || dep.thzt != null)) {
			return fail("请先缴纳押金");
		}
		return ok("查询成功", m("user_id", u.user_id, "fylb", fylb, "fylxdm", fylxdm, "fxqmc", p.fxqmc, "fyje", p.fyje,
				"fyxqdm", fyxqdm(u, p, LocalDate.now())));
	}

	private String fyxqdm(User u, Price p, LocalDate today) {
		return "1".equals(p.fylxdm) ? p.fyxqdm : p.fyxqdm + periodStart(u, p.fylb, today).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** A rent paid on day today runs from then, or from the day after the paid rent ends. */
	private LocalDate periodStart(User u, String fylb, LocalDate today) {
		LocalDate end = rentEnd(u, fylb);
		return end == null || end.isBefore(today) ? today : end.plusDays(1);
	}

	private void pay(User u, Price p, LocalDateTime when) {
		Fee f = new Fee();
		f.lsh = "BL" + (nextLsh++);
		f.orderid = "WX" + when.format(NO) + f.lsh.substring(2);
		f.user_id = u.user_id;
		f.fylb = p.fylb;
		f.fylxdm = p.fylxdm;
		f.fyxqdm = fyxqdm(u, p, when.toLocalDate());
		f.fxqmc = p.fxqmc;
		f.fyje = p.fyje;
		f.jfsj = when.format(TIME);
		if ("2".equals(p.fylxdm)) {
			f.jssj = periodStart(u, p.fylb, when.toLocalDate()).plusDays(p.ts - 1).format(DAY);
		}
		u.fees.add(f);
	}

	/** The user's deposit of fylb not yet refunded (a refund applied for still counts), or null. */
	private Fee deposit(User u, String fylb) {
		for (Fee f : u.fees) {
			if (f.fylb.equals(fylb) && "1".equals(f.fylxdm) && !"1".equals(f.thzt)) {
				return f;
			}
		}
		return null;
	}

	/** The last day of the user's paid rent of fylb, or null. */
	private LocalDate rentEnd(User u, String fylb) {
		LocalDate end = null;
		for (Fee f : u.fees) {
			if (f.fylb.equals(fylb) && "2".equals(f.fylxdm)) {
				LocalDate d = LocalDate.parse(f.jssj, DAY);
				end = end == null || d.isAfter(end) ? d : end;
			}
		}
		return end;
	}

	private Object refundState(User u) {
		if (u == null) {
			return fail("用户不存在");
		}
		Fee dc = deposit(u, "1"), ddc = deposit(u, "0");
		return ok("查询成功", m("user_id", u.user_id, "thzt", dc == null ? null : dc.thzt, "ddcthzt", ddc == null ? null : ddc.thzt));
	}

	/** A refund application for the deposit record bljl_lsh: thzt "0" (applied for). */
	private Object refund(User u, String lsh) {
		if (u == null) {
			return fail("用户不存在");
		}
		Fee dep = null;
		for (Fee f : u.fees) {
			if (f.lsh.equals(lsh) && "1".equals(f.fylxdm)) {
				dep = f;
			}
		}
		if (dep == null) {
			return fail("没有找到押金记录");
		}
		if (dep.thzt != null) {
			return fail("1".equals(dep.thzt) ? "押金已退还" : "您已申请退款，请勿重复提交");
		}
		if ("1".equals(dep.fylb) && !empty(u.dcdm)) {
			return fail("请先归还电池" + u.dcdm + "再申请退押金");
		}
		if ("0".equals(dep.fylb) && !empty(u.ddcdm)) {
			return fail("请先还车再申请退押金");
		}
		dep.thzt = "0";
		dep.thsj = LocalDateTime.now().format(TIME);
		dep.thje = dep.fyje;
		return ok("申请退款成功", m("bljl_lsh", dep.lsh, "thzt", dep.thzt, "thje", dep.thje));
	}

	private Object refundProgress(User u) {
		if (u == null) {
			return fail("用户不存在");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Fee f : u.fees) {
			if (f.thzt != null) {
				list.add(m("bljl_lsh", f.lsh, "fylb", f.fylb, "fxqmc", f.fxqmc, "fyxqdm", f.fyxqdm, "thzt", f.thzt,
						"thsj", f.thsj, "thje", f.thje));
			}
		}
		return ok(list.isEmpty() ? "暂无退款记录" : "查询成功", m("list", gson.toJson(list)));
	}

	/** insertyhk / updateyhk: a bank card (ckrxm, yhkh, yhmc, sfmr "1" default); update names it by lsh. */
	private Object saveCard(User u, JsonObject q, boolean update) {
		if (u == null) {
			return fail("用户不存在");
		}
		String ckrxm = s(q, "ckrxm"), yhkh = s(q, "yhkh"), yhmc = s(q, "yhmc");
		if (empty(ckrxm) || empty(yhkh) || empty(yhmc)) {
			return fail(empty(ckrxm) ? "持卡人姓名不能为空" : empty(yhkh) ? "银行卡号不能为空" : "开户行不能为空");
		}
		Card card = null;
		for (Card c : cards) {
			if (c.user_id.equals(u.user_id) && (update ? c.lsh.equals(s(q, "lsh")) : c.yhkh.equals(yhkh))) {
				card = c;
			}
		}
		if (update && card == null) {
			return fail("银行卡不存在");
		}
		if (!update && card != null) {
			return fail("该银行卡已添加");
		}
		if (card == null) {
			card = new Card();
			card.lsh = "YHK" + (nextLsh++);
			card.user_id = u.user_id;
			cards.add(card);
		}
		card.ckrxm = ckrxm;
		card.yhkh = yhkh;
		card.yhmc = yhmc;
		card.sfmr = "1".equals(s(q, "sfmr")) ? "1" : "0";
		for (Card c : cards) {
			if ("1".equals(card.sfmr) && c != card && c.user_id.equals(u.user_id)) {
				c.sfmr = "0";
			}
		}
		return ok("保存成功", m("lsh", card.lsh));
	}

	/** queryyhk (YhkActivity): the user's bank cards. */
	private Object listCards(User u) {
		if (u == null) {
			return fail("用户不存在");
		}
		List<Card> list = new ArrayList<>();
		for (Card c : cards) {
			if (c.user_id.equals(u.user_id)) {
				list.add(c);
			}
		}
		return ok("查询成功", m("list", gson.toJson(list)));
	}

	private Map<String, Object> upgrade() {
		App a = seed.app;
		return m("app_id", a.app_id, "app_version_code", String.valueOf(a.app_version_code), "upgrade_describe",
				a.upgrade_describe, "is_force_upgrade", a.is_force_upgrade, "upgrade_url", baseUrl() + "download/app.apk");
	}

	/**
	 * The user as QuickloginFormBean: ztm "1" verified; yj/zj, ddcyj/ddczj "1" battery / e-bike deposit and
	 * rent paid; fyje/ddcFyje the deposits; list the fee records. No value holds a space, comma, colon or
	 * slash: RegistActivity reads data through Map.toString.
	 */
	private Map<String, Object> userView(User u) {
		Fee dc = deposit(u, "1"), ddc = deposit(u, "0");
		LocalDate dcEnd = rentEnd(u, "1"), ddcEnd = rentEnd(u, "0"), today = LocalDate.now();
		return m("user_id", u.user_id, "user_name", u.user_name, "user_phone", u.user_phone,
				"user_realname", u.user_realname, "idcard", u.idcard, "area_id", u.csdm, "csdm", u.csdm, "csmc", u.csmc,
				"ztm", u.ztm, "yj", dc == null ? "0" : "1", "zj", dcEnd == null || dcEnd.isBefore(today) ? "0" : "1",
				"ddcyj", ddc == null ? "0" : "1", "ddczj", ddcEnd == null || ddcEnd.isBefore(today) ? "0" : "1",
				"fyje", dc == null ? null : dc.fyje, "ddcFyje", ddc == null ? null : ddc.fyje, "sfddc", u.sfddc,
				"dcdm", u.dcdm, "ddcdm", u.ddcdm, "ddc_lock_type", u.ddc_lock_type, "list", gson.toJson(u.fees));
	}

	// ------------------------------------------------------------------ helpers

	private int swapsToday(User u) {
		String today = LocalDate.now().format(DAY);
		int n = 0;
		for (Rec r : u.recs) {
			n += r.jqsj.startsWith(today) ? 1 : 0;
		}
		return n;
	}

	private int batteriesIn(String jgdm) {
		int n = 0;
		for (Battery b : seed.batteries) {
			n += jgdm.equals(b.jgdm) ? 1 : 0;
		}
		return n;
	}

	private User byPhone(String phone) {
		return find(users.values(), u -> phone.equals(u.user_phone));
	}

	private City city(String csdm) {
		return find(seed.cities, c -> c.csdm.equals(csdm));
	}

	private Cabinet cabinet(String jgdm) {
		return find(seed.cabinets, c -> c.jgdm.equals(jgdm));
	}

	private Battery battery(String dcdm) {
		return find(seed.batteries, b -> b.dcdm.equals(dcdm));
	}

	private Bike bike(String ddcdm) {
		return find(seed.bikes, b -> b.ddcdm.equals(ddcdm));
	}

	private Price price(String fylb, String fylxdm) {
		return find(seed.prices, p -> p.fylb.equals(fylb) && p.fylxdm.equals(fylxdm));
	}

	private static <T> T find(Iterable<T> items, Predicate<T> test) {
		for (T t : items) {
			if (test.test(t)) {
				return t;
			}
		}
		return null;
	}

	private static <T> List<T> reversed(List<T> list) {
		List<T> r = new ArrayList<>(list);
		Collections.reverse(r);
		return r;
	}

	private static String s(JsonObject q, String key) {
		JsonElement e = q.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** A map of the key/value pairs, leaving out null values. */
	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				map.put((String) kv[i], kv[i + 1]);
			}
		}
		return map;
	}

	private static Map<String, Object> answer(String code, String message, Object data) {
		return m("code", code, "message", message, "data", data);
	}

	private static Map<String, Object> ok(String message, Object data) {
		return answer("1", message, data);
	}

	private static Map<String, Object> fail(String message) {
		return answer("0", message, new LinkedHashMap<String, Object>());
	}
}
