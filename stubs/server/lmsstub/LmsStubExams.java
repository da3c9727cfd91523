// Stand-in for the LMS server: the addresses for exams and tests (paper, answers, scoring, reports, monitor).
package lmsstub;

import static lmsstub.LmsStubServer.now;
import static lmsstub.LmsStubServer.o;
import static lmsstub.LmsStubServer.set;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import lmsstub.LmsStubServer.Fail;
import lmsstub.LmsStubServer.Req;

/**
 * Stand-in for the LMS server: tests. A test module's attendance (modatt) holds the attempts; an
 * open attempt keeps the saved answers until it is handed in, and is then scored against the
 * test's stored right answers.
 */
class LmsStubExams {

	private final LmsStubServer s;

	LmsStubExams(LmsStubServer s) {
		this.s = s;
	}

	void register() {
		s.route("learn/exam!content.action", true, this::examContent);
		s.route("testmgt/test!getQuestionList.action", true, this::paper);
		s.route("testmgt/testanswer!save.action", true, this::save);
		s.route("testmgt/test!attendanceReport.action", true, this::report);
		s.route("onemgt/exam!startMonitor.action", true, this::startMonitor);
		s.route("onemgt/exam!cancelMonitor.action", true, this::cancelMonitor);
	}

	/** The handed-in attempts of a module attendance, oldest first. */
	List<JSONObject> submitted(JSONObject ma) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray at = ma.optJSONArray("attempts");
		for (int i = 0; at != null && i < at.length(); i++) if (!at.optJSONObject(i).optBoolean("open")) l.add(at.optJSONObject(i));
		return l;
	}

	private JSONObject test(long id) {
		return s.need("tests", id, LmsStubServer.NO_TEST, "This exam has no test");
	}

	private static List<JSONObject> questions(JSONObject test) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray cats = test.optJSONArray("categories");
		for (int i = 0; cats != null && i < cats.length(); i++) {
			JSONArray qs = cats.optJSONObject(i).optJSONArray("questions");
			for (int j = 0; qs != null && j < qs.length(); j++) l.add(qs.optJSONObject(j));
		}
		return l;
	}

	private static double total(JSONObject test) {
		double t = 0;
		for (JSONObject q : questions(test)) t += q.optDouble("score", 0);
		return t;
	}

	/** The course module whose test is testId, with the module row the user sees (allowEnter, prompt). */
	private JSONObject[] testModule(Req r, JSONObject act, JSONObject att, long testId) {
		JSONArray rows = s.actions.modules(r.uid(), act, att);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optInt("type") == 2 && (testId == 0 || row.optLong("id") == testId)) {
				return new JSONObject[] {LmsStubActions.moduleOf(act, row.optLong("moduleid")), row};
			}
		}
		throw new Fail(LmsStubServer.NO_TEST, act.optString("name") + " has no test");
	}

	/** ExamAnsweringInfo: the exam's detail and its test as the user stands (TestAttInfo). */
	private Object examContent(Req r) {
		JSONObject att = s.actions.myAttendance(r, r.l("id"), r.l("activityAttendance.id"));
		JSONObject act = s.actions.activity(att.optLong("activityId"));
		JSONObject[] m = testModule(r, act, att, 0);
		JSONObject t = test(m[0].optLong("id"));
		JSONObject ma = s.actions.modatt(att.optLong("id"), m[0].optLong("moduleid"));
		int done = ma == null ? 0 : submitted(ma).size();
		String status = ma == null ? "NOTSTART" : ma.optString("status");
		JSONObject info = o("id", t.optLong("id"), "modulename", m[0].optString("modulename"), "score", total(t), "passingscore", t.optDouble("passingscore", 0),
				"time", t.optInt("answerTime"), "maxattempts", t.optInt("maxattempts"), "modulestartdate", act.optString("start"),
				"moduleenddate", act.optString("end"), "description", act.optString("description"),
				"status", o("code", status, "name", LmsStubActions.attStatusName(status)), "attemptcount", done,
				"attemptdate", ma == null ? "" : ma.optString("lastattemptdate"), "finalscore", ma == null ? 0 : ma.optDouble("score", 0),
				"allowEnter", m[1].optBoolean("allowEnter"), "allowCheckResult", done > 0, "attid", ma == null ? 0 : ma.optLong("id"));
		return o("activityInfo", s.actions.detail(r.user, act), "testInfo", info);
	}

	/** The paper to answer: opens an attempt (or resumes the open one) with a monitor when the test has one. */
	private Object paper(Req r) {
		JSONObject att = s.actions.myAttendance(r, r.l("activityId"), r.l("actAttId"));
		JSONObject act = s.actions.activity(att.optLong("activityId"));
		JSONObject[] m = testModule(r, act, att, r.l("id"));
		if (!m[1].optBoolean("allowEnter")) throw new Fail(LmsStubServer.NO_POWER, m[1].optString("notAllowEnterPrompt"));
		JSONObject t = test(m[0].optLong("id"));
		JSONObject ma = s.actions.modattFor(att, m[0].optLong("moduleid"));
		JSONObject attempt = open(ma);
		if (attempt == null) {
			attempt = o("id", s.nextId(), "startTime", System.currentTimeMillis(), "open", true, "answers", new JSONObject(),
					"curAnsweredQueId", 0, "answeredQuestion", "");
			ma.optJSONArray("attempts").put(attempt);
		}
		String when = now();
		if (ma.optString("firstattemptdate").isEmpty()) set(ma, "firstattemptdate", when);
		set(att, "lastAttemptDate", when);
		if ("NOTSTART".equals(att.optString("status"))) set(att, "status", "P");
		long monitorId = 0;
		if (t.optBoolean("monitor")) {
			final long aid = attempt.optLong("id");
			JSONObject mon = s.first("monitors", x -> x.optLong("attemptId") == aid);
			if (mon == null) {
				mon = s.add("monitors", o("attemptId", aid, "userId", r.uid(), "activityId", act.optLong("id"), "status", "ACTIVE",
						"forcesubmit", false, "addtimemin", 0, "lastSeen", when));
			}
			monitorId = mon.optLong("id");
		}
		JSONObject rep = sheet(t, attempt, true);
		set(rep, "actAttId", att.optLong("id"));
		set(rep, "monitorid", monitorId);
		set(rep, "currentPage", 0);
		set(rep, "pageCount", submitted(ma).size());
		return rep;
	}

	private static JSONObject open(JSONObject ma) {
		JSONArray at = ma.optJSONArray("attempts");
		for (int i = 0; at != null && i < at.length(); i++) if (at.optJSONObject(i).optBoolean("open")) return at.optJSONObject(i);
		return null;
	}

	/** TestInfo of a test; the remaining seconds count from the attempt's start. */
	private static JSONObject testInfo(JSONObject t, JSONObject attempt) {
		int minutes = t.optInt("answerTime");
		long remaining = 0;
		if (minutes > 0 && attempt.optBoolean("open")) {
			remaining = Math.max(1, minutes * 60L - (System.currentTimeMillis() - attempt.optLong("startTime")) / 1000);
		}
		return o("id", t.optLong("id"), "answerTime", minutes, "remainingTime", remaining, "userName", t.optString("userName"),
				"formatDate", t.optString("createdate"), "formatPassingscore", t.optDouble("passingscore", 0), "formatScore", total(t),
				"answernextque", t.optBoolean("answernextque"), "answerquetime", t.optInt("answerquetime"), "commitmode", t.optInt("commitmode"),
				"generatemode", t.optInt("generatemode"), "surveyind", t.optBoolean("surveyind"));
	}

	/**
	 * TestDetailReport of an attempt: categories with their questions; while testing without the right
	 * answers (a fill-in question's answer then only gives each blank's length), afterwards with them,
	 * my answers, the scores and how often each question was answered right.
	 */
	private JSONObject sheet(JSONObject t, JSONObject attempt, boolean testing) {
		JSONObject answers = attempt.optJSONObject("answers");
		JSONArray cats = new JSONArray();
		JSONArray tcats = t.optJSONArray("categories");
		int answered = 0;
		for (int i = 0; tcats != null && i < tcats.length(); i++) {
			JSONObject c = tcats.optJSONObject(i);
			JSONArray qs = c.optJSONArray("questions");
			JSONArray outQs = new JSONArray();
			JSONArray inputs = new JSONArray();
			double got = 0, max = 0;
			int catAnswered = 0;
			for (int j = 0; qs != null && j < qs.length(); j++) {
				JSONObject q = qs.optJSONObject(j);
				String mine = answers == null ? "" : answers.optString(String.valueOf(q.optLong("id")));
				if (!mine.isEmpty()) catAnswered++;
				double score = score(q, mine, t.optBoolean("surveyind"));
				got += score;
				max += q.optDouble("score", 0);
				outQs.put(question(t, q, mine, score, testing));
				if ("F".equals(q.optString("qtypecode"))) {
					JSONArray sub = new JSONArray();
					for (int b = 1; b <= blanks(q); b++) sub.put(q.optLong("id") + "_" + b);
					inputs.put(sub.toString());
				} else {
					inputs.put(String.valueOf(q.optLong("id")));
				}
			}
			answered += catAnswered;
			JSONObject cat = o("categoryId", c.optLong("categoryId"), "questionTypeCode", c.optString("questionTypeCode"),
					"questionTypeText", c.optString("questionTypeText"), "displaytitle", c.optBoolean("displaytitle"),
					"questionInputList", inputs, "answeredNumber", catAnswered, "totalScore", max, "questionList", outQs);
			if (!testing) set(cat, "finalScore", got);
			cats.put(cat);
		}
		return o("startTime", attempt.optLong("startTime"), "actatthisid", attempt.optLong("id"), "curAnsweredQueId", attempt.optLong("curAnsweredQueId"),
				"answeredQuestion", attempt.optString("answeredQuestion"), "answeredQueCnt", answered, "categoryQuestionList", cats,
				"testInfo", testInfo(t, attempt), "testing", testing);
	}

	private static int blanks(JSONObject q) {
		JSONArray right = q.optJSONArray("right");
		return right == null ? 0 : right.length();
	}

	private static Set<Long> ids(String json) {
		Set<Long> set = new HashSet<>();
		try {
			JSONArray a = new JSONArray(json);
			for (int i = 0; i < a.length(); i++) set.add(a.optLong(i));
		} catch (Exception e) {
			// not an answer
		}
		return set;
	}

	private static List<String> texts(String json) {
		List<String> l = new ArrayList<>();
		try {
			JSONArray a = new JSONArray(json);
			for (int i = 0; i < a.length(); i++) l.add(a.optString(i).trim());
		} catch (Exception e) {
			// not an answer
		}
		return l;
	}

	/** The points an answer earns: choices and true/false all or nothing, blanks in proportion, short answers when they hold the key word. */
	static double score(JSONObject q, String mine, boolean survey) {
		if (survey || mine == null || mine.isEmpty()) return 0;
		double full = q.optDouble("score", 0);
		JSONArray right = q.optJSONArray("right");
		switch (q.optString("qtypecode")) {
			case "S":
			case "M":
			case "N": {
				Set<Long> want = new HashSet<>();
				for (int i = 0; right != null && i < right.length(); i++) want.add(right.optLong(i));
				return !want.isEmpty() && want.equals(ids(mine)) ? full : 0;
			}
			case "J":
				return q.optString("right").equals(mine) ? full : 0;
			case "F": {
				List<String> got = texts(mine);
				int ok = 0;
				for (int i = 0; right != null && i < right.length(); i++) {
					if (i < got.size() && got.get(i).equalsIgnoreCase(right.optString(i).trim())) ok++;
				}
				return right == null || right.length() == 0 ? 0 : Math.round(full * ok / right.length() * 10) / 10.0;
			}
			case "Q": {
				String key = q.optString("right").trim().toLowerCase(Locale.ROOT);
				return !key.isEmpty() && mine.toLowerCase(Locale.ROOT).contains(key) ? full : 0;
			}
			default:
				return 0;
		}
	}

	/** One QuestionInfo. */
	private JSONObject question(JSONObject t, JSONObject q, String mine, double score, boolean testing) {
		String type = q.optString("qtypecode");
		JSONObject out = o("id", q.optLong("id"), "qtypecode", type, "score", q.optDouble("score", 0), "text", q.optString("text"),
				"answertext", mine, "answerRows", q.optInt("answerRows"));
		JSONArray right = q.optJSONArray("right");
		if ("S".equals(type) || "M".equals(type) || "N".equals(type)) {
			Set<Long> want = new HashSet<>(), chosen = ids(mine);
			for (int i = 0; right != null && i < right.length(); i++) want.add(right.optLong(i));
			JSONArray opts = new JSONArray();
			StringBuilder labels = new StringBuilder();
			JSONArray qo = q.optJSONArray("options");
			for (int i = 0; qo != null && i < qo.length(); i++) {
				JSONObject op = qo.optJSONObject(i);
				opts.put(o("chopId", op.optLong("chopId"), "chopLabel", op.optString("chopLabel"), "chopText", op.optString("chopText"),
						"checked", !testing && chosen.contains(op.optLong("chopId"))));
				if (want.contains(op.optLong("chopId"))) labels.append(labels.length() > 0 ? " " : "").append(op.optString("chopLabel"));
			}
			set(out, "choiceOption", o("choiceAnswer", testing ? "" : labels.toString(), "choiceOptionList", opts));
			if (!testing) set(out, "answer", labels.toString());
		} else if ("F".equals(type)) {
			StringBuilder answer = new StringBuilder();
			JSONArray blanks = new JSONArray();
			for (int i = 0; right != null && i < right.length(); i++) {
				String word = right.optString(i);
				answer.append(i > 0 ? "|_|_|" : "").append(testing ? "" : word).append("|-|-|").append(Math.max(5, word.length()));
				blanks.put(testing ? "" : word);
			}
			set(out, "answer", answer.toString());
			set(out, "fillBlankOptionList", blanks);
		} else if (!testing) {
			set(out, "answer", q.optString("right"));
		}
		if (!testing) {
			set(out, "finalscore", score);
			set(out, "correctindicator", !t.optBoolean("surveyind") && score > 0 && score >= q.optDouble("score", 0));
			set(out, "correctpersent", rightPercent(t, q));
		}
		return out;
	}

	/** How many of all handed-in attempts at the test got the question fully right, in percent. */
	private double rightPercent(JSONObject t, JSONObject q) {
		int all = 0, ok = 0;
		for (JSONObject act : s.list("activities")) {
			JSONArray mods = act.optJSONArray("modules");
			for (int i = 0; mods != null && i < mods.length(); i++) {
				JSONObject m = mods.optJSONObject(i);
				if (m.optInt("type") != 2 || m.optLong("id") != t.optLong("id")) continue;
				for (JSONObject ma : s.where("modatts", x -> x.optLong("moduleid") == m.optLong("moduleid"))) {
					for (JSONObject at : submitted(ma)) {
						all++;
						JSONObject ans = at.optJSONObject("answers");
						double sc = score(q, ans == null ? "" : ans.optString(String.valueOf(q.optLong("id"))), false);
						if (sc > 0 && sc >= q.optDouble("score", 0)) ok++;
					}
				}
			}
		}
		return all == 0 ? 0 : Math.round(ok * 1000.0 / all) / 10.0;
	}

	/** The user's attempt actatthisid, with its module attendance, attendance, activity and test. */
	private JSONObject[] attempt(Req r) {
		long aid = r.l("actatthisid");
		for (JSONObject ma : s.where("modatts", x -> x.optLong("userId") == r.uid())) {
			JSONArray at = ma.optJSONArray("attempts");
			for (int i = 0; at != null && i < at.length(); i++) {
				if (at.optJSONObject(i).optLong("id") != aid) continue;
				JSONObject att = s.byId("attendances", ma.optLong("attId"));
				JSONObject act = s.actions.activity(att.optLong("activityId"));
				JSONObject m = LmsStubActions.moduleOf(act, ma.optLong("moduleid"));
				return new JSONObject[] {at.optJSONObject(i), ma, att, act, test(m.optLong("id"))};
			}
		}
		throw new Fail(LmsStubServer.NOT_EXIST, "This attempt does not exist");
	}

	/**
	 * Keeps the answers the form sends (sin_que_, multi_que_, unmu_que_: option ids joined by "~";
	 * fill_que_&lt;id&gt;_&lt;n&gt;; jurge_que_: R or W; word_que_: text). autoCommit=true keeps the attempt
	 * open; otherwise it is scored, closed, and the module, the attendance and the monitor follow.
	 */
	private Object save(Req r) {
		JSONObject[] x = attempt(r);
		JSONObject attempt = x[0], ma = x[1], att = x[2], act = x[3], t = x[4];
		if (!attempt.optBoolean("open")) throw new Fail(LmsStubServer.UNKNOWN, "This attempt was already handed in");
		JSONObject answers = new JSONObject();
		for (JSONObject q : questions(t)) {
			String id = String.valueOf(q.optLong("id"));
			String type = q.optString("qtypecode");
			String value = "";
			if ("S".equals(type) || "M".equals(type) || "N".equals(type)) {
				String key = ("S".equals(type) ? "sin_que_" : "M".equals(type) ? "multi_que_" : "unmu_que_") + id;
				if (r.has(key)) {
					JSONArray ids = new JSONArray();
					for (String v : r.p(key).split("~")) if (!v.trim().isEmpty()) ids.put(Long.parseLong(v.trim()));
					value = ids.toString();
				}
			} else if ("F".equals(type)) {
				JSONArray words = new JSONArray();
				boolean any = false;
				for (int b = 1; b <= blanks(q); b++) {
					String w = r.p("fill_que_" + id + "_" + b);
					any |= !w.isEmpty();
					words.put(w);
				}
				if (any) value = words.toString();
			} else if ("J".equals(type)) {
				value = r.p("jurge_que_" + id);
			} else if ("Q".equals(type)) {
				value = r.p("word_que_" + id);
			}
			if (!value.isEmpty()) set(answers, id, value);
		}
		set(attempt, "answers", answers);
		if (r.has("curAnsweredQueId")) set(attempt, "curAnsweredQueId", r.l("curAnsweredQueId"));
		if (r.has("answeredQuestion")) set(attempt, "answeredQuestion", r.p("answeredQuestion"));
		if ("true".equals(r.p("autoCommit"))) {
			return o("msg", "Your answers were saved", "startTime", attempt.optLong("startTime"), "actatthisid", attempt.optLong("id"));
		}
		boolean survey = t.optBoolean("surveyind");
		double got = 0;
		for (JSONObject q : questions(t)) got += score(q, answers.optString(String.valueOf(q.optLong("id"))), survey);
		String when = now();
		set(attempt, "open", false);
		set(attempt, "score", got);
		set(attempt, "commitTime", when);
		double best = 0, lowest = got;
		for (JSONObject at : submitted(ma)) {
			best = Math.max(best, at.optDouble("score", 0));
			lowest = Math.min(lowest, at.optDouble("score", 0));
		}
		boolean passed = survey || best >= t.optDouble("passingscore", 0);
		set(ma, "score", best);
		set(ma, "maxscore", best);
		set(ma, "minscore", lowest);
		set(ma, "status", passed ? "C" : "F");
		set(ma, "attemptcount", submitted(ma).size());
		set(ma, "lastattemptdate", when);
		set(att, "lastAttemptDate", when);
		s.actions.recompute(att);
		for (JSONObject mon : s.where("monitors", mo -> mo.optLong("attemptId") == attempt.optLong("id"))) set(mon, "status", "SUBMITTED");
		String msg = survey ? "Thank you for your answers"
				: "Handed in. Your score: " + fmt(got) + " of " + fmt(total(t)) + " (" + (got >= t.optDouble("passingscore", 0) ? "passed" : "not passed") + ")";
		return o("msg", msg, "startTime", attempt.optLong("startTime"), "actatthisid", attempt.optLong("id"));
	}

	static String fmt(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	/** A handed-in attempt of module attendance actTestAttId: page 0 the latest, page n the n-th. */
	private Object report(Req r) {
		long id = r.l("actTestAttId");
		JSONObject ma = s.first("modatts", x -> x.optLong("id") == id && x.optLong("userId") == r.uid());
		if (ma == null) throw new Fail(LmsStubServer.NOT_EXIST, "There is no result to show");
		List<JSONObject> done = submitted(ma);
		if (done.isEmpty()) throw new Fail(LmsStubServer.UNKNOWN, "No answers have been handed in yet");
		int page = (int) Math.min(r.l("page"), done.size());
		JSONObject attempt = done.get(page <= 0 ? done.size() - 1 : page - 1);
		JSONObject att = s.byId("attendances", ma.optLong("attId"));
		JSONObject act = s.actions.activity(att.optLong("activityId"));
		JSONObject t = test(LmsStubActions.moduleOf(act, ma.optLong("moduleid")).optLong("id"));
		JSONObject rep = sheet(t, attempt, false);
		double score = attempt.optDouble("score", 0);
		set(rep, "actAttId", att.optLong("id"));
		set(rep, "testCommitTime", attempt.optString("commitTime"));
		set(rep, "assessor", t.optBoolean("surveyind") ? "" : "Automatic");
		set(rep, "assesstime", t.optBoolean("surveyind") ? "" : attempt.optString("commitTime"));
		set(rep, "myStatus", t.optBoolean("surveyind") ? "Completed" : score >= t.optDouble("passingscore", 0) ? "Passed" : "Not passed");
		set(rep, "myScore", score);
		set(rep, "currentPage", Math.max(0, page));
		set(rep, "pageCount", done.size());
		return rep;
	}

	private JSONObject monitor(Req r) {
		JSONObject mon = s.first("monitors", x -> x.optLong("id") == r.l("id") && x.optLong("userId") == r.uid());
		if (mon == null) throw new Fail(LmsStubServer.NOT_EXIST, "No such monitor");
		return mon;
	}

	/** The monitor's orders (forcesubmit, addtimemin), which a test may change in the state. */
	private Object startMonitor(Req r) {
		JSONObject mon = monitor(r);
		set(mon, "lastSeen", now());
		return o("id", mon.optLong("id"), "forcesubmit", mon.optBoolean("forcesubmit"), "addtimemin", mon.optInt("addtimemin"));
	}

	private Object cancelMonitor(Req r) {
		JSONObject mon = monitor(r);
		set(mon, "status", "CANCELLED");
		return "cancelled";
	}
}
