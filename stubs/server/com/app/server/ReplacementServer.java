// Replacement for the app's backend, written from the app's callers (the parsers in com.app.business,
// NoticeService and the activities that post directly). It answers by request path whatever the host,
// so the JVM proxy setting sends every address the app names here. Its data starts from seed.json
// beside it; comments, letters, uploads, read marks, replies, registrations and subscriptions it is
// sent are kept in memory for the rest of its run.
package com.app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementServer {
	private static final String IF = "/msg/interface/";
	private static final String ATTACH = "/synchronizationDataAttach/";
	private static final String JSON = "application/json;charset=UTF-8";
	private static final String HTML = "text/html;charset=UTF-8";

	private final List<JSONObject> channels, documents, comments, users, noticeTypes, notices, emailTypes,
			letters, researches, projects;
	private final JSONObject system;
	/** notice histories: {historyId, userId, noticeId}; flags: historyId -> "1" unread, "2" read */
	private final List<String[]> histories = new ArrayList<String[]>();
	private final Map<String, String> flags = new HashMap<String, String>();
	/** userId -> subscribed channel ids; "userId/docId" of documents already reported to the user */
	private final Map<String, Set<String>> subs = new HashMap<String, Set<String>>();
	private final Set<String> reported = new HashSet<String>();
	private final List<JSONObject> replies = new ArrayList<JSONObject>();
	/** uploaded images by their path under /synchronizationDataAttach/ */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextId = 9001;
	private HttpServer server;

	/** One answer: status, content type and body. */
	private static class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	public ReplacementServer() throws Exception {
		InputStream in = ReplacementServer.class.getResourceAsStream("seed.json");
		if (in == null) {
			throw new IOException("seed.json not on the class path");
		}
		JSONObject seed;
		try {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		channels = list(seed, "channels");
		documents = list(seed, "documents");
		comments = list(seed, "comments");
		users = list(seed, "users");
		noticeTypes = list(seed, "noticeTypes");
		notices = list(seed, "notices");
		emailTypes = list(seed, "emailTypes");
		letters = list(seed, "letters");
		researches = list(seed, "researches");
		projects = list(seed, "projects");
		system = seed.getJSONObject("system");
		// most recent first, as every document list is answered
		Collections.sort(documents, (a, b) -> b.optString("docCreateTime").compareTo(a.optString("docCreateTime")));
		for (JSONObject u : users) {
			subs.put(u.getString("id"), new LinkedHashSet<String>(strings(u.optJSONArray("subscribed"))));
		}
		for (JSONObject n : notices) {
			List<String> readBy = strings(n.optJSONArray("readBy"));
			for (String uid : strings(n.optJSONArray("to"))) {
				String hid = String.valueOf(601 + histories.size());
				histories.add(new String[] { hid, uid, n.getString("id") });
				flags.put(hid, readBy.contains(uid) ? "2" : "1");
			}
		}
	}

	/** Binds 127.0.0.1 on a free port and returns the port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	/** Sets the version that system_inner_info_do.jsp announces (a release the server offers). */
	public synchronized void setVersion(String version) throws JSONException {
		system.put("version", version);
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<String, String>();
			decodeForm(ex.getRequestURI().getRawQuery(), p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			Map.Entry<String, byte[]> file = null;
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
				file = multipart(body, ct, p);
			} else {
				decodeForm(new String(body, StandardCharsets.UTF_8), p);
			}
			r = answer(ex.getRequestURI().getPath(), p, file);
			if (r == null) {
				r = new Reply(404, HTML, page("找不到网页", "<p>没有这个地址</p>"));
			}
		} catch (Exception e) {
			r = new Reply(500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(r.body);
		out.close();
	}

	private Reply answer(String path, Map<String, String> p, Map.Entry<String, byte[]> file) throws Exception {
		if (path.startsWith(ATTACH)) {
			return image(path.substring(ATTACH.length()));
		}
		if (path.equals(new URI(system.getString("androidDownloadURL")).getPath())) {
			return download();
		}
		if (path.equals("/xzxn/bjsj_data.jsp")) {
			return bjcx(p);
		}
		if (!path.startsWith(IF)) {
			return null;
		}
		String uid = p.getOrDefault("userId", "");
		switch (path.substring(IF.length())) {
		case "channel_list_do.jsp": {
			// isIndexTop=1: the channels flagged for the home page; otherwise every top-level channel
			boolean top = "1".equals(p.get("isIndexTop"));
			return json(ok(page(filter(channels, c -> top ? c.optBoolean("isIndexTop")
					: "0".equals(c.optString("parentId"))), p), this::channelJson));
		}
		case "channel_2nd_list_do.jsp": {
			String parent = p.getOrDefault("parentId", "");
			JSONObject o = ok(page(filter(channels, c -> parent.equals(c.optString("parentId"))), p),
					this::channelJson);
			if (!uid.isEmpty()) {
				o.put("subList", new JSONArray(subs.getOrDefault(uid, Collections.<String>emptySet())));
			}
			return json(o);
		}
		case "channel_subscribe_do.jsp": {
			JSONObject c = find(channels, "id", p.get("channelId"));
			if (find(users, "id", uid) == null || c == null) {
				return json(fail("用户或栏目不存在"));
			}
			Set<String> s = subs.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
			boolean now = s.add(c.getString("id"));
			if (!now) {
				s.remove(c.getString("id"));
			}
			return json(new JSONObject().put("success", true).put("result", now ? 1 : 2));
		}
		case "documenttmp_list_do.jsp": {
			String type = p.getOrDefault("typeId", "").trim(), name = p.getOrDefault("documentName", "").trim();
			return json(ok(page(filter(documents, d -> (type.isEmpty() || type.equals(d.optString("channel")))
					&& d.optString("docName").contains(name)), p), this::docJson));
		}
		case "documenttmp_detail_do4app.jsp": {
			JSONObject d = find(documents, "id", p.get("documentId"));
			return d == null ? null : new Reply(200, HTML, docPage(d));
		}
		case "system_inner_info_do.jsp":
			return json(pick(system, "title", "content", "androidDownloadURL", "iosDownloadURL", "version"));
		case "login_do.jsp": {
			JSONObject u = find(users, "loginName", p.get("userName"));
			if (u == null || !u.getString("password").equals(p.get("password"))) {
				return json(fail("用户名或密码错误"));
			}
			return json(new JSONObject().put("success", true)
					.put("result", pick(u, "id", "userName", "loginName", "sex", "age", "state")));
		}
		case "register.jsp":
			return json(register(p));
		case "document_comment_list.jsp": {
			String doc = p.getOrDefault("docId", "");
			return json(ok(page(newestFirst(filter(comments, c -> doc.equals(c.optString("docId"))), "time"), p),
					c -> pick(c, "userName", "time", "content")));
		}
		case "document_comment_add.jsp": {
			String text = p.getOrDefault("comment", "").trim();
			if (find(documents, "id", p.get("docId")) == null || uid.isEmpty() || text.isEmpty()) {
				return json(new JSONObject().put("success", false).put("result", "false"));
			}
			comments.add(new JSONObject().put("docId", p.get("docId")).put("userId", uid)
					.put("userName", p.getOrDefault("userName", "")).put("time", now()).put("content", text));
			return json(new JSONObject().put("success", true).put("result", "true"));
		}
		case "email_type_list.jsp":
			return json(ok(emailTypes, t -> pick(t, "id", "name")));
		case "email_list.jsp": {
			// with a userId: that user's own letters; without one: only the public ones
			String type = p.getOrDefault("typeId", "");
			boolean open = "1".equals(p.get("isOpen")) || uid.isEmpty();
			return json(ok(page(newestFirst(filter(letters, l -> (type.isEmpty() || type.equals(l.optString("typeId")))
					&& (uid.isEmpty() || uid.equals(l.optString("userId")))
					&& (!open || "1".equals(l.optString("isOpen")))), "createTime"), p),
					l -> pick(l, "id", "messageName", "content", "displayContent", "createTime", "userName")));
		}
		case "email_submit.jsp": {
			String title = p.getOrDefault("title", "").trim(), content = p.getOrDefault("content", "").trim();
			if (find(users, "id", uid) == null || title.isEmpty() || content.isEmpty()) {
				return json(fail("信件未提交：请登录并填写标题和正文").put("returnId", ""));
			}
			String id = String.valueOf(nextId++);
			letters.add(new JSONObject().put("id", id).put("typeId", p.getOrDefault("typeId", "")).put("userId", uid)
					.put("userName", p.getOrDefault("userName", "")).put("messageName", title)
					.put("content", content).put("displayContent", "").put("createTime", now())
					.put("isOpen", "0").put("pictures", new JSONArray()));
			return json(new JSONObject().put("success", true).put("returnId", id));
		}
		case "camera_upload_do.jsp": {
			JSONObject l = find(letters, "id", p.get("messageId"));
			if (l == null || file == null || file.getValue().length == 0) {
				return new Reply(400, JSON, bytes(fail("没有这封信件或没有图片")));
			}
			String name = file.getKey(), ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
			JSONArray pics = l.getJSONArray("pictures");
			String key = "upload/" + l.getString("id") + "/" + (pics.length() + 1) + "." + ext.toLowerCase();
			uploads.put(key, file.getValue());
			pics.put(new JSONObject().put("path", key).put("smallPath", key));
			return json(new JSONObject().put("success", true).put("path", key));
		}
		case "email_detail.jsp": {
			JSONObject l = find(letters, "id", p.get("id"));
			if (l == null) {
				return json(fail("没有这封信件"));
			}
			JSONArray big = new JSONArray(), small = new JSONArray();
			for (JSONObject pic : list(l, "pictures")) {
				big.put(pic.getString("path"));
				small.put(pic.getString("smallPath"));
			}
			return json(new JSONObject().put("success", true).put("path", big).put("smallPath", small));
		}
		case "notice_type_list_do.jsp": {
			boolean known = find(users, "id", uid) != null;
			JSONObject o = ok(noticeTypes, t -> pick(t, "id", "code", "typeName", "noticeType")
					.put("count", String.valueOf(unread(uid, t.getString("id")))));
			return json(o.put("allCount", String.valueOf(unread(uid, ""))).put("success", known));
		}
		case "notice_list_do.jsp": {
			String type = p.getOrDefault("typeId", "");
			List<String[]> l = new ArrayList<String[]>();
			for (String[] h : histories) {
				if (h[1].equals(uid) && (type.isEmpty() || type.equals(notice(h).optString("typeId")))) {
					l.add(h);
				}
			}
			Collections.sort(l, (a, b) -> notice(b).optString("createTime").compareTo(notice(a).optString("createTime")));
			JSONArray arr = new JSONArray();
			for (String[] h : page(l, p)) {
				arr.put(noticeJson(h));
			}
			return json(new JSONObject().put("success", true).put("result", arr));
		}
		case "notice_detail_do.jsp": {
			String[] h = history(p.get("historyId"), uid);
			return json(h == null ? fail("没有这条通知")
					: new JSONObject().put("success", true).put("result", noticeJson(h).put("noticeId", h[2])));
		}
		case "notice_read_do.jsp": {
			String[] h = history(p.get("historyId"), uid);
			if (h == null) {
				return json(fail("没有这条通知"));
			}
			flags.put(h[0], "2");
			return json(new JSONObject().put("success", true));
		}
		case "notice_reply.jsp": {
			String text = p.getOrDefault("content", "").trim(), nid = p.getOrDefault("noticeId", "");
			boolean sent = false;
			for (String[] h : histories) {
				sent |= h[1].equals(uid) && h[2].equals(nid);
			}
			if (!sent || text.isEmpty()) {
				return json(fail(text.isEmpty() ? "回复内容不能为空" : "没有这条通知"));
			}
			replies.add(new JSONObject().put("noticeId", nid).put("userId", uid).put("content", text).put("time", now()));
			return json(new JSONObject().put("success", true).put("message", "回复成功"));
		}
		case "notice_receive_do.jsp": {
			if (find(users, "id", uid) == null) {
				return json(new JSONObject().put("success", false).put("result", 0).put("subscribe", new JSONObject()));
			}
			// the newest document of a subscribed channel not yet reported to this user
			JSONObject sub = new JSONObject();
			Set<String> mine = subs.getOrDefault(uid, Collections.<String>emptySet());
			for (JSONObject d : documents) {
				JSONObject c = find(channels, "code", d.getString("channel"));
				if (c != null && mine.contains(c.getString("id")) && reported.add(uid + "/" + d.getString("id"))) {
					sub.put("docName", d.getString("docName")).put("docId", d.getString("id")).put("userId", uid);
					break;
				}
			}
			return json(new JSONObject().put("success", true).put("result", unread(uid, "")).put("subscribe", sub));
		}
		case "research_list_do.jsp":
			return json(ok(page(researches, p), r -> pick(r, "id", "name", "content")));
		case "research_detail_do_new.jsp": {
			JSONObject r = find(researches, "id", p.get("rid"));
			return r == null ? null : new Reply(200, HTML, researchPage(r));
		}
		case "research_result.jsp": {
			JSONObject r = find(researches, "id", p.get("rid"));
			return r == null ? null : new Reply(200, HTML, resultPage(r, p));
		}
		default:
			return null;
		}
	}

	// ---- answers ----

	private JSONObject register(Map<String, String> p) throws JSONException {
		String login = p.getOrDefault("loginName", "").trim(), pwd = p.getOrDefault("password", "");
		if (login.isEmpty() || pwd.isEmpty()) {
			return fail("用户名和密码不能为空");
		}
		if (find(users, "loginName", login) != null) {
			return fail("用户名“" + login + "”已被注册");
		}
		String name = p.getOrDefault("userName", "").trim();
		String id = String.valueOf(nextId++);
		users.add(new JSONObject().put("id", id).put("loginName", login).put("userName", name.isEmpty() ? login : name)
				.put("password", pwd).put("sex", "").put("age", 0).put("state", "outer")
				.put("cellPhone", p.getOrDefault("cellPhone", "")));
		subs.put(id, new LinkedHashSet<String>());
		return new JSONObject().put("success", true).put("message", "注册成功");
	}

	private JSONObject channelJson(JSONObject c) throws JSONException {
		return pick(c, "id", "name", "alias", "code", "imagePath", "remark", "parentId", "channelType");
	}

	private JSONObject docJson(JSONObject d) throws JSONException {
		JSONObject c = find(channels, "code", d.getString("channel"));
		String id = d.getString("id");
		JSONObject o = pick(d, "id", "docName").put("channelId", c == null ? "" : c.getString("id"))
				.put("channelName", c == null ? "" : c.getString("name")).put("docContent", d.getString("docContent"))
				.put("docId", id).put("docCreateTime", d.getString("docCreateTime"))
				.put("docSource", d.getString("docSource"));
		JSONArray attach = new JSONArray();
		List<String> names = strings(d.optJSONArray("attach"));
		for (int i = 0; i < names.size(); i++) {
			String n = names.get(i), big = "images/" + n + ".png";
			attach.put(new JSONObject().put("id", id + "-" + (i + 1)).put("attachId", "img-" + n)
					.put("attachSaveName", n + ".png").put("attachSourceName", n + ".png").put("attachSourceExt", "png")
					.put("attachSaveType", "1").put("attachRelativePath", big)
					.put("attachSmallRelativePath", "images/" + n + "_s.png")
					.put("attachMediumRelativePath", big).put("attachBigRelativePath", big));
		}
		return o.put("docAttach", attach);
	}

	private JSONObject notice(String[] h) {
		return find(notices, "id", h[2]);
	}

	private JSONObject noticeJson(String[] h) throws JSONException {
		return pick(notice(h), "issuer", "noticeName", "createTime", "noticeContent").put("id", h[0])
				.put("flag", flags.get(h[0]));
	}

	private String[] history(String hid, String uid) {
		for (String[] h : histories) {
			if (h[0].equals(hid) && h[1].equals(uid)) {
				return h;
			}
		}
		return null;
	}

	/** unread notices of a user, of one type ("" = all types) */
	private int unread(String uid, String type) {
		int n = 0;
		for (String[] h : histories) {
			if (h[1].equals(uid) && "1".equals(flags.get(h[0]))
					&& (type.isEmpty() || type.equals(notice(h).optString("typeId")))) {
				n++;
			}
		}
		return n;
	}

	/** md=bjsj: totals over the projects; md=bj: the projects matching id code `no` and project code `key` */
	private Reply bjcx(Map<String, String> p) throws JSONException {
		LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
		YearMonth lastMonth = YearMonth.from(today).minusMonths(1);
		String md = p.getOrDefault("md", ""), no = p.getOrDefault("no", "").trim(), key = p.getOrDefault("key", "").trim();
		int[] t = new int[6];
		JSONArray found = new JSONArray();
		for (JSONObject pr : projects) {
			LocalDate a = today.minusDays(pr.getInt("acceptedDaysAgo"));
			LocalDate f = pr.getInt("finishedDaysAgo") < 0 ? null : today.minusDays(pr.getInt("finishedDaysAgo"));
			t[0]++;
			t[1] += f == null ? 0 : 1;
			t[2] += YearMonth.from(a).equals(lastMonth) ? 1 : 0;
			t[3] += f != null && YearMonth.from(f).equals(lastMonth) ? 1 : 0;
			t[4] += a.equals(yesterday) ? 1 : 0;
			t[5] += yesterday.equals(f) ? 1 : 0;
			if ((!no.isEmpty() || !key.isEmpty()) && (no.isEmpty() || no.equals(pr.getString("no")))
					&& (key.isEmpty() || key.equalsIgnoreCase(pr.getString("key")))) {
				found.put(new JSONObject().put("GscOrganName_Receive", pr.getString("organ"))
						.put("GscProjectCodeId", pr.getString("key")).put("GscProjectText", pr.getString("name") + "，"
								+ a + " 受理，" + (f == null ? "办理中" : f + " 办结")));
			}
		}
		if ("bj".equals(md)) {
			return new Reply(200, JSON, found.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (!"bjsj".equals(md)) {
			return null;
		}
		String[] names = { "totalAcceptNum", "totalFinishNum", "lastMonthAcceptNum", "lastMonthFinishNum",
				"yesterdayAcceptNum", "yesterdayFinishNum" };
		JSONObject o = new JSONObject().put("id", today.toString());
		for (int i = 0; i < names.length; i++) {
			o.put(names[i], String.valueOf(t[i]));
		}
		return json(o);
	}

	/** seed images from the class path (images/...), uploaded ones from memory */
	private Reply image(String rel) throws IOException {
		byte[] b = uploads.get(rel);
		if (b == null && rel.startsWith("images/") && !rel.contains("..")) {
			InputStream in = ReplacementServer.class.getResourceAsStream(rel);
			if (in != null) {
				try {
					b = in.readAllBytes();
				} finally {
					in.close();
				}
			}
		}
		return b == null ? null : new Reply(200, rel.endsWith(".png") ? "image/png" : "image/jpeg", b);
	}

	/** the update file: downloadSize bytes made from the system title */
	private Reply download() {
		byte[] unit = (system.optString("title") + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] b = new byte[system.optInt("downloadSize", 1024)];
		for (int i = 0; i < b.length; i++) {
			b[i] = unit[i % unit.length];
		}
		return new Reply(200, "application/vnd.android.package-archive", b);
	}

	// ---- pages ----

	private byte[] docPage(JSONObject d) throws JSONException {
		JSONObject c = find(channels, "code", d.getString("channel"));
		StringBuilder s = new StringBuilder("<h2>").append(esc(d.getString("docName"))).append("</h2><p>")
				.append(c == null ? "" : esc(c.getString("name")) + "　").append("来源：").append(esc(d.getString("docSource")))
				.append("　").append(esc(d.getString("docCreateTime"))).append("</p><p>")
				.append(esc(d.getString("docContent"))).append("</p>");
		for (String n : strings(d.optJSONArray("attach"))) {
			s.append("<p><img src=\"").append(ATTACH).append("images/").append(n).append(".png\" alt=\"").append(n)
					.append("\"></p>");
		}
		return page(d.getString("docName"), s.toString());
	}

	private byte[] researchPage(JSONObject r) throws JSONException {
		StringBuilder s = new StringBuilder("<h2>").append(esc(r.getString("name"))).append("</h2><p>")
				.append(esc(r.getString("content"))).append("</p><form method=\"post\" action=\"research_result.jsp?rid=")
				.append(esc(r.getString("id"))).append("\">");
		for (JSONObject q : list(r, "questions")) {
			s.append("<p>").append(esc(q.getString("title"))).append("</p>");
			for (JSONObject o : list(q, "options")) {
				s.append("<label><input type=\"radio\" name=\"q").append(esc(q.getString("id"))).append("\" value=\"")
						.append(esc(o.getString("id"))).append("\">").append(esc(o.getString("text"))).append("</label><br>");
			}
		}
		return page(r.getString("name"), s.append("<p><input type=\"submit\" value=\"提交\"></p></form>").toString());
	}

	/** records the answers sent (q<questionId>=<optionId>), then shows the votes */
	private byte[] resultPage(JSONObject r, Map<String, String> p) throws JSONException {
		StringBuilder s = new StringBuilder("<h2>").append(esc(r.getString("name"))).append("：调查结果</h2>");
		for (JSONObject q : list(r, "questions")) {
			String chosen = p.get("q" + q.getString("id"));
			int total = 0;
			for (JSONObject o : list(q, "options")) {
				if (o.getString("id").equals(chosen)) {
					o.put("votes", o.getInt("votes") + 1);
				}
				total += o.getInt("votes");
			}
			s.append("<p>").append(esc(q.getString("title"))).append("</p><ul>");
			for (JSONObject o : list(q, "options")) {
				int v = o.getInt("votes");
				s.append("<li>").append(esc(o.getString("text"))).append("：").append(v).append(" 票（")
						.append(total == 0 ? 0 : Math.round(v * 100f / total)).append("%）</li>");
			}
			s.append("</ul>");
		}
		return page(r.getString("name"), s.toString());
	}

	private static byte[] page(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- helpers ----

	private interface JsonFn<T> {
		Object apply(T t) throws JSONException;
	}

	private static <T> JSONObject ok(List<T> items, JsonFn<T> fn) throws JSONException {
		JSONArray arr = new JSONArray();
		for (T t : items) {
			arr.put(fn.apply(t));
		}
		return new JSONObject().put("success", true).put("result", arr);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("success", false).put("message", message);
	}

	private static Reply json(Object o) {
		return new Reply(200, JSON, bytes(o));
	}

	private static byte[] bytes(Object o) {
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** a copy of the named fields */
	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, from.get(k));
		}
		return o;
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l) {
			if (value != null && value.equals(o.optString(key, null))) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> filter(List<JSONObject> l, Predicate<JSONObject> keep) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : l) {
			if (keep.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	/** latest first; of equal times the one added later first */
	private static List<JSONObject> newestFirst(List<JSONObject> l, String key) {
		Collections.reverse(l);
		Collections.sort(l, (a, b) -> b.optString(key).compareTo(a.optString(key)));
		return l;
	}

	/** 1-based page of `size` items; without a size, everything */
	private static <T> List<T> page(List<T> l, Map<String, String> p) {
		int size = Math.max(1, num(p.get("size"), Math.max(1, l.size())));
		long from = (long) (Math.max(1, num(p.get("page"), 1)) - 1) * size;
		return from >= l.size() ? new ArrayList<T>() : l.subList((int) from, (int) Math.min(l.size(), from + size));
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	private static List<String> strings(JSONArray a) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optString(i));
		}
		return l;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void decodeForm(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty()) {
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
	}

	/** multipart/form-data: text fields go into p; returns the file part (name, bytes), or null */
	private static Map.Entry<String, byte[]> multipart(byte[] body, String ct, Map<String, String> p) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!bm.find()) {
			return null;
		}
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		Map.Entry<String, byte[]> file = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // past the boundary and its CRLF ("--" ends the body)
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName != null) {
				file = new AbstractMap.SimpleEntry<String, byte[]>(fileName, data);
			} else if (name != null) {
				p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return file;
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
