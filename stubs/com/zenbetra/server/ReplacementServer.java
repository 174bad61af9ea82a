/*
 * Stand-in for the app's web service, which can't be had here: a small working replacement on 127.0.0.1.
 * POST /webapp/<module>/<action>, form field "data" = JSON {appVer, data}; the reply is JSON {code, message, data},
 * code "100200" on success. State is kept in memory, seeded from seed.json beside this class. Captchas are printed
 * on the console in place of the SMS gateway. Nothing is charged: an order stays "未付款" until payHealthPlan.
 * GET /img/<name> answers a small solid placeholder PNG for the seed's picture addresses.
 */
package com.zenbetra.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class ReplacementServer {
	private static final String OK = "100200";
	/** Ranking type names that WeekRankActivity compares with, as it writes them. */
	private static final String[] WEEK_TYPES = {"\u6b65\u6570", "\u5361\u8def\u91cc", "\u5065\u8eab"};
	/** Ranking type names that my/RankActivity compares with. */
	private static final String[] CURRENT_TYPES = {"步数", "卡路里", "健身"};
	private static final String[] RANK_VALUES = {"steps", "cariello", "number"};
	private static final String[] USER = {"userId", "phoneNumber", "nickName", "headimgurl", "isChooseInterest"};
	private static final String[] VENUE = {"venueId", "venueName", "venueAddress", "venuePhone", "venuePicUrl", "pop",
			"evaluate", "averagePrice", "latitude", "longitude", "vaList", "vcList"};
	private static final String[] CARD = {"fcId", "fcName", "fcPicUrl", "currentPrice", "costPrice", "sales"};
	private static final String[] COURSE = {"courseId", "courseName", "currentPrice", "costPrice", "sales", "coursePicUrl"};
	private static final String[] COACH = {"ptId", "ptName", "jobTitle", "gender", "ptPicUrl"};
	private static final String[] ORDER_LINE = {"fcPicUrl", "fcName", "unitPrice", "buyCount", "venueName", "createTime",
			"orderNum", "description", "productType", "fcId"};
	private static final String[] TABLES = {"CGFL", "QYSQ", "CG", "XQAH", "JKYH", "XM"};
	private static final String APP_ID = "wx0replacement01", MCH_ID = "1900000109", PAY_KEY = "replacement-pay-key";
	private static final long CAPTCHA_MILLIS = 10 * 60 * 1000;

	private final HttpServer http;
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final JsonObject seed;
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, Long> captchaTimes = new HashMap<String, Long>();
	private final Set<String> verified = new LinkedHashSet<String>();
	private final Set<String> collects = new LinkedHashSet<String>();
	private final Map<String, List<JsonObject>> reviews = new HashMap<String, List<JsonObject>>();
	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> plans = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonArray> planProjects = new HashMap<String, JsonArray>();
	private final Map<String, double[]> days = new HashMap<String, double[]>();
	private final List<JsonObject> records = new ArrayList<JsonObject>();
	private int seq = 100;

	/** Starts a server on 127.0.0.1 (port 0 = any free port) and returns it running. */
	public static ReplacementServer start(int port) throws IOException {
		ReplacementServer server = new ReplacementServer(port);
		server.http.start();
		return server;
	}

	private ReplacementServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
			seed = expand(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)),
					"http://127.0.0.1:" + getPort() + "/").getAsJsonObject();
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject().deepCopy();
			passwords.put(str(u, "userId"), str(u, "password"));
			u.remove("password");
			users.put(str(u, "userId"), u);
		}
		for (JsonElement e : seed.getAsJsonArray("steps")) {
			JsonObject s = e.getAsJsonObject();
			days.put(str(s, "userId") + "/" + LocalDate.now().minusDays(s.get("daysAgo").getAsInt()),
					new double[] {s.get("steps").getAsDouble(), dbl(s, "cariello")});
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last captcha made for this phone number (what the SMS would carry), or null. */
	public synchronized String getCaptcha(String phone) {
		return captchas.get(phone);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json;charset=UTF-8";
		if (path.startsWith("/img/")) {
			body = image(path);
			type = "image/png";
		} else if (path.startsWith("/webapp/") && "POST".equals(ex.getRequestMethod())) {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String data = null;
			for (String pair : form.split("&")) {
				if (pair.startsWith("data=")) {
					data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
				}
			}
			body = gson.toJson(reply(path.substring("/webapp/".length()), data)).getBytes(StandardCharsets.UTF_8);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private JsonObject reply(String action, String request) {
		String code = OK, message = "成功";
		JsonElement data = null;
		try {
			JsonObject req = request == null ? new JsonObject() : JsonParser.parseString(request).getAsJsonObject();
			JsonElement in = req.get("data");
			synchronized (this) {
				data = dispatch(action, in != null && in.isJsonObject() ? in.getAsJsonObject() : new JsonObject(), in,
						str(req, "appVer"));
			}
		} catch (Fail f) {
			code = f.code;
			message = f.getMessage();
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = "100500";
			message = "请求数据不正确";
		}
		return obj("code", code, "message", message, "data", data);
	}

	private JsonElement dispatch(String action, JsonObject d, JsonElement raw, String appVer) {
		switch (action) {
		case "homePage/getActivityList": {
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("activities")) {
				JsonObject a = e.getAsJsonObject().deepCopy();
				if ("healthplan".equals(str(a, "type"))) {
					a.addProperty("people", String.valueOf(num(str(a, "people")) + plans.size()));
				}
				list.add(a);
			}
			return list;
		}
		case "homePage/getMotionInformation": {
			JsonObject u = user(d);
			double[] today = day(str(u, "userId"), LocalDate.now());
			return obj("weight", str(u, "weight"), "steps", fmt(today[0]), "cariello", fmt(today[1]),
					"number", String.valueOf(checkIns(str(u, "userId"), null, null)), "isNewMessage", "false");
		}
		case "homePage/stepsAndCarielloUpdating": {
			JsonObject u = user(d);
			try {
				days.put(str(u, "userId") + "/" + LocalDate.now(),
						new double[] {Integer.parseInt(str(d, "steps")), Double.parseDouble(str(d, "cariello"))});
			} catch (NumberFormatException e) {
				throw new Fail("步数或卡路里不正确");
			}
			return null;
		}
		case "homePage/weekRanking":
		case "personal/currentRanking": {
			LocalDate start = date(str(d, "startTime")), end = date(str(d, "endTime"));
			if (start.isAfter(end) || ChronoUnit.DAYS.between(start, end) > 366) {
				throw new Fail("日期范围不正确");
			}
			boolean week = action.startsWith("homePage");
			String me = week ? null : str(user(d), "userId");
			JsonArray list = new JsonArray();
			for (int kind = 0; kind < 3; kind++) {
				JsonArray other = new JsonArray(), myself = new JsonArray();
				ranking(kind, start, end, me, other, myself);
				list.add(week ? obj("typeName", WEEK_TYPES[kind], "detail", other)
						: obj("typeName", CURRENT_TYPES[kind], "myself", myself, "other", other));
			}
			return list;
		}
		case "login/sysLogin": {
			String phone = need(d, "phoneNumber", "手机号不能为空"), pwd = need(d, "password", "密码不能为空");
			JsonObject u = byPhone(phone);
			if (u == null) {
				throw new Fail("该手机号尚未注册");
			}
			if (!pwd.equals(passwords.get(str(u, "userId")))) {
				throw new Fail("密码错误");
			}
			return pick(u, USER);
		}
		case "login/weixinLogin": {
			String openid = need(d, "openid", "微信授权失败");
			for (JsonObject u : users.values()) {
				if (openid.equals(str(u, "openid"))) {
					return pick(u, USER);
				}
			}
			JsonObject u = newUser("");
			u.addProperty("openid", openid);
			u.addProperty("nickName", str(d, "nickname"));
			u.addProperty("headimgurl", str(d, "headimgurl"));
			u.addProperty("sex", "1".equals(str(d, "sex")) ? "男" : "2".equals(str(d, "sex")) ? "女" : "");
			u.addProperty("city", str(d, "city"));
			return pick(u, USER);
		}
		case "register/generateCaptcha": {
			String phone = phone(d);
			String code = String.format("%06d", random.nextInt(1000000));
			captchas.put(phone, code);
			captchaTimes.put(phone, System.currentTimeMillis());
			System.out.println("[短信] " + phone + " 验证码：" + code);
			return null;
		}
		case "register/verificationCaptcha":
			verified.add(captcha(d));
			return null;
		case "register/register": {
			String phone = phone(d), pwd = need(d, "password", "密码不能为空");
			if (byPhone(phone) != null) {
				throw new Fail("该手机号已注册");
			}
			if (!verified.remove(phone)) {
				throw new Fail("请先验证手机验证码");
			}
			captchas.remove(phone);
			JsonObject u = newUser(phone);
			passwords.put(str(u, "userId"), pwd);
			if (!str(d, "interest").isEmpty()) {
				setInterests(u, str(d, "interest"));
			}
			return pick(u, USER);
		}
		case "register/retrievePassword": {
			JsonObject u = byPhone(phone(d));
			if (u == null) {
				throw new Fail("该手机号尚未注册");
			}
			String pwd = need(d, "password", "密码不能为空");
			captchas.remove(captcha(d));
			passwords.put(str(u, "userId"), pwd);
			return null;
		}
		case "register/submitInterest":
			return setInterests(user(d), need(d, "interest", "请选择兴趣爱好"));
		case "personal/aboutMe": {
			JsonObject u = user(d);
			JsonArray interests = new JsonArray();
			for (JsonElement e : u.getAsJsonArray("interests")) {
				JsonObject i = e.getAsJsonObject();
				interests.add(obj("interestId", str(i, "interestDataId"), "code", str(i, "code"), "interestName", str(i, "value")));
			}
			return obj("nickName", str(u, "nickName"), "phoneNum", str(u, "phoneNumber"), "headImgUrl", str(u, "headimgurl"),
					"sex", str(u, "sex"), "city", str(u, "city"), "district", str(u, "district"), "personalNote",
					str(u, "personalNote"), "age", str(u, "age"), "height", str(u, "height"), "weight", str(u, "weight"),
					"interests", interests, "myActivities", String.valueOf(activities(str(u, "userId")).size()),
					"myWallet", str(wallet(u), "total"), "myGoods", String.valueOf(ordersOf(str(u, "userId"), false).size()));
		}
		case "personal/updatePersonalInfo": {
			// stores the profile fields sent, under the names personal/aboutMe answers them with
			JsonObject u = user(d);
			for (String key : new String[] {"nickName", "personalNote", "age", "height", "weight"}) {
				if (d.has(key)) {
					u.addProperty(key, str(d, key));
				}
			}
			return null;
		}
		case "personal/myWallet":
			return wallet(user(d));
		case "personal/myGoods":
			return obj("buyGoodsNum", String.valueOf(ordersOf(str(user(d), "userId"), false).size()), "sellGoodsNum", "0");
		case "personal/accountDetails":
			return accountDetails(str(user(d), "userId"));
		case "personal/myOrders": {
			String uid = str(user(d), "userId");
			return obj("payorderList", ordersOf(uid, false), "noPayorderList", ordersOf(uid, true));
		}
		case "owner/getOwnerActive":
			return activities(str(user(d), "userId"));
		case "collect/doCollect": {
			String uid = str(user(d), "userId"), type = str(d, "collectType"), id = str(d, "collectId");
			String[] tables = {null, "venues", "cards", "courses", "coaches"};
			String[] keys = {null, "venueId", "fcId", "courseId", "ptId"};
			int t = "1234".indexOf(type) + 1;
			if (type.length() != 1 || t == 0) {
				throw new Fail("收藏类型不正确");
			}
			if (find(tables[t], keys[t], id) == null) {
				throw new Fail("收藏对象不存在");
			}
			String key = uid + "/" + type + "/" + id;
			boolean on = !collects.remove(key) && collects.add(key);
			return obj("collectFlg", on ? "1" : "0");
		}
		case "collect/myCollect": {
			String uid = str(user(d), "userId");
			JsonArray venues = new JsonArray(), courses = new JsonArray(), coaches = new JsonArray();
			for (String key : collects) {
				String[] k = key.split("/");
				if (k[0].equals(uid) && "1".equals(k[1])) {
					venues.add(venueDTO(k[2]));
				} else if (k[0].equals(uid) && "3".equals(k[1])) {
					courses.add(pick(find("courses", "courseId", k[2]), COURSE));
				} else if (k[0].equals(uid) && "4".equals(k[1])) {
					coaches.add(pick(find("coaches", "ptId", k[2]), COACH));
				}
			}
			return obj("venueList", venues, "courseList", courses, "ptList", coaches);
		}
		case "venueDetails/venueDetails": {
			JsonObject v = venue(str(d, "venueId"));
			String id = str(v, "venueId");
			JsonObject vd = pick(v, "vpId", "venueName", "venueAddress", "averagePrice", "wifi", "park", "detailsMain",
					"shophoursStart", "shophoursEnd", "venuePhone");
			vd.addProperty("evaluate", evaluate(v));
			return obj("vd", vd, "vpuList", pictures(v, "vpId", "venuePicUrl"), "fcList", ofVenue("cards", id, CARD),
					"courseList", ofVenue("courses", id, COURSE), "ptList", ofVenue("coaches", id, COACH),
					"collectFlg", collectFlg(d, "1", id));
		}
		case "venueDetails/evaluateInfo": {
			List<JsonObject> list = reviewsOf(str(venue(str(d, "venueId")), "venueId"));
			return obj("veList", gson.toJsonTree(list), "evaluateCount", String.valueOf(list.size()));
		}
		case "venueDetails/evaluate": {
			JsonObject v = venue(str(d, "venueId"));
			if (str(d, "userId").isEmpty()) {
				throw new Fail("请先登录");
			}
			JsonObject u = user(d);
			String info = need(d, "evaluateInfo", "请输入评论内容");
			double sum = 0;
			JsonArray scores;
			try {
				scores = JsonParser.parseString(str(d, "evaluate")).getAsJsonArray();
				for (JsonElement s : scores) {
					sum += Math.max(0, Math.min(10, s.getAsDouble()));
				}
			} catch (RuntimeException e) {
				throw new Fail("评分不正确");
			}
			if (scores.size() == 0) {
				throw new Fail("评分不正确");
			}
			JsonObject review = obj("nickName", name(u), "headImgUrl", str(u, "headimgurl"), "evaluateTime",
					now("yyyy-MM-dd HH:mm"), "evaluateInfo", info, "evaluate", String.valueOf(Math.round(sum / scores.size())));
			reviewsOf(str(v, "venueId")).add(0, review);
			return review;
		}
		case "venueDetails/otherVenue": {
			String vpId = need(d, "vpId", "品牌不存在");
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("venues")) {
				if (vpId.equals(str(e.getAsJsonObject(), "vpId"))) {
					list.add(venueDTO(str(e.getAsJsonObject(), "venueId")));
				}
			}
			return obj("venueList", list);
		}
		case "vc/courseDetail": {
			JsonObject c = item("2", str(d, "vcId"));
			String vid = str(c, "venueId");
			JsonArray pics = new JsonArray(), pts = new JsonArray();
			for (JsonElement p : pictures(c, "id", "coursePicUrl")) {
				pics.add(obj("pic", p.getAsJsonObject().get("coursePicUrl")));
			}
			for (JsonElement p : c.getAsJsonArray("ptIds")) {
				pts.add(pick(find("coaches", "ptId", p.getAsString()), COACH));
			}
			return obj("course", pick(c, "courseId", "courseName", "currentPrice", "costPrice", "sales", "detailsMain",
					"noticeList"), "venue", venueDTO(vid), "coursePics", pics, "coursePt", pts, "fcList",
					ofVenue("cards", vid, CARD), "courseList", ofVenue("courses", vid, COURSE), "ptList",
					ofVenue("coaches", vid, COACH), "collectFlg", collectFlg(d, "3", str(c, "courseId")));
		}
		case "ptDetails/ptDetails": {
			JsonObject p = find("coaches", "ptId", str(d, "ptId"));
			if (p == null) {
				throw new Fail("私教不存在");
			}
			JsonArray courses = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("courses")) {
				if (e.getAsJsonObject().getAsJsonArray("ptIds").contains(p.get("ptId"))) {
					courses.add(pick(e.getAsJsonObject(), COURSE));
				}
			}
			return obj("ptd", pick(p, "ptId", "ptName", "jobTitle", "seniority", "ptClassify", "gender", "noticeList"),
					"ptpuList", pictures(p, "ppId", "ptPicUrl"), "venue", venueDTO(str(p, "venueId")),
					"courseList", courses, "collectFlg", collectFlg(d, "4", str(p, "ptId")));
		}
		case "fcDetails/fcDetails": {
			JsonObject c = item("1", str(d, "fcId"));
			String vid = str(c, "venueId");
			return obj("fcd", pick(c, "fcId", "fcName", "introducetion", "sales", "currentPrice", "costPrice",
					"detailsMain", "noticeList", "productType"), "fcpuList", pictures(c, "fcpId", "fcPicUrl"),
					"venue", venueDTO(vid), "fcList", ofVenue("cards", vid, CARD), "courseList",
					ofVenue("courses", vid, COURSE), "ptList", ofVenue("coaches", vid, COACH));
		}
		case "businessOrder/businessOrder":
		case "order/buyGoods":
			return order(user(d), d, action.startsWith("order"));
		case "healthBank/giveProject": {
			user(d);
			double fund = amount(str(d, "healthFund"), "健康基金不正确");
			int months = (int) amount(str(d, "planTime"), "计划时间不正确");
			JsonArray gifts = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("supportProjects")) {
				JsonObject p = e.getAsJsonObject();
				if (dbl(p, "projectPrice") <= fund * 0.1) {
					gifts.add(obj("projectId", str(p, "projectId"), "projectName", str(p, "projectName"), "projectPrice",
							str(p, "projectPrice"), "planTime", String.valueOf(months), "num", String.valueOf(months)));
				}
			}
			return gifts;
		}
		case "healthBank/addHealthPlan":
		case "healthBank/updateHealthPlan":
			return savePlan(d, action.endsWith("updateHealthPlan"));
		case "healthBank/getPlanDetail": {
			JsonObject p = plan(d);
			return obj("plan", p.deepCopy(), "projects", planProjects.get(str(p, "hp_id")).deepCopy(), "goodsName",
					"健康计划：" + str(p, "planTarget"), "des", str(p, "planTarget") + "，" + str(p, "planTime") + "个月",
					"productType", "3");
		}
		case "healthBank/accept": {
			JsonObject p = plan(d);
			if (str(p, "supervisor").isEmpty() && str(p, "supervisorName").isEmpty()) {
				throw new Fail("该计划没有监督人");
			}
			String accept = str(d, "isAccept");
			if (!"1".equals(accept) && !"0".equals(accept)) {
				throw new Fail("参数不正确");
			}
			p.addProperty("isAccept", Integer.parseInt(accept));
			if ("0".equals(accept)) {
				for (String k : new String[] {"supervisor", "supervisorId", "supervisorName", "bond"}) {
					p.addProperty(k, "");
				}
			}
			return p.deepCopy();
		}
		case "healthBank/payHealthPlan": {
			JsonObject p = plan(d);
			p.addProperty("status", "1");
			p.addProperty("payType", "1");
			p.addProperty("payTime", now("yyyy-MM-dd HH:mm:ss"));
			for (JsonObject o : orders) {
				if ("3".equals(str(o, "productType")) && str(p, "hp_id").equals(str(o, "fcId"))) {
					o.addProperty("status", "已付款");
					o.addProperty("payTime", str(p, "payTime"));
				}
			}
			return p.deepCopy();
		}
		case "venueScan/usableInfo":
			return usable(str(user(d), "userId"), venue(str(d, "venueId")));
		case "venueScan/consumeInfo":
			return consume(str(user(d), "userId"), venue(str(d, "venueId")), need(d, "consumeInfoList", "请选择要使用的项目"));
		case "venueScan/consumeRecord": {
			String uid = str(user(d), "userId");
			JsonArray list = new JsonArray();
			for (int i = records.size() - 1; i >= 0; i--) {
				if (uid.equals(str(records.get(i), "userId"))) {
					list.add(recordVo(records.get(i)));
				}
			}
			return list;
		}
		case "venueScan/consumeRecordDet":
			return recordDetail(str(user(d), "userId"), str(d, "consumeOrder"));
		case "version/getVersion": {
			JsonObject v = seed.getAsJsonObject("version").deepCopy();
			if (compareVersions(appVer, str(v, "appversion")) >= 0) {
				v.addProperty("appUrl", "");
			}
			return v;
		}
		case "version/synchUpdate":
			return synch(raw);
		default:
			throw new Fail("100404", "接口不存在：" + action);
		}
	}

	// ---- users

	private JsonObject user(JsonObject d) {
		JsonObject u = users.get(str(d, "userId"));
		if (u == null) {
			throw new Fail("用户不存在，请重新登录");
		}
		return u;
	}

	private JsonObject byPhone(String phone) {
		for (JsonObject u : users.values()) {
			if (phone.equals(str(u, "phoneNumber"))) {
				return u;
			}
		}
		return null;
	}

	private JsonObject newUser(String phone) {
		String id = String.valueOf(10001 + users.size());
		JsonObject u = obj("userId", id, "phoneNumber", phone, "nickName", "", "headimgurl", "", "isChooseInterest", "false",
				"sex", "", "city", "", "district", "", "personalNote", "", "weight", "", "balance", "0", "bankCardNum", "0",
				"interests", new JsonArray());
		users.put(id, u);
		return u;
	}

	private static String name(JsonObject u) {
		String phone = str(u, "phoneNumber");
		return !str(u, "nickName").isEmpty() ? str(u, "nickName")
				: phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	private static String phone(JsonObject d) {
		String phone = need(d, "phoneNumber", "手机号不能为空");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("手机号格式不正确");
		}
		return phone;
	}

	/** Checks the captcha sent with the phone number and returns the phone number. */
	private String captcha(JsonObject d) {
		String phone = phone(d), code = need(d, "captcha", "验证码不能为空");
		if (!captchas.containsKey(phone)) {
			throw new Fail("请先获取验证码");
		}
		if (System.currentTimeMillis() - captchaTimes.get(phone) > CAPTCHA_MILLIS) {
			throw new Fail("验证码已过期，请重新获取");
		}
		if (!code.equals(captchas.get(phone))) {
			throw new Fail("验证码错误");
		}
		return phone;
	}

	private JsonArray setInterests(JsonObject u, String json) {
		JsonArray chosen = new JsonArray();
		try {
			for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
				JsonObject i = find("interests", "interestDataId", str(e.getAsJsonObject(), "interestDataId"));
				if (i == null) {
					throw new Fail("兴趣爱好不存在");
				}
				chosen.add(i.deepCopy());
			}
		} catch (IllegalStateException | com.google.gson.JsonParseException e) {
			throw new Fail("兴趣爱好数据不正确");
		}
		if (chosen.size() == 0) {
			throw new Fail("请选择兴趣爱好");
		}
		u.add("interests", chosen);
		u.addProperty("isChooseInterest", "true");
		return chosen.deepCopy();
	}

	// ---- steps and rankings

	private double[] day(String uid, LocalDate date) {
		double[] v = days.get(uid + "/" + date);
		return v != null ? v : new double[2];
	}

	private int checkIns(String uid, LocalDate from, LocalDate to) {
		int n = 0;
		for (JsonObject r : records) {
			LocalDate date = LocalDate.parse(str(r, "consumeTime").substring(0, 10));
			if (uid.equals(str(r, "userId")) && (from == null || !date.isBefore(from) && !date.isAfter(to))) {
				n++;
			}
		}
		return n;
	}

	/** kind 0 = steps, 1 = calories, 2 = check-ins, summed over start..end; rows with a value, best first, ties share a rank. */
	private void ranking(int kind, LocalDate start, LocalDate end, String me, JsonArray other, JsonArray myself) {
		final Map<String, Double> values = new HashMap<String, Double>();
		for (String uid : users.keySet()) {
			double v = 0;
			for (LocalDate date = start; kind < 2 && !date.isAfter(end); date = date.plusDays(1)) {
				v += day(uid, date)[kind];
			}
			values.put(uid, kind < 2 ? v : checkIns(uid, start, end));
		}
		List<String> ids = new ArrayList<String>(users.keySet());
		ids.sort((a, b) -> Double.compare(values.get(b), values.get(a)));
		int rank = 0;
		for (int i = 0; i < ids.size(); i++) {
			String uid = ids.get(i);
			JsonObject u = users.get(uid);
			if (i == 0 || values.get(uid) < values.get(ids.get(i - 1))) {
				rank = i + 1;
			}
			JsonObject row = obj("rank", String.valueOf(rank), "userName", name(u), "headimgur", str(u, "headimgurl"),
					RANK_VALUES[kind], fmt(values.get(uid)));
			if (values.get(uid) > 0 && other.size() < 20) {
				other.add(row);
			}
			if (uid.equals(me)) {
				myself.add(row);
			}
		}
	}

	private static LocalDate date(String s) {
		try {
			return LocalDate.parse(s);
		} catch (RuntimeException e) {
			throw new Fail("日期格式不正确");
		}
	}

	// ---- wallet, orders and payment

	private JsonObject wallet(JsonObject u) {
		double balance = dbl(u, "balance"), bond = 0, fund = 0;
		for (JsonObject p : plans.values()) {
			if (str(u, "userId").equals(str(p, "userId")) && "1".equals(str(p, "status"))) {
				bond += dbl(p, "bond");
				fund += dbl(p, "healthFund");
			}
		}
		String total = fmt(balance + bond + fund);
		JsonArray details = new JsonArray();
		Object[] rows = {"账户余额", fmt(balance), "对抗保证金", "0", "计划保证金", fmt(bond), "我赌我会瘦", fmt(fund), "银行卡",
				str(u, "bankCardNum"), "余额", fmt(balance), "钱包总额(元)", total};
		for (int i = 0; i < rows.length; i += 2) {
			details.add(obj("projectName", rows[i], "projectValue", rows[i + 1]));
		}
		return obj("bankCardNum", str(u, "bankCardNum"), "balance", fmt(balance), "total", total, "details", details);
	}

	private JsonArray accountDetails(String uid) {
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray("ledger")) {
			if (uid.equals(str(e.getAsJsonObject(), "userId"))) {
				entries.add(pick(e.getAsJsonObject(), "entryType", "money", "time", "des", "entryTypePic"));
			}
		}
		for (JsonObject o : orders) {
			if (uid.equals(str(o, "userId")) && "已付款".equals(str(o, "status"))) {
				entries.add(obj("entryType", str(o, "fcName"), "money", "-" + str(o, "amount"), "time", str(o, "payTime"),
						"des", "微信支付", "entryTypePic", str(o, "fcPicUrl")));
			}
		}
		entries.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
		Map<String, JsonObject> months = new LinkedHashMap<String, JsonObject>();
		for (JsonObject e : entries) {
			String t = str(e, "time");
			String title = t.substring(0, 4) + "年" + t.substring(5, 7) + "月";
			JsonObject banner = months.get(title);
			if (banner == null) {
				banner = obj("bannerTitle", title, "totalAmount", "0", "detailList", new JsonArray());
				months.put(title, banner);
			}
			banner.addProperty("totalAmount", fmt(dbl(banner, "totalAmount") + dbl(e, "money")));
			banner.getAsJsonArray("detailList").add(e);
		}
		JsonArray list = new JsonArray();
		months.values().forEach(list::add);
		return list;
	}

	private JsonArray ordersOf(String uid, boolean unpaidOnly) {
		JsonArray list = new JsonArray();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JsonObject o = orders.get(i);
			if (uid.equals(str(o, "userId")) && (!unpaidOnly || "未付款".equals(str(o, "status")))) {
				JsonArray lines = new JsonArray();
				lines.add(pick(o, ORDER_LINE));
				list.add(obj("venueName", str(o, "venueName"), "status", str(o, "status"), "orderList", lines));
			}
		}
		return list;
	}

	/** Makes an unpaid order (or takes the user's unpaid one for the same goods) and answers its PayVo. */
	private JsonObject order(JsonObject u, JsonObject d, boolean plain) {
		int number = (int) amount(str(d, "number"), "购买数量不正确");
		String type = plain ? "" : str(d, "productType"), id = plain ? "" : str(d, "businessId");
		String name = str(d, "goodsName"), venueName = "", venueId = "", pic = "";
		double unit;
		if ("1".equals(type) || "2".equals(type)) {
			JsonObject item = item(type, id);
			name = str(item, "1".equals(type) ? "fcName" : "courseName");
			pic = str(item, "1".equals(type) ? "fcPicUrl" : "coursePicUrl");
			unit = dbl(item, "currentPrice");
			venueId = str(item, "venueId");
			venueName = str(venue(venueId), "venueName");
		} else if ("3".equals(type)) {
			JsonObject p = plan(obj("hp_id", id));
			if ("1".equals(str(p, "status"))) {
				throw new Fail("该计划已支付");
			}
			unit = amount(str(d, "amount"), "金额不正确") / number;
			venueName = "健康银行";
		} else if (plain) {
			if (name.isEmpty()) {
				throw new Fail("商品名称不能为空");
			}
			unit = amount(str(d, "amount"), "金额不正确") / number;
		} else {
			throw new Fail("商品类型不正确");
		}
		JsonObject o = null;
		for (JsonObject old : orders) {
			if (!plain && str(u, "userId").equals(str(old, "userId")) && "未付款".equals(str(old, "status"))
					&& type.equals(str(old, "productType")) && id.equals(str(old, "fcId"))) {
				o = old;
			}
		}
		if (o == null) {
			String num = now("yyyyMMddHHmmss") + (++seq);
			o = obj("orderNum", num, "userId", str(u, "userId"), "productType", type, "fcId", id, "status", "未付款",
					"createTime", now("yyyy-MM-dd HH:mm:ss"), "prepay_id", "wx" + num, "venueId", venueId);
			orders.add(o);
		}
		o.addProperty("fcName", name.isEmpty() ? "健康计划" : name);
		o.addProperty("description", str(d, "des"));
		o.addProperty("fcPicUrl", pic);
		o.addProperty("venueName", venueName);
		o.addProperty("unitPrice", fmt(unit));
		o.addProperty("buyCount", String.valueOf(number));
		o.addProperty("amount", fmt(unit * number));
		String nonce = Long.toHexString(random.nextLong()), time = String.valueOf(System.currentTimeMillis() / 1000);
		String signed = "appid=" + APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + MCH_ID + "&prepayid="
				+ str(o, "prepay_id") + "&timestamp=" + time + "&key=" + PAY_KEY;
		return obj("appid", APP_ID, "mch_id", MCH_ID, "prepay_id", str(o, "prepay_id"), "nonce_str", nonce, "timeStamp", time,
				"sign", md5(signed));
	}

	// ---- health plans

	private JsonObject plan(JsonObject d) {
		JsonObject p = plans.get(str(d, "hp_id"));
		if (p == null) {
			throw new Fail("健康计划不存在");
		}
		return p;
	}

	private JsonObject savePlan(JsonObject d, boolean update) {
		JsonObject in;
		JsonArray projects;
		try {
			in = JsonParser.parseString(need(d, "healthPlan", "计划数据不正确")).getAsJsonObject();
			projects = str(d, "projects").isEmpty() ? new JsonArray() : JsonParser.parseString(str(d, "projects")).getAsJsonArray();
		} catch (IllegalStateException | com.google.gson.JsonParseException e) {
			throw new Fail("计划数据不正确");
		}
		JsonObject owner = user(in);
		need(in, "planTarget", "请选择计划目标");
		double fund = amount(str(in, "healthFund"), "健康基金不能为空");
		amount(str(in, "planTime"), "请选择计划时间");
		String supervisor = str(in, "supervisor");
		if (!str(in, "bond").isEmpty() && dbl(in, "bond") > fund * 0.1) {
			throw new Fail("保证金金额不能大于健康基金金额的10%");
		}
		JsonObject p;
		if (update) {
			p = plan(in);
			if ("1".equals(str(p, "status"))) {
				throw new Fail("已支付的计划不能修改");
			}
			if (!str(owner, "userId").equals(str(p, "userId"))) {
				throw new Fail("只能修改自己的计划");
			}
			if (!supervisor.equals(str(p, "supervisor"))) {
				p.addProperty("isAccept", 0);
			}
		} else {
			p = obj("hp_id", "HP" + (++seq), "singTime", now("yyyy-MM-dd HH:mm:ss"), "status", "0", "payTime", "",
					"payType", "", "isAccept", 0);
			plans.put(str(p, "hp_id"), p);
		}
		for (String k : new String[] {"hb_id", "userId", "planTarget", "planTime", "healthFund", "bond", "otherPay"}) {
			p.addProperty(k, str(in, k));
		}
		JsonObject sup = supervisor.isEmpty() ? null : byPhone(supervisor);
		p.addProperty("supervisor", supervisor);
		p.addProperty("supervisorId", sup != null ? str(sup, "userId") : "");
		p.addProperty("supervisorName", sup != null ? name(sup) : supervisor);
		p.add("supervisorType", in.has("supervisorType") ? in.get("supervisorType") : JsonNull.INSTANCE);
		planProjects.put(str(p, "hp_id"), projects);
		return p.deepCopy();
	}

	/** The user's own plans and the plans that the user supervises, as MyActivityVo rows. */
	private JsonArray activities(String uid) {
		String back = "";
		for (JsonElement e : seed.getAsJsonArray("activities")) {
			if ("healthplan".equals(str(e.getAsJsonObject(), "type"))) {
				back = str(e.getAsJsonObject(), "img");
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject p : plans.values()) {
			boolean own = uid.equals(str(p, "userId"));
			if (!own && !uid.equals(str(p, "supervisorId"))) {
				continue;
			}
			boolean paid = "1".equals(str(p, "status"));
			LocalDate start = LocalDate.parse(str(p, paid ? "payTime" : "singTime").substring(0, 10));
			LocalDate end = start.plusMonths((long) dbl(p, "planTime"));
			long total = Math.max(1, ChronoUnit.DAYS.between(start, end));
			long left = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), end));
			JsonObject owner = users.get(str(p, "userId"));
			list.add(obj("type", own ? "healthplanOwn" : "healthplanSupervise", "backUrl", back, "hpid", str(p, "hp_id"),
					"remaindDays", paid ? "剩余" + left + "天" : "待支付", "planreward", "健康基金￥" + str(p, "healthFund"),
					"planstatus", !paid ? "未支付" : left == 0 ? "已完成" : "进行中", "clientNickName", name(owner),
					"clientHeaderImgUrl", str(owner, "headimgurl"), "planstatuspercent",
					String.valueOf(paid ? (total - left) * 100 / total : 0)));
		}
		return list;
	}

	// ---- venues, courses, coaches, cards

	private JsonObject find(String table, String key, String id) {
		for (JsonElement e : seed.getAsJsonArray(table)) {
			if (id.equals(str(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject venue(String id) {
		JsonObject v = find("venues", "venueId", id);
		if (v == null) {
			throw new Fail("场馆不存在");
		}
		return v;
	}

	/** productType "1" = fitness card, "2" = course. */
	private JsonObject item(String type, String id) {
		JsonObject item = "1".equals(type) ? find("cards", "fcId", id) : "2".equals(type) ? find("courses", "courseId", id) : null;
		if (item == null) {
			throw new Fail("1".equals(type) ? "健身卡不存在" : "课程不存在");
		}
		return item;
	}

	private JsonObject venueDTO(String id) {
		JsonObject v = venue(id);
		JsonObject dto = pick(v, VENUE);
		dto.addProperty("evaluate", evaluate(v));
		return dto;
	}

	private List<JsonObject> reviewsOf(String venueId) {
		return reviews.computeIfAbsent(venueId, k -> new ArrayList<JsonObject>());
	}

	/** The mean of the venue's reviews (0-10), or the seeded score while it has none. */
	private String evaluate(JsonObject v) {
		List<JsonObject> list = reviewsOf(str(v, "venueId"));
		double sum = 0;
		for (JsonObject r : list) {
			sum += dbl(r, "evaluate");
		}
		return list.isEmpty() ? str(v, "evaluate") : String.valueOf(Math.round(sum / list.size()));
	}

	private JsonArray ofVenue(String table, String venueId, String[] fields) {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray(table)) {
			if (venueId.equals(str(e.getAsJsonObject(), "venueId"))) {
				list.add(pick(e.getAsJsonObject(), fields));
			}
		}
		return list;
	}

	/** Picture rows {idKey, urlKey, isdefault}: the main picture (the default one), then the seed's "pics". */
	private static JsonArray pictures(JsonObject item, String idKey, String urlKey) {
		List<String> urls = new ArrayList<String>();
		urls.add(str(item, urlKey));
		item.getAsJsonArray("pics").forEach(p -> urls.add(p.getAsString()));
		JsonArray list = new JsonArray();
		for (int i = 0; i < urls.size(); i++) {
			list.add(obj(idKey, String.valueOf(i + 1), urlKey, urls.get(i), "isdefault", i == 0 ? "1" : "0"));
		}
		return list;
	}

	private String collectFlg(JsonObject d, String type, String id) {
		return collects.contains(str(d, "userId") + "/" + type + "/" + id) ? "1" : "0";
	}

	// ---- scan: holdings and consumption

	/** What the user holds at the venue (seeded, and paid orders): productType/itemId -> {bought times, used times}. */
	private Map<String, int[]> holdings(String uid, String venueId) {
		Map<String, int[]> held = new LinkedHashMap<String, int[]>();
		for (JsonElement e : seed.getAsJsonArray("holdings")) {
			JsonObject h = e.getAsJsonObject();
			if (uid.equals(str(h, "userId")) && venueId.equals(str(item(str(h, "productType"), str(h, "itemId")), "venueId"))) {
				held.computeIfAbsent(str(h, "productType") + "/" + str(h, "itemId"), k -> new int[2])[0] += h.get("count").getAsInt();
			}
		}
		for (JsonObject o : orders) {
			String type = str(o, "productType");
			if (uid.equals(str(o, "userId")) && venueId.equals(str(o, "venueId")) && ("1".equals(type) || "2".equals(type))
					&& "已付款".equals(str(o, "status"))) {
				held.computeIfAbsent(type + "/" + str(o, "fcId"), k -> new int[2])[0] +=
						num(str(o, "buyCount")) * item(type, str(o, "fcId")).get("times").getAsInt();
			}
		}
		for (JsonObject r : records) {
			if (uid.equals(str(r, "userId")) && venueId.equals(str(r, "venueId"))) {
				for (JsonElement e : r.getAsJsonArray("items")) {
					JsonObject u = e.getAsJsonObject();
					held.computeIfAbsent(str(u, "productType") + "/" + str(u, "itemId"), k -> new int[2])[1] += num(str(u, "times"));
				}
			}
		}
		return held;
	}

	private JsonObject usable(String uid, JsonObject v) {
		Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
		for (Map.Entry<String, int[]> h : holdings(uid, str(v, "venueId")).entrySet()) {
			int left = h.getValue()[0] - h.getValue()[1];
			String[] k = h.getKey().split("/");
			if (left <= 0) {
				continue;
			}
			JsonObject item = item(k[0], k[1]);
			boolean card = "1".equals(k[0]);
			JsonObject group = groups.computeIfAbsent(k[0], t -> obj("itemName", card ? "健身卡" : "课程", "vidList", new JsonArray()));
			group.getAsJsonArray("vidList").add(obj("itemId", k[1], "itemDetName", str(item, card ? "fcName" : "courseName"),
					"itemDetRule", str(item, card ? "introducetion" : "detailsMain"), "itemDetPicUrl",
					str(item, card ? "fcPicUrl" : "coursePicUrl"), "productType", k[0], "count", String.valueOf(left)));
		}
		JsonArray list = new JsonArray();
		groups.values().forEach(list::add);
		return obj("venueName", str(v, "venueName"), "venuePicUrl", str(v, "venuePicUrl"), "viList", list);
	}

	private JsonObject consume(String uid, JsonObject v, String json) {
		JsonArray items = new JsonArray();
		Map<String, int[]> held = holdings(uid, str(v, "venueId"));
		try {
			for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
				JsonObject u = e.getAsJsonObject();
				int[] h = held.get(str(u, "productType") + "/" + str(u, "itemId"));
				int times = Integer.parseInt(str(u, "times"));
				if (h == null || times <= 0) {
					throw new Fail("没有可使用的项目");
				}
				if (times > h[0] - h[1]) {
					throw new Fail("剩余次数不足");
				}
				h[1] += times;
				items.add(pick(u, "itemId", "productType", "times"));
			}
		} catch (NumberFormatException | IllegalStateException | com.google.gson.JsonParseException e) {
			throw new Fail("使用项目数据不正确");
		}
		if (items.size() == 0) {
			throw new Fail("请选择要使用的项目");
		}
		JsonObject r = obj("consumeOrder", "C" + now("yyyyMMddHHmmss") + (++seq), "consumeTime", now("yyyy-MM-dd HH:mm:ss"),
				"userId", uid, "venueId", str(v, "venueId"), "items", items);
		records.add(r);
		return recordVo(r);
	}

	private JsonObject recordVo(JsonObject r) {
		JsonObject v = venue(str(r, "venueId"));
		return obj("consumeOrder", str(r, "consumeOrder"), "consumeTime", str(r, "consumeTime"), "venueName",
				str(v, "venueName"), "venuePicUrl", str(v, "venuePicUrl"));
	}

	private JsonObject recordDetail(String uid, String consumeOrder) {
		for (JsonObject r : records) {
			if (uid.equals(str(r, "userId")) && consumeOrder.equals(str(r, "consumeOrder"))) {
				Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
				for (JsonElement e : r.getAsJsonArray("items")) {
					JsonObject u = e.getAsJsonObject();
					boolean card = "1".equals(str(u, "productType"));
					JsonObject item = item(str(u, "productType"), str(u, "itemId"));
					groups.computeIfAbsent(str(u, "productType"), t -> obj("itemName", card ? "健身卡" : "课程", "cidList",
							new JsonArray())).getAsJsonArray("cidList").add(obj("itemDetName",
									str(item, card ? "fcName" : "courseName"), "itemDetPicUrl",
									str(item, card ? "fcPicUrl" : "coursePicUrl"), "consumeCount", str(u, "times")));
				}
				JsonArray list = new JsonArray();
				groups.values().forEach(list::add);
				return obj("venuePicUrl", str(venue(str(r, "venueId")), "venuePicUrl"), "crdList", list);
			}
		}
		throw new Fail("消费记录不存在");
	}

	// ---- version and reference data

	private JsonArray synch(JsonElement raw) {
		Map<String, String> have = new HashMap<String, String>();
		if (raw != null && raw.isJsonArray()) {
			for (JsonElement e : raw.getAsJsonArray()) {
				have.put(str(e.getAsJsonObject(), "tableCode"), str(e.getAsJsonObject(), "tableVersion"));
			}
		}
		JsonArray list = new JsonArray();
		for (String code : TABLES) {
			JsonObject t = seed.getAsJsonObject("tables").getAsJsonObject(code);
			if (compareVersions(have.getOrDefault(code, "0"), str(t, "tableVersion")) >= 0) {
				continue;
			}
			JsonArray detail;
			if ("CG".equals(code)) {
				detail = new JsonArray();
				for (JsonElement e : seed.getAsJsonArray("venues")) {
					detail.add(venueDTO(str(e.getAsJsonObject(), "venueId")));
				}
			} else {
				String[] names = {"venueClassify", "areas", null, "interests", "healthBank", "supportProjects"};
				detail = seed.getAsJsonArray(names[java.util.Arrays.asList(TABLES).indexOf(code)]).deepCopy();
			}
			JsonObject row = pick(t, "tableName", "tableVersion", "updateTime");
			row.addProperty("tableCode", code);
			row.add("detail", detail);
			list.add(row);
		}
		return list;
	}

	/** Compares dotted version numbers ("1.10" > "1.9"); text that is not a number counts as 0. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Double.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	// ---- helpers

	private static final class Fail extends RuntimeException {
		final String code;

		Fail(String message) {
			this("100400", message);
		}

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
		}
		return o;
	}

	private static JsonObject pick(JsonObject src, String... names) {
		JsonObject o = new JsonObject();
		for (String n : names) {
			o.add(n, src.has(n) ? src.get(n).deepCopy() : new JsonPrimitive(""));
		}
		return o;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static String need(JsonObject o, String key, String message) {
		String s = str(o, key).trim();
		if (s.isEmpty()) {
			throw new Fail(message);
		}
		return s;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double dbl(JsonObject o, String key) {
		try {
			return Double.parseDouble(str(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A positive number from the request, or a failure with the message. */
	private static double amount(String s, String message) {
		try {
			double v = Double.parseDouble(s);
			if (v > 0) {
				return v;
			}
		} catch (NumberFormatException e) {
			// falls through to the failure
		}
		throw new Fail(message);
	}

	private static String fmt(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Turns the seed's relative "img/..." and "download/..." addresses into addresses on this server. */
	private static JsonElement expand(JsonElement e, String base) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				m.setValue(expand(m.getValue(), base));
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, expand(a.get(i), base));
			}
		} else if (e.isJsonPrimitive() && e.getAsString().matches("(img|download)/.*")) {
			return new JsonPrimitive(base + e.getAsString());
		}
		return e;
	}

	/** A 64x64 placeholder in one colour, taken from the picture's name so that pictures tell apart. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (path.hashCode() & 0xbfbfbf);
		for (int i = 0; i < 64 * 64; i++) {
			img.setRGB(i % 64, i / 64, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
