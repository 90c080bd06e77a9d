// Stand-in for the app's server: answers the app's API by path, whatever the host, reached through the JVM proxy setting.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();
	private static final String DIR = System.getProperty("user.dir") + "/stubs/server/stub/server/";
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
	private static final Random RANDOM = new Random();
	private static final List<String> INFO = Arrays.asList("gender", "age", "height", "weight", "nc", "email", "mobile_no");
	private static final List<String> EDITABLE = Arrays.asList("gender", "age", "height", "weight", "nc", "address");
	private static final List<String> MEMBER_ONLY = Arrays.asList("get_mems_info", "up_mem_info", "get_mem_pic",
			"save_mem_pic", "alter_mem_pwd", "sendcode_by_bindphone", "sendcode_by_bindemail", "bind_phone", "bind_email",
			"get_user_plans", "del_plan_by_planid", "create_mem_plan", "get_plan_by_planid", "down_sport_animate", "finish_plan",
			"save_plantest_res", "get_mem_scanning_num");

	static class Member {
		String mid, uid, pwd, pic;
		Map<String, String> info;
		List<String> days;
	}

	static class Plan {
		int planid, classid, finisheddays, partid;
		String mid, plantyp, status, created_at;
	}

	static class Cls {
		int id, partid, typ, Instrument, level, totaldays, eachdaycnt, intertimer;
		String classnm, brief;
		List<Integer> sports;
	}

	static class Seed {
		List<Member> members;
		List<Plan> plans;
		List<Cls> classes;
		List<Integer> testparts, scene;
		List<String> advice;
		Map<String, String> pages;
		JsonArray parts, testques, sports, periodic, notices;
		JsonObject areas, version;
	}

	private final HttpServer server;
	private final Seed db;
	private final byte[] gif;
	private final Map<String, Member> tokens = new HashMap<String, Member>();
	private final Map<String, byte[]> pics = new HashMap<String, byte[]>();
	private int nextPlan;
	private volatile int pvTotal;
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	private StubServer() throws IOException {
		db = GSON.fromJson(new String(Files.readAllBytes(Paths.get(DIR + "seed.json")), UTF_8), Seed.class);
		gif = Files.readAllBytes(Paths.get(DIR + "sport.gif"));
		for (Plan x : db.plans) {
			nextPlan = Math.max(nextPlan, x.planid + 1);
			x.partid = cls(x.classid).partid;
		}
		for (Member m : db.members)
			if (m.pic != null)
				pics.put(m.pic, avatar());
		CODES.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on a free port of 127.0.0.1 and points the JVM's http proxy at it. */
	public static StubServer start() {
		try {
			StubServer s = new StubServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
			System.clearProperty("http.nonProxyHosts");
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The last verification code "sent" to uid (a phone number or an email), or null. */
	public static String lastCode(String uid) {
		return CODES.get(uid);
	}

	/** Withdraws every notice. */
	public void clearNotices() {
		db.notices = new JsonArray();
	}

	/** Visit log rows received by app_pv_total_in_freedom so far. */
	public int getPvTotal() {
		return pvTotal;
	}

	/** Request lines received so far ("GET http://host/path?query"), as a server's access log keeps them. */
	public List<String> requests() {
		return requests;
	}

	private void handle(HttpExchange ex) throws IOException {
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
		Object r;
		try {
			r = route(ex.getRequestURI().getPath(), params(ex));
		} catch (RuntimeException e) {
			r = fail("参数错误");
		}
		byte[] out;
		String type = "application/json; charset=utf-8";
		if (r == null) {
			out = "not found".getBytes(UTF_8);
		} else if (r instanceof byte[]) {
			out = (byte[]) r;
			type = "application/octet-stream";
		} else if (r instanceof String) {
			out = ("<html><head><meta charset=\"utf-8\"></head><body><p>" + r + "</p></body></html>").getBytes(UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			out = GSON.toJson((JsonElement) r).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(r == null ? 404 : 200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private Object route(String path, Map<String, String> p) {
		if (db.pages.containsKey(path))
			return db.pages.get(path);
		if (path.startsWith("/mem/"))
			return pics.get(path.substring(5));
		if (path.equals("/app_down/MoveFreedom.apk"))
			return "placeholder apk".getBytes(UTF_8);
		if (!path.startsWith("/api/"))
			return null;
		String name = path.substring(path.lastIndexOf('/') + 1);
		Member m = tokens.get(p.get("mtoken"));
		if (m == null && MEMBER_ONLY.contains(name))
			return fail("请先登录");
		switch (name) {
		case "login_by_phone": {
			Member u = byUid(p.get("uid"));
			return u == null || !u.pwd.equals(p.get("pwd")) ? fail("用户名或密码错误") : login(u);
		}
		case "register_by_phone": {
			String uid = p.get("uid");
			if (byUid(uid) != null)
				return fail("该手机号已注册");
			if (!codeOk(uid, p.get("code")))
				return fail("验证码错误");
			Member u = new Member();
			u.mid = String.valueOf(db.members.size() + 1);
			u.uid = uid;
			u.pwd = p.get("pwd");
			u.info = new HashMap<String, String>();
			u.info.put("mobile_no", uid);
			u.days = new ArrayList<String>();
			db.members.add(u);
			return login(u);
		}
		case "update_mem_pwd": {
			Member u = byUid(p.get("uid"));
			if (u == null)
				return fail("该手机号未注册");
			if (!codeOk(u.uid, p.get("code")))
				return fail("验证码错误");
			u.pwd = p.get("pwd");
			return res(0, "description", "密码已重置");
		}
		case "alter_mem_pwd":
			if (!m.pwd.equals(p.get("opwd")))
				return fail("原密码错误");
			m.pwd = p.get("npwd");
			return res(0, "description", "密码修改成功");
		case "get_mems_info": {
			JsonObject o = res(0);
			for (String k : INFO)
				o.add(k, GSON.toJsonTree(m.info.get(k)));
			return o;
		}
		case "up_mem_info":
			for (String k : EDITABLE)
				if (p.containsKey(k))
					m.info.put(k, p.get(k));
			return res(0, "description", "修改成功");
		case "sendcode_by_bindphone":
		case "sendcode_by_bindemail":
			for (Member o : db.members)
				if (p.get("uid") != null && p.get("uid").equals(o.info.get(name.endsWith("phone") ? "mobile_no" : "email")))
					return fail("该账号已被绑定");
			// not bound yet: send the code as send_code does
		case "send_code": {
			String uid = p.get("uid");
			if (uid == null || uid.isEmpty())
				return fail("请输入手机号或邮箱");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			CODES.put(uid, code);
			System.out.println("[SMS gateway] to " + uid + ": 验证码 " + code);
			return res(0, "description", "验证码已发送");
		}
		case "check_uid_code":
		case "bind_phone":
		case "bind_email":
			if (!codeOk(p.get("uid"), p.get("code")))
				return fail("验证码错误");
			if (!name.equals("check_uid_code"))
				m.info.put(name.equals("bind_phone") ? "mobile_no" : "email", p.get("uid"));
			return res(0, "description", "验证成功");
		case "get_mem_pic":
			return m.pic == null ? fail("暂无头像") : res(0, "data", m.pic);
		case "save_mem_pic": {
			String file = p.get("filedata"), fn = p.get("filedata.filename");
			if (file == null)
				return fail("没有文件");
			m.pic = "m" + m.mid + "_" + System.currentTimeMillis() + (fn.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
			pics.put(m.pic, file.getBytes(ISO_8859_1));
			return res(0, "filename", m.pic);
		}
		case "get_areas":
			return res(0, "data", db.areas);
		case "get_app_version": {
			JsonObject o = res(0);
			for (Map.Entry<String, JsonElement> e : db.version.entrySet())
				o.add(e.getKey(), e.getValue());
			return o;
		}
		case "app_pv_total_in_freedom": {
			int n = JsonParser.parseString(p.get("data")).getAsJsonArray().size();
			pvTotal += n;
			return res(0, "count", n);
		}
		case "get_noticy_msg": {
			int limit = p.containsKey("limit") ? num(p, "limit") : db.notices.size();
			int from = Math.max(0, (p.containsKey("offset") ? num(p, "offset") - 1 : 0) * limit);
			JsonArray a = new JsonArray();
			for (int i = from; i < Math.min(from + limit, db.notices.size()); i++)
				a.add(db.notices.get(i));
			return res(0, "data", a);
		}
		case "get_body_parts":
			return res(0, "data", db.parts);
		case "get_bodypart_testques":
			return res(0, "data", testques(num(p, "partid")));
		case "save_body_testans": {
			// more pain or stiffness -> a gentler class: score >= 4 level 0, 2-3 level 1, else level 2
			int score = num(p, "score"), level = score >= 4 ? 0 : score >= 2 ? 1 : 2;
			for (Cls c : db.classes)
				if (c.partid == num(p, "partid") && c.typ == 0 && c.level == level)
					return res(0, "classid", c.id);
			return fail("暂无适合您的课程");
		}
		case "get_classes": {
			JsonArray a = new JsonArray();
			for (Cls c : db.classes)
				if (c.partid == num(p, "partid") && c.typ == num(p, "typ")
						&& (!p.containsKey("Instrument") || c.Instrument == num(p, "Instrument"))
						&& (!p.containsKey("level") || c.level == num(p, "level")))
					a.add(classJson(c));
			return res(0, "data", a);
		}
		case "get_class_by_classid": {
			Cls c = cls(num(p, "classid"));
			return c == null ? fail("课程不存在") : res(0, "data", classJson(c));
		}
		case "get_user_plans": {
			List<String> st = p.containsKey("planstatus") ? Arrays.asList(p.get("planstatus").split(",")) : null;
			JsonArray a = new JsonArray();
			for (Plan x : db.plans)
				if (x.mid.equals(m.mid) && (st == null || st.contains(x.status)))
					a.add(planJson(x));
			return res(0, "data", a);
		}
		case "del_plan_by_planid":
			return db.plans.remove(plan(m, num(p, "planid"))) ? res(0) : fail("计划不存在");
		case "create_mem_plan": {
			Cls c = cls(num(p, "classid"));
			if (c == null)
				return fail("课程不存在");
			for (Plan x : db.plans)
				if (x.mid.equals(m.mid) && x.classid == c.id && !x.status.equals("0"))
					return fail("已添加该课程");
			Plan x = new Plan();
			x.planid = nextPlan++;
			x.mid = m.mid;
			x.classid = c.id;
			x.partid = p.containsKey("partid") ? num(p, "partid") : c.partid;
			x.plantyp = p.containsKey("plantyp") ? p.get("plantyp") : String.valueOf(c.typ);
			x.status = "1";
			x.created_at = Instant.now().toString();
			db.plans.add(x);
			return res(0, "planid", x.planid);
		}
		case "get_plan_by_planid": {
			Plan x = plan(m, num(p, "planid"));
			return x == null ? fail("计划不存在") : res(0, "partid", cls(x.classid).partid, "data", sports(cls(x.classid).sports));
		}
		case "get_scene_body_sport":
			return res(0, "data", sports(db.scene));
		case "down_sport_animate":
			for (JsonElement s : db.sports)
				if (s.getAsJsonObject().get("sportanimate").getAsString().equals(p.get("filename")))
					return gif;
			return null;
		case "finish_plan": {
			Plan x = plan(m, num(p, "planid"));
			if (x == null)
				return fail("计划不存在");
			Cls c = cls(x.classid);
			x.finisheddays = Math.min(x.finisheddays + 1, c.totaldays);
			x.status = x.finisheddays == c.totaldays ? "0" : "2";
			String today = LocalDate.now().toString();
			if (!m.days.contains(today))
				m.days.add(today);
			// the periodic test comes every seventh finished day of a plan still running
			boolean test = x.finisheddays % 7 == 0 && !x.status.equals("0");
			return res(0, "finished", x.status.equals("0") ? "0" : "1", "data", test ? db.periodic : "null");
		}
		case "save_plantest_res": {
			Plan x = plan(m, num(p, "planid"));
			if (x == null)
				return fail("计划不存在");
			// tired (score >= 2): too much, a lighter class; at ease (score <= -2): too little, a harder one
			int score = num(p, "score"), strength = score >= 2 ? 1 : score <= -2 ? -1 : 0;
			Cls c = cls(x.classid);
			Integer next = null;
			for (Cls o : db.classes)
				if (strength != 0 && next == null && o.partid == c.partid && o.typ == c.typ && o.level == c.level - strength)
					next = o.id;
			return res(0, "strength", strength, "classid", next);
		}
		case "get_advise":
			return res(0, "content", db.advice.get(LocalDate.now().getDayOfYear() % db.advice.size()));
		case "get_mem_scanning_num":
			return res(0, "num", String.valueOf(m.days.size()));
		}
		return null;
	}

	private JsonObject login(Member u) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, u);
		return res(0, "mtoken", token, "mid", u.mid);
	}

	private static boolean codeOk(String uid, String code) {
		return uid != null && code != null && code.equals(CODES.get(uid));
	}

	private Member byUid(String uid) {
		for (Member u : db.members)
			if (u.uid.equals(uid))
				return u;
		return null;
	}

	private Cls cls(int id) {
		for (Cls c : db.classes)
			if (c.id == id)
				return c;
		return null;
	}

	private Plan plan(Member m, int planid) {
		for (Plan x : db.plans)
			if (x.planid == planid && x.mid.equals(m.mid))
				return x;
		return null;
	}

	private JsonArray sports(List<Integer> ids) {
		JsonArray a = new JsonArray();
		for (int id : ids)
			for (JsonElement s : db.sports)
				if (s.getAsJsonObject().get("id").getAsInt() == id)
					a.add(s);
		return a;
	}

	/** The seed's question groups for a tested part, titled with its name; "" for other parts. */
	private Object testques(int partid) {
		if (!db.testparts.contains(partid))
			return "";
		String partnm = "";
		for (JsonElement e : db.parts)
			if (e.getAsJsonObject().get("id").getAsInt() == partid)
				partnm = e.getAsJsonObject().get("partnm").getAsString();
		JsonArray groups = new JsonArray();
		for (int g = 0; g < db.testques.size(); g++) {
			JsonObject t = db.testques.get(g).getAsJsonObject();
			JsonArray data = new JsonArray();
			for (int k = 0; k < t.getAsJsonArray("data").size(); k++) {
				JsonObject q = t.getAsJsonArray("data").get(k).getAsJsonObject().deepCopy();
				q.addProperty("id", partid * 100 + g * 10 + k);
				q.addProperty("apm_questiontyp_id", g + 1);
				data.add(q);
			}
			groups.add(obj("title", String.format(t.get("title").getAsString(), partnm), "data", data));
		}
		return groups;
	}

	private static JsonObject classJson(Cls c) {
		JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
		o.remove("sports");
		o.addProperty("classcnt", c.sports.size());
		return o;
	}

	private JsonObject planJson(Plan x) {
		Cls c = cls(x.classid);
		return obj("id", x.planid, "planid", x.planid, "apm_class_id", c.id, "partid", x.partid, "classnm", c.classnm,
				"classcnt", c.sports.size(), "eachdaycnt", c.eachdaycnt, "totaldays", c.totaldays,
				"finisheddays", x.finisheddays, "intertimer", c.intertimer, "status", x.status,
				"planstatus", x.status, "plantyp", x.plantyp, "created_at", x.created_at);
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	private static JsonObject res(int status, Object... kv) {
		JsonObject o = obj(kv);
		o.addProperty("status", status);
		return o;
	}

	private static JsonObject fail(String description) {
		return res(1, "description", description);
	}

	private static int num(Map<String, String> p, String key) {
		return Integer.parseInt(p.get(key).trim());
	}

	/** Query string, then an x-www-form-urlencoded or multipart/form-data body (a file field F gives F and F.filename). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data"))
			multipart(new String(body.toByteArray(), ISO_8859_1), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
		else
			form(new String(body.toByteArray(), UTF_8), p);
		return p;
	}

	private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static void multipart(String body, String boundary, Map<String, String> p) {
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0 || !part.endsWith("\r\n"))
				continue;
			String head = part.substring(0, h), data = part.substring(h + 4, part.length() - 2);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find())
				continue;
			if (file.find()) {
				p.put(name.group(1), data);
				p.put(name.group(1) + ".filename", file.group(1));
			} else {
				p.put(name.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}

	/** A small PNG for the seed members' avatars (a white head on blue). */
	private static byte[] avatar() throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, (x - 32) * (x - 32) + (y - 26) * (y - 26) < 196 || y > 48 && Math.abs(x - 32) < 22 ? 0xffffff : 0x3d98ff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
