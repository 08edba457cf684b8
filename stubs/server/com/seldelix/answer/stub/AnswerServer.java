/*
 * Serves HTTP on one port for the app's host names. Each request is dispatched by its Host header
 * and the last path segment either to a handler that reads or changes an in-memory set of JSON
 * rows loaded from data.json, or, when no handler matches, to a file from the files folder. start
 * binds the server once per JVM, with a system property as the guard, and stop clears that guard
 * so the next start reloads the data. reset and failNext reach the running server through its
 * /stub paths, so they work from any class loader. Every service reply is computed inside
 * synchronized(LOCK). A service named in the failing map answers 500 for as many requests as its
 * count before normal replies resume. Paged lists reply {"arr":[...]} with ten rows a page, or "0"
 * past the end.
 */
package com.seldelix.answer.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Server replacement (test/start helper, not part of the app): stands in for the hosts the app
 * talks to, which cannot be had here (answers.example, daan.example, exam.example, update.example,
 * app-update.example, img.answers.example, s.search.example). The JVM maps those names to
 * 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts, and this server answers where they point, on port 80, telling
 * the hosts apart by the Host header. Its data lives in memory, read at start from stubs/data.json;
 * every reply is computed from that data and the request, and every write changes it. Downloads
 * (avatars, images, recordings, the APK) are the placeholder files in stubs/files/.
 * System properties: answerstub.dir (default "stubs"), answerstub.port (default 80).
 */
public class AnswerServer {

	private static final String GUARD = "answerstub.started";
	private static final int PAGE = 10;
	private static final String IMG = "http://img.answers.example/";
	private static final Object LOCK = new Object();

	private static File dir;
	private static HttpServer server;
	private static JSONObject update;
	private static List<JSONObject> cats, users, questions, answers, supplements, purchases;
	/** Service name to the number of its next requests that are to fail (failNext). */
	private static final Map<String, Integer> failing = new HashMap<String, Integer>();

