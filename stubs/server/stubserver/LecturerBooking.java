/* Replacement server location beautiful/index/lecturer: the liaison manager's schools, team and bookings (assign, reschedule, cancel, calendar) and the lecturer's bookings and earnings. */
package stubserver;

import static stubserver.BeautifulLecturerBooking.books;
import static stubserver.BeautifulLecturerBooking.find;
import static stubserver.BeautifulLecturerBooking.num;
import static stubserver.BeautifulLecturerBooking.ok;
import static stubserver.BeautifulLecturerBooking.page;
import static stubserver.BeautifulLecturerBooking.rows;
import static stubserver.BeautifulLecturerBooking.status;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LecturerBooking {

	/** The schools the liaison manager covers. */
	public String getMyLecturerSchool(Map<String, String> request) throws JSONException {
		JSONObject user = liaison(request);
		if (user == null) {
			return State.fail("1", "请用联络员账号登录");
		}
		JSONArray result = new JSONArray();
		JSONArray mine = rows("liaison_schools", "userid", user.getString("userid"));
		for (int i = 0; i < mine.length(); i++) {
			JSONObject s = BeautifulLecturerBooking.schoolInfo(mine.getJSONObject(i).getString("school_id"));
			result.put(new JSONObject().put("lecturer_id", s.get("id")).put("region_name", s.get("city_name")).put("school", s.get("school")));
		}
		return State.ok(result);
	}

	/** The liaison manager's lecturers by their number of bookings, most first. */
	public String lecturerBookRank(Map<String, String> request) throws JSONException {
		JSONObject user = liaison(request);
		if (user == null) {
			return State.fail("1", "请用联络员账号登录");
		}
		List<JSONObject> ranks = new ArrayList<JSONObject>();
		JSONArray team = rows("lecturers", "liaison", user.getString("userid"));
		for (int i = 0; i < team.length(); i++) {
			int count = 0;
			for (JSONObject b : books()) {
				count += team.getJSONObject(i).getString("lecturer_id").equals(b.optString("lecturer_id")) && !"4".equals(status(b)) ? 1 : 0;
			}
			ranks.add(new JSONObject().put("lecturer_name", team.getJSONObject(i).getString("lecturer_name")).put("count", count));
		}
		Collections.sort(ranks, (a, b) -> b.optInt("count") - a.optInt("count"));
		return State.ok(new JSONArray(ranks));
	}

	/** The schools of a city (region_id: its province, region_id2: the city). */
	public String getRegionSchool(Map<String, String> request) throws JSONException {
		JSONArray schools = rows("schools", "city_id", request.get("city_id"));
		JSONArray result = new JSONArray();
		for (int i = 0; i < schools.length(); i++) {
			JSONObject s = schools.getJSONObject(i);
			result.put(new JSONObject().put("id", s.get("id")).put("school", s.get("school"))
					.put("region_id", s.get("province_id")).put("region_id2", s.get("city_id")));
		}
		return result.length() == 0 ? State.fail("1", "该城市暂无学校") : State.ok(result);
	}

	/** Adds the chosen schools (JSON array of school_id) to the liaison manager's, with the period. */
	public String addLecturerSchool(Map<String, String> request) throws JSONException {
		JSONObject user = liaison(request);
		if (user == null) {
			return State.fail("1", "请用联络员账号登录");
		}
		JSONArray chosen = new JSONArray(request.get("school") == null ? "[]" : request.get("school"));
		long start = num(request.get("start_time"), -1);
		long end = num(request.get("end_time"), -1);
		if (chosen.length() == 0 || start < 0 || end < start) {
			return State.fail("2", chosen.length() == 0 ? "请选择要更新的学校" : "请选择正确的开始和结束日期");
		}
		for (int i = 0; i < chosen.length(); i++) {
			String id = chosen.getJSONObject(i).optString("school_id");
			if (find("schools", "id", id) == null) {
				return State.fail("3", "学校不存在");
			}
			JSONObject row = null;
			JSONArray mine = rows("liaison_schools", "userid", user.getString("userid"));
			for (int j = 0; j < mine.length(); j++) {
				row = mine.getJSONObject(j).getString("school_id").equals(id) ? mine.getJSONObject(j) : row;
			}
			if (row == null) {
				State.list("liaison_schools").put(row = new JSONObject().put("userid", user.getString("userid")).put("school_id", id));
			}
			row.put("start_time", String.valueOf(start)).put("end_time", String.valueOf(end));
		}
		return ok("", "校区更新成功");
	}

	/** The bookings at the liaison manager's schools of one status (and day, when given), newest first, 10 a page. */
	public String lecturerBookList(Map<String, String> request) throws JSONException {
		JSONObject user = liaison(request);
		if (user == null) {
			return State.fail("1", "请用联络员账号登录");
		}
		JSONArray result = new JSONArray();
		for (JSONObject b : newest(mine(user))) {
			if (status(b).equals(request.get("status")) && (request.get("day") == null || request.get("day").isEmpty()
					|| request.get("day").equals(day(b)))) {
				result.put(row(b));
			}
		}
		return page(result, request, 10);
	}

	/** The lecturers of the liaison manager's team. */
	public String getTeamLecturer(Map<String, String> request) throws JSONException {
		JSONObject user = liaison(request);
		if (user == null) {
			return State.fail("1", "请用联络员账号登录");
		}
		JSONArray team = rows("lecturers", "liaison", user.getString("userid"));
		JSONArray result = new JSONArray();
		for (int i = 0; i < team.length(); i++) {
			result.put(new JSONObject().put("lecturer_id", team.getJSONObject(i).get("lecturer_id"))
					.put("lecturer_name", team.getJSONObject(i).get("lecturer_name")));
		}
		return State.ok(result);
	}

	/** Confirms a pending booking: a lecturer of the team, a future time ("yyyy-MM-dd H:m") and an address. */
	public String assignLecturer(Map<String, String> request) throws JSONException {
		JSONObject book = myBook(request, "1");
		if (book == null) {
			return State.fail("1", "该约课不能指派");
		}
		JSONObject lecturer = find("lecturers", "lecturer_id", request.get("teacher_id"));
		if (lecturer == null || !lecturer.getString("liaison").equals(liaison(request).getString("userid"))) {
			return State.fail("2", "请选择您团队的讲师");
		}
		long time = time(request.get("time"));
		if (time < System.currentTimeMillis() / 1000 || BeautifulLecturerBooking.blank(request.get("address"))) {
			return State.fail("3", time < 0 ? "上课时间不正确" : time < System.currentTimeMillis() / 1000 ? "上课时间不能早于现在" : "请填写上课地址");
		}
		book.put("lecturer_id", lecturer.getString("lecturer_id")).put("confirm_start", String.valueOf(time))
				.put("address", request.get("address")).put("status", "2");
		return ok("", "指派成功");
	}

	/** Moves a confirmed booking to another future time, with the reason. */
	public String updateLecturerBookTime(Map<String, String> request) throws JSONException {
		JSONObject book = myBook(request, "2");
		long time = time(request.get("time"));
		if (book == null || time < System.currentTimeMillis() / 1000) {
			return State.fail("1", book == null ? "该约课不能更改" : "上课时间不能早于现在");
		}
		book.put("confirm_start", String.valueOf(time)).put("reason", request.get("reason"));
		return ok("", "上课时间已更改");
	}

	/** Cancels a pending or confirmed booking, with the reason. */
	public String cancelLecturerBook(Map<String, String> request) throws JSONException {
		JSONObject book = myBook(request, "2");
		book = book == null ? myBook(request, "1") : book;
		if (book == null) {
			return State.fail("1", "该约课不能取消");
		}
		book.put("status", "4").put("reason", request.get("reason"));
		return ok("", "约课已取消");
	}

	/** A month ("y", "m"; this month when empty): waiting and confirmed totals and the count a day of "status". */
	public String createCalLecturer(Map<String, String> request) throws JSONException {
		JSONObject user = liaison(request);
		if (user == null) {
			return State.fail("1", "请用联络员账号登录");
		}
		Calendar now = Calendar.getInstance();
		String month = String.format("%04d-%02d-", num(request.get("y"), now.get(Calendar.YEAR)),
				num(request.get("m"), now.get(Calendar.MONTH) + 1));
		String wanted = "confirm".equals(request.get("status")) ? "2" : "1";
		int[] counts = new int[3];
		Map<String, Integer> days = new TreeMap<String, Integer>();
		for (JSONObject b : mine(user)) {
			String s = status(b);
			if ((s.equals("1") || s.equals("2")) && day(b).startsWith(month)) {
				counts[Integer.parseInt(s)]++;
				if (s.equals(wanted)) {
					days.put(day(b), days.containsKey(day(b)) ? days.get(day(b)) + 1 : 1);
				}
			}
		}
		JSONArray detail = new JSONArray();
		for (Map.Entry<String, Integer> e : days.entrySet()) {
			detail.put(new JSONObject().put("date", e.getKey()).put("num", String.valueOf(e.getValue())));
		}
		return State.ok(new JSONObject().put("waitCount", String.valueOf(counts[1]))
				.put("confirmCount", String.valueOf(counts[2])).put("detail", detail));
	}

	/** The lecturer's royalties in total, today and yesterday, and the classes given. */
	public String getTeacherMoney(Map<String, String> request) throws JSONException {
		String lecturer = lecturer(request);
		if (lecturer == null) {
			return State.fail("1", "请用讲师账号登录");
		}
		String today = BeautifulLecturerBooking.format(System.currentTimeMillis() / 1000, "yyyy-MM-dd");
		String yesterday = BeautifulLecturerBooking.format(System.currentTimeMillis() / 1000 - 86400, "yyyy-MM-dd");
		double[] sums = new double[3];
		for (JSONObject r : royalties(lecturer)) {
			String day = BeautifulLecturerBooking.format(r.getLong("create_time"), "yyyy-MM-dd");
			sums[0] += r.getDouble("sum");
			sums[1] += day.equals(today) ? r.getDouble("sum") : 0;
			sums[2] += day.equals(yesterday) ? r.getDouble("sum") : 0;
		}
		int classes = 0;
		for (JSONObject b : books()) {
			classes += lecturer.equals(b.optString("lecturer_id")) && "3".equals(status(b)) ? 1 : 0;
		}
		return State.ok(new JSONObject().put("total", money(sums[0])).put("today", money(sums[1]))
				.put("yesterday", money(sums[2])).put("num", String.valueOf(classes)));
	}

	/** The lecturer's bookings of one status (2 upcoming, 3 finished) by class time, 10 a page. */
	public String lecturerBookList2(Map<String, String> request) throws JSONException {
		String lecturer = lecturer(request);
		if (lecturer == null) {
			return State.fail("1", "请用讲师账号登录");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject b : books()) {
			if (lecturer.equals(b.optString("lecturer_id")) && status(b).equals(request.get("status"))) {
				mine.add(b);
			}
		}
		Collections.sort(mine, (a, b) -> a.optString("confirm_start").compareTo(b.optString("confirm_start")));
		JSONArray result = new JSONArray();
		for (JSONObject b : mine) {
			result.put(row(b));
		}
		return page(result, request, 10);
	}

	/** The lecturer's royalty orders from start_time to the end of the day end_time (seconds), newest first, 5 a page. */
	public String searchOrderList(Map<String, String> request) throws JSONException {
		String lecturer = lecturer(request);
		long start = num(request.get("start_time"), -1);
		long end = num(request.get("end_time"), -1);
		if (lecturer == null || start < 0 || end < start) {
			return State.fail("1", lecturer == null ? "请用讲师账号登录" : "请选择开始和结束日期");
		}
		JSONArray list = new JSONArray();
		double sum = 0;
		List<JSONObject> mine = royalties(lecturer);
		Collections.sort(mine, (a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
		for (JSONObject r : mine) {
			if (r.getLong("create_time") >= start && r.getLong("create_time") < end + 86400) {
				sum += r.getDouble("sum");
				list.put(new JSONObject().put("order_id", r.get("order_id")).put("final_amount", r.get("final_amount"))
						.put("sum", r.getDouble("sum")).put("image_default", r.get("image_default"))
						.put("create_time", BeautifulLecturerBooking.format(r.getLong("create_time"), "yyyy-MM-dd HH:mm")));
			}
		}
		JSONObject reply = new JSONObject(page(list, request, 5));
		return reply.put("result", new JSONObject().put("sum", money(sum)).put("list", reply.getJSONArray("result"))).toString();
	}

	// ---- helpers ----

	/** The user if a liaison manager (role 3, or 4: liaison and lecturer). */
	private static JSONObject liaison(Map<String, String> request) {
		JSONObject user = State.user(request);
		return user != null && ("3".equals(user.optString("role")) || "4".equals(user.optString("role"))) ? user : null;
	}

	/** The lecturer id of the user if a lecturer (role 2 or 4). */
	private static String lecturer(Map<String, String> request) {
		JSONObject user = State.user(request);
		return user != null && ("2".equals(user.optString("role")) || "4".equals(user.optString("role")))
				&& !user.optString("lecturerid").isEmpty() ? user.optString("lecturerid") : null;
	}

	/** The bookings at the schools of the liaison manager. */
	private static List<JSONObject> mine(JSONObject user) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray schools = rows("liaison_schools", "userid", user.getString("userid"));
		for (JSONObject b : books()) {
			for (int i = 0; i < schools.length(); i++) {
				if (schools.getJSONObject(i).getString("school_id").equals(b.getString("school_id"))) {
					result.add(b);
				}
			}
		}
		return result;
	}

	private static List<JSONObject> newest(List<JSONObject> books) {
		Collections.sort(books, (a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
		return books;
	}

	/** The liaison manager's booking "meeting_id" if its status is the one given. */
	private static JSONObject myBook(Map<String, String> request, String wanted) throws JSONException {
		JSONObject user = liaison(request);
		for (JSONObject b : user == null ? new ArrayList<JSONObject>() : mine(user)) {
			if (b.getString("id").equals(request.get("meeting_id")) && status(b).equals(wanted)) {
				return b;
			}
		}
		return null;
	}

	/** The calendar day of a booking: created (pending) or class time (otherwise). */
	private static String day(JSONObject b) {
		return BeautifulLecturerBooking.format(b.optLong("1".equals(status(b)) ? "create_time" : "confirm_start"), "yyyy-MM-dd");
	}

	/** "yyyy-MM-dd H:m" in seconds, -1 if it is not such a time. */
	private static long time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd H:m").parse(text.trim().replaceAll("\\s+", " ")).getTime() / 1000;
		} catch (Exception e) {
			return -1;
		}
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}

	/** A booking as the liaison and lecturer lists show it (times in seconds; scores "0" until rated). */
	private static JSONObject row(JSONObject b) throws JSONException {
		JSONObject s = BeautifulLecturerBooking.schoolInfo(b.getString("school_id"));
		JSONObject l = find("lecturers", "lecturer_id", b.optString("lecturer_id"));
		return new JSONObject().put("id", b.get("id")).put("student", b.get("student")).put("student_phone", b.get("mobile_phone"))
				.put("student_num", b.get("people_num")).put("class_type", b.get("class_type")).put("remark", b.optString("remark"))
				.put("school", s.get("school")).put("province_name", s.get("province_name")).put("city_name", s.get("city_name"))
				.put("create_time", b.get("create_time")).put("confirm_start", b.optString("confirm_start"))
				.put("address", b.optString("address")).put("lecturer_name", l == null ? "" : l.getString("lecturer_name"))
				.put("lecturer_phone", l == null ? "" : l.getString("phone")).put("tdscore", b.optString("tdscore", "0"))
				.put("zyscore", b.optString("zyscore", "0")).put("kcscore", b.optString("kcscore", "0"))
				.put("student_comment", b.optString("student_comment"));
	}

	/** The lecturer's royalties, seed times ("time") turned into seconds (create_time). */
	private static List<JSONObject> royalties(String lecturer) throws JSONException {
		JSONArray rows = rows("lecturer_royalties", "lecturer_id", lecturer);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (r.has("time")) {
				r.put("create_time", BeautifulLecturerBooking.seedTime((String) r.remove("time")));
			}
			result.add(r);
		}
		return result;
	}
}
