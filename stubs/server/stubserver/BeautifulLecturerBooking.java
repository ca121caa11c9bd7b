/* Replacement server location beautiful/index/getBeautifulLecturer: lecturers, lessons, open classes, schools, reviews and the students' bookings (helpers shared by the booking classes). */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each handler takes the request parameters as a map and returns a JSON string from State.ok or
 * State.fail, reading and changing the shared lists from State.list in place, since find and rows
 * return the stored rows themselves. Lecturer figures are not stored: lecturerInfo works them out
 * on each call from comments and bookings, averaging the comment scores with rounding, and
 * getBeautifulLecturer ranks by avg times 10000 plus praise, so for example avg 90 with 3 praises
 * scores 900003. The first time books() or seedTimes reads a row, it turns the row's relative seed
 * times into epoch seconds and keeps the result in that row. status() reports a confirmed booking
 * whose start time has passed as 3. addLecturerBook accepts only the code that sendMobileVerify
 * last stored for that phone, and removes it afterwards, so each code books only once. In num, a
 * missing or non-numeric parameter falls back to the given default, and page counts pages from 1,
 * never reporting fewer than one.
 */
public class BeautifulLecturerBooking {

	/** Top lecturers by average score, then praise; "num" of them. */
	public String getBeautifulLecturer(Map<String, String> request) throws JSONException {
		List<JSONObject> all = list(State.list("lecturers"));
		final Map<String, Integer> rank = new HashMap<String, Integer>();
		for (JSONObject l : all) {
			rank.put(l.getString("lecturer_id"), num(lecturerInfo(l).getString("avg"), 0) * 10000 + l.optInt("praise"));
		}
		Collections.sort(all, (a, b) -> rank.get(b.optString("lecturer_id")) - rank.get(a.optString("lecturer_id")));
		JSONArray result = new JSONArray();
		for (int i = 0; i < all.size() && i < num(request.get("num"), 6); i++) {
			JSONObject l = lecturerInfo(all.get(i));
			result.put(new JSONObject().put("lecturer_id", l.get("lecturer_id")).put("lecturer_name", l.get("lecturer_name"))
					.put("lecturer_sn", l.get("lecturer_sn")).put("avg", l.get("avg")).put("praise", l.get("praise"))
					.put("count", l.get("count")).put("lecturer_new_image", picDomain() + l.getString("image")));
		}
		return State.ok(result);
	}

	/** The schools by their number of bookings (cancelled ones not counted), most first. */
	public String schoolRank(Map<String, String> request) throws JSONException {
		List<JSONObject> ranks = new ArrayList<JSONObject>();
		JSONArray schools = State.list("schools");
		for (int i = 0; i < schools.length(); i++) {
			int count = 0;
			for (JSONObject b : books()) {
				count += b.getString("school_id").equals(schools.getJSONObject(i).getString("id")) && !"4".equals(status(b)) ? 1 : 0;
			}
			if (count > 0) {
				ranks.add(new JSONObject().put("school", schools.getJSONObject(i).getString("school")).put("count", count));
			}
		}
		Collections.sort(ranks, (a, b) -> b.optInt("count") - a.optInt("count"));
		return State.ok(new JSONArray(ranks));
	}

	/** The open classes, "num" a page. */
	public String openClass(Map<String, String> request) throws JSONException {
		return page(new JSONArray(State.list("open_classes").toString()), request, num(request.get("num"), 5));
	}

	public String getOpenClassInfo(Map<String, String> request) throws JSONException {
		JSONObject open = find("open_classes", "id", request.get("tid"));
		return open == null ? State.fail("1", "公开课不存在") : State.ok(open);
	}

	/** The lessons (picture pages) of one class type. */
	public String getLesson(Map<String, String> request) throws JSONException {
		return State.ok(rows("lessons", "class_type", request.get("class_type")));
	}

