// Stand-in for the LMS server: the addresses for accounts, home, courses, resources, the personal zone,
// messages, announcements, the credit rank and knowledge questions.
package lmsstub;

import static lmsstub.LmsStubServer.contains;
import static lmsstub.LmsStubServer.encrypt;
import static lmsstub.LmsStubServer.millis;
import static lmsstub.LmsStubServer.now;
import static lmsstub.LmsStubServer.o;
import static lmsstub.LmsStubServer.page;
import static lmsstub.LmsStubServer.set;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import lmsstub.LmsStubServer.Fail;
import lmsstub.LmsStubServer.Req;

/**
 * Stand-in for the LMS server: the addresses other than the tests'. Each one reads the request's
 * parameters and the state, changes the state where it saves, and answers with JSON whose keys are
 * the app's entity field names.
 */
class LmsStubActions {

	private final LmsStubServer s;

	LmsStubActions(LmsStubServer s) {
		this.s = s;
	}

	void register() {
		s.route("j_spring_security_check", false, this::login);
		s.route("j_spring_security_logout", false, this::logout);
		s.route("orgmgt/user!activeSession.action", true, r -> r.session.optString("lastAccess"));
		s.route("mobile!home.action", false, this::home);
		s.route("mobile!checkNewVersion.action", false, this::checkNewVersion);
		s.route("mobile!getTools.action", false, this::plugins);
		s.route("mobile!getUserInfo.action", true, r -> loginInfo(r.user, r.session));
		s.route("mobile!saveUserInfo.action", true, this::saveUserInfo);
		s.route("mobile!saveUserPwd.action", true, this::saveUserPwd);
		s.route("catmgt/catalog!tree.action", true, r -> tree("course"));
		s.route("learn/exam!tree.action", true, r -> tree("exam"));
		s.route("resmgt/catalog!tree.action", true, r -> tree("resource"));
		s.route("kqmgt/catalog!tree.action", true, r -> tree("know"));
		s.route("course/course!list.action", true, r -> activityList(r, false));
		s.route("learn/exam!list.action", true, r -> activityList(r, true));
		s.route("course/course!input.action", true, r -> detail(r.user, activity(r.l("id"))));
		s.route("cosmgt/enrollment!save.action", true, this::enroll);
		s.route("cosmgt/enrollment!delete.action", true, this::cancelEnroll);
		s.route("cosmgt/attendance!sign.action", true, this::sign);
		s.route("learn/course!list.action", true, this::myActivities);
		s.route("learn/course!content.action", true, this::content);
		s.route("learn/course!saveComment.action", true, this::saveGrade);
		s.route("learn/course!saveLearnNotes.action", true, this::saveNotes);
		s.route("resmgt/resource!player.action", true, this::modulePlayer);
		s.route("resmgt/resource!saveAccessPeriod.action", true, this::saveAccessPeriod);
		s.route("cosmgt/attendance!resourceItem.action", true, this::moduleReport);
		s.route("learn/resource!list.action", true, this::resourceList);
		s.route("learn/resource!player.action", true, this::resourcePlayer);
		s.route("learn/resource!saveFavorite.action", true, this::saveFavorite);
		s.route("learn/resource!deleteFavorite.action", true, this::deleteFavorite);
		s.route("zone/zone!home.action", true, this::zoneHome);
		s.route("zone/zone!list.action", true, this::diaryList);
		s.route("zone/zone!detail.action", true, r -> diary(r, s.need("feeds", r.l("id"), LmsStubServer.NOT_EXIST, "This entry no longer exists")));
		s.route("zone/zone!saveReply.action", true, this::saveReply);
		s.route("zone/zone!saveReplyRe.action", true, this::saveReplyRe);
		s.route("zone/zone!deleteReply.action", true, r -> deleteReply(r, false));
		s.route("zone/zone!deleteReplyRe.action", true, r -> deleteReply(r, true));
		s.route("zone/zone!getCommentList.action", true, this::commentList);
		s.route("zone/zone!getComment.action", true, r -> comment(r, s.need("replies", r.l("id"), LmsStubServer.NOT_EXIST, "This comment no longer exists")));
		s.route("zone/zone!saveFocusUser.action", true, this::saveFocus);
		s.route("zone/zone!cancelFocusUser.action", true, this::cancelFocus);
		s.route("zone/zone!approveFocusUser.action", true, this::approveFocus);
		s.route("zone/zone!getFriendsList.action", true, this::friends);
		s.route("common!noticeList.action", true, this::messages);
		s.route("common!setNoticeRead.action", true, this::setRead);
		s.route("announ/announ!loadList.action", true, this::announcements);
		s.route("creditmgt/credit!rankList.action", true, this::rank);
		s.route("know/knowquestion!list.action", true, this::questionList);
		s.route("know/knowquestion!content.action", true, this::questionDetail);
		s.route("know/knowquestion!save.action", true, this::ask);
		s.route("know/knowquestion!answerContent.action", true, this::answerDetail);
		s.route("know/knowquestion!answerQuestion.action", true, this::answer);
		s.route("know/knowquestion!setBestAnswer.action", true, this::setBest);
		s.route("know/knowqueanscomment!reply.action", true, this::talk);
		s.route("know/knowqueanscomment!list.action", true, this::answerComments);
		s.route("know/knowqueanscomment!save.action", true, this::saveAnswerComment);
		s.route("know/knowqueanscomment!delete.action", true, this::deleteAnswerComment);
	}

	static JSONObject result(boolean ok, String msg, long id) {
		return o("succeed", ok, "msg", msg, "id", id);
	}

	// ---------------------------------------------------------------- account and home

	/** The User the app reads (no password). */
	JSONObject user(long id) {
		JSONObject u = s.byId("users", id);
		if (u == null) return o("id", id);
		return o("id", id, "username", u.optString("username"), "employeenumber", u.optString("employeenumber"),
				"sex", u.optString("sex"), "email", u.optString("email"), "mobilephone", u.optString("mobilephone"),
				"remarks", u.optString("remarks"), "dept", u.optString("dept"), "position", u.optString("position"),
				"img", u.optString("img"), "creditpoint", u.optInt("creditpoint"));
	}

	String name(long userId) {
		JSONObject u = s.byId("users", userId);
		return u == null ? "" : u.optString("username");
	}

	String img(long userId) {
		JSONObject u = s.byId("users", userId);
		return u == null ? "" : u.optString("img");
	}

	int unread(long userId) {
		return s.where("messages", m -> m.optLong("userId") == userId && m.optInt("hasread") != 1).size();
	}

	/** LoginInfo: the session cookie's name and value, a token, the user and the unread message count. */
	JSONObject loginInfo(JSONObject u, JSONObject session) {
		return o("taskCount", unread(u.optLong("id")),
				"sessionInfo", o("key", "JSESSIONID", "value", session.optString("id")),
				"sessionTokenInfo", o("key", "JSESSIONTOKEN", "value", session.optString("token")),
				"userInfo", user(u.optLong("id")));
	}

	private Object login(Req r) {
		String name = r.p("j_username").trim();
		if (name.isEmpty()) throw new Fail(LmsStubServer.LOGIN_VERIFY, "Please enter your user name");
		JSONObject u = s.first("users", x -> x.optString("employeenumber").equalsIgnoreCase(name));
		if (u == null) throw new Fail(LmsStubServer.LOGIN_VERIFY, "User " + name + " does not exist");
		if (!u.optString("password").equals(r.p("j_password"))) throw new Fail(LmsStubServer.LOGIN_VERIFY, "Wrong password for user " + name);
		return loginInfo(u, s.newSession(u));
	}

	private Object logout(Req r) {
		if (r.session != null) {
			String id = r.session.optString("id");
			s.remove("sessions", x -> x.optString("id").equals(id));
		}
		return "logged out";
	}

	/** Posters (with their images), the unread count and, with a session, the user. Without intercept=false a session is required. */
	private Object home(Req r) {
		if (r.user == null && !"false".equals(r.p("intercept"))) {
			throw new Fail(LmsStubServer.SESSION_OUT, "Your session has expired, please log in again");
		}
		JSONArray posters = new JSONArray();
		for (JSONObject p : s.list("posters")) {
			String url = p.optString("url");
			posters.put(o("id", p.optLong("id"), "img", p.optString("img"), "url", url.startsWith("files/") ? s.url() + url : url));
		}
		JSONObject info = o("taskCount", r.user == null ? 0 : unread(r.uid()), "posterItems", posters);
		if (r.user != null) set(info, "userInfo", user(r.uid()));
		return info;
	}

	/** Offers the stored version when the app's own (user-data header, app_version) differs. */
	private Object checkNewVersion(Req r) {
		JSONObject v = s.state().optJSONObject("version");
		String mine = "";
		String userData = r.headers.getFirst("user-data");
		if (userData != null) {
			try {
				mine = new JSONObject(userData).optString("app_version");
			} catch (Exception e) {
				mine = "";
			}
		}
		if (v == null || v.optString("version").equals(mine)) return result(false, "You have the latest version", 0);
		return set(result(true, v.optString("note"), 0), "url", v.optString("apkUrl"));
	}

