package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data and service logic of the stand-in server (see StubServer): every reply is built from
 * data.json as loaded at start and from what earlier requests stored in memory.
 */
final class Services {
	private static final Pattern FORM_KEY = Pattern.compile("(?:^|&)(content|course_id|pageIndex|pageSize|topic_id)=");

	final JSONObject d;
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	final List<JSONObject> logs = new ArrayList<JSONObject>();
	final List<JSONObject> suggestions = new ArrayList<JSONObject>();
	final List<String> logouts = new ArrayList<String>();
	JSONObject lastUpload;
	private int nextTopic = 9100;

	Services(JSONObject data) {
		d = data;
	}

	// ---- lookups and small helpers ----

	static JSONObject find(JSONArray a, String key, String value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	static JSONArray arr(JSONObject o, String key) throws JSONException {
		if (o.optJSONArray(key) == null) {
			o.put(key, new JSONArray());
		}
		return o.getJSONArray(key);
	}

	static boolean has(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optString(i).equals(v)) {
				return true;
			}
		}
		return false;
	}

	/** Removes v from a (if present) and, when first is set, puts it at the front. */
	static JSONArray move(JSONArray a, String v, boolean first) {
		JSONArray r = new JSONArray();
		if (first) {
			r.put(v);
		}
		for (int i = 0; a != null && i < a.length(); i++) {
			if (!a.optString(i).equals(v)) {
				r.put(a.optString(i));
			}
		}
		return r;
	}

	static JSONObject ok(Object data) throws JSONException {
		JSONObject o = new JSONObject().put("status", 1).put("msg", "ok");
		return data == null ? o : o.put("data", data);
	}

	static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("status", 0).put("msg", msg);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String pic(int type, String id) {
		return "/mlearn/s.oc.pic.f?type=" + type + "&object_id=" + id;
	}

	JSONObject user(String username) {
		return find(d.optJSONArray("users"), "username", username);
	}

	JSONObject userByCk(String ck) {
		String name = ck == null ? null : sessions.get(ck);
		return name == null ? null : user(name);
	}

	JSONObject course(String id) {
		return find(d.optJSONArray("courses"), "id", id);
	}

	// ---- login ----

	JSONObject login(String username, String password) throws JSONException {
		JSONObject u = user(username);
		if (u == null || password == null || !password.equals(u.optString("password"))) {
			return fail("用户名或密码错误");
		}
		String ck = UUID.randomUUID().toString().replace("-", "");
		sessions.put(ck, username);
		return ok(new JSONObject().put("ck", ck));
	}

	// ---- learning state ----

	static JSONObject progressOf(JSONObject u, String episodeId) {
		JSONObject p = u.optJSONObject("progress");
		return p == null ? null : p.optJSONObject(episodeId);
	}

	int percent(JSONObject u, JSONObject c) throws JSONException {
		JSONArray eps = c.getJSONArray("episodes");
		int done = 0;
		for (int i = 0; i < eps.length(); i++) {
			JSONObject p = progressOf(u, eps.getJSONObject(i).getString("id"));
			if (p != null && p.optInt("status") == 2) {
				done++;
			}
		}
		return eps.length() == 0 ? 0 : done * 100 / eps.length();
	}

	/** The courses (in data order) that pass the test. */
	List<JSONObject> select(Predicate<JSONObject> test) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		JSONArray all = d.getJSONArray("courses");
		for (int i = 0; i < all.length(); i++) {
			if (test.test(all.getJSONObject(i))) {
				r.add(all.getJSONObject(i));
			}
		}
		return r;
	}

	/** The user's courses: enrolled, required, or with any progress. */
	List<JSONObject> myCourses(final JSONObject u) throws JSONException {
		return select(c -> {
			String id = c.optString("id");
			boolean mine = has(u.optJSONArray("courses"), id) || has(u.optJSONArray("required"), id);
			JSONArray eps = c.optJSONArray("episodes");
			for (int j = 0; !mine && j < eps.length(); j++) {
				mine = progressOf(u, eps.optJSONObject(j).optString("id")) != null;
			}
			return mine;
		});
	}

	List<JSONObject> courses(JSONArray ids) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject c = course(ids.optString(i));
			if (c != null) {
				r.add(c);
			}
		}
		return r;
	}

	int finished(JSONObject u) throws JSONException {
		int n = 0;
		for (JSONObject c : myCourses(u)) {
			n += percent(u, c) == 100 ? 1 : 0;
		}
		return n;
	}

	int thumbs(JSONObject c) throws JSONException {
		return c.optInt("thumbsup") + arr(c, "thumbs").length();
	}

	String formats(JSONObject c) throws JSONException {
		StringBuilder b = new StringBuilder();
		JSONArray eps = c.getJSONArray("episodes");
		for (int i = 0; i < eps.length(); i++) {
			String f = eps.getJSONObject(i).getString("content_format");
			if (!("," + b + ",").contains("," + f + ",")) {
				b.append(b.length() == 0 ? "" : ",").append(f);
			}
		}
		return b.toString();
	}

	/** A course row as every list reads it. */
	JSONObject courseRow(StubServer.Req r, JSONObject c) throws JSONException {
		JSONObject u = r.user;
		String id = c.getString("id");
		String forced = has(arr(u, "required"), id) ? "1" : "0";
		return new JSONObject().put("id", id).put("title", c.getString("title")).put("duration", c.getString("duration"))
				.put("thumbsup", String.valueOf(thumbs(c))).put("image_src", r.url(pic(1, id))).put("forced", forced)
				.put("mlearn", c.optString("mlearn", "1")).put("content_formats", formats(c))
				.put("percent", percent(u, c) + "%").put("has_thumbsup", has(arr(c, "thumbs"), u.getString("username")) ? 1 : 0)
				.put("folderid", c.optString("folderid")).put("seq", c.optString("seq")).put("start_date", c.optString("start_date"));
	}

	JSONArray rows(StubServer.Req r, List<JSONObject> cs, boolean mobileOnly) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject c : cs) {
			if (!mobileOnly || "1".equals(c.optString("mlearn", "1"))) {
				a.put(courseRow(r, c));
			}
		}
		return a;
	}

	/** "2" (done) and "3" (expired) for a stored status once the end time has passed. */
	static String status(String stored, String end) {
		return stored.compareTo("2") < 0 && end.compareTo(now()) < 0 ? "3" : stored;
	}

	// ---- service dispatch (svc by its last dotted segment, fn as sent) ----

	synchronized JSONObject call(StubServer.Req r) throws JSONException {
		if (r.user == null) {
			return fail("登录已失效，请重新登录");
		}
		String svc = r.svc == null ? "" : r.svc.substring(r.svc.lastIndexOf('.') + 1);
		String fn = r.fn == null ? "" : r.fn;
		JSONObject u = r.user;
		String name = u.getString("username");
		JSONObject b = r.json();
		String cid = b.has("course_id") ? b.optString("course_id") : r.q.get("course_id");
		String key = svc + "." + fn;
		if (key.equals("MainService.")) {
			return home(r);
		} else if (key.equals("MainService.topStudent")) {
			return ok(top(u));
		} else if (svc.equals("MyCourseService")) {
			return segment(r, fn);
		} else if (key.equals("CourseService.getCourseDetailAndSetReaded")) {
			return detail(r, cid);
		} else if (key.equals("CourseService.thumbsup") || key.equals("CourseService.unthumbsup")) {
			JSONObject c = course(cid);
			if (c == null) {
				return fail("课程不存在");
			}
			boolean on = fn.equals("thumbsup");
			if (has(arr(c, "thumbs"), name) == on) {
				return fail(on ? "已经点过赞了" : "还没有点赞");
			}
			c.put("thumbs", move(arr(c, "thumbs"), name, on));
			return ok(new JSONObject().put("thumbsup", String.valueOf(thumbs(c))));
		} else if (key.equals("CourseService.addToFav") || key.equals("CourseService.removeFromFav")) {
			boolean on = fn.equals("addToFav");
			if (course(cid) == null) {
				return fail("课程不存在");
			} else if (has(arr(u, "fav"), cid) == on) {
				return fail(on ? "已在收藏中" : "不在收藏中");
			}
			u.put("fav", move(arr(u, "fav"), cid, on));
			return ok(new JSONObject().put("is_fav", on ? 1 : 0));
		} else if (key.equals("CourseService.searchCourses")) {
			String q = (b.has("course_name") ? b.optString("course_name") : r.q.get("course_name"));
			final String text = q == null ? "" : q.trim().toLowerCase();
			List<JSONObject> found = select(c -> c.optString("title").toLowerCase().contains(text));
			return ok(rows(r, found, "1".equals(r.q.get("mlearn"))));
		} else if (key.equals("FolderService.getFolderDetails")) {
			return folder(r, r.q.get("folderId"));
		} else if (key.equals("NewsService.getAllNews")) {
			JSONArray a = new JSONArray(), all = d.getJSONArray("news");
			for (int i = 0; i < all.length(); i++) {
				JSONObject n = all.getJSONObject(i);
				a.put(new JSONObject().put("image_src", r.url(pic(3, n.getString("id")))).put("title", n.getString("title"))
						.put("create_on", n.optString("create_on")).put("read_counts", n.optInt("read_counts"))
						.put("dz", n.optInt("dz")).put("url", r.url("/mlearn/news.view.f?id=" + n.getString("id"))));
			}
			return ok(a);
		} else if (key.equals("TeacherService.getAllTeachers")) {
			JSONArray a = new JSONArray(), all = d.getJSONArray("teachers");
			for (int i = 0; i < all.length(); i++) {
				JSONObject t = all.getJSONObject(i);
				a.put(new JSONObject().put("image_src", r.url(pic(4, t.getString("id")))).put("psnname", t.getString("psnname"))
						.put("url", r.url("/mlearn/teacher.view.f?id=" + t.getString("id"))));
			}
			return ok(a);
		} else if (key.equals("FunctionService.getAbout")) {
			return ok(d.getJSONObject("about"));
		} else if (key.equals("FunctionService.saveUserOperatingLog")) {
			logs.add(new JSONObject(b.toString()).put("username", name).put("ct", r.q.get("ct")));
			return ok(null);
		} else if (key.equals("MyAccountService.")) {
			return ok(new JSONObject().put("psnname", u.optString("psnname")).put("completedcount", finished(u))
					.put("username", name).put("credit", credit(u)));
		} else if (key.equals("SuggestService.")) {
			if (b.optString("suggest").trim().length() == 0) {
				return fail("意见内容不能为空");
			}
			suggestions.add(new JSONObject(b.toString()).put("username", name));
			return ok(null);
		} else if (key.equals("RegistrationService.closeCallback")) {
			String err = progress(u, b);
			return err != null ? fail(err) : ok(new JSONObject().put("course_id", cid)
					.put("percent", percent(u, course(cid)) + "%"));
		} else if (key.equals("RegistrationService.syncCoursesStatus")) {
			JSONArray a = b.optJSONArray("data");
			int n = 0;
			for (int i = 0; a != null && i < a.length(); i++) {
				n += a.optJSONObject(i) != null && progress(u, a.optJSONObject(i)) == null ? 1 : 0;
			}
			return ok(new JSONObject().put("synced", n));
		} else if (key.equals("ForumService.")) {
			return forum(cid, r.q.get("pageIndex"), r.q.get("pageSize"));
		} else if (key.equals("ForumService.doPost")) {
			return post(u, r.body);
		}
		return fail("未知的服务：" + key);
	}

	JSONObject home(StubServer.Req r) throws JSONException {
		JSONObject h = d.getJSONObject("home"), o = new JSONObject(), fs = new JSONObject();
		for (Iterator<String> it = h.getJSONObject("functions").keys(); it.hasNext();) {
			String code = it.next();
			fs.put(code, new JSONObject().put("func_name", h.getJSONObject("functions").getString(code)));
		}
		o.put("functions", fs).put("goto_modules", h.getJSONArray("goto_modules")).put("hostid", h.optString("hostid"))
				// a user in a staged release is offered that release's build
				.put("androidupdateInfo", r.user.has("androidupdateInfo") ? r.user.getJSONObject("androidupdateInfo")
						: h.getJSONObject("androidupdateInfo"));
		String required = r.q.get("required");
		if (required == null || required.contains("mycourses")) {
			o.put("mycourses", segment(r, "getUnfinished").getJSONObject("data").getJSONArray("courses"));
		}
		if (required == null || required.contains("recommends")) {
			o.put("recommends", rows(r, courses(h.getJSONArray("recommends")), true));
		}
		JSONArray slides = new JSONArray(), ss = h.getJSONArray("slides");
		for (int i = 0; i < ss.length(); i++) {
			JSONObject s = ss.getJSONObject(i);
			slides.put(new JSONObject().put("image_url1", r.url(pic(5, String.valueOf(i + 1)))).put("action", s.getString("action"))
					.put("param1", s.optString("param1")).put("param2", "").put("param3", "").put("param4", "")
					.put("descrpt", s.optString("descrpt")).put("action_url1", r.url(s.optString("url"))));
		}
		JSONArray modules = new JSONArray(), ms = h.getJSONArray("modules");
		for (int i = 0; i < ms.length(); i++) {
			JSONObject m = ms.getJSONObject(i);
			modules.put(new JSONObject(m.toString()).put("items", rows(r, inFolder(m.getString("refid")), true)));
		}
		return ok(o.put("slides", slides).put("modules", modules));
	}

	JSONObject segment(StubServer.Req r, String fn) throws JSONException {
		JSONObject u = r.user;
		List<JSONObject> cs;
		if (fn.equals("getMyHistory")) {
			cs = courses(arr(u, "history"));
		} else if (fn.equals("getMyFavCourses")) {
			cs = courses(arr(u, "fav"));
		} else if (fn.equals("getMyForcedCourses")) {
			cs = courses(arr(u, "required"));
		} else if (fn.equals("getUnfinished") || fn.equals("getFinished")) {
			cs = new ArrayList<JSONObject>();
			for (JSONObject c : myCourses(u)) {
				if ((percent(u, c) == 100) == fn.equals("getFinished")) {
					cs.add(c);
				}
			}
		} else {
			return fail("未知的课程分类：" + fn);
		}
		return ok(new JSONObject().put("courses", rows(r, cs, true)).put("allcount", cs.size()));
	}

	JSONObject detail(StubServer.Req r, String id) throws JSONException {
		JSONObject c = course(id), u = r.user;
		if (c == null) {
			return fail("课程不存在或已下架");
		}
		JSONArray priv = c.optJSONArray("priv");
		boolean allowed = priv == null || has(priv, u.getString("username"));
		JSONObject o = courseRow(r, c).put("is_fav", has(arr(u, "fav"), id) ? 1 : 0).put("has_priv", allowed ? 1 : 0)
				.put("description", c.optString("description"));
		JSONArray eps = new JSONArray(), as = new JSONArray();
		if (allowed) {
			u.put("history", move(arr(u, "history"), id, true));
			JSONArray all = c.getJSONArray("episodes");
			for (int i = 0; i < all.length(); i++) {
				JSONObject e = all.getJSONObject(i), p = progressOf(u, e.getString("id"));
				long pos = p == null ? 0 : p.optLong("progress");
				int st = p == null ? 0 : p.optInt("status");
				double len = e.optDouble("episode_length", 0) * 1000;
				eps.put(new JSONObject().put("id", e.getString("id")).put("name", e.getString("name"))
						.put("content_format", e.getString("content_format")).put("play_url", r.url(e.getString("play")))
						.put("episode_length", e.optDouble("episode_length", 0)).put("progress", pos).put("status", st)
						.put("percent", st == 2 ? 1.0 : len > 0 ? Math.min(0.99, pos / len) : 0));
			}
			JSONArray allAssessments = c.getJSONArray("assessments");
			for (int i = 0; i < allAssessments.length(); i++) {
				JSONObject a = allAssessments.getJSONObject(i);
				as.put(new JSONObject().put("title", a.getString("title")).put("start_time", a.getString("start_time"))
						.put("end_time", a.getString("end_time"))
						.put("app_status", Integer.parseInt(status(a.optString("app_status"), a.getString("end_time"))))
						.put("url", r.url("/delearn/assess.view.f?id=" + a.getString("id"))));
			}
		}
		return ok(o.put("episodes", eps).put("assessments", as));
	}

	List<JSONObject> inFolder(final String folderId) throws JSONException {
		return select(c -> c.optString("folderid").equals(folderId));
	}

	JSONObject folder(StubServer.Req r, String id) throws JSONException {
		String parent = id == null ? "" : id;
		JSONObject f = find(d.getJSONArray("folders"), "id", parent);
		if (id != null && f == null) {
			return fail("目录不存在");
		}
		JSONArray subs = new JSONArray(), all = d.getJSONArray("folders");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if (s.optString("parent").equals(parent)) {
				subs.put(new JSONObject().put("id", s.getString("id")).put("name", s.getString("name"))
						.put("image_src", r.url(pic(2, s.getString("id")))));
			}
		}
		return ok(new JSONObject().put("name", f == null ? "全部" : f.getString("name"))
				.put("image_src", f == null ? "" : r.url(pic(2, id))).put("folders", subs)
				.put("courses", rows(r, inFolder(parent), "1".equals(r.q.get("mlearn")))));
	}

	int credit(JSONObject u) throws JSONException {
		return u.optInt("credit") + 10 * finished(u);
	}

	JSONArray top(JSONObject me) throws JSONException {
		List<JSONObject> us = new ArrayList<JSONObject>();
		final Map<JSONObject, Integer> credits = new HashMap<JSONObject, Integer>();
		JSONArray all = d.getJSONArray("users");
		for (int i = 0; i < all.length(); i++) {
			us.add(all.getJSONObject(i));
			credits.put(all.getJSONObject(i), credit(all.getJSONObject(i)));
		}
		Collections.sort(us, (a, b) -> credits.get(b) - credits.get(a));
		JSONArray a = new JSONArray();
		JSONObject mine = null;
		for (int i = 0; i < us.size(); i++) {
			JSONObject u = us.get(i), s = new JSONObject().put("username", u.getString("username"))
					.put("psnname", u.optString("psnname")).put("credit", String.valueOf(credits.get(u)))
					.put("haspic", avatars.containsKey(u.getString("username")) || u.optInt("haspic") == 1 ? 1 : 0)
					.put("rank", String.valueOf(i + 1)).put("company_name", u.optString("company_name"))
					.put("job_name", u.optString("job_name"));
			if (i < 10) {
				a.put(s);
			}
			mine = u == me ? s : mine;
		}
		return a.put(mine);
	}

	/** Stores one progress record; returns an error text or null. Status 2 (finished) stays. */
	String progress(JSONObject u, JSONObject p) throws JSONException {
		JSONObject c = course(p.optString("course_id"));
		String eid = p.optString("episode_id");
		if (c == null || find(c.getJSONArray("episodes"), "id", eid) == null) {
			return "课程或章节不存在";
		}
		JSONObject old = progressOf(u, eid);
		int st = Math.max(old == null ? 0 : old.optInt("status"), p.optInt("status"));
		if (u.optJSONObject("progress") == null) {
			u.put("progress", new JSONObject());
		}
		u.getJSONObject("progress").put(eid, new JSONObject().put("progress", p.optLong("progress")).put("status", st));
		return null;
	}

	// ---- forum ----

	JSONObject forum(String courseId, String pageIndex, String pageSize) throws JSONException {
		if (course(courseId) == null) {
			return fail("课程不存在");
		}
		JSONObject f = d.getJSONObject("forum").optJSONObject(courseId), o = new JSONObject();
		int size = parse(pageSize, 10), from = (Math.max(1, parse(pageIndex, 1)) - 1) * size;
		JSONArray posts = new JSONArray(), all = f == null ? new JSONArray() : f.getJSONArray("posts");
		for (int i = from; i < all.length() && i < from + size; i++) {
			JSONObject p = all.getJSONObject(i), u = user(p.getString("username"));
			posts.put(new JSONObject(p.toString()).put("psnname", u == null ? "" : u.optString("psnname")));
		}
		if (f != null) {
			o.put("topic", new JSONObject().put("id", f.getString("topic")));
		}
		return ok(o.put("posts", posts));
	}

	static int parse(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	/** doPost: the form body is raw (not percent-encoded), so it is split on its known keys. */
	JSONObject post(JSONObject u, String body) throws JSONException {
		Map<String, String> form = new HashMap<String, String>();
		Matcher m = FORM_KEY.matcher(body);
		String k = null;
		int at = 0;
		while (m.find()) {
			if (k != null) {
				form.put(k, body.substring(at, m.start()));
			}
			k = m.group(1);
			at = m.end();
		}
		if (k != null) {
			form.put(k, body.substring(at));
		}
		String cid = form.get("course_id"), content = form.get("content");
		if (course(cid) == null) {
			return fail("课程不存在");
		} else if (content == null || content.trim().length() == 0) {
			return fail("内容不能为空");
		}
		JSONObject f = d.getJSONObject("forum").optJSONObject(cid);
		if (f == null) {
			f = new JSONObject().put("topic", String.valueOf(nextTopic++)).put("posts", new JSONArray());
			d.getJSONObject("forum").put(cid, f);
		}
		JSONArray posts = new JSONArray().put(new JSONObject().put("username", u.getString("username"))
				.put("create_time", now()).put("content", content));
		for (int i = 0; i < f.getJSONArray("posts").length(); i++) {
			posts.put(f.getJSONArray("posts").get(i));
		}
		f.put("posts", posts);
		return forum(cid, "1", form.get("pageSize"));
	}

	// ---- test list, uploads and web pages ----

	synchronized JSONObject tests(StubServer.Req r) throws JSONException {
		if (r.user == null) {
			return fail("登录已失效，请重新登录");
		}
		JSONArray a = new JSONArray(), all = d.getJSONArray("tests");
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = new JSONObject(all.getJSONObject(i).toString());
			if (!has(arr(r.user, "tests"), t.getString("pkid"))) {
				continue; // not arranged for this user
			}
			t.put("app_status", status(t.optString("app_status"), t.optString("end_time")))
					.put("url", r.url(t.optString("url"))).put("isimgok", has(arr(r.user, "photos"), t.getString("pkid")) ? 1 : 0);
			a.put(t);
		}
		return ok(a);
	}

	synchronized JSONObject upload(StubServer.Req r, String fileName, byte[] bytes) throws JSONException {
		if (r.user == null) {
			return fail("登录已失效，请重新登录");
		} else if (bytes == null || bytes.length == 0) {
			return fail("没有收到图片");
		}
		String name = r.user.getString("username"), pk = r.q.get("pk_arrange");
		if (r.path.endsWith("uploadStudentImg.f")) {
			if (find(d.getJSONArray("tests"), "pkid", pk) == null) {
				return fail("考试不存在");
			}
			r.user.put("photos", move(arr(r.user, "photos"), pk, true));
		} else {
			avatars.put(name, bytes);
		}
		lastUpload = new JSONObject().put("path", r.path).put("username", name).put("pk_arrange", pk)
				.put("filename", fileName).put("size", bytes.length);
		return ok(null);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The HTML page for a web path, or null when there is none. */
	synchronized String page(StubServer.Req r) throws JSONException {
		String title = d.getJSONObject("pages").optString(r.path, null), text = "";
		if (title == null) {
			JSONObject o;
			if (r.path.equals("/mlearn/news.view.f") && (o = find(d.getJSONArray("news"), "id", r.q.get("id"))) != null) {
				o.put("read_counts", o.optInt("read_counts") + 1);
				title = o.getString("title");
				text = o.optString("text") + "（阅读 " + o.getInt("read_counts") + "）";
			} else if (r.path.equals("/mlearn/teacher.view.f")
					&& (o = find(d.getJSONArray("teachers"), "id", r.q.get("id"))) != null) {
				title = o.getString("psnname");
				text = o.optString("intro");
			} else if (r.path.equals("/mlearn/share.course.f") && (o = course(r.q.get("course_id"))) != null) {
				title = o.getString("title");
				text = o.optString("description");
			} else if (r.path.equals("/delearn/assess.view.f") || r.path.equals("/delearn/test.open.f")) {
				JSONArray all = d.getJSONArray("courses");
				o = r.path.endsWith("test.open.f") ? find(d.getJSONArray("tests"), "pkid", r.q.get("pk_arrange")) : null;
				for (int i = 0; o == null && i < all.length(); i++) {
					o = find(all.getJSONObject(i).getJSONArray("assessments"), "id", r.q.get("id"));
				}
				if (o == null) {
					return null;
				}
				title = o.getString("title");
				text = r.user == null ? "请先登录" : "开始时间 " + o.optString("start_time") + "，结束时间 " + o.optString("end_time");
			} else {
				return null;
			}
		}
		String who = r.user == null ? "" : r.user.optString("psnname");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1><p>" + esc(text) + "</p><p class=\"user\">" + esc(who) + "</p></body></html>";
	}

	/** The episode whose play path is this path, with its course title under "course". */
	synchronized JSONObject episode(String path) throws JSONException {
		JSONArray all = d.getJSONArray("courses");
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = find(all.getJSONObject(i).getJSONArray("episodes"), "play", path);
			if (e != null) {
				return new JSONObject(e.toString()).put("course", all.getJSONObject(i).getString("title"));
			}
		}
		return null;
	}
}