	/** Lecturers whose name holds "name", of the school "school" when given, 6 a page. */
	public String search(Map<String, String> request) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject l : list(State.list("lecturers"))) {
			String school = request.get("school") == null ? "" : request.get("school");
			if (l.getString("lecturer_name").contains(request.get("name") == null ? "" : request.get("name"))
					&& (school.isEmpty() || school.equals(l.getString("school_id")))) {
				JSONObject info = lecturerInfo(l);
				JSONObject s = schoolInfo(l.getString("school_id"));
				data.put(new JSONObject().put("lecturer_id", info.get("lecturer_id")).put("lecturer_name", info.get("lecturer_name"))
						.put("lecturer_sn", info.get("lecturer_sn")).put("avg", info.get("avg")).put("praise", info.get("praise"))
						.put("comment_count", info.get("count")).put("lecturer_new_image", picDomain() + l.getString("image"))
						.put("school_code", s.get("id")).put("school_name", s.get("school"))
						.put("province_code", s.get("province_id")).put("province_name", s.get("province_name"))
						.put("city_code", s.get("city_id")).put("city", s.get("city_name")));
			}
		}
		JSONObject reply = new JSONObject(page(data, request, 6));
		JSONArray pageRows = reply.getJSONArray("result");
		return reply.put("result", new JSONObject().put("picDomainLc", picDomain()).put("data", pageRows)).toString();
	}

	/** The schools where lecturers teach whose name holds "school_name". */
	public String getLecturerSchool(Map<String, String> request) throws JSONException {
		JSONArray result = new JSONArray();
		JSONArray schools = schools(request.get("school_name"));
		for (int i = 0; i < schools.length(); i++) {
			if (rows("lecturers", "school_id", schools.getJSONObject(i).getString("id")).length() > 0) {
				result.put(schools.getJSONObject(i));
			}
		}
		return result.length() == 0 ? State.fail("1", "没有找到该学校的讲师") : State.ok(result);
	}

	/** Every school whose name holds "school_name". */
	public String getSchool(Map<String, String> request) throws JSONException {
		JSONArray result = schools(request.get("school_name"));
		return result.length() == 0 ? State.fail("1", "没有找到该学校") : State.ok(result);
	}

	public String lecturerDetail(Map<String, String> request) throws JSONException {
		JSONObject l = find("lecturers", "lecturer_id", request.get("lecturer_id"));
		if (l == null) {
			return State.fail("1", "讲师不存在");
		}
		JSONObject info = lecturerInfo(l);
		return State.ok(info.put("picDomainLc", picDomain()).put("lecturer_new_image", l.getString("image")));
	}

	/** The comments of the lecturer numbered "sn", newest first, 5 a page. */
	public String getLcComment(Map<String, String> request) throws JSONException {
		JSONObject l = find("lecturers", "lecturer_sn", request.get("sn"));
		if (l == null) {
			return State.fail("1", "讲师不存在");
		}
		JSONArray mine = rows("lecturer_comments", "lecturer_id", l.getString("lecturer_id"));
		JSONArray newest = new JSONArray();
		for (int i = mine.length() - 1; i >= 0; i--) {
			newest.put(mine.get(i));
		}
		return page(newest, request, 5);
	}

	/** One praise a user for a lecturer. */
	public String addLcPraise(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		JSONObject l = find("lecturers", "lecturer_id", request.get("lecturer_id"));
		if (user == null || l == null) {
			return State.fail("1", user == null ? "请先登录" : "讲师不存在");
		}
		JSONArray praises = State.list("lecturer_praises");
		for (int i = 0; i < praises.length(); i++) {
			if (praises.getJSONObject(i).getString("userid").equals(user.getString("userid"))
					&& praises.getJSONObject(i).getString("lecturer_id").equals(l.getString("lecturer_id"))) {
				return State.fail("2", "您已经赞过该讲师了");
			}
		}
		praises.put(new JSONObject().put("userid", user.getString("userid")).put("lecturer_id", l.getString("lecturer_id")));
		l.put("praise", l.optInt("praise") + 1);
		return ok("", "点赞成功");
	}

	/** A student's review: score 0 to 100 and text. */
	public String addLcComment(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		JSONObject l = find("lecturers", "lecturer_id", request.get("lecturer_id"));
		if (user == null || !"1".equals(user.optString("role"))) {
			return State.fail("1", "请用学生账号登录后评价");
		}
		int score = num(request.get("score"), -1);
		if (l == null || score < 0 || score > 100 || request.get("comment") == null || request.get("comment").trim().isEmpty()) {
			return State.fail("2", l == null ? "讲师不存在" : "请填写0到100的评分和评价内容");
		}
		State.list("lecturer_comments").put(new JSONObject().put("lecturer_id", l.getString("lecturer_id"))
				.put("member_uname", user.getString("username")).put("user_lv_id", user.optString("memberlevel"))
				.put("score", String.valueOf(score)).put("content", request.get("comment"))
				.put("ctime", format(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss")));
		return ok("", "评价成功");
	}

	/** Sends (here: keeps in "sms_codes") a 6-digit code for the mobile number. */
	public String sendMobileVerify(Map<String, String> request) throws JSONException {
		String mobile = request.get("mobile") == null ? "" : request.get("mobile");
		if (State.user(request) == null || !mobile.matches("1\\d{10}")) {
			return State.fail("1", State.user(request) == null ? "请先登录" : "手机号码格式不正确");
		}
		String code = String.format("%06d", new Random().nextInt(1000000));
		JSONObject sms = find("sms_codes", "mobile", mobile);
		if (sms == null) {
			State.list("sms_codes").put(sms = new JSONObject().put("mobile", mobile));
		}
		sms.put("code", code);
		return ok(new JSONObject().put("mobile", mobile), "验证码已发送，请注意查收");
	}

	/** A student's booking (pending, status 1) at a school, checked against the SMS code of the phone. */
	public String addLecturerBook(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null || !"1".equals(user.optString("role"))) {
			return State.fail("1", "请用学生账号登录后约课");
		}
		JSONObject sms = find("sms_codes", "mobile", request.get("mobile_phone"));
		if (sms == null || !sms.getString("code").equals(request.get("verify"))) {
			return State.fail("2", "验证码不正确");
		}
		JSONObject school = find("schools", "id", request.get("school_id"));
		if (school == null || blank(request.get("student")) || blank(request.get("class_type"))) {
			return State.fail("3", school == null ? "请选择学校" : "请填写姓名并选择约课类型");
		}
		if (num(request.get("people_num"), 0) < 1) {
			return State.fail("4", "请填写上课人数");
		}
		JSONArray books = State.list("lecturer_books");
		String id = String.valueOf(5001 + books.length());
		books.put(new JSONObject().put("id", id).put("userid", user.getString("userid")).put("student", request.get("student"))
				.put("mobile_phone", request.get("mobile_phone")).put("school_id", school.getString("id"))
				.put("people_num", String.valueOf(num(request.get("people_num"), 0))).put("class_type", request.get("class_type"))
				.put("remark", request.get("remark") == null ? "" : request.get("remark")).put("status", "1")
				.put("create_time", String.valueOf(System.currentTimeMillis() / 1000)));
		sms.remove("code");
		return ok(new JSONObject().put("id", id), "约课成功，联络员会尽快为您安排讲师");
	}

	// ---- helpers shared by LecturerBooking, LoginBooking and TrialLoginBooking ----

	/** Success with its own message. */
	static String ok(Object result, String message) throws JSONException {
		return new JSONObject(State.ok(result)).put("message", message).toString();
	}

	static JSONObject find(String list, String key, String value) throws JSONException {
		JSONArray rows = State.list(list);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONArray rows(String list, String key, String value) throws JSONException {
		JSONArray rows = State.list(list);
		JSONArray result = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				result.put(rows.getJSONObject(i));
			}
		}
		return result;
	}

	/** One page ("page", from 1) of size rows, with the number of pages under "page". */
	static String page(JSONArray all, Map<String, String> request, int size) throws JSONException {
		int page = Math.max(1, num(request.get("page"), 1));
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * size; i < all.length() && i < page * size; i++) {
			result.put(all.get(i));
		}
		return new JSONObject(State.ok(result)).put("page", Math.max(1, (all.length() + size - 1) / size)).toString();
	}

	static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String format(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(seconds * 1000);
	}

	/** Seed times relative to now: "M/D HH:mm" (day D of this month + M) or "Nd HH:mm" (today + N days), in seconds. */
	static long seedTime(String spec) {
		Calendar c = Calendar.getInstance();
		Matcher m = Pattern.compile("([+-]?\\d+)(?:/(\\d+)|d) (\\d+):(\\d+)").matcher(spec);
		m.matches();
		if (m.group(2) == null) {
			c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
		} else {
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, Integer.parseInt(m.group(1)));
			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(2)));
		}
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
		c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** The rows of the list, their seed times under spec (as seedTime reads them) turned into seconds under key. */
	static JSONArray seedTimes(String list, String spec, String key) throws JSONException {
		JSONArray rows = State.list(list);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).has(spec)) {
				rows.getJSONObject(i).put(key, String.valueOf(seedTime((String) rows.getJSONObject(i).remove(spec))));
			}
		}
		return rows;
	}

	/** The bookings, their seed times turned into seconds (create_time; confirm_start once a lecturer is assigned). */
	static List<JSONObject> books() throws JSONException {
		JSONArray rows = State.list("lecturer_books");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject b = rows.getJSONObject(i);
			if (b.has("created")) {
				b.put("create_time", String.valueOf(seedTime((String) b.remove("created"))));
			}
			if (b.has("start")) {
				b.put("confirm_start", String.valueOf(seedTime((String) b.remove("start"))));
			}
			result.add(b);
		}
		return result;
	}

	/** 1 pending, 2 confirmed, 3 finished (confirmed and its time passed), 4 cancelled. */
	static String status(JSONObject book) {
		if ("2".equals(book.optString("status")) && num(book.optString("confirm_start"), 0) < System.currentTimeMillis() / 1000) {
			return "3";
		}
		return book.optString("status");
	}

	static String picDomain() {
		return State.data().optString("lecturer_pic_domain");
	}

	/** A school with its province and city names. */
	static JSONObject schoolInfo(String id) throws JSONException {
		JSONObject s = new JSONObject(find("schools", "id", id).toString());
		JSONObject province = find("regions", "id", s.getString("province_id"));
		JSONObject city = find("regions", "id", s.getString("city_id"));
		return s.put("province_name", province == null ? "" : province.getString("region_name"))
				.put("city_name", city == null ? "" : city.getString("region_name"));
	}

	private static JSONArray schools(String name) throws JSONException {
		JSONArray schools = State.list("schools");
		JSONArray result = new JSONArray();
		for (int i = 0; i < schools.length(); i++) {
			if (schools.getJSONObject(i).getString("school").contains(name == null ? "" : name.trim())) {
				result.put(schoolInfo(schools.getJSONObject(i).getString("id")));
			}
		}
		return result;
	}

	/** A lecturer with the figures the screens show: avg/mean_score, count (comments), yyCount (bookings). */
	static JSONObject lecturerInfo(JSONObject l) throws JSONException {
		JSONArray comments = rows("lecturer_comments", "lecturer_id", l.getString("lecturer_id"));
		int sum = 0;
		for (int i = 0; i < comments.length(); i++) {
			sum += num(comments.getJSONObject(i).getString("score"), 0);
		}
		int books = 0;
		for (JSONObject b : books()) {
			books += l.getString("lecturer_id").equals(b.optString("lecturer_id")) && !"4".equals(status(b)) ? 1 : 0;
		}
		String avg = String.valueOf(comments.length() == 0 ? 0 : Math.round((float) sum / comments.length()));
		return new JSONObject(l.toString()).put("avg", avg).put("mean_score", avg).put("count", String.valueOf(comments.length()))
				.put("yyCount", String.valueOf(books)).put("praise", String.valueOf(l.optInt("praise")));
	}

	private static List<JSONObject> list(JSONArray rows) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			all.add(rows.getJSONObject(i));
		}
		return all;
	}
}