	/** SystemPlugin list; appSize is the APK file's size. */
	private Object plugins(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject p : s.list("plugins")) {
			String apk = p.optString("apkUrl");
			byte[] data = apk.startsWith("files/") ? s.file(apk.substring("files/".length())) : null;
			out.put(set(new JSONObject(p.toString()), "appSize", data == null ? "" : String.format("%.1f KB", data.length / 1024.0)));
		}
		return out;
	}

	private Object saveUserInfo(Req r) {
		String sex = r.p("user.sex");
		if (!sex.isEmpty() && !sex.equals("M") && !sex.equals("F")) throw new Fail(LmsStubServer.UNKNOWN, "Unknown sex " + sex);
		if (r.has("user.username")) set(r.user, "username", r.p("user.username"));
		set(r.user, "sex", sex);
		set(r.user, "email", r.p("user.email"));
		set(r.user, "mobilephone", r.p("user.mobilephone"));
		set(r.user, "remarks", r.p("user.description"));
		return "1";
	}

	private Object saveUserPwd(Req r) {
		if (!r.user.optString("password").equals(r.p("oldPassword"))) throw new Fail(LmsStubServer.LOGIN_VERIFY, "The old password is not correct");
		if (r.p("password").length() < 3) throw new Fail(LmsStubServer.UNKNOWN, "The new password is too short");
		set(r.user, "password", r.p("password"));
		return "1";
	}

	// ---------------------------------------------------------------- catalogues

	/** The catalogues of a kind as a tree: top-level ones with their children. */
	JSONArray tree(String kind) {
		return children(kind, 0);
	}

	private JSONArray children(String kind, long pid) {
		JSONArray out = new JSONArray();
		for (JSONObject c : s.where("catalogs", x -> x.optString("kind").equals(kind) && x.optLong("pid") == pid)) {
			JSONObject n = o("id", c.optLong("id"), "text", c.optString("text"), "pid", pid);
			JSONArray kids = children(kind, c.optLong("id"));
			if (kids.length() > 0) set(n, "children", kids);
			out.put(n);
		}
		return out;
	}

	/** The catalogue and all below it. */
	Set<Long> under(long pid) {
		Set<Long> ids = new HashSet<>();
		ids.add(pid);
		for (boolean grew = true; grew;) {
			grew = false;
			for (JSONObject c : s.list("catalogs")) {
				if (ids.contains(c.optLong("pid")) && ids.add(c.optLong("id"))) grew = true;
			}
		}
		return ids;
	}

	String catalogText(long id) {
		JSONObject c = s.byId("catalogs", id);
		return c == null ? "" : c.optString("text");
	}

	// ---------------------------------------------------------------- activities

	JSONObject activity(long id) {
		return s.need("activities", id, LmsStubServer.NOT_EXIST, "This course or exam does not exist");
	}

	JSONObject enrollment(long userId, long activityId) {
		return s.first("enrollments", e -> e.optLong("userId") == userId && e.optLong("activityId") == activityId);
	}

	JSONObject attendance(long userId, long activityId) {
		return s.first("attendances", t -> t.optLong("userId") == userId && t.optLong("activityId") == activityId);
	}

	static String typeName(String type) {
		switch (type) {
			case "CLASS": return "Class";
			case "PROJECT": return "Program";
			case "EXAM": return "Exam";
			default: return "Online course";
		}
	}

	static String attStatusName(String code) {
		switch (code) {
			case "P": return "In progress";
			case "C": return "Completed";
			case "F": return "Failed";
			default: return "Not started";
		}
	}

	boolean approved(long userId, JSONObject act) {
		JSONObject e = enrollment(userId, act.optLong("id"));
		return e != null && "APPROVED".equals(e.optString("status"));
	}

	int approvedCount(long activityId) {
		return s.where("enrollments", e -> e.optLong("activityId") == activityId && "APPROVED".equals(e.optString("status"))).size();
	}

	/** The button the app shows for an activity: ENROLL, REPEATENROLL, DEL, ENTER, LEARN, REVIEW or EXAM. */
	String operate(long userId, JSONObject act) {
		if (act.optBoolean("exerciseind")) return "EXAM";
		JSONObject e = enrollment(userId, act.optLong("id"));
		if (e == null) return "ENROLL";
		if ("APPROVING".equals(e.optString("status"))) return "DEL";
		if ("REFUSED".equals(e.optString("status"))) return "REPEATENROLL";
		if ("EXAM".equals(act.optString("type"))) return "EXAM";
		JSONObject att = attendance(userId, act.optLong("id"));
		if (att != null && "C".equals(att.optString("status"))) return "REVIEW";
		return att != null && !att.optString("lastAttemptDate").isEmpty() ? "LEARN" : "ENTER";
	}

	int[] grading(long activityId) {
		int n = 0, sum = 0;
		for (JSONObject t : s.where("attendances", t -> t.optLong("activityId") == activityId && t.optInt("commentscore") > 0)) {
			n++;
			sum += t.optInt("commentscore");
		}
		return new int[] {n, n == 0 ? 0 : Math.round((float) sum / n)};
	}

	/** ActivityInfo, one row of the course and exam lists. */
	JSONObject activityRow(long userId, JSONObject act) {
		long id = act.optLong("id");
		int enrolled = s.where("enrollments", e -> e.optLong("activityId") == id && !"REFUSED".equals(e.optString("status"))).size();
		return o("id", id, "activityImg", act.optString("img"), "activityCode", act.optString("code"), "activityName", act.optString("name"),
				"activityType", act.optString("type"), "typename", typeName(act.optString("type")),
				"activityModifieddate", act.optString("modifieddate"), "activityPublishdate", act.optString("publishdate"),
				"activityStartdate", act.optString("start"), "activityEnddate", act.optString("end"), "score", act.optInt("score"),
				"studycurrency", act.optInt("studycurrency"), "enrollcount", enrolled, "commentscore", grading(id)[1],
				"catname", catalogText(act.optLong("catalogId")), "knowname", act.optString("knowledge"),
				"operate", operate(userId, act), "exerciseind", act.optBoolean("exerciseind"));
	}

	/** course!list (not exams) and exam!list: filtered by catalogue, name, type, exercise and open flag; sorted and paged. */
	private Object activityList(Req r, boolean exams) {
		Set<Long> cats = r.l("pid") > 0 ? under(r.l("pid")) : null;
		String name = exams ? r.p("exam.name") : r.p("activity.name");
		String type = r.p("activity.type");
		String open = exams ? r.p("exam.openindicator") : r.p("activity.openindicator");
		String exercise = r.p("exam.exerciseind");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject act : s.list("activities")) {
			boolean isExam = "EXAM".equals(act.optString("type"));
			if (isExam != exams) continue;
			if (cats != null && !cats.contains(act.optLong("catalogId"))) continue;
			if (!contains(act.optString("name"), name)) continue;
			if (!exams && !type.isEmpty() && !type.equals("ALL") && !type.equals(act.optString("type"))
					&& !(type.equals("ONLINE") && "PROJECT".equals(act.optString("type")))) continue;
			if (exams && !exercise.isEmpty() && act.optBoolean("exerciseind") != "1".equals(exercise)) continue;
			if ("6".equals(open) && !act.optBoolean("openindicator") || "5".equals(open) && act.optBoolean("openindicator")) continue;
			rows.add(activityRow(r.uid(), act));
		}
		return page(rows, r);
	}

	/** CourseModule list of an activity as the user sees it: ids, kinds, study state and whether it may be entered. */
	JSONArray modules(long userId, JSONObject act, JSONObject att) {
		JSONArray out = new JSONArray();
		JSONArray mods = act.optJSONArray("modules");
		boolean enrolled = att != null || act.optBoolean("exerciseind");
		for (int i = 0; mods != null && i < mods.length(); i++) {
			JSONObject m = mods.optJSONObject(i);
			JSONObject ma = att == null ? null : modatt(att.optLong("id"), m.optLong("moduleid"));
			boolean test = m.optInt("type") == 2;
			JSONObject row = o("id", m.optLong("id"), "moduleid", m.optLong("moduleid"), "type", m.optInt("type"),
					"modulename", m.optString("modulename"), "requirestatus", m.optBoolean("required") ? "Required" : "Elective",
					"modattid", ma == null ? 0 : ma.optLong("id"), "modstatus", ma == null ? "Not started" : attStatusName(ma.optString("status")),
					"modscore", ma == null ? 0 : ma.optDouble("score", 0), "modattemptdate", ma == null ? "" : ma.optString("lastattemptdate"));
			String prompt = enrolled ? "" : "Please enrol first";
			if (test) {
				JSONObject t = s.byId("tests", m.optLong("id"));
				boolean survey = t != null && t.optBoolean("surveyind");
				int submitted = ma == null ? 0 : s.exams.submitted(ma).size();
				set(row, "typecode", survey ? "SURVEY" : "TEST");
				set(row, "typename", survey ? "Survey" : "Test");
				set(row, "ico_module", survey ? "ico_module_questionnaire" : "ico_module_test");
				set(row, "allowCheckResult", submitted > 0);
				set(row, "allowdownload", false);
				if (prompt.isEmpty() && t != null && t.optInt("maxattempts") > 0 && submitted >= t.optInt("maxattempts")) {
					prompt = "No attempts left (" + t.optInt("maxattempts") + " allowed)";
				}
			} else {
				JSONObject res = s.byId("resources", m.optLong("id"));
				set(row, "typecode", res == null ? "OTHER" : res.optString("typecode"));
				set(row, "typename", res == null ? "" : res.optString("typecode"));
				set(row, "ico_module", "ico_module_" + (res == null ? "other" : res.optString("cssname")));
				set(row, "allowdownload", res != null && res.optInt("allowdownload") == 1);
				set(row, "url", res == null ? "" : res.optString("url"));
				set(row, "allowCheckResult", ma != null);
			}
			if (prompt.isEmpty() && m.optLong("after") > 0) {
				JSONObject before = moduleOf(act, m.optLong("after"));
				JSONObject done = att == null ? null : modatt(att.optLong("id"), m.optLong("after"));
				if (done == null || !"C".equals(done.optString("status"))) {
					prompt = "Please finish \"" + (before == null ? "the previous module" : before.optString("modulename")) + "\" first";
				}
			}
			set(row, "allowEnter", prompt.isEmpty());
			set(row, "notAllowEnterPrompt", prompt);
			out.put(row);
		}
		return out;
	}

	static JSONObject moduleOf(JSONObject act, long moduleid) {
		JSONArray mods = act.optJSONArray("modules");
		for (int i = 0; mods != null && i < mods.length(); i++) {
			if (mods.optJSONObject(i).optLong("moduleid") == moduleid) return mods.optJSONObject(i);
		}
		return null;
	}

	JSONObject modatt(long attId, long moduleid) {
		return s.first("modatts", m -> m.optLong("attId") == attId && m.optLong("moduleid") == moduleid);
	}

	/** The module attendance, made when missing. */
	JSONObject modattFor(JSONObject att, long moduleid) {
		JSONObject ma = modatt(att.optLong("id"), moduleid);
		if (ma == null) {
			ma = s.add("modatts", o("attId", att.optLong("id"), "userId", att.optLong("userId"), "moduleid", moduleid, "status", "P",
					"score", 0, "attemptcount", 0, "firstattemptdate", "", "lastattemptdate", "", "period", 0, "attempts", new JSONArray()));
		}
		return ma;
	}

	/** Completion: all required modules done makes the attendance C (tests: the scores' average is the final score). */
	void recompute(JSONObject att) {
		JSONObject act = s.byId("activities", att.optLong("activityId"));
		if (act == null) return;
		JSONArray mods = act.optJSONArray("modules");
		boolean all = true, any = false, failed = false;
		double sum = 0;
		int tests = 0;
		for (int i = 0; mods != null && i < mods.length(); i++) {
			JSONObject m = mods.optJSONObject(i);
			JSONObject ma = modatt(att.optLong("id"), m.optLong("moduleid"));
			if (ma != null) any = true;
			if (m.optInt("type") == 2 && ma != null && !s.exams.submitted(ma).isEmpty()) {
				JSONObject t = s.byId("tests", m.optLong("id"));
				if (t != null && !t.optBoolean("surveyind")) {
					sum += ma.optDouble("score", 0);
					tests++;
				}
			}
			if (!m.optBoolean("required")) continue;
			if (ma == null || !"C".equals(ma.optString("status"))) all = false;
			if (ma != null && "F".equals(ma.optString("status"))) failed = true;
		}
		if ("PROJECT".equals(act.optString("type"))) {
			JSONArray kids = act.optJSONArray("children");
			for (int i = 0; kids != null && i < kids.length(); i++) {
				JSONObject child = attendance(att.optLong("userId"), kids.optJSONObject(i).optLong("id"));
				if (child != null) any = true;
				if (kids.optJSONObject(i).optInt("childmode") == 1 && (child == null || !"C".equals(child.optString("status")))) all = false;
			}
		}
		if (tests > 0) set(att, "finalScore", Math.round(sum / tests));
		String before = att.optString("status");
		if (all && (any || mods == null || mods.length() == 0)) {
			set(att, "status", "C");
			if (!"C".equals(before)) set(att, "completeDate", now());
		} else if (failed && "EXAM".equals(act.optString("type"))) {
			set(att, "status", "F");
		} else if (any) {
			set(att, "status", "P");
		}
		if (!"C".equals(before) && "C".equals(att.optString("status"))) {
			boolean exam = "EXAM".equals(act.optString("type"));
			feed(att.optLong("userId"), exam ? 10 : "CLASS".equals(act.optString("type")) ? 6 : 7,
					exam ? "Passed an exam" : "Completed", act.optString("name"), act.optLong("id"), "", 0, "");
			for (JSONObject parent : s.list("activities")) {
				JSONArray kids = parent.optJSONArray("children");
				for (int i = 0; kids != null && i < kids.length(); i++) {
					JSONObject pa = attendance(att.optLong("userId"), parent.optLong("id"));
					if (kids.optJSONObject(i).optLong("id") == act.optLong("id") && pa != null) recompute(pa);
				}
			}
		}
	}

	/** A zone entry (Diary) of the user; typeid as the app's Diary.TYPE_ID_ values. */
	void feed(long userId, int typeid, String typename, String entityname, long entityid, String additext, int score, String text) {
		s.add("feeds", o("userid", userId, "typeid", typeid, "typename", typename, "entityname", entityname, "entityid", entityid,
				"createtime", now(), "additext", additext, "commentscore", score, "commenttext", text));
	}

	static String enrollStatusText(JSONObject e) {
		if (e == null) return "Not enrolled";
		switch (e.optString("status")) {
			case "APPROVED": return "Enrolled";
			case "APPROVING": return "Awaiting approval";
			case "REFUSED": return "Refused";
			default: return e.optString("status");
		}
	}

	/** ActivityDetailInfo: the activity, the user's enrolment (planid) and attendance, modules, schedule and program courses. */
	JSONObject detail(JSONObject user, JSONObject act) {
		long uid = user.optLong("id");
		long id = act.optLong("id");
		JSONObject e = enrollment(uid, id);
		JSONObject att = attendance(uid, id);
		int[] g = grading(id);
		int max = act.optInt("maxcapacity");
		JSONObject d = o("id", id, "name", act.optString("name"), "type", act.optString("type"), "typename", typeName(act.optString("type")),
				"imgFullpath", act.optString("img"), "actAttId", att == null ? 0 : att.optLong("id"), "gradingCount", g[0], "avgGrading", g[1],
				"studycurrency", act.optInt("studycurrency"), "score", act.optInt("score"), "credithours", act.optInt("credithours"),
				"catnamelst", catalogText(act.optLong("catalogId")), "knowledgenamelst", act.optString("knowledge"),
				"teachernamelst", act.optString("teachers"), "trainingStartDateStr", act.optString("trainingStart"),
				"trainingEndDateStr", act.optString("trainingEnd"), "maxcapacity", max, "remainNumber", max == 0 ? 0 : Math.max(0, max - approvedCount(id)),
				"place", act.optString("place"), "startdate", millis(act.optString("start")), "startDateStr", act.optString("start"),
				"enddate", millis(act.optString("end")), "endDateStr", act.optString("end"),
				"planid", e == null ? 0 : e.optLong("id"), "openindicator", act.optBoolean("openindicator"),
				"enrollstartdate", millis(act.optString("enrollStart")), "enrollStartDateStr", act.optString("enrollStart"),
				"enrollenddate", millis(act.optString("enrollEnd")), "enrollEndDateStr", act.optString("enrollEnd"),
				"enrollStatus", enrollStatusText(e), "exerciseind", act.optBoolean("exerciseind"),
				"objective", act.optString("objective"), "description", act.optString("description"), "operate", operate(uid, act),
				"moduleList", modules(uid, act, att != null && e != null && "APPROVED".equals(e.optString("status")) ? att : null));
		JSONArray schedule = act.optJSONArray("schedule");
		if (schedule != null) set(d, "scheduleList", schedule);
		JSONArray kids = act.optJSONArray("children");
		if (kids != null) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < kids.length(); i++) {
				JSONObject child = s.byId("activities", kids.optJSONObject(i).optLong("id"));
				if (child == null) continue;
				JSONObject ca = attendance(uid, child.optLong("id"));
				list.put(o("id", child.optLong("id"), "name", child.optString("name"), "type", child.optString("type"),
						"typename", typeName(child.optString("type")), "staus", ca == null ? "Not started" : attStatusName(ca.optString("status")),
						"score", ca == null ? 0 : ca.optDouble("finalScore", 0), "attemptdate", ca == null ? "" : ca.optString("lastAttemptDate"),
						"childmode", kids.optJSONObject(i).optInt("childmode"), "allowEnter", approved(uid, child)));
			}
			set(d, "activityList", list);
		}
		return d;
	}

	/** Enrols the session's user: APPROVING when the activity needs approval, else APPROVED with a new attendance. */
	private Object enroll(Req r) {
		JSONObject act = activity(r.l("activityId"));
		long id = act.optLong("id");
		JSONObject e = enrollment(r.uid(), id);
		if (e != null && !"REFUSED".equals(e.optString("status"))) {
			return o("success", false, "msg", "You have already applied for " + act.optString("name"), "enrollid", e.optLong("id"), "status", e.optString("status"));
		}
		long now = System.currentTimeMillis();
		long start = millis(act.optString("enrollStart")), end = millis(act.optString("enrollEnd"));
		if (start > 0 && now < start || end > 0 && now > end) {
			return o("success", false, "msg", "Enrolment for " + act.optString("name") + " is closed", "enrollid", 0, "status", "");
		}
		if (act.optInt("maxcapacity") > 0 && approvedCount(id) >= act.optInt("maxcapacity")) {
			return o("success", false, "msg", act.optString("name") + " is full", "enrollid", 0, "status", "");
		}
		if (e != null) s.remove("enrollments", x -> x == e);
		boolean approve = act.optBoolean("needApprove");
		JSONObject ne = s.add("enrollments", o("userId", r.uid(), "activityId", id, "status", approve ? "APPROVING" : "APPROVED",
				"enrollMethod", 1, "applyDate", now(), "enrolledDate", approve ? "" : now()));
		if (!approve) newAttendance(r.uid(), id, ne.optLong("id"));
		return o("success", true, "msg", approve ? "Your application for " + act.optString("name") + " awaits approval" : "You are enrolled in " + act.optString("name"),
				"enrollid", ne.optLong("id"), "status", ne.optString("status"));
	}

	JSONObject newAttendance(long userId, long activityId, long enrollId) {
		JSONObject att = attendance(userId, activityId);
		if (att != null) return att;
		return s.add("attendances", o("userId", userId, "activityId", activityId, "enrollid", enrollId, "status", "NOTSTART", "finalScore", 0,
				"lastAttemptDate", "", "completeDate", "", "commentscore", 0, "commenttext", "", "learnnotestext", ""));
	}

	/** Withdraws the user's enrolment idLst (a pending or refused one; an approved one only before any study). */
	private Object cancelEnroll(Req r) {
		long id = r.l("idLst");
		JSONObject e = s.first("enrollments", x -> x.optLong("id") == id && x.optLong("userId") == r.uid());
		if (e == null) return o("success", false, "msg", "No such enrolment", "enrollid", id, "status", "");
		JSONObject att = attendance(r.uid(), e.optLong("activityId"));
		if (att != null && !s.where("modatts", m -> m.optLong("attId") == att.optLong("id")).isEmpty()) {
			return o("success", false, "msg", "You have already started; the enrolment cannot be withdrawn", "enrollid", id, "status", e.optString("status"));
		}
		s.remove("enrollments", x -> x == e);
		if (att != null) s.remove("attendances", x -> x == att);
		return o("success", true, "msg", "Your enrolment in " + activity(e.optLong("activityId")).optString("name") + " was withdrawn",
				"enrollid", id, "status", "CANCELLED");
	}

	/** Scanned sign-in to an activity (QR code address): records the time on the attendance. */
	private Object sign(Req r) {
		JSONObject act = activity(r.l("id"));
		JSONObject att = attendance(r.uid(), act.optLong("id"));
		if (att == null || !approved(r.uid(), act)) return result(false, "You are not enrolled in " + act.optString("name"), 0);
		String when = now();
		JSONArray signs = att.optJSONArray("signs");
		if (signs == null) set(att, "signs", signs = new JSONArray());
		signs.put(when);
		return result(true, "Signed in to " + act.optString("name") + " at " + when, att.optLong("id"));
	}

	/** MyActivityInfo rows: pending (awaiting or refused), progress, ended, or exercise (exams done as practice). */
	private Object myActivities(Req r) {
		String type = r.p("type"), status = r.p("status");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject e : s.where("enrollments", x -> x.optLong("userId") == r.uid())) {
			JSONObject act = s.byId("activities", e.optLong("activityId"));
			if (act == null) continue;
			String t = act.optString("type");
			if (!(t.equals(type) || type.equals("ONLINE") && t.equals("PROJECT"))) continue;
			if (!contains(act.optString("name"), r.p("keyCode"))) continue;
			JSONObject att = attendance(r.uid(), act.optLong("id"));
			boolean pending = !"APPROVED".equals(e.optString("status"));
			boolean ended = att != null && "C".equals(att.optString("status"));
			boolean exercise = act.optBoolean("exerciseind");
			boolean show;
			switch (status) {
				case "pending": show = pending && !exercise; break;
				case "progress": show = !pending && !ended && !exercise; break;
				case "ended": show = !pending && ended && !exercise; break;
				case "exercise": show = exercise; break;
				default: show = true;
			}
			if (!show) continue;
			rows.add(o("activityId", act.optLong("id"), "activityImg", act.optString("img"), "attId", att == null ? 0 : att.optLong("id"),
					"activityName", act.optString("name"), "activityType", t, "activityTypeName", typeName(t),
					"enrollMethod", e.optInt("enrollMethod", 1), "applyDate", e.optString("applyDate"), "enrollId", e.optLong("id"),
					"enrollStatus", enrollStatusText(e), "enrolledDate", e.optString("enrolledDate"),
					"attStatus", att == null ? "" : attStatusName(att.optString("status")), "finalScore", att == null ? 0 : att.optDouble("finalScore", 0),
					"lastAttemptDate", att == null ? "" : att.optString("lastAttemptDate"), "completeDate", att == null ? "" : att.optString("completeDate"),
					"learnnotes", att == null ? "" : att.optString("learnnotestext")));
		}
		return page(rows, r);
	}

	/** The user's attendance of an activity (by id or by activityAttendance.id), refusing without an approved enrolment. */
	JSONObject myAttendance(Req r, long activityId, long attId) {
		JSONObject act = activity(activityId);
		JSONObject att = attId > 0 ? s.first("attendances", t -> t.optLong("id") == attId && t.optLong("userId") == r.uid()) : attendance(r.uid(), activityId);
		if (att == null && act.optBoolean("exerciseind")) {
			JSONObject e = enrollment(r.uid(), activityId);
			if (e == null) e = s.add("enrollments", o("userId", r.uid(), "activityId", activityId, "status", "APPROVED", "enrollMethod", 1,
					"applyDate", now(), "enrolledDate", now()));
			att = newAttendance(r.uid(), activityId, e.optLong("id"));
		}
		if (att == null || !approved(r.uid(), act)) throw new Fail(LmsStubServer.NOT_ENROLLED, "You are not enrolled in " + act.optString("name"));
		return att;
	}

	JSONObject attendanceJson(JSONObject att) {
		String notes = att.optString("learnnotestext");
		return o("id", att.optLong("id"), "enrollid", att.optLong("enrollid"), "commentscore", att.optInt("commentscore"),
				"commenttext", att.optString("commenttext"), "learnnotestext", notes, "learnnotestextLength", notes.length(),
				"attendanceStatus", o("code", att.optString("status"), "name", attStatusName(att.optString("status"))),
				"finalScoreStr", att.optDouble("finalScore", 0), "lastAttemptDateStr", att.optString("lastAttemptDate"),
				"allowViewCredentials", "C".equals(att.optString("status")));
	}

	/** CourseLearnInfo: entering the course marks the attempt. */
	private Object content(Req r) {
		JSONObject att = myAttendance(r, r.l("id"), r.l("activityAttendance.id"));
		set(att, "lastAttemptDate", now());
		if ("NOTSTART".equals(att.optString("status"))) set(att, "status", "P");
		return o("activityInfo", detail(r.user, activity(att.optLong("activityId"))), "activityAttendance", attendanceJson(att));
	}

	private JSONObject ownAttendance(Req r) {
		long id = r.l("activityAttendance.id");
		JSONObject att = s.first("attendances", t -> t.optLong("id") == id && t.optLong("userId") == r.uid());
		if (att == null) throw new Fail(LmsStubServer.NOT_ENROLLED, "You are not enrolled in this course");
		return att;
	}

	/** Rating (commentscore) and comment: kept on the attendance, averaged into the course, and posted to the user's zone. */
	private Object saveGrade(Req r) {
		JSONObject att = ownAttendance(r);
		int score = (int) r.l("activityAttendance.commentscore");
		if (score <= 0) throw new Fail(LmsStubServer.UNKNOWN, "Please choose a rating");
		set(att, "commentscore", score);
		set(att, "commenttext", r.p("activityAttendance.commenttext"));
		JSONObject act = activity(att.optLong("activityId"));
		feed(r.uid(), 8, "Rated a course", act.optString("name"), act.optLong("id"), "", score, r.p("activityAttendance.commenttext"));
		int[] g = grading(act.optLong("id"));
		return o("id", act.optLong("id"), "gradingCount", g[0], "avgGrading", g[1]);
	}

	private Object saveNotes(Req r) {
		JSONObject att = ownAttendance(r);
		set(att, "learnnotestext", r.p("activityAttendance.learnnotestext"));
		return att.optString("learnnotestext");
	}

	// ---------------------------------------------------------------- resource modules and resources

	/** A resource file must exist under files/ (else code 38). */
	private void needFile(String url) throws Exception {
		if (url.startsWith("files/") && s.file(url.substring("files/".length())) == null) {
			throw new Fail(LmsStubServer.FILE_NOT_FOUND, "The file " + url + " is missing");
		}
	}

	/** ResourseModule for a course module: counts the attempt, opens an access session, URLs DES-encrypted. */
	private Object modulePlayer(Req r) throws Exception {
		long attId = r.l("actAttId");
		JSONObject att = s.first("attendances", t -> t.optLong("id") == attId && t.optLong("userId") == r.uid());
		if (att == null) throw new Fail(LmsStubServer.NOT_ENROLLED, "You are not enrolled in this course");
		JSONObject act = activity(att.optLong("activityId"));
		JSONObject m = moduleOf(act, r.l("modId"));
		if (m == null || m.optInt("type") != 1) throw new Fail(LmsStubServer.NOT_EXIST, "This module does not exist");
		JSONObject res = s.need("resources", m.optLong("id"), LmsStubServer.FILE_NOT_FOUND, "The resource is missing");
		needFile(res.optString("url"));
		JSONObject row = null;
		JSONArray mods = modules(r.uid(), act, att);
		for (int i = 0; i < mods.length(); i++) if (mods.optJSONObject(i).optLong("moduleid") == m.optLong("moduleid")) row = mods.optJSONObject(i);
		if (row != null && !row.optBoolean("allowEnter")) throw new Fail(LmsStubServer.NO_POWER, row.optString("notAllowEnterPrompt"));
		JSONObject ma = modattFor(att, m.optLong("moduleid"));
		String when = now();
		if (ma.optString("firstattemptdate").isEmpty()) set(ma, "firstattemptdate", when);
		set(ma, "lastattemptdate", when);
		set(ma, "attemptcount", ma.optInt("attemptcount") + 1);
		String type = res.optString("typecode");
		if (!"AUDIO".equals(type) && !"VIDEO".equals(type)) set(ma, "status", "C");
		else if (!"C".equals(ma.optString("status"))) set(ma, "status", "P");
		set(att, "lastAttemptDate", when);
		recompute(att);
		viewed(res, r.uid());
		long sessionId = s.nextId();
		set(ma, "session_id", sessionId);
		return o("id", res.optLong("id"), "actAttId", attId, "modId", m.optLong("moduleid"), "name", res.optString("name"), "type", type,
				"url", encrypt(res.optString("url")), "imageUrl", encrypt(res.optString("imageUrl")), "pdfUrl", encrypt(res.optString("pdfUrl")),
				"commentId", res.optLong("commentId"), "session_id", sessionId, "allowdownload", res.optInt("allowdownload") == 1);
	}

	private void viewed(JSONObject res, long userId) {
		JSONArray v = res.optJSONArray("viewers");
		if (v == null) set(res, "viewers", v = new JSONArray());
		for (int i = 0; i < v.length(); i++) if (v.optLong(i) == userId) return;
		v.put(userId);
	}

	/** Adds the played seconds (attemptTime) to the module; media modules are complete once played. */
	private Object saveAccessPeriod(Req r) {
		long attId = r.l("actAttId");
		JSONObject att = s.first("attendances", t -> t.optLong("id") == attId && t.optLong("userId") == r.uid());
		if (att == null) throw new Fail(LmsStubServer.NOT_ENROLLED, "You are not enrolled in this course");
		JSONObject ma = modatt(attId, r.l("modId"));
		if (ma == null || ma.optLong("session_id") != r.l("session_id")) throw new Fail(LmsStubServer.UNKNOWN, "No open access session for this module");
		set(ma, "period", ma.optLong("period") + Math.max(0, r.l("attemptTime")));
		set(ma, "position", r.l("attemptPosition"));
		set(ma, "status", "C");
		recompute(att);
		return String.valueOf(ma.optLong("period"));
	}

	/** ResModLearnReport of a module attendance. */
	private Object moduleReport(Req r) {
		long id = r.l("id");
		JSONObject ma = s.first("modatts", m -> m.optLong("id") == id && m.optLong("userId") == r.uid());
		if (ma == null) return o("attStatus", "Not started", "attemptperiod", "00:00:00", "attemptcount", 0);
		JSONObject att = s.byId("attendances", ma.optLong("attId"));
		JSONObject m = att == null ? null : moduleOf(activity(att.optLong("activityId")), ma.optLong("moduleid"));
		JSONObject res = m == null ? null : s.byId("resources", m.optLong("id"));
		long p = ma.optLong("period");
		return o("restype", res == null ? "" : res.optString("typecode"), "attStatus", attStatusName(ma.optString("status")),
				"finalscore", ma.optDouble("score", 0), "maxscore", ma.optDouble("maxscore", 0), "minscore", ma.optDouble("minscore", 0),
				"attemptperiod", String.format("%02d:%02d:%02d", p / 3600, p / 60 % 60, p % 60), "attemptcount", ma.optInt("attemptcount"),
				"firstattemptdate", ma.optString("firstattemptdate"), "lastattemptdate", ma.optString("lastattemptdate"));
	}

	JSONObject favorite(long userId, long resId) {
		return s.first("favorites", f -> f.optLong("userId") == userId && f.optLong("resId") == resId);
	}

	int commentCount(long feedId) {
		return s.where("replies", x -> x.optLong("feedId") == feedId && x.optLong("pid") == 0).size();
	}

	/** ResourseInfo rows: catalogue, name, my collection (resources.creatortype=1); sorted and paged. */
	private Object resourceList(Req r) {
		Set<Long> cats = r.l("pid") > 0 ? under(r.l("pid")) : null;
		boolean mine = "1".equals(r.p("resources.creatortype"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject res : s.list("resources")) {
			long id = res.optLong("id");
			JSONObject fav = favorite(r.uid(), id);
			if (cats != null && !cats.contains(res.optLong("catalogId"))) continue;
			if (mine && fav == null) continue;
			if (!contains(res.optString("name"), r.p("resources.name"))) continue;
			JSONArray viewers = res.optJSONArray("viewers");
			rows.add(o("id", id, "name", res.optString("name"), "userid", res.optLong("userid"), "username", name(res.optLong("userid")),
					"attemptuser", viewers == null ? 0 : viewers.length(), "favoritecount", s.where("favorites", f -> f.optLong("resId") == id).size(),
					"commentcount", commentCount(res.optLong("commentId")), "allowdownload", res.optInt("allowdownload") == 1,
					"url", res.optString("url"), "favid", fav == null ? 0 : fav.optLong("id"), "cssname", res.optString("cssname"),
					"typecode", res.optString("typecode"), "category", new JSONArray().put(o("name", catalogText(res.optLong("catalogId")))),
					"resModifieddate", res.optString("resModifieddate"), "commentscore", res.optInt("commentscore")));
		}
		return page(rows, r);
	}

	/** Resource for the player, URLs DES-encrypted; counts the viewer. */
	private Object resourcePlayer(Req r) throws Exception {
		JSONObject res = s.need("resources", r.l("id"), LmsStubServer.FILE_NOT_FOUND, "The resource is missing");
		needFile(res.optString("url"));
		viewed(res, r.uid());
		return o("id", res.optLong("id"), "name", res.optString("name"), "type", res.optString("typecode"),
				"url", encrypt(res.optString("url")), "imageUrl", encrypt(res.optString("imageUrl")), "pdfUrl", encrypt(res.optString("pdfUrl")),
				"commentId", res.optLong("commentId"), "allowdownload", res.optInt("allowdownload"), "hasCollected", favorite(r.uid(), res.optLong("id")) != null);
	}

	private Object saveFavorite(Req r) {
		JSONObject res = s.need("resources", r.l("id"), LmsStubServer.NOT_EXIST, "The resource does not exist");
		JSONObject fav = favorite(r.uid(), res.optLong("id"));
		if (fav == null) fav = s.add("favorites", o("userId", r.uid(), "resId", res.optLong("id")));
		return result(true, res.optString("name") + " was added to your collection", fav.optLong("id"));
	}

	private Object deleteFavorite(Req r) {
		int n = s.remove("favorites", f -> f.optLong("userId") == r.uid() && f.optLong("resId") == r.l("id"));
		return result(n > 0, n > 0 ? "Removed from your collection" : "It was not in your collection", r.l("id"));
	}

	// ---------------------------------------------------------------- zone: diaries, comments, friends

	boolean friends(long a, long b) {
		return s.first("focus", f -> "APPROVED".equals(f.optString("status"))
				&& (f.optLong("userid") == a && f.optLong("focususerid") == b || f.optLong("userid") == b && f.optLong("focususerid") == a)) != null;
	}

	List<Long> friendIds(long userId) {
		List<Long> ids = new ArrayList<>();
		for (JSONObject f : s.where("focus", x -> "APPROVED".equals(x.optString("status")))) {
			if (f.optLong("userid") == userId) ids.add(f.optLong("focususerid"));
			else if (f.optLong("focususerid") == userId) ids.add(f.optLong("userid"));
		}
		return ids;
	}

	/** A ReplyInfo (a comment with its replies, or a reply). */
	JSONObject reply(JSONObject x, long me) {
		JSONObject out = o("id", x.optLong("id"), "userid", x.optLong("userid"), "username", name(x.optLong("userid")), "userimg", img(x.optLong("userid")),
				"createtime", x.optString("createtime"), "replytext", x.optString("replytext"), "replyuserid", x.optLong("replyuserid"),
				"replyusername", name(x.optLong("replyuserid")), "allowDelete", x.optLong("userid") == me);
		if (x.optLong("pid") == 0) {
			JSONArray re = new JSONArray();
			for (JSONObject y : s.where("replies", z -> z.optLong("pid") == x.optLong("id"))) re.put(reply(y, me));
			if (re.length() > 0) set(out, "replyList", re);
		}
		return out;
	}

	/** A Diary: the zone entry and its comments. */
	JSONObject diary(Req r, JSONObject f) {
		JSONArray comments = new JSONArray();
		for (JSONObject x : s.where("replies", z -> z.optLong("feedId") == f.optLong("id") && z.optLong("pid") == 0)) comments.put(reply(x, r.uid()));
		String updated = f.optString("createtime");
		for (JSONObject x : s.where("replies", z -> z.optLong("feedId") == f.optLong("id"))) {
			if (x.optString("createtime").compareTo(updated) > 0) updated = x.optString("createtime");
		}
		JSONObject d = o("id", f.optLong("id"), "userid", f.optLong("userid"), "username", name(f.optLong("userid")), "userimg", img(f.optLong("userid")),
				"typeid", f.optInt("typeid"), "typename", f.optString("typename"), "entityname", f.optString("entityname"),
				"createtime", f.optString("createtime"), "additext", f.optString("additext"), "entityid", f.optInt("entityid"),
				"commentscore", f.optDouble("commentscore", 0), "commenttext", f.optString("commenttext"), "updatetime", updated);
		if (comments.length() > 0) set(d, "replyList", comments);
		return d;
	}

	/** PersonnalZone of user id (0: me); a visit by someone else is counted. */
	private Object zoneHome(Req r) {
		long id = r.l("id") > 0 ? r.l("id") : r.uid();
		s.need("users", id, LmsStubServer.NOT_EXIST, "This user does not exist");
		if (id != r.uid() && s.first("visits", v -> v.optLong("userid") == id && v.optLong("visitorid") == r.uid()) == null) {
			s.add("visits", o("userid", id, "visitorid", r.uid(), "time", now()));
		}
		String focus;
		if (id == r.uid()) focus = "";
		else if (friends(id, r.uid())) focus = "hasAdded";
		else if (s.first("focus", f -> f.optLong("userid") == r.uid() && f.optLong("focususerid") == id) != null) focus = "approving";
		else if (s.first("focus", f -> f.optLong("userid") == id && f.optLong("focususerid") == r.uid()) != null) focus = "needApproving";
		else focus = "canAdd";
		JSONArray diaries = new JSONArray();
		for (JSONObject f : s.where("feeds", x -> x.optLong("userid") == id)) diaries.put(diary(r, f));
		return o("userInfo", user(id), "friendsNumber", o("focus", friendIds(id).size(), "access", s.where("visits", v -> v.optLong("userid") == id).size()),
				"diaryList", diaries, "focusStatus", focus, "isMyHome", id == r.uid());
	}

	/** Diaries of user id (0: me): feed = the user's own, friends = the user's friends'. */
	private Object diaryList(Req r) {
		long id = r.l("id") > 0 ? r.l("id") : r.uid();
		List<Long> who = "friends".equals(r.p("status")) ? friendIds(id) : java.util.Collections.singletonList(id);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : s.where("feeds", x -> who.contains(x.optLong("userid")))) rows.add(diary(r, f));
		return page(rows, r);
	}

	/** A comment (status = its text) on zone entry id: a diary, or the entry a resource's commentId names. */
	private Object saveReply(Req r) {
		JSONObject f = s.need("feeds", r.l("id"), LmsStubServer.NOT_EXIST, "This entry no longer exists");
		if (r.p("status").trim().isEmpty()) throw new Fail(LmsStubServer.UNKNOWN, "Please enter a comment");
		JSONObject c = s.add("replies", o("feedId", f.optLong("id"), "pid", 0, "userid", r.uid(), "replyuserid", 0, "replytext", r.p("status").trim(), "createtime", now()));
		if (f.optLong("userid") != r.uid()) message(f.optLong("userid"), "New comment", name(r.uid()) + " commented: " + r.p("status").trim(), "COMMENT_REPLY", c.optLong("id"), "");
		return result(true, "Comment posted", c.optLong("id"));
	}

	/** A reply (status) to comment id, addressed to user pid. */
	private Object saveReplyRe(Req r) {
		JSONObject c = s.need("replies", r.l("id"), LmsStubServer.NOT_EXIST, "This comment no longer exists");
		if (c.optLong("pid") != 0) throw new Fail(LmsStubServer.UNKNOWN, "Replies are made to comments");
		if (r.p("status").trim().isEmpty()) throw new Fail(LmsStubServer.UNKNOWN, "Please enter a reply");
		long to = r.l("pid") > 0 ? r.l("pid") : c.optLong("userid");
		JSONObject re = s.add("replies", o("feedId", c.optLong("feedId"), "pid", c.optLong("id"), "userid", r.uid(), "replyuserid", to,
				"replytext", r.p("status").trim(), "createtime", now()));
		if (to != r.uid()) message(to, "Reply to your comment", name(r.uid()) + " replied: " + r.p("status").trim(), "COMMENT_REPLY", c.optLong("id"), "");
		return result(true, "Reply posted", re.optLong("id"));
	}

	/** Deletes one's own comment (with its replies) or reply. */
	private Object deleteReply(Req r, boolean isReply) {
		JSONObject x = s.need("replies", r.l("id"), LmsStubServer.NOT_EXIST, "It was already deleted");
		if ((x.optLong("pid") != 0) != isReply) throw new Fail(LmsStubServer.UNKNOWN, isReply ? "This is not a reply" : "This is not a comment");
		if (x.optLong("userid") != r.uid()) throw new Fail(LmsStubServer.NO_POWER, "You can only delete your own words");
		long id = x.optLong("id");
		s.remove("replies", y -> y.optLong("id") == id || y.optLong("pid") == id);
		return result(true, "Deleted", id);
	}

	/** CommentInfo: a comment with its replies and the resource (or entry) it is on. */
	JSONObject comment(Req r, JSONObject c) {
		if (c.optLong("pid") != 0) c = s.need("replies", c.optLong("pid"), LmsStubServer.NOT_EXIST, "This comment no longer exists");
		JSONObject f = s.byId("feeds", c.optLong("feedId"));
		long feedId = c.optLong("feedId");
		JSONObject res = s.first("resources", x -> x.optLong("commentId") == feedId);
		JSONObject out = reply(c, r.uid());
		set(out, "resname", res != null ? res.optString("name") : f == null ? "" : f.optString("entityname"));
		set(out, "restype", res != null ? res.optString("cssname") : "");
		return out;
	}

	private Object commentList(Req r) {
		long feedId = r.l("id");
		s.need("feeds", feedId, LmsStubServer.NOT_EXIST, "This entry no longer exists");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : s.where("replies", x -> x.optLong("feedId") == feedId && x.optLong("pid") == 0)) rows.add(comment(r, c));
		return page(rows, r);
	}

	private Object saveFocus(Req r) {
		long id = r.l("id");
		s.need("users", id, LmsStubServer.NOT_EXIST, "This user does not exist");
		if (id == r.uid()) return result(false, "You cannot add yourself", 0);
		if (friends(id, r.uid())) return result(false, name(id) + " is already your friend", 0);
		JSONObject theirs = s.first("focus", f -> f.optLong("userid") == id && f.optLong("focususerid") == r.uid());
		if (theirs != null) {
			set(theirs, "status", "APPROVED");
			feed(r.uid(), 11, "Added a friend", name(id), id, "", 0, "");
			return result(true, "You and " + name(id) + " are now friends", theirs.optLong("id"));
		}
		JSONObject mine = s.first("focus", f -> f.optLong("userid") == r.uid() && f.optLong("focususerid") == id);
		if (mine == null) mine = s.add("focus", o("userid", r.uid(), "focususerid", id, "status", "APPROVING", "createtime", now()));
		return result(true, "Your request was sent to " + name(id), mine.optLong("id"));
	}

	private Object cancelFocus(Req r) {
		long id = r.l("id");
		int n = s.remove("focus", f -> f.optLong("userid") == r.uid() && f.optLong("focususerid") == id && "APPROVING".equals(f.optString("status")));
		return result(n > 0, n > 0 ? "Your request to " + name(id) + " was withdrawn" : "There is no request to withdraw", id);
	}

	private Object approveFocus(Req r) {
		long id = r.l("id");
		JSONObject f = s.first("focus", x -> x.optLong("userid") == id && x.optLong("focususerid") == r.uid() && "APPROVING".equals(x.optString("status")));
		if (f == null) return result(false, "There is no request from " + name(id), id);
		set(f, "status", r.has("status") ? r.p("status") : "APPROVED");
		feed(r.uid(), 11, "Added a friend", name(id), id, "", 0, "");
		return result(true, "You and " + name(id) + " are now friends", f.optLong("id"));
	}

	/** Friend rows of user id (0: me): APPROVED friends, REC requests received, APPROVING requests sent, ACCESS visitors. */
	private Object friends(Req r) {
		long id = r.l("id") > 0 ? r.l("id") : r.uid();
		String status = r.p("status");
		List<JSONObject> rows = new ArrayList<>();
		if ("ACCESS".equals(status)) {
			for (JSONObject v : s.where("visits", x -> x.optLong("userid") == id)) rows.add(friend(v.optLong("visitorid"), v.optString("time")));
		} else {
			for (JSONObject f : s.list("focus")) {
				boolean approvedPair = "APPROVED".equals(f.optString("status"));
				if ("REC".equals(status) && !approvedPair && f.optLong("focususerid") == id) rows.add(friend(f.optLong("userid"), f.optString("createtime")));
				else if ("APPROVING".equals(status) && !approvedPair && f.optLong("userid") == id) rows.add(friend(f.optLong("focususerid"), f.optString("createtime")));
				else if ("APPROVED".equals(status) && approvedPair && (f.optLong("userid") == id || f.optLong("focususerid") == id)) {
					rows.add(friend(f.optLong("userid") == id ? f.optLong("focususerid") : f.optLong("userid"), f.optString("createtime")));
				}
			}
		}
		return page(rows, r);
	}

	private JSONObject friend(long userId, String time) {
		JSONObject u = s.byId("users", userId);
		return o("userid", userId, "username", name(userId), "userimg", img(userId), "orgname", u == null ? "" : u.optString("dept"),
				"posname", u == null ? "" : u.optString("position"), "createtime", time);
	}

	// ---------------------------------------------------------------- messages, announcements, rank

	void message(long userId, String title, String content, String type, long id, String url) {
		s.arr("messages").put(o("msgid", s.nextId(), "userId", userId, "title", title, "content", content, "createtime", now(), "hasread", 0,
				"custom", o("id", id, "type", type, "url", url)));
	}

	/** The user's Message rows, sorted (msgid) and paged. */
	private Object messages(Req r) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : s.where("messages", x -> x.optLong("userId") == r.uid())) {
			rows.add(o("msgid", m.optLong("msgid"), "title", m.optString("title"), "content", m.optString("content"),
					"createtime", m.optString("createtime"), "hasread", m.optInt("hasread"), "custom", m.optJSONObject("custom")));
		}
		return page(rows, r);
	}

	private Object setRead(Req r) {
		JSONObject m = s.first("messages", x -> x.optLong("msgid") == r.l("msgid") && x.optLong("userId") == r.uid());
		if (m == null) return result(false, "No such message", r.l("msgid"));
		set(m, "hasread", 1);
		return result(true, "Read", r.l("msgid"));
	}

	private Object announcements(Req r) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject x : s.list("announcements")) {
			String url = x.optString("url");
			rows.add(o("id", x.optLong("id"), "annTitle", x.optString("annTitle"), "annContent", x.optString("annContent"),
					"annModifieddate", x.optString("annModifieddate"), "url", url.startsWith("files/") ? s.url() + url : url));
		}
		return page(rows, r);
	}

	/** Users by credit; type EXCEPTINSTR leaves instructors out; keyCode searches names. */
	private Object rank(Req r) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject u : s.list("users")) {
			if ("EXCEPTINSTR".equals(r.p("type")) && "INSTRUCTOR".equals(u.optString("role"))) continue;
			if (!contains(u.optString("username"), r.p("keyCode"))) continue;
			rows.add(user(u.optLong("id")));
		}
		return page(rows, r);
	}

	// ---------------------------------------------------------------- knowledge questions

	JSONObject question(long id) {
		return s.need("questions", id, LmsStubServer.QUESTION_NOT_EXISTS, "This question does not exist");
	}

	JSONArray categories(JSONObject q) {
		JSONArray c = new JSONArray();
		JSONObject cat = s.byId("catalogs", q.optLong("knlId"));
		if (cat != null && cat.optLong("pid") > 0) c.put(o("name", catalogText(cat.optLong("pid"))));
		if (cat != null) c.put(o("name", cat.optString("text")));
		return c;
	}

	/** KnowQuestionInfo rows: catalogue knlId, text, and PENDING / SOLVED / MYPROVIDE (mine) / MYANSWER (answered by me). */
	private Object questionList(Req r) {
		Set<Long> cats = r.l("knlId") > 0 ? under(r.l("knlId")) : null;
		String status = r.p("knowstatus");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject q : s.list("questions")) {
			long id = q.optLong("id");
			if (cats != null && !cats.contains(q.optLong("knlId"))) continue;
			if (!contains(q.optString("text"), r.p("text"))) continue;
			if (("PENDING".equals(status) || "SOLVED".equals(status)) && !status.equals(q.optString("knowstatus"))) continue;
			if ("MYPROVIDE".equals(status) && q.optLong("userid") != r.uid()) continue;
			if ("MYANSWER".equals(status) && s.first("answers", x -> x.optLong("questionId") == id && x.optLong("userid") == r.uid()) == null) continue;
			rows.add(o("id", id, "text", q.optString("text"), "userid", q.optLong("userid"), "username", name(q.optLong("userid")),
					"userimg", img(q.optLong("userid")), "knowstatus", q.optString("knowstatus"), "knowCreateDate", q.optString("createdate"),
					"knowModifiedDate", q.optString("modifieddate"), "answercount", s.where("answers", x -> x.optLong("questionId") == id).size(),
					"category", categories(q)));
		}
		return page(rows, r);
	}

	JSONObject answerJson(JSONObject a, long bestId) {
		return o("id", a.optLong("id"), "userid", a.optLong("userid"), "username", name(a.optLong("userid")), "userimg", img(a.optLong("userid")),
				"text", a.optString("text"), "createDateFormat", a.optString("createdate"), "bestAnswer", a.optLong("id") == bestId);
	}

	/** KnowQuestionDetail: the question, its best answer and the other answers. */
	private Object questionDetail(Req r) {
		JSONObject q = question(r.l("id"));
		long best = q.optLong("bestAnswerId");
		JSONArray list = new JSONArray();
		List<JSONObject> answers = s.where("answers", x -> x.optLong("questionId") == q.optLong("id"));
		for (JSONObject x : answers) if (x.optLong("id") != best) list.put(answerJson(x, best));
		JSONObject d = o("id", q.optLong("id"), "text", q.optString("text"), "userid", q.optLong("userid"), "username", name(q.optLong("userid")),
				"userimg", img(q.optLong("userid")), "knowstatus", q.optString("knowstatus"), "createdate", q.optString("createdate"),
				"answercount", answers.size(), "category", categories(q), "answerlist", list);
		JSONObject b = best > 0 ? s.byId("answers", best) : null;
		if (b != null) set(d, "bestanswer", answerJson(b, best));
		return d;
	}

	/** A new question (type QUE) in catalogue knlId. */
	private Object ask(Req r) {
		if (r.p("text").trim().isEmpty()) throw new Fail(LmsStubServer.UNKNOWN, "Please describe your question");
		JSONObject cat = s.byId("catalogs", r.l("knlId"));
		if (cat == null || !"know".equals(cat.optString("kind"))) throw new Fail(LmsStubServer.UNKNOWN, "Please choose a category");
		String when = now();
		JSONObject q = s.add("questions", o("userid", r.uid(), "knlId", cat.optLong("id"), "text", r.p("text").trim(), "knowstatus", "PENDING",
				"createdate", when, "modifieddate", when, "bestAnswerId", 0));
		feed(r.uid(), 4, "Asked a question", q.optString("text"), q.optLong("id"), "", 0, "");
		return result(true, "Your question was posted", q.optLong("id"));
	}

	/**
	 * KnowQueAnswerDetail: id 0 is the question alone (answer mode), else the answer with its follow-ups
	 * and replies. toptype "set" lets the asker adopt it; boptype is what the user may add: ans, ask or none.
	 */
	private Object answerDetail(Req r) {
		JSONObject a = r.l("id") > 0 ? s.need("answers", r.l("id"), LmsStubServer.QUESTION_NOT_EXISTS, "This answer does not exist") : null;
		JSONObject q = question(a != null ? a.optLong("questionId") : r.l("knowQuestion.id"));
		long asker = q.optLong("userid");
		boolean solved = "SOLVED".equals(q.optString("knowstatus"));
		JSONObject d = o("question", o("replytext", q.optString("text"), "userid", asker, "username", name(asker), "userimg", img(asker), "createdate", q.optString("createdate")));
		if (a == null) {
			set(d, "boptype", asker == r.uid() || solved ? "none" : "ans");
			set(d, "toptype", "none");
			return d;
		}
		long answerer = a.optLong("userid");
		JSONArray talk = new JSONArray();
		for (JSONObject t : s.where("answerTalk", x -> x.optLong("answerId") == a.optLong("id"))) {
			talk.put(o("replytext", t.optString("replytext"), "userid", t.optLong("userid"), "username", name(t.optLong("userid")),
					"userimg", img(t.optLong("userid")), "createdate", t.optString("createdate")));
		}
		set(d, "id", a.optLong("id"));
		set(d, "text", a.optString("text"));
		set(d, "userid", answerer);
		set(d, "username", name(answerer));
		set(d, "userimg", img(answerer));
		set(d, "createdate", a.optString("createdate"));
		set(d, "correctind", q.optLong("bestAnswerId") == a.optLong("id"));
		set(d, "toptype", asker == r.uid() && !solved ? "set" : "none");
		set(d, "boptype", asker == r.uid() ? "ask" : answerer == r.uid() ? "ans" : "none");
		if (talk.length() > 0) set(d, "answerlist", talk);
		return d;
	}

	/** An answer to question id; the asker gets a message. */
	private Object answer(Req r) {
		JSONObject q = question(r.l("id"));
		if (r.p("answer").trim().isEmpty()) throw new Fail(LmsStubServer.UNKNOWN, "Please enter your answer");
		if (q.optLong("userid") == r.uid()) throw new Fail(LmsStubServer.NO_POWER, "You cannot answer your own question");
		JSONObject a = s.add("answers", o("questionId", q.optLong("id"), "userid", r.uid(), "text", r.p("answer").trim(), "createdate", now()));
		set(q, "modifieddate", now());
		feed(r.uid(), 5, "Answered a question", q.optString("text"), q.optLong("id"), a.optString("text"), 0, "");
		message(q.optLong("userid"), "New answer", name(r.uid()) + " answered: " + q.optString("text"), "QUESTION_REPLY", a.optLong("id"), "");
		return result(true, "Your answer was posted", a.optLong("id"));
	}

	/** The asker adopts answer knowQueAnswerId of question id: the question is SOLVED and the answerer earns 5 credits. */
	private Object setBest(Req r) {
		JSONObject q = question(r.l("id"));
		JSONObject a = s.first("answers", x -> x.optLong("id") == r.l("knowQueAnswerId") && x.optLong("questionId") == q.optLong("id"));
		if (a == null) throw new Fail(LmsStubServer.QUESTION_NOT_EXISTS, "This answer does not belong to the question");
		if (q.optLong("userid") != r.uid()) throw new Fail(LmsStubServer.NO_POWER, "Only the asker can adopt an answer");
		if ("SOLVED".equals(q.optString("knowstatus"))) return result(false, "The question is already solved", q.optLong("id"));
		set(q, "knowstatus", "SOLVED");
		set(q, "bestAnswerId", a.optLong("id"));
		set(q, "modifieddate", now());
		JSONObject u = s.byId("users", a.optLong("userid"));
		if (u != null) set(u, "creditpoint", u.optInt("creditpoint") + 5);
		return result(true, "The answer was adopted", a.optLong("id"));
	}

	/** A follow-up by the asker (flag true) or a reply by the answerer (flag false) on answer id. */
	private Object talk(Req r) {
		JSONObject a = s.need("answers", r.l("id"), LmsStubServer.QUESTION_NOT_EXISTS, "This answer does not exist");
		JSONObject q = question(a.optLong("questionId"));
		boolean ask = "true".equals(r.p("flag"));
		if (r.p("replytext").trim().isEmpty()) throw new Fail(LmsStubServer.UNKNOWN, ask ? "Please enter your follow-up question" : "Please enter your answer");
		if (ask ? q.optLong("userid") != r.uid() : a.optLong("userid") != r.uid()) {
			throw new Fail(LmsStubServer.NO_POWER, ask ? "Only the asker can ask a follow-up" : "Only the answerer can reply");
		}
		JSONObject t = s.add("answerTalk", o("answerId", a.optLong("id"), "userid", r.uid(), "replytext", r.p("replytext").trim(), "createdate", now(), "flag", ask));
		long to = ask ? a.optLong("userid") : q.optLong("userid");
		message(to, ask ? "Follow-up question" : "Reply to your follow-up", name(r.uid()) + ": " + r.p("replytext").trim(),
				ask ? "QUESTION_REPLY_ASK" : "QUESTION_REPLY_REPLY", a.optLong("id"), "");
		return result(true, "Sent", t.optLong("id"));
	}

	private Object answerComments(Req r) {
		JSONArray out = new JSONArray();
		for (JSONObject c : s.where("answerComments", x -> x.optLong("answerId") == r.l("ansComID"))) {
			out.put(o("id", c.optLong("id"), "userid", c.optLong("userid"), "username", name(c.optLong("userid")), "userimg", img(c.optLong("userid")),
					"createdate", c.optString("createdate"), "commenttext", c.optString("commenttext")));
		}
		return out;
	}

	private Object saveAnswerComment(Req r) {
		JSONObject a = s.need("answers", r.l("ansComID"), LmsStubServer.QUESTION_NOT_EXISTS, "This answer does not exist");
		if (r.p("commenttext").trim().isEmpty()) throw new Fail(LmsStubServer.UNKNOWN, "Please enter a comment");
		JSONObject c = s.add("answerComments", o("answerId", a.optLong("id"), "userid", r.uid(), "commenttext", r.p("commenttext").trim(), "createdate", now()));
		if (a.optLong("userid") != r.uid()) message(a.optLong("userid"), "New comment", name(r.uid()) + " commented on your answer", "QUESTION_ANSWER_COMMENT", a.optLong("id"), "");
		return result(true, "Comment posted", c.optLong("id"));
	}

	private Object deleteAnswerComment(Req r) {
		JSONObject c = s.need("answerComments", r.l("id"), LmsStubServer.NOT_EXIST, "It was already deleted");
		if (c.optLong("userid") != r.uid()) throw new Fail(LmsStubServer.NO_POWER, "You can only delete your own comments");
		s.remove("answerComments", x -> x == c);
		return result(true, "Deleted", c.optLong("id"));
	}

	// ---------------------------------------------------------------- CommuTestActivity's two addresses

	/** web_test/user/user!save.action (multipart with photoFile) keeps a user and the photo; user!list.action lists them as HTML. */
	void webTest(HttpExchange ex, String path, Req r) throws Exception {
		if (path.startsWith("web_test/upload/")) {
			byte[] data;
			synchronized (s) {
				JSONObject u = s.byId("webTestUsers", Long.parseLong(path.substring("web_test/upload/".length()).split("/")[0]));
				data = u == null ? null : java.util.Base64.getDecoder().decode(u.optString("photo"));
			}
			if (data == null) s.send(ex, 404, "text/plain", "No such photo".getBytes(StandardCharsets.UTF_8), null);
			else s.sendBytes(ex, data, "image/png");
			ex.close();
			return;
		}
		String body, type;
		if (path.equals("web_test/user/user!save.action")) {
			JSONObject env;
			synchronized (s) {
				byte[] photo = r.files.get("photoFile");
				if (r.p("name").isEmpty() || photo == null) {
					env = o("code", LmsStubServer.UNKNOWN, "data", "A name and a photoFile are required");
				} else {
					String file = r.fileNames.get("photoFile")[0];
					JSONObject u = s.add("webTestUsers", o("clientType", r.p("clientType"), "name", r.p("name"), "sex", r.p("sex"), "age", r.l("age"),
							"remark", r.p("remark"), "photoName", file, "photoSize", photo.length, "photo", java.util.Base64.getEncoder().encodeToString(photo)));
					env = o("code", 0, "data", "Saved user " + u.optLong("id") + " (" + r.p("name") + ") with photo " + file + " of " + photo.length + " bytes");
				}
			}
			body = env.toString();
			type = "application/json; charset=UTF-8";
		} else if (path.equals("web_test/user/user!list.action")) {
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Users</title></head><body><h1>Users</h1><table>");
			synchronized (s) {
				for (JSONObject u : s.list("webTestUsers")) {
					html.append("<tr><td>").append(esc(u.optString("name"))).append("</td><td>").append(esc(u.optString("sex"))).append("</td><td>")
							.append(u.optLong("age")).append("</td><td>").append(esc(u.optString("remark"))).append("</td><td><img src=\"/web_test/upload/")
							.append(u.optLong("id")).append("/photo\" alt=\"").append(esc(u.optString("photoName"))).append("\"></td></tr>");
				}
			}
			body = html.append("</table></body></html>").toString();
			type = "text/html; charset=UTF-8";
		} else {
			s.send(ex, 404, "text/plain", ("No such address: " + path).getBytes(StandardCharsets.UTF_8), null);
			ex.close();
			return;
		}
		s.send(ex, 200, type, body.getBytes(StandardCharsets.UTF_8), null);
		ex.close();
	}

	static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
