/*
 * Stand-in for the app's backend (the REST API under /jncg-api on 203.0.113.x:8080), Qiniu's upload
 * host (form upload to upload.qiniu.com) and the file hosts (files.example, files.app.example,
 * images.example). The app reaches it as its HTTP proxy (http.proxyHost=127.0.0.1,
 * http.proxyPort=<port>), so requests arrive with absolute targets and are answered by host and
 * path; nothing is forwarded anywhere. State lives in memory and is loaded from seed.json.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Set<String> FILE_HOSTS = Set.of("files.example", "files.app.example", "images.example");
	private static final String JSON = "application/json;charset=UTF-8";
	private static final long UPTOKEN_TTL = 3600_000L, CODE_TTL = 600_000L;
	private static final Pattern ID_PATH = Pattern.compile("(.*)/(\\d*)");
	private static final Pattern MAT = Pattern.compile("mat\\[(\\d+)\\]\\.matPath");

	/** A refusal: answered as {"success":false,"msg":message}. */
	private static class Refusal extends RuntimeException {
		Refusal(String msg) {
			super(msg, null, false, false);
		}
	}

	private record Code(String code, String type, long expiry) {
	}

	private final HttpServer http;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final String seedPath;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<String, Long> upTokens = new HashMap<>();
	private final Map<String, Code> codes = new HashMap<>();
	private final Map<String, String> lastCodes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<Integer, Set<Integer>> readArticles = new HashMap<>();
	private JsonObject db;
	private int nextId;

	private StubServer(int port, String seedPath) throws IOException {
		this.seedPath = seedPath;
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		http.start();
	}

	/** Starts on 127.0.0.1 (port 0 = a free port), seeded from System property stubserver.seed. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port, System.getProperty("stubserver.seed", "stubs/server/seed.json"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Drops all state (accounts, tokens, codes, uploads) and loads the seed again. */
	public synchronized void reset() {
		try (Reader r = Files.newBufferedReader(Paths.get(seedPath), UTF_8)) {
			db = JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		tokens.clear();
		upTokens.clear();
		codes.clear();
		lastCodes.clear();
		files.clear();
		readArticles.clear();
		for (Map.Entry<String, JsonElement> f : db.remove("files").getAsJsonObject().entrySet()) {
			String v = f.getValue().getAsString();
			files.put(f.getKey(), v.startsWith("b64:") ? Base64.getDecoder().decode(v.substring(4)) : v.getBytes(UTF_8));
		}
		for (JsonObject u : list("users"))
			setPassword(u, u.remove("password").getAsString());
		nextId = 1000;
	}

	/** The last SMS code issued to this phone, or null. */
	public synchronized String captchaOf(String phone) {
		return lastCodes.get(phone);
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("StubServer listening on 127.0.0.1:" + s.port());
		System.out.println("Set the HTTP proxy to it: java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port()
				+ " ...  or  curl -x http://127.0.0.1:" + s.port() + " http://203.0.113.20:8080/jncg-api/district");
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost()
					: String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String path = uri.getPath(), method = ex.getRequestMethod();
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				if (path.startsWith("/jncg-api/")) {
					Map<String, String> p = form(uri.getRawQuery());
					if (method.equals("POST"))
						p.putAll(form(new String(body, UTF_8)));
					JsonObject reply;
					try {
						reply = api(method, path.substring("/jncg-api".length()), p);
					} catch (Refusal r) {
						reply = reply(false, r.getMessage());
					}
					if (reply == null)
						send(ex, 404, JSON, "{\"success\":false,\"msg\":\"接口不存在\"}".getBytes(UTF_8));
					else
						send(ex, 200, JSON, GSON.toJson(reply).getBytes(UTF_8));
				} else if (host.endsWith("qiniu.com") && method.equals("POST")) {
					upload(ex, body);
				} else if (FILE_HOSTS.contains(host) && method.equals("GET") && files.containsKey(path.substring(1))) {
					send(ex, 200, mime(path), files.get(path.substring(1)));
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
			} catch (IOException | RuntimeException ignored) {
				// headers were already sent
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty())
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return m;
	}

	private static String mime(String key) {
		switch (key.substring(key.lastIndexOf('.') + 1).toLowerCase()) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "bmp": return "image/bmp";
		case "mp4": return "video/mp4";
		case "3gp": return "video/3gpp";
		case "amr": return "audio/amr";
		case "mp3": return "audio/mpeg";
		case "doc": return "application/msword";
		case "pdf": return "application/pdf";
		case "txt": return "text/plain;charset=UTF-8";
		default: return "application/octet-stream";
		}
	}

	// ---- Qiniu form upload: multipart token, key, file -> {"key","hash"} ----

	private void upload(HttpExchange ex, byte[] body) throws IOException {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		Map<String, String> fields = new HashMap<>();
		byte[] file = null;
		if (b.find())
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (!name.find())
					continue;
				byte[] value = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1);
				if (name.group(1).equals("file"))
					file = value;
				else
					fields.put(name.group(1), new String(value, UTF_8));
			}
		// The token is accepted only if this server issued it and it has not expired, by map
		// lookup; Qiniu instead verifies the token's signature and upload policy.
		Long expiry = upTokens.get(fields.get("token"));
		if (expiry == null || expiry < System.currentTimeMillis()) {
			send(ex, 401, JSON, "{\"error\":\"expired token\"}".getBytes(UTF_8));
		} else if (file == null) {
			send(ex, 400, JSON, "{\"error\":\"file not specified\"}".getBytes(UTF_8));
		} else {
			// Any crc32 or x: field in the form is stored with the rest and never checked; Qiniu
			// compares a sent crc32 with the data and refuses a mismatch.
			String hash = etag(file), key = fields.getOrDefault("key", hash);
			files.put(key, file);
			JsonObject r = new JsonObject();
			r.addProperty("key", key);
			r.addProperty("hash", hash);
			send(ex, 200, JSON, GSON.toJson(r).getBytes(UTF_8));
		}
	}

	/** Qiniu's etag: SHA-1 of the data (or of the 4 MB blocks' SHA-1s), prefixed, URL-safe base64. */
	private static String etag(byte[] data) {
		int block = 4 << 20;
		byte[] digest;
		if (data.length <= block) {
			digest = sha("SHA-1", data);
		} else {
			byte[] all = new byte[0];
			for (int i = 0; i < data.length; i += block) {
				byte[] d = sha("SHA-1", java.util.Arrays.copyOfRange(data, i, Math.min(data.length, i + block)));
				all = java.util.Arrays.copyOf(all, all.length + d.length);
				System.arraycopy(d, 0, all, all.length - d.length, d.length);
			}
			digest = sha("SHA-1", all);
		}
		byte[] out = new byte[digest.length + 1];
		out[0] = (byte) (data.length <= block ? 0x16 : 0x96);
		System.arraycopy(digest, 0, out, 1, digest.length);
		return Base64.getUrlEncoder().encodeToString(out);
	}

	private static byte[] sha(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- backend ----

	private JsonObject api(String method, String path, Map<String, String> p) {
		Matcher m = ID_PATH.matcher(path);
		boolean withId = m.matches();
		String id = withId ? m.group(2) : "";
		switch (method + " " + (withId ? m.group(1) + "/{}" : path)) {
		case "POST /auth/captcha/sms": return sms(p);
		case "POST /auth/register": return register(p);
		case "POST /auth/login": return login(p);
		case "POST /user/password/reset": return forgot(p);
		case "POST /user/password": return password(p);
		case "POST /user/profile": return profile(p);
		case "POST /user/profile/other": return avatar(p);
		case "POST /complaint": return complain(p);
		case "POST /cert": return apply(p);
		case "POST /feedback": return feedback(p);
		case "GET /user/profile": return data(publicUser(user(p)));
		case "GET /user/new": return news(user(p));
		case "GET /user/uptoken": return upToken(user(p));
		case "GET /cert/category": return page(p, list("categories"));
		case "GET /cert/matinf": return matinf(p);
		case "GET /district": return page(p, list("districts"));
		case "GET /convenience/{}": return convenience(p, id);
		case "GET /article/{}": return articles(p, id);
		case "GET /article/detail/{}": return article(p, id);
		case "GET /complaint": return page(p, mine("complaints", user(p), "complaintTime"));
		case "GET /complaint/{}": return data(open("complaints", user(p), id, "newProgress", "投诉不存在"));
		case "GET /cert": return page(p, withCategory(mine("certs", user(p), "bidTime")));
		case "GET /cert/{}": return data(withCategory(List.of(open("certs", user(p), id, "newProgress", "申请不存在"))).get(0));
		case "GET /penalty/list": return page(p, mine("penalties", user(p), ""));
		case "GET /penalty/{}": return data(open("penalties", user(p), id, "newProgress", "处罚案件不存在"));
		case "GET /message/list": return page(p, mine("messages", user(p), "sendTime"));
		case "GET /message/{}": return data(open("messages", user(p), id, "readStatus", "消息不存在"));
		default: return null;
		}
	}

	private JsonObject sms(Map<String, String> p) {
		String phone = arg(p, "phoneNumber"), type = arg(p, "type");
		check(phone.matches("1\\d{10}"), "请输入正确的电话号码");
		if (type.equals("0"))
			check(byPhone(phone) != null, "该手机号未注册");
		else if (type.equals("1"))
			check(byPhone(phone) == null, "该手机号已注册");
		else
			throw new Refusal("验证码类型错误");
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(phone, new Code(code, type, System.currentTimeMillis() + CODE_TTL));
		lastCodes.put(phone, code);
		System.out.println("[StubServer] SMS to " + phone + ": 您的验证码是" + code + "，10分钟内有效。");
		return data(obj("captcha", code));
	}

	/** Checks and uses up the phone's SMS code of this type. */
	private void useCode(String phone, String type, String captcha) {
		Code c = codes.get(phone);
		check(c != null && c.type.equals(type), "验证码已失效，请重新获取");
		check(c.expiry > System.currentTimeMillis(), "验证码已过期，请重新获取");
		check(c.code.equals(captcha), "验证码错误");
		codes.remove(phone);
	}

	private JsonObject register(Map<String, String> p) {
		String phone = arg(p, "phoneNumber"), password = arg(p, "password");
		check(phone.matches("1\\d{10}"), "请输入正确的电话号码");
		check(byPhone(phone) == null, "该手机号已注册");
		checkPassword(password);
		useCode(phone, "1", arg(p, "captcha"));
		JsonObject u = obj("id", nextId++);
		u.addProperty("phoneNumber", phone);
		for (String f : new String[] { "realname", "idCardNo", "verifyStatus", "verifyOpinion", "avatar", "idCardImg1", "idCardImg2" })
			u.addProperty(f, "");
		u.addProperty("regTime", now());
		setPassword(u, password);
		db.getAsJsonArray("users").add(u);
		return data(obj("accessToken", newToken(u)));
	}

	private JsonObject login(Map<String, String> p) {
		JsonObject u = byPhone(arg(p, "phoneNumber"));
		check(u != null, "该手机号未注册");
		check(passwordOk(u, arg(p, "password")), "密码错误");
		return data(obj("accessToken", newToken(u)));
	}

	private JsonObject forgot(Map<String, String> p) {
		String phone = arg(p, "phoneNumber");
		JsonObject u = byPhone(phone);
		check(u != null, "该手机号未注册");
		checkPassword(arg(p, "password"));
		useCode(phone, "0", arg(p, "captcha"));
		setPassword(u, arg(p, "password"));
		return reply(true, "");
	}

	private JsonObject password(Map<String, String> p) {
		JsonObject u = user(p);
		check(passwordOk(u, arg(p, "oldPassword")), "原密码错误");
		checkPassword(arg(p, "password"));
		setPassword(u, arg(p, "password"));
		return reply(true, "");
	}

	private JsonObject profile(Map<String, String> p) {
		JsonObject u = user(p);
		check(!s(u, "verifyStatus").equals("1"), "实名认证已通过，无需重复提交");
		check(!arg(p, "realname").trim().isEmpty(), "请输入真实姓名");
		check(arg(p, "idCardNo").matches("\\d{17}[\\dXx]"), "请输入正确的身份证号码");
		check(files.containsKey(arg(p, "idCardImg1")) && files.containsKey(arg(p, "idCardImg2")), "请上传身份证正反面照片");
		for (String f : new String[] { "realname", "idCardNo", "idCardImg1", "idCardImg2" })
			u.addProperty(f, arg(p, f).trim());
		u.addProperty("verifyStatus", "0");
		u.addProperty("verifyOpinion", "");
		return data(publicUser(u));
	}

	private JsonObject avatar(Map<String, String> p) {
		JsonObject u = user(p);
		check(files.containsKey(arg(p, "avatar")), "头像文件不存在，请重新上传");
		u.addProperty("avatar", arg(p, "avatar"));
		return data(publicUser(u));
	}

	private JsonObject complain(Map<String, String> p) {
		JsonObject u = verified(p);
		String content = arg(p, "content");
		check(!arg(p, "title").isEmpty(), "请输入投诉标题");
		check(!arg(p, "date").isEmpty(), "请选择时间");
		check(!arg(p, "location").isEmpty(), "请输入位置信息");
		check(!arg(p, "categoryCode").isEmpty(), "请选择投诉类别");
		check(list("districts").stream().anyMatch(d -> s(d, "code").equals(arg(p, "districtCode"))), "所选地区不存在");
		check(content.length() >= 6 && content.length() <= 100, "请输入投诉详情，并将字数控制在6-100以内");
		int id = nextId++;
		JsonArray mats = mats(p, "complaintId", id);
		check(mats.size() > 0, "请至少添加一张相关问题的资料");
		JsonObject c = obj("id", id);
		c.addProperty("userId", id(u));
		for (String f : new String[] { "title", "location", "districtCode", "date", "content", "categoryCode", "pName", "pNo" })
			c.addProperty(f, arg(p, f));
		c.addProperty("status", 0);
		c.addProperty("complaintTime", now());
		c.addProperty("acceptBy", "");
		c.addProperty("acceptTime", "");
		c.addProperty("lastCategoryCode", arg(p, "categoryCode"));
		c.addProperty("newProgress", "0");
		c.add("mat", mats);
		c.addProperty("feedbackContent", "");
		c.addProperty("rejectContent", "");
		db.getAsJsonArray("complaints").add(c);
		return data(c);
	}

	private JsonObject apply(Map<String, String> p) {
		JsonObject u = verified(p);
		String code = arg(p, "categoryCode");
		check(list("categories").stream().anyMatch(c -> s(c, "code").equals(code)), "证件类别不存在");
		int id = nextId++;
		JsonArray mats = mats(p, "certBidId", id);
		Set<Integer> given = new HashSet<>();
		for (JsonElement e : mats) {
			JsonObject mat = e.getAsJsonObject();
			JsonObject inf = list("matinf").stream().filter(i -> s(i, "id").equals(s(mat, "matInfId")) && s(i, "categoryCode").equals(code))
					.findFirst().orElseThrow(() -> new Refusal("材料不属于该证件类别"));
			given.add(id(inf));
			mat.addProperty("matInfId", id(inf));
			mat.addProperty("name", s(inf, "name"));
			mat.addProperty("status", "0");
			mat.addProperty("verifyBy", "");
			mat.addProperty("verifyTime", "");
			mat.addProperty("verifyOpinion", "");
		}
		for (JsonObject inf : list("matinf"))
			check(!s(inf, "categoryCode").equals(code) || given.contains(id(inf)), "请上传所有资料：" + s(inf, "name"));
		JsonObject c = obj("id", id);
		c.addProperty("userId", id(u));
		c.addProperty("status", "0");
		c.addProperty("categoryCode", code);
		c.addProperty("bidTime", now());
		c.addProperty("certificate", "");
		c.addProperty("newProgress", "0");
		c.addProperty("desc", "");
		c.add("mat", mats);
		db.getAsJsonArray("certs").add(c);
		return data(withCategory(List.of(c)).get(0));
	}

	/** mat[i].matPath / mat[i].matType (and mat[i].matInfId) in index order; every file must be uploaded. */
	private JsonArray mats(Map<String, String> p, String parent, int parentId) {
		TreeSet<Integer> indexes = new TreeSet<>();
		for (String k : p.keySet()) {
			Matcher m = MAT.matcher(k);
			if (m.matches())
				indexes.add(Integer.parseInt(m.group(1)));
		}
		JsonArray mats = new JsonArray();
		for (int i : indexes) {
			String path = arg(p, "mat[" + i + "].matPath");
			check(files.containsKey(path), "附件未上传成功，请重新上传");
			JsonObject mat = obj("id", nextId++);
			mat.addProperty(parent, parentId);
			if (p.containsKey("mat[" + i + "].matInfId"))
				mat.addProperty("matInfId", arg(p, "mat[" + i + "].matInfId"));
			mat.addProperty("matPath", path);
			mat.addProperty("matType", arg(p, "mat[" + i + "].matType"));
			mats.add(mat);
		}
		return mats;
	}

	private JsonObject feedback(Map<String, String> p) {
		JsonObject u = verified(p);
		String content = arg(p, "content");
		check(!content.trim().isEmpty() && content.length() <= 200, "请输入你的意见建议并将字数限制在200字以内");
		JsonObject f = obj("id", nextId++);
		f.addProperty("userId", id(u));
		f.addProperty("content", content);
		f.addProperty("createTime", now());
		db.getAsJsonArray("feedback").add(f);
		return reply(true, "");
	}

	private JsonObject news(JsonObject u) {
		JsonObject d = obj("id", id(u));
		d.addProperty("msg", count("messages", u, "readStatus"));
		d.addProperty("complaint", count("complaints", u, "newProgress"));
		d.addProperty("penalty", count("penalties", u, "newProgress"));
		d.addProperty("cert", count("certs", u, "newProgress"));
		return data(d);
	}

	private int count(String coll, JsonObject u, String flag) {
		return (int) mine(coll, u, "").stream().filter(o -> s(o, flag).equals("1")).count();
	}

	private JsonObject upToken(JsonObject u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String token = "stub-" + id(u) + ":" + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
		upTokens.put(token, System.currentTimeMillis() + UPTOKEN_TTL);
		JsonObject r = reply(true, "");
		r.addProperty("data", token);
		return r;
	}

	private JsonObject matinf(Map<String, String> p) {
		String code = arg(p, "categoryCode");
		check(list("categories").stream().anyMatch(c -> s(c, "code").equals(code)), "证件类别不存在");
		return page(p, list("matinf").stream().filter(i -> s(i, "categoryCode").equals(code)).toList());
	}

	private JsonObject convenience(Map<String, String> p, String code) {
		double lat = number(p.get("lat")), lng = number(p.get("lng"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : list("convenience"))
			if (s(c, "categoryCode").startsWith(code)) {
				JsonObject r = c.deepCopy();
				r.addProperty("distance", Math.round(km(lat, lng, c.get("lat").getAsDouble(), c.get("lng").getAsDouble()) * 1000) / 1000.0);
				rows.add(r);
			}
		rows.sort(Comparator.comparingDouble(r -> r.get("distance").getAsDouble()));
		return page(p, rows);
	}

	/** Haversine distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(a));
	}

	/** Articles are public; for a known user, newProgress is "1" until the user opens the article. */
	private JsonObject articles(Map<String, String> p, String code) {
		JsonObject u = tokenUser(p);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : list("articles"))
			if (s(a, "categoryCode").equals(code)) {
				JsonObject r = a.deepCopy();
				r.addProperty("newProgress", u != null && !read(u).contains(id(a)) ? "1" : "0");
				rows.add(r);
			}
		rows.sort(Comparator.comparing((JsonObject r) -> s(r, "createTime")).thenComparingInt(StubServer::id).reversed());
		return page(p, rows);
	}

	private JsonObject article(Map<String, String> p, String id) {
		JsonObject a = list("articles").stream().filter(o -> s(o, "id").equals(id)).findFirst()
				.orElseThrow(() -> new Refusal("文章不存在"));
		JsonObject u = tokenUser(p);
		if (u != null)
			read(u).add(id(a));
		JsonObject r = a.deepCopy();
		r.addProperty("newProgress", "0");
		return data(r);
	}

	private Set<Integer> read(JsonObject u) {
		return readArticles.computeIfAbsent(id(u), k -> new HashSet<>());
	}

	// ---- helpers ----

	private List<JsonObject> list(String name) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(name))
			l.add(e.getAsJsonObject());
		return l;
	}

	/** The user's items, newest first by the given time field, then by id. */
	private List<JsonObject> mine(String coll, JsonObject u, String timeField) {
		List<JsonObject> l = new ArrayList<>(list(coll).stream().filter(o -> o.get("userId").getAsInt() == id(u)).toList());
		l.sort(Comparator.comparing((JsonObject o) -> s(o, timeField)).thenComparingInt(StubServer::id).reversed());
		return l;
	}

	/** Opens one of the user's items and clears its new/unread flag. */
	private JsonObject open(String coll, JsonObject u, String id, String flag, String missing) {
		JsonObject o = mine(coll, u, "").stream().filter(i -> s(i, "id").equals(id)).findFirst().orElseThrow(() -> new Refusal(missing));
		o.addProperty(flag, "0");
		return o;
	}

	private List<JsonObject> withCategory(List<JsonObject> certs) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : certs) {
			JsonObject r = c.deepCopy();
			list("categories").stream().filter(k -> s(k, "code").equals(s(c, "categoryCode"))).findFirst().ifPresent(k -> r.add("category", k));
			l.add(r);
		}
		return l;
	}

	private JsonObject page(Map<String, String> p, List<JsonObject> rows) {
		int offset = (int) Math.max(0, number(p.get("offset"))), limit = p.containsKey("limit") ? (int) number(p.get("limit")) : rows.size();
		JsonArray a = new JsonArray();
		rows.stream().skip(offset).limit(Math.max(0, limit)).forEach(a::add);
		JsonObject r = reply(true, "");
		r.addProperty("total", rows.size());
		r.add("rows", a);
		return r;
	}

	private JsonObject tokenUser(Map<String, String> p) {
		Integer id = tokens.get(arg(p, "accessToken"));
		return id == null ? null : list("users").stream().filter(u -> id(u) == id).findFirst().orElse(null);
	}

	private JsonObject user(Map<String, String> p) {
		JsonObject u = tokenUser(p);
		check(u != null, "token无效");
		return u;
	}

	private JsonObject verified(Map<String, String> p) {
		JsonObject u = user(p);
		check(s(u, "verifyStatus").equals("1"), "审核通过后才可进行以下操作");
		return u;
	}

	private JsonObject byPhone(String phone) {
		return list("users").stream().filter(u -> s(u, "phoneNumber").equals(phone)).findFirst().orElse(null);
	}

	private String newToken(JsonObject u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String token = hex(b);
		tokens.put(token, id(u));
		return token;
	}

	private void setPassword(JsonObject u, String password) {
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		u.addProperty("salt", hex(salt));
		u.addProperty("hash", hex(sha("SHA-256", (hex(salt) + password).getBytes(UTF_8))));
	}

	private static boolean passwordOk(JsonObject u, String password) {
		return hex(sha("SHA-256", (s(u, "salt") + password).getBytes(UTF_8))).equals(s(u, "hash"));
	}

	private static void checkPassword(String password) {
		check(password.length() >= 6 && password.length() <= 12, "密码设置必须在6~12位之间");
	}

	private static JsonObject publicUser(JsonObject u) {
		JsonObject r = u.deepCopy();
		r.remove("salt");
		r.remove("hash");
		return r;
	}

	private static void check(boolean ok, String msg) {
		if (!ok)
			throw new Refusal(msg);
	}

	private static JsonObject reply(boolean success, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("success", success);
		r.addProperty("msg", msg);
		return r;
	}

	private static JsonObject data(JsonElement data) {
		JsonObject r = reply(true, "");
		r.add("data", data);
		return r;
	}

	private static JsonObject obj(String key, Object value) {
		JsonObject o = new JsonObject();
		if (value instanceof Number)
			o.addProperty(key, (Number) value);
		else
			o.addProperty(key, String.valueOf(value));
		return o;
	}

	private static String arg(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int id(JsonObject o) {
		return o.get("id").getAsInt();
	}

	private static double number(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date());
	}
}
