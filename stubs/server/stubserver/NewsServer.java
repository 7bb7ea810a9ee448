// A stand-in for the app's news server (the real one can't be had). It answers the services listed in
// shared/server-api.md from stubs/server/data.json and from what the app posts: it filters, pages, counts
// and stores, with no canned answers. It also serves, as HTML, the pages that the app opens in its web views.
// Requests arrive in proxy form (-Dhttp.proxyHost/-Dhttp.proxyPort).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsServer {
	public static JSONObject data;
	private static HttpServer server;
	private static byte[] png;
	private static final int PAGE_SIZE = 5;
	private static final String FILE = "stubs/server/data.json";
	private static final Set<String> PREFIXES = Set.of("gsrd", "portal", "app");
	private static final Set<String> VIDEO_TYPES = Set.of("VIDEO", "GROUP_VIDEO", "GROUP_PICTURE");
	private static final String[] FIELDS = {"ID", "SECTION_ID", "TYPE", "TITLE", "DESCRIPTION", "WEB_HITS",
			"COMMENTCOUNT", "ENTITY_PIC_PATH", "MINI_PIC_PATH", "IS_TOP"};
	private static final String FONT_SCRIPT = "<script>function smallFont(){document.getElementById('text').style.fontSize='22px';}"
			+ "function bigFont(){document.getElementById('text').style.fontSize='18px';}</script>";
	private static final String REGISTER_FORM = "<form method=\"post\" action=\"register.htm\">"
			+ "<p>登录名 <input name=\"loginName\"></p><p>密码 <input type=\"password\" name=\"password\"></p>"
			+ "<p>姓名 <input name=\"memberName\"></p><p><input type=\"submit\" value=\"注册\"></p></form>";
	private static final String[] STATE = {"calls", "favorites", "comments", "feedbacks", "articles", "members",
			"messages", "weather", "keywords", "consultations", "topPics"};

	public static synchronized void start(int port) {
		if (server != null) return;
		reset();
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext("/", NewsServer::handle);
			s.start();
			server = s;
		} catch (BindException e) {
			// the port is taken: assume this server is already running there
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized void reset() {
		try {
			JSONObject d = new JSONObject(Files.readString(Paths.get(FILE), StandardCharsets.UTF_8));
			for (String k : STATE) if (d.optJSONArray(k) == null) d.put(k, new JSONArray());
			data = d;
		} catch (Exception e) {
			throw new IllegalStateException("cannot load " + FILE, e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = normalize(ex.getRequestURI().getPath());
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(body, StandardCharsets.UTF_8), p);
			byte[] out;
			String type = "application/json;charset=UTF-8";
			synchronized (NewsServer.class) {
				data.getJSONArray("calls").put(path);
				Object r = answer(path, p);
				if (r == null) {
					out = png();
					type = "image/png";
				} else {
					out = r.toString().getBytes(StandardCharsets.UTF_8);
					if (r instanceof String) type = "text/html;charset=UTF-8";
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static String normalize(String path) {
		String s = (path == null ? "" : path).replaceAll("/+", "/").replaceAll("^/", "");
		int i = s.indexOf('/');
		String first = i < 0 ? s : s.substring(0, i);
		return PREFIXES.contains(first) ? (i < 0 ? "" : s.substring(i + 1)) : s;
	}

	private static void parse(String form, Map<String, String> p) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** The JSON answer for a service, the HTML of a page, or null for a picture. */
	private static Object answer(String s, Map<String, String> p) throws Exception {
		String id = p.getOrDefault("entityId", ""), uid = p.getOrDefault("userId", "");
		switch (s) {
		case "service/getArticleList.htm": {
			String sec = p.getOrDefault("sectionId", ""), key = p.getOrDefault("key", "");
			return ok(page(p, topLevel(a -> (sec.isEmpty() || sec.equals(str(a, "SECTION_ID")))
					&& (key.isEmpty() || str(a, "TITLE").contains(key) || str(a, "DESCRIPTION").contains(key)))));
		}
		case "service/getVideoArticleList.htm":
			return ok(page(p, topLevel(a -> VIDEO_TYPES.contains(str(a, "TYPE")))));
		case "service/getPicArticleList.htm":
			return ok(page(p, topLevel(a -> !str(a, "ENTITY_PIC_PATH").isEmpty())));
		case "service/getChildArticleList.htm":
			return ok(arr(list("articles").stream().filter(a -> !id.isEmpty() && id.equals(str(a, "GROUP_ID")))
					.map(a -> pick(a, "ID", "TITLE", "ENTITY_PIC_PATH")).collect(Collectors.toList())));
		case "service/getCommentCount.htm": {
			JSONObject a = find("articles", "ID", id);
			String user = p.getOrDefault("userID", "");
			boolean fav = !user.isEmpty() && list("favorites").stream()
					.anyMatch(f -> user.equals(str(f, "USER_ID")) && id.equals(str(f, "ENTITY_ID")));
			return ok(obj("WEB_HITS", a == null ? "0" : str(a, "WEB_HITS"),
					"COMMENTCOUNT", a == null ? "0" : commentCount(a), "ISFAVORITE", fav ? "1" : "0"));
		}
		case "service/getShareInfo.htm": {
			JSONObject a = find("articles", "ID", p.getOrDefault("id", ""));
			return ok(a == null ? new JSONArray() : new JSONArray().put(pick(a, "ENTITY_PIC_PATH", "TITLE", "DESCRIPTION")));
		}
		case "service/updateWebHits.htm": {
			JSONObject a = find("articles", "ID", id);
			if (a != null) a.put("WEB_HITS", String.valueOf(num(str(a, "WEB_HITS")) + 1));
			return status(a != null);
		}
		case "service/addFavoriteInfo.htm":
			if (uid.isEmpty()) return status(false);
			if (list("favorites").stream().noneMatch(f -> uid.equals(str(f, "USER_ID")) && id.equals(str(f, "ENTITY_ID"))))
				data.getJSONArray("favorites").put(obj("USER_ID", uid, "ENTITY_ID", id, "CREATE_DATE", LocalDate.now().toString()));
			return status(true);
		case "service/addCommentInfo.htm": {
			String content = p.getOrDefault("content", "");
			if (!content.isEmpty()) data.getJSONArray("comments").put(obj("ENTITY_ID", id, "USER_ID", uid, "CONTENT", content));
			return status(!content.isEmpty());
		}
		case "service/getFavoriteInfoBySelf.htm": {
			String type = p.getOrDefault("type", "");
			if ("favorite".equals(type)) return ok(arr(list("favorites").stream().filter(f -> uid.equals(str(f, "USER_ID")))
					.map(f -> {
						JSONObject a = find("articles", "ID", str(f, "ENTITY_ID"));
						return obj("ENTITY_ID", str(f, "ENTITY_ID"), "TITLE", a == null ? "" : str(a, "TITLE"),
								"CREATE_DATE", str(f, "CREATE_DATE"));
					}).collect(Collectors.toList())));
			if ("message".equals(type)) return ok(arr(list("messages").stream().filter(m -> uid.equals(str(m, "USER_ID")))
					.map(m -> pick(m, "ENTITY_ID", "TITLE", "CREATE_DATE")).collect(Collectors.toList())));
			return ok(new JSONArray());
		}
		case "service/addFeedbackInfo.htm": {
			String content = p.getOrDefault("content", "");
			if (!content.isEmpty()) data.getJSONArray("feedbacks").put(obj("USER_ID", uid, "CONTENT", content));
			return status(!content.isEmpty());
		}
		case "service/queryMemberInfo.htm": {
			String login = p.getOrDefault("loginName", ""), pw = p.getOrDefault("password", "");
			JSONObject m = login.isEmpty() ? null : find("members", "LOGIN_NAME", login);
			return ok(m == null || !pw.equals(str(m, "PASSWORD")) ? new JSONArray()
					: new JSONArray().put(pick(m, "ID", "LOGIN_NAME", "MEMBER_NAME", "PHONE", "EMAIL", "HEAD_PIC_PATH")));
		}
		case "service/updateMemberInfo.htm": {
			JSONObject m = uid.isEmpty() ? null : find("members", "ID", uid);
			String name = p.getOrDefault("memberName", "");
			if (m == null || name.isEmpty()) return status(false);
			m.put("MEMBER_NAME", name);
			if (p.containsKey("phone")) m.put("PHONE", p.get("phone"));
			if (p.containsKey("email")) m.put("EMAIL", p.get("email"));
			return status(true);
		}
		case "service/getWeatherList.htm":
			return ok(data.getJSONArray("weather"));
		case "service/getKeywordList.htm": {
			JSONArray k = data.getJSONArray("keywords"), out = new JSONArray();
			for (int i = 0; i < k.length(); i++) out.put(obj("KEYWORD", k.optString(i)));
			return ok(out);
		}
		case "service/getConsultationList.htm":
			return ok(page(p, list("consultations").stream().map(c -> pick(c, "ID", "TITLE", "CONTENT", "PIC_PATH"))
					.collect(Collectors.toList())));
		case "service/addConsultationInfo.htm": {
			String title = p.getOrDefault("title", ""), content = p.getOrDefault("content", "");
			if (title.isEmpty() || content.isEmpty()) return status(false);
			JSONArray next = new JSONArray().put(obj("ID", newId("consultations", "C"), "TITLE", title,
					"CONTENT", content, "PIC_PATH", "", "USER_ID", uid));
			for (JSONObject c : list("consultations")) next.put(c);
			data.put("consultations", next);
			return status(true);
		}
		case "service/getLaunchPicInfo.htm":
			return ok(data.has("launch") ? new JSONArray().put(data.getJSONObject("launch")) : new JSONArray());
		case "service/getTopPic.htm":
			return ok(data.getJSONArray("topPics"));
		case "apk/version.data":
			return data.has("version") ? data.getJSONObject("version") : new JSONObject();
		case "service/articleContent.htm": {
			JSONObject a = find("articles", "ID", id);
			return a == null ? html("没有这篇文章", "", "<p>没有这篇文章。</p>")
					: html(str(a, "TITLE"), FONT_SCRIPT, img(str(a, "ENTITY_PIC_PATH"))
							+ "<p id=\"text\" style=\"font-size:18px\">" + esc(str(a, "DESCRIPTION")) + "</p>");
		}
		case "service/zhuanti.htm": {
			StringBuilder b = new StringBuilder("<ul>");
			for (JSONObject t : list("topPics"))
				if ("TOPIC".equals(str(t, "TYPE"))) b.append("<li><a href=\"").append(esc(str(t, "URL"))).append("\">")
						.append(img(str(t, "PIC_PATH"))).append(esc(str(t, "TITLE"))).append("</a></li>");
			return html("专题", "", b.append("</ul>").toString());
		}
		case "service/toConsultationInfo.htm": {
			JSONObject c = find("consultations", "ID", id);
			return c == null ? html("没有这条咨询", "", "<p>没有这条咨询。</p>")
					: html(str(c, "TITLE"), "", img(str(c, "PIC_PATH")) + "<p>" + esc(str(c, "CONTENT")) + "</p>");
		}
		case "about/about_us.html":
			return html("关于我们", "", "<p>" + esc(data.optString("appName")) + "</p><p>版本 "
					+ esc(data.has("version") ? str(data.getJSONObject("version"), "version") : "") + "</p>");
		case "service/register.htm": {
			if (!p.containsKey("loginName")) return html("用户注册", "", REGISTER_FORM);
			String login = p.get("loginName"), pw = p.getOrDefault("password", ""), name = p.getOrDefault("memberName", "");
			String why = login.isEmpty() || pw.isEmpty() || name.isEmpty() ? "请填写登录名、密码和姓名。"
					: find("members", "LOGIN_NAME", login) != null ? "登录名已被使用。" : null;
			if (why != null) return html("用户注册", "", "<p>" + why + "</p>" + REGISTER_FORM);
			data.getJSONArray("members").put(obj("ID", newId("members", "M"), "LOGIN_NAME", login, "PASSWORD", pw,
					"MEMBER_NAME", name, "PHONE", "", "EMAIL", "", "HEAD_PIC_PATH", ""));
			return html("用户注册", "", "<p>注册成功，请用登录名 " + esc(login) + " 登录。</p>");
		}
		default:
			for (JSONObject t : list("topPics"))
				if (!str(t, "URL").isEmpty() && s.equals(normalize(URI.create(str(t, "URL")).getPath())))
					return html(str(t, "TITLE"), "", img(str(t, "PIC_PATH")) + "<p>" + esc(str(t, "DESCRIPTION")) + "</p>");
			return s.endsWith(".htm") ? ok(new JSONArray()) : null;
		}
	}

	private static String html(String title, String script, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title>" + script
				+ "</head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}

	private static String img(String path) {
		return path.isEmpty() ? "" : "<img src=\"/" + esc(path) + "\" style=\"width:100%\">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static List<JSONObject> topLevel(Predicate<JSONObject> keep) {
		return list("articles").stream().filter(a -> str(a, "GROUP_ID").isEmpty()).filter(keep)
				.map(NewsServer::item).collect(Collectors.toList());
	}

	private static JSONObject item(JSONObject a) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : FIELDS) m.put(k, str(a, k));
		m.put("COMMENTCOUNT", commentCount(a));
		return new JSONObject(m);
	}

	private static String commentCount(JSONObject a) {
		String id = str(a, "ID");
		long stored = list("comments").stream().filter(c -> id.equals(str(c, "ENTITY_ID"))).count();
		return String.valueOf(num(str(a, "COMMENTCOUNT")) + stored);
	}

	private static JSONArray page(Map<String, String> p, List<JSONObject> all) {
		int n = (int) Math.max(1, num(p.getOrDefault("page", "1")));
		int from = (n - 1) * PAGE_SIZE;
		return arr(from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	private static List<JSONObject> list(String name) {
		JSONArray a = data.optJSONArray(name);
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
		return out;
	}

	/** A free ID for a new item of a list: its prefix and a three-digit number past the list's size. */
	private static String newId(String name, String prefix) {
		int n = list(name).size() + 1;
		while (find(name, "ID", String.format("%s%03d", prefix, n)) != null) n++;
		return String.format("%s%03d", prefix, n);
	}

	private static JSONObject find(String name, String key, String value) {
		return list(name).stream().filter(o -> value.equals(str(o, key))).findFirst().orElse(null);
	}

	private static String str(JSONObject o, String key) {
		return o.isNull(key) ? "" : o.optString(key, "");
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject pick(JSONObject src, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys) m.put(k, str(src, k));
		return new JSONObject(m);
	}

	private static JSONObject obj(String... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return new JSONObject(m);
	}

	private static JSONArray arr(List<JSONObject> items) {
		JSONArray a = new JSONArray();
		items.forEach(a::put);
		return a;
	}

	private static JSONObject ok(Object list) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", "1");
		m.put("list", list);
		return new JSONObject(m);
	}

	private static JSONObject status(boolean ok) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", ok ? "1" : "0");
		m.put("list", new JSONArray());
		return new JSONObject(m);
	}

	private static synchronized byte[] png() throws IOException {
		if (png == null) {
			BufferedImage img = new BufferedImage(480, 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 480, 240);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
		}
		return png;
	}
}