	/** Starts the server once per JVM (a second call, from any class loader, does nothing). */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(GUARD) != null) {
				return;
			}
			System.setProperty(GUARD, "true");
		}
		dir = new File(System.getProperty("answerstub.dir", "stubs"));
		load();
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "answer-stub");
			t.setDaemon(true);
			return t;
		});
		try {
			server = HttpServer.create(new InetSocketAddress(address(), port()), 0);
			server.createContext("/", AnswerServer::handle);
			server.setExecutor(pool);
			// The dispatcher thread takes its daemon flag from the thread that starts it.
			pool.submit(server::start).get();
		} catch (IOException e) {
			System.err.println("answer stub: cannot bind " + address().getHostAddress() + ":" + port() + " (" + e + "), another one may be serving");
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops answering (requests are then refused) until the next start(), which reads the data afresh. */
	public static void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		System.clearProperty(GUARD);
	}

	/** Puts the data back as the data file has it (works from any class loader: it asks the running server). */
	public static void reset() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + address().getHostAddress() + ":" + port() + "/stub/reset").openConnection();
			c.getInputStream().close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes the next n requests for the service name (such as "getasklist.ashx") fail with status 500, as a broken network would. */
	public static void failNext(String name, int n) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + address().getHostAddress() + ":" + port() + "/stub/fail?name=" + name + "&n=" + n).openConnection();
			c.getInputStream().close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Where the hosts file points the app's host names (127.0.0.1 in stubs/hosts). */
	private static InetAddress address() {
		try {
			return InetAddress.getByName("answers.example");
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress();
		}
	}

	private static int port() {
		return Integer.parseInt(System.getProperty("answerstub.port", "80"));
	}

	private static void load() {
		try {
			JSONObject d = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
			synchronized (LOCK) {
				update = d.getJSONObject("update");
				cats = rows(d, "categories");
				users = rows(d, "users");
				questions = rows(d, "questions");
				answers = rows(d, "answers");
				supplements = rows(d, "supplements");
				purchases = rows(d, "purchases");
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("answer stub: cannot read " + new File(dir, "data.json"), e);
		}
	}

	private static List<JSONObject> rows(JSONObject d, String key) throws JSONException {
		JSONArray a = d.getJSONArray(key);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	// ---- HTTP ----

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				p.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1)));
			}
			String reply;
			synchronized (LOCK) {
				Integer left = failing.remove(name.toLowerCase());
				if (left != null) {
					if (left > 1) {
						failing.put(name.toLowerCase(), left - 1);
					}
					send(ex, 500, "text/plain; charset=utf-8", "failing".getBytes(StandardCharsets.UTF_8));
					return;
				}
				reply = reply(host, path, name.toLowerCase(), p);
			}
			if (reply != null) {
				send(ex, 200, name.endsWith(".htm") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8",
						reply.getBytes(StandardCharsets.UTF_8));
				return;
			}
			File f = file(host, path, name);
			if (f != null) {
				send(ex, 200, type(name), Files.readAllBytes(f.toPath()));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Query or form text (read as ISO-8859-1) to a map: %XX escapes and raw bytes alike are taken
	 * as bytes, which are then read as UTF-8; '+' is a space, a '%' that starts no escape stays.
	 */
	private static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null) {
			return m;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			if (!k.isEmpty()) {
				m.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return m;
	}

	private static String decode(String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '+') {
				out.write(' ');
			} else if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
				out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
				i += 2;
			} else {
				out.write(b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte c) {
		return Character.digit((char) c, 16);
	}

	private static File file(String host, String path, String name) {
		String prefix = host.equals("img.answers.example") ? "/"
				: host.equals("answers.example") ? "/upload/"
				: host.equals("update.example") || host.equals("app-update.example") ? "/android/" : null;
		File f = new File(new File(dir, "files"), name);
		return prefix != null && !name.isEmpty() && path.equals(prefix + name) && f.isFile() ? f : null;
	}

	private static String type(String name) {
		return name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	/** The reply text of a service, or null when host and path name none. */
	private static String reply(String host, String path, String s, Map<String, String> p) throws JSONException {
		if (host.equals("answers.example")) {
			switch (s) {
			case "login.ashx": return login(p);
			case "getindexlist.ashx": return indexList(p);
			case "getasklist.ashx": return askList(p);
			case "getexpertlist.ashx": return expertList(p);
			case "getexpertinfo.ashx": return expertInfo(p);
			case "gethotasklist.ashx": return hotList(p);
			case "getmyasklist.ashx": return myAskList(p);
			case "getmyanswerlist.ashx": return myAnswerList(p);
			case "getaskinfo.ashx": return askInfo(p);
			case "getanswerinfo.ashx": return answerInfo(p);
			case "getbuyanswer.ashx": return buy(p);
			case "getaskzhuijia.ashx": return addReward(p);
			case "getaskyanchang.ashx": return extend(p);
			case "getaskover.ashx": return close(p);
			case "getcainaanswer.ashx": return accept(p);
			case "getmyaskanswer.ashx": return newAnswers(p);
			case "getaddask.ashx": return ask(p, false);
			case "getaddanonymityask.ashx": return ask(p, true);
			case "getaddanswer.ashx": return addAnswer(p);
			case "getinfobuchong.ashx": return addSupplement(p);
			default: return null;
			}
		}
		if (host.equals("daan.example") && s.equals("getbuyanswer.ashx")) {
			return buy(p);
		}
		if (host.equals("exam.example") && s.equals("login.ashx")) {
			return login(p);
		}
		if ((host.equals("update.example") || host.equals("app-update.example")) && s.equals("update.htm")) {
			return "\uFEFF" + obj("UpdateContext", update.getString("UpdateContext"), "State", update.getInt("State"),
					"Title", update.getString("Title"), "DownLoadURL", "http://app-update.example/android/" + update.getString("apk"),
					"VersionId", update.getDouble("VersionId"));
		}
		if (host.equals("s.search.example") && s.equals("xglist2.aspx")) {
			return search(p);
		}
		if (host.matches("[0-9.]+|localhost") && path.equals("/stub/reset")) {
			load();
			failing.clear();
			return "1";
		}
		if (host.matches("[0-9.]+|localhost") && path.equals("/stub/fail")) {
			failing.put(p.get("name").toLowerCase(), Integer.parseInt(p.get("n")));
			return "1";
		}
		return null;
	}

	// ---- data helpers ----

	/** A JSON object of the key/value pairs, in that order. */
	private static JSONObject obj(Object... kv) {
		return obj2(new JSONObject(), kv);
	}

	/** o with the key/value pairs put (a key already there keeps its place). */
	private static JSONObject obj2(JSONObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			try {
				o.put((String) kv[i], kv[i + 1]);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return o;
	}

	private static String arr(List<JSONObject> rows) {
		return obj("arr", new JSONArray(rows)).toString();
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static <T> List<T> filter(List<T> l, Predicate<T> f) {
		List<T> r = new ArrayList<T>();
		for (T t : l) {
			if (f.test(t)) {
				r.add(t);
			}
		}
		return r;
	}

	private static JSONObject find(List<JSONObject> l, String key, Object v) {
		for (JSONObject o : l) {
			if (String.valueOf(o.opt(key)).equals(String.valueOf(v))) {
				return o;
			}
		}
		return null;
	}

	private static int nextId(List<JSONObject> l, int first) {
		int max = first - 1;
		for (JSONObject o : l) {
			max = Math.max(max, o.optInt("id"));
		}
		return max + 1;
	}

	private static JSONObject user(String name) {
		return name == null ? null : find(users, "name", name);
	}

	/** The user when name and password (the stored MD5, any case) match. */
	private static JSONObject auth(String name, String md5) {
		JSONObject u = user(name);
		return u != null && u.has("md5") && u.optString("md5").equalsIgnoreCase(md5) ? u : null;
	}

	private static int uid(String name) {
		JSONObject u = user(name);
		return u == null ? 0 : u.optInt("id");
	}

	private static String photo(String name) {
		JSONObject u = user(name);
		return u == null || u.optString("img").isEmpty() ? "" : IMG + u.optString("img");
	}

	private static JSONObject question(String id) {
		return find(questions, "id", num(id, -1));
	}

	private static List<JSONObject> answersOf(JSONObject q) {
		final int id = q.optInt("id");
		List<JSONObject> l = filter(answers, a -> a.optInt("ask") == id);
		l.sort(Comparator.comparingInt((JSONObject a) -> -a.optInt("accepted")).thenComparingInt(a -> a.optInt("id")));
		return l;
	}

	private static JSONObject accepted(JSONObject q) {
		List<JSONObject> l = answersOf(q);
		return l.isEmpty() || l.get(0).optInt("accepted") != 1 ? null : l.get(0);
	}

	private static boolean bought(String name, JSONObject answer) {
		for (JSONObject b : purchases) {
			if (answer != null && b.optString("user").equals(name) && b.optInt("answer") == answer.optInt("id")) {
				return true;
			}
		}
		return false;
	}

	private static String catName(int cid, int sid) {
		for (JSONObject c : cats) {
			if (c.optInt("cid") == cid) {
				if (sid == 0) {
					return c.optString("name");
				}
				JSONArray subs = c.optJSONArray("subs");
				for (int i = 0; i < subs.length(); i++) {
					if (subs.optJSONObject(i).optInt("sid") == sid) {
						return subs.optJSONObject(i).optString("name");
					}
				}
			}
		}
		return "";
	}

	private static final Comparator<JSONObject> NEWEST = Comparator
			.comparing((JSONObject o) -> o.optString("date")).thenComparingInt(o -> o.optInt("id")).reversed();

	/** Page n (from 1) of PAGE rows, or null past the end. */
	private static List<JSONObject> rowsOf(List<JSONObject> rows, String n, Function<JSONObject, JSONObject> row) {
		int p = num(n, 0), from = (p - 1) * PAGE;
		if (p < 1 || from >= rows.size()) {
			return null;
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : rows.subList(from, Math.min(rows.size(), from + PAGE))) {
			out.add(row.apply(o));
		}
		return out;
	}

	/** {"arr":[page n]}, or "0" past the end. */
	private static String page(List<JSONObject> rows, String n, Function<JSONObject, JSONObject> row) {
		List<JSONObject> out = rowsOf(rows, n, row);
		return out == null ? "0" : arr(out);
	}

	/** A row of the question lists (type Q). */
	private static JSONObject q(JSONObject q) {
		String u = q.optString("user");
		return obj("id", q.optInt("id"), "title", q.optString("title"), "Answercounts", answersOf(q).size(),
				"price", q.optInt("price"), "feetype", q.optInt("feetype"), "username", u, "userid", uid(u),
				"addDate", q.optString("date"), "userphoto", photo(u));
	}

	// ---- reads ----

	private static String login(Map<String, String> p) throws JSONException {
		JSONObject u = auth(p.get("username"), p.get("pass"));
		if (u == null) {
			return "0";
		}
		return obj("arr", new JSONArray().put(obj("UserID", u.optInt("id"), "UserName", u.optString("name"),
				"UserImg", u.optString("img"), "the2cMoney", u.optInt("money"), "the2cPoint", u.optInt("points")))).toString();
	}

	private static String indexList(Map<String, String> p) throws JSONException {
		int type = num(p.get("type"), -1);
		List<JSONObject> l = new ArrayList<JSONObject>(questions);
		if (type == 0) {
			l.sort(NEWEST);
		} else if (type == 1) {
			l = filter(l, o -> o.optInt("state") == 0 && o.optInt("price") > 0);
			l.sort(Comparator.comparingInt((JSONObject o) -> -o.optInt("price")).thenComparing(NEWEST));
		} else if (type == 2) {
			l.sort(Comparator.comparingInt((JSONObject o) -> -answersOf(o).size()).thenComparing(NEWEST));
		} else {
			return "-1";
		}
		return page(l, p.get("page"), AnswerServer::q);
	}

	private static String askList(Map<String, String> p) throws JSONException {
		final int cid = num(p.get("cid"), 0), sid = num(p.get("sid"), 0),
				tid = num(p.get("tid"), 0), type = num(p.get("type"), -1);
		List<JSONObject> l = filter(questions, o -> o.optInt("cid") == cid && (sid == 0 || o.optInt("sid") == sid)
				&& (tid == 0 || o.optInt("tid") == tid) && o.optInt("state") == type);
		l.sort(NEWEST);
		return page(l, p.get("page"), AnswerServer::q);
	}

	/** Answers, accepted answers and the rewards of the accepted ones, of an expert. */
	private static int[] stats(JSONObject u) {
		int n = 0, ok = 0, money = 0;
		for (JSONObject a : answers) {
			if (a.optString("user").equals(u.optString("name"))) {
				n++;
				if (a.optInt("accepted") == 1) {
					ok++;
					money += question(a.optString("ask")).optInt("price");
				}
			}
		}
		return new int[] { n, ok, money };
	}

	private static boolean has(JSONArray a, int v) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optInt(i) == v) {
				return true;
			}
		}
		return false;
	}

	/** Experts of cid (all experts without cid): arr[0] the top one's card, then page n of rows. */
	private static String expertList(Map<String, String> p) {
		final int cid = num(p.get("cid"), 0);
		List<JSONObject> l = filter(users, u -> u.has("expert") && (cid == 0 || has(u.optJSONObject("expert").optJSONArray("cids"), cid)));
		l.sort(Comparator.comparingInt((JSONObject u) -> -stats(u)[1]).thenComparingInt(u -> -stats(u)[0])
				.thenComparingInt(u -> u.optInt("id")));
		List<JSONObject> rows = rowsOf(l, p.get("page"), u -> {
			JSONObject e = u.optJSONObject("expert");
			JSONArray c = e.optJSONArray("cids");
			int[] st = stats(u);
			JSONObject o = obj("UserName", u.optString("name"), "UserID", u.optInt("id"), "realname", e.optString("realname"),
					"AnswerCounts", st[0], "FinshPoint", st[1], "zjlv", e.optInt("lv"), "setAskPrice", e.optInt("askPrice"),
					"AllMoney", (double) st[2], "CID", c.optInt(0), "CName", catName(c.optInt(0), 0));
			for (int i = 1; i < 4; i++) {
				o = obj2(o, "CID" + i, i < c.length() ? String.valueOf(c.optInt(i)) : "", "CName" + i, i < c.length() ? catName(c.optInt(i), 0) : "");
			}
			return obj2(o, "bilv", st[0] == 0 ? "0%" : st[1] * 100 / st[0] + "%", "UserPhoto", photo(u.optString("name")),
					"zjRank", e.optString("rank"));
		});
		if (rows == null) {
			return "0";
		}
		JSONObject top = l.get(0), e = top.optJSONObject("expert");
		int[] st = stats(top);
		rows.add(0, obj("realname", e.optString("realname"), "zjRank", e.optString("rank"), "FinshPoint", String.valueOf(st[1]),
				"AnswerCounts", String.valueOf(st[0]), "AllMoney", String.valueOf(st[2]), "UserPhoto", photo(top.optString("name")),
				"UserID", top.optInt("id")));
		return arr(rows);
	}

	private static String expertInfo(Map<String, String> p) throws JSONException {
		JSONObject u = find(users, "id", num(p.get("id"), -1));
		if (u == null) {
			return "0";
		}
		final String name = u.optString("name");
		final boolean acc = "1".equals(p.get("type"));
		List<JSONObject> l = filter(answers, a -> a.optString("user").equals(name) && (!acc || a.optInt("accepted") == 1));
		l.sort(NEWEST);
		List<JSONObject> qs = new ArrayList<JSONObject>();
		for (JSONObject a : l) {
			JSONObject q = question(a.optString("ask"));
			if (!qs.contains(q)) {
				qs.add(q);
			}
		}
		return page(qs, p.get("page"), q -> obj("askid", q.optInt("id"), "title", q.optString("title"),
				"Answercounts", answersOf(q).size(), "price", q.optInt("price"), "feetype", q.optInt("feetype"),
				"Askuserid", uid(q.optString("user")), "AskUserName", q.optString("user"), "addDate", q.optString("date")));
	}

	private static String hotList(Map<String, String> p) throws JSONException {
		final int type = num(p.get("type"), 0);
		final Map<Integer, Integer> sold = new HashMap<Integer, Integer>();
		for (JSONObject b : purchases) {
			JSONObject a = find(answers, "id", b.optInt("answer"));
			sold.merge(a.optInt("ask"), 1, Integer::sum);
		}
		List<JSONObject> l;
		if (type == 1) {
			l = filter(questions, o -> o.optInt("price") > 0);
			l.sort(Comparator.comparingInt((JSONObject o) -> -o.optInt("price")).thenComparing(NEWEST));
		} else if (type == 2) {
			l = filter(questions, o -> sold.containsKey(o.optInt("id")));
			l.sort(Comparator.comparingInt((JSONObject o) -> -sold.get(o.optInt("id"))).thenComparing(NEWEST));
		} else {
			return "0";
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : l.subList(0, Math.min(PAGE, l.size()))) {
			JSONObject r = q(o);
			for (String k : new String[] { "id", "Answercounts", "price", "feetype", "userid" }) {
				r.put(k, String.valueOf(r.get(k)));
			}
			r.remove("userphoto");
			r.put("classid", String.valueOf(o.optInt("cid"))).put("CName", catName(o.optInt("cid"), 0))
					.put("subclassid", String.valueOf(o.optInt("sid"))).put("SCName", catName(o.optInt("cid"), o.optInt("sid")))
					.put("userphoto", photo(o.optString("user")));
			out.add(r);
		}
		return out.isEmpty() ? "0" : arr(out);
	}

	private static String myAskList(Map<String, String> p) throws JSONException {
		final String name = p.get("username");
		List<JSONObject> l = filter(questions, o -> o.optString("user").equals(name));
		l.sort(NEWEST);
		return page(l, p.get("page"), o -> {
			JSONObject r = q(o);
			r.remove("userphoto");
			return r;
		});
	}

	private static String myAnswerList(Map<String, String> p) throws JSONException {
		final String name = p.get("username");
		List<JSONObject> l = filter(answers, a -> a.optString("user").equals(name));
		l.sort(NEWEST);
		return page(l, p.get("page"), a -> {
			JSONObject q = question(a.optString("ask"));
			int state = q.optInt("state"), ok = a.optInt("accepted");
			return obj("id", a.optInt("id"), "title", q.optString("title"), "Answercounts", answersOf(q).size(),
					"askid", q.optInt("id"), "AnsAddDate", a.optString("date"), "askstatus", state,
					"userid", uid(q.optString("user")), "ischeck", ok,
					"status", ok == 1 ? 1 : state == 1 || state == 2 ? 2 : 0, "UserName", q.optString("user"));
		});
	}

	private static final Pattern URL_IN_HTML = Pattern.compile("https?://[^\"'\\s<>]+");

	private static JSONObject answer(JSONObject a, JSONObject q, String viewer) throws JSONException {
		String u = a.optString("user"), asker = q.optString("user");
		JSONObject e = user(u) == null ? null : user(u).optJSONObject("expert");
		int files = 0;
		for (Matcher m = URL_IN_HTML.matcher(a.optString("body")); m.find();) {
			files++;
		}
		JSONArray bc = buchong(a);
		return obj("UserPhoto", photo(u), "zjlv", e == null ? 0 : e.optInt("lv"), "username", u, "userid", uid(u),
				"Askusername", asker, "Askuserid", uid(asker), "exp", user(u) == null ? 0 : user(u).optInt("exp"),
				"IsTrue", a.optInt("accepted"), "AddDate", a.optString("date"), "IsBuy", bought(viewer, a) ? 1 : 0,
				"Context", a.optString("body"), "bcCount", bc.length() > 0 ? 1 : 0, "fjCount", files, "id", a.optInt("id"),
				"buchong", bc);
	}

	/** Supplements of an answer; thisid is the answer's id. */
	private static JSONArray buchong(JSONObject a) throws JSONException {
		JSONArray r = new JSONArray();
		for (JSONObject s : supplements) {
			if (s.optInt("answer") == a.optInt("id")) {
				r.put(obj("thisid", a.optInt("id"), "AddDate", s.optString("date"), "Context", s.optString("body")));
			}
		}
		return r;
	}

	private static String askInfo(Map<String, String> p) throws JSONException {
		JSONObject q = question(p.get("id"));
		if (q == null) {
			return "-1";
		}
		String viewer = p.get("username");
		Calendar end = Calendar.getInstance();
		try {
			end.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(q.optString("date")));
		} catch (java.text.ParseException e) {
			throw new JSONException(e.toString());
		}
		end.add(Calendar.DATE, q.optInt("days"));
		JSONObject info = obj("title", q.optString("title"), "price", String.valueOf(q.optInt("price")),
				"username", q.optString("user"), "userPhoto", photo(q.optString("user")), "AddDate", q.optString("date"),
				"context", q.optString("body"), "State", q.optInt("state"),
				"EndDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()));
		JSONArray bc = new JSONArray();
		for (JSONObject s : supplements) {
			if (s.optInt("ask") == q.optInt("id") && s.optInt("answer") == 0) {
				bc.put(obj("Context", s.optString("body"), "AddDate", s.optString("date")));
			}
		}
		JSONArray an = new JSONArray();
		for (JSONObject a : answersOf(q)) {
			an.put(answer(a, q, viewer));
		}
		return obj("arr", obj("AskInfo", new JSONArray().put(info), "bcCount", bc.length() > 0 ? "1" : "0", "buchong", bc,
				"AnswerInfo", an.length() == 0 ? "0" : an, "IsBase", accepted(q) == null ? "0" : "1")).toString();
	}

	/** The question an id names: a question id, or (ids from 1001) an answer id. */
	private static JSONObject questionOf(String id) {
		JSONObject q = question(id);
		if (q == null) {
			JSONObject a = find(answers, "id", num(id, -1));
			q = a == null ? null : question(a.optString("ask"));
		}
		return q;
	}

	private static Object group(List<JSONObject> l, JSONObject q, String viewer) throws JSONException {
		if (l.isEmpty()) {
			return "0";
		}
		JSONArray rows = new JSONArray(), bc = new JSONArray();
		for (JSONObject a : l) {
			rows.put(answer(a, q, viewer));
			JSONArray b = buchong(a);
			for (int i = 0; i < b.length(); i++) {
				bc.put(b.get(i));
			}
		}
		return new JSONArray().put(obj("AnswerInfo", rows, "buchong", bc));
	}

	private static String answerInfo(Map<String, String> p) throws JSONException {
		JSONObject q = questionOf(p.get("id"));
		if (q == null) {
			return "0";
		}
		String viewer = p.get("username");
		JSONObject acc = accepted(q);
		List<JSONObject> zj = new ArrayList<JSONObject>(), other = new ArrayList<JSONObject>();
		for (JSONObject a : answersOf(q)) {
			(a == acc ? zj : other).add(a);
		}
		return obj("arr", obj("IsBuy", bought(viewer, acc) ? 1 : 0, "ZJAnswer", group(zj, q, viewer),
				"OtherAnswer", group(other, q, viewer))).toString();
	}

	private static String search(Map<String, String> p) throws JSONException {
		final String key = String.valueOf(p.get("key")).trim().toLowerCase();
		if (p.get("key") == null || key.isEmpty()) {
			return "0";
		}
		List<JSONObject> l = filter(questions, o -> o.optString("title").toLowerCase().contains(key));
		l.sort(NEWEST);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : l.subList(0, Math.max(0, Math.min(num(p.get("size"), PAGE), l.size())))) {
			out.add(obj("id", o.optInt("id"), "title", o.optString("title")));
		}
		return out.isEmpty() ? "0" : arr(out);
	}

	private static String newAnswers(Map<String, String> p) throws JSONException {
		final String name = p.get("username");
		final int after = num(p.get("id"), 0);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : answers) {
			JSONObject q = question(a.optString("ask"));
			if (a.optInt("id") > after && q.optString("user").equals(name) && !a.optString("user").equals(name)) {
				out.add(obj("ansid", a.optInt("id"), "askid", q.optInt("id"), "UserName", a.optString("user"), "title", q.optString("title")));
			}
		}
		return user(name) == null || out.isEmpty() ? "0" : arr(out);
	}

	// ---- writes ----

	/** Takes price from the user's beans (feetype 0) or points (1); false when they are short. */
	private static boolean pay(JSONObject u, int feetype, int price) throws JSONException {
		String k = feetype == 1 ? "points" : "money";
		if (u.optInt(k) < price) {
			return false;
		}
		u.put(k, u.optInt(k) - price);
		return true;
	}

	private static String buy(Map<String, String> p) throws JSONException {
		JSONObject q = questionOf(p.get("id"));
		if (q == null) {
			return "-1";
		}
		JSONObject u = auth(p.get("username"), p.get("the2cpass"));
		if (u == null) {
			return "-2";
		}
		String name = u.optString("name");
		JSONObject a = accepted(q);
		int price = q.optInt("price"), fee = q.optInt("feetype");
		if (a == null || price <= 0 || name.equals(q.optString("user")) || name.equals(a.optString("user"))) {
			return "0";
		}
		if (bought(name, a)) {
			return "2";
		}
		if (!pay(u, fee, price)) {
			return fee == 1 ? "-3" : "-4";
		}
		purchases.add(obj("user", name, "answer", a.optInt("id"), "price", price, "date", now()));
		return "1";
	}

	private static String addReward(Map<String, String> p) throws JSONException {
		JSONObject u = auth(p.get("username"), p.get("the2cpass"));
		if (u == null) {
			return "-8";
		}
		JSONObject q = question(p.get("askid"));
		int add = num(p.get("AddPrice"), -1);
		if (q == null || add < 0) {
			return "0";
		}
		if (!q.optString("user").equals(u.optString("name"))) {
			return "-3";
		}
		if (q.optInt("state") != 0) {
			return "-2";
		}
		if (q.optInt("feetype") == 1) {
			return "-7";
		}
		if (add < 10) {
			return "-4";
		}
		if (add % 10 != 0) {
			return "-5";
		}
		if (!pay(u, 0, add)) {
			return "-9";
		}
		q.put("price", q.optInt("price") + add);
		return "1";
	}

	private static String extend(Map<String, String> p) throws JSONException {
		JSONObject q = question(p.get("askid"));
		if (q == null) {
			return "0";
		}
		if (!q.optString("user").equals(p.get("username"))) {
			return "-3";
		}
		if (q.optInt("state") != 0) {
			return "-2";
		}
		int days = num(p.get("addDate"), 0);
		if (days <= 0) {
			return "-4";
		}
		q.put("days", q.optInt("days") + days);
		return "1";
	}

	private static String close(Map<String, String> p) throws JSONException {
		JSONObject q = question(p.get("askid"));
		if (q == null) {
			return "-1";
		}
		if (!q.optString("user").equals(p.get("username"))) {
			return "-3";
		}
		if (q.optInt("state") != 0 && q.optInt("state") != 3) {
			return "-2";
		}
		q.put("state", 2).put("remark", String.valueOf(p.get("noremark")));
		return "1";
	}

	private static String accept(Map<String, String> p) throws JSONException {
		JSONObject a = find(answers, "id", num(p.get("ansid"), -1));
		if (a == null) {
			return "-1";
		}
		JSONObject q = question(a.optString("ask"));
		if (q == null) {
			return "-2";
		}
		if (!q.optString("user").equals(p.get("username"))) {
			return "-4";
		}
		if (q.optInt("state") != 0 && q.optInt("state") != 3) {
			return "-3";
		}
		a.put("accepted", 1);
		q.put("state", 1);
		JSONObject winner = user(a.optString("user"));
		if (winner != null) {
			String k = q.optInt("feetype") == 1 ? "points" : "money";
			winner.put(k, winner.optInt(k) + q.optInt("price"));
		}
		return "1";
	}

	private static String ask(Map<String, String> p, boolean anonymous) throws JSONException {
		JSONObject u = anonymous ? null : auth(p.get("username"), p.get("the2cpass"));
		if (!anonymous && u == null) {
			return "-2";
		}
		String title = String.valueOf(p.get("Title")).trim(), body = p.get("Context");
		int cid = num(p.get("cid"), -1), price = num(p.get("pric"), -1),
				days = num(p.get("Time"), 0);
		if (p.get("Title") == null || title.isEmpty() || catName(cid, 0).isEmpty() || price < 0 || days < 1
				|| (u != null && !pay(u, 0, price))) {
			return "0";
		}
		JSONObject q = obj("id", nextId(questions, 1), "title", title, "body", body == null ? "" : body,
				"user", anonymous ? "anonymity" : u.optString("name"), "cid", cid, "sid", num(p.get("scid"), 0),
				"tid", num(p.get("tcid"), 0), "price", price, "feetype", 0, "date", now(), "days", days, "state", 0);
		if (anonymous) {
			q.put("email", String.valueOf(p.get("email")));
		}
		questions.add(q);
		return "1";
	}

	private static String addAnswer(Map<String, String> p) throws JSONException {
		JSONObject q = question(p.get("askid"));
		if (q == null) {
			return "-1";
		}
		String name = p.get("username"), body = p.get("Context");
		if (user(name) == null || body == null || body.trim().isEmpty() || q.optInt("state") != 0) {
			return "0";
		}
		answers.add(obj("id", nextId(answers, 1001), "ask", q.optInt("id"), "user", name, "body", body, "date", now(), "accepted", 0));
		return "1";
	}

	private static String addSupplement(Map<String, String> p) throws JSONException {
		JSONObject q = question(p.get("id"));
		if (q == null) {
			return "-1";
		}
		String body = p.get("Context");
		if (!"0".equals(p.get("type")) || !q.optString("user").equals(p.get("username")) || body == null || body.trim().isEmpty()) {
			return "0";
		}
		supplements.add(obj("id", nextId(supplements, 1), "ask", q.optInt("id"), "answer", 0, "body", body, "date", now()));
		return "1";
	}

	/** Runs the server alone (for trying it by hand): java ... AnswerServer */
	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}
}
