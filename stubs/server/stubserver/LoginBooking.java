/* Replacement server location cas/index/login: the student's bookings (list, cancel, rate for the reward, rewards) and bound lecturer. */
package stubserver;

import static stubserver.BeautifulLecturerBooking.books;
import static stubserver.BeautifulLecturerBooking.find;
import static stubserver.BeautifulLecturerBooking.format;
import static stubserver.BeautifulLecturerBooking.num;
import static stubserver.BeautifulLecturerBooking.ok;
import static stubserver.BeautifulLecturerBooking.page;
import static stubserver.BeautifulLecturerBooking.status;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBooking {

	/** The screen's tabs (1 confirmed, 2 pending, 3 finished) as booking statuses. */
	static final String[] TAB_STATUS = { "", "2", "1", "3" };

	/** The user's bookings of one tab, newest first, 10 a page; flag "1": finished and not yet rated. */
	public String getBookList(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("1", "请先登录");
		}
		String wanted = TAB_STATUS[Math.max(0, Math.min(3, num(request.get("status"), 0)))];
		JSONArray result = new JSONArray();
		List<JSONObject> all = books();
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject b = all.get(i);
			if (b.getString("userid").equals(user.getString("userid")) && status(b).equals(wanted)) {
				JSONObject l = find("lecturers", "lecturer_id", b.optString("lecturer_id"));
				result.put(new JSONObject().put("bookid", b.get("id")).put("classcontent", b.get("class_type"))
						.put("lname", b.get("student")).put("nums", b.get("people_num")).put("remark", b.optString("remark"))
						.put("createtime", time(b, "create_time")).put("classtime", time(b, "confirm_start"))
						.put("tname", l == null ? "" : l.getString("lecturer_name")).put("address", b.optString("address"))
						.put("status", request.get("status")).put("flag", rewardable(b) ? "1" : "0"));
			}
		}
		return page(result, request, 10);
	}

	/** The user cancels a pending or confirmed booking of theirs. */
	public String cancelLecturerBookByUser(Map<String, String> request) throws JSONException {
		JSONObject book = own(request);
		if (book == null || !(status(book).equals("1") || status(book).equals("2"))) {
			return State.fail("1", "该约课不能取消");
		}
		book.put("status", "4").put("reason", "学员取消");
		return ok("", "约课已取消");
	}

	/** The user rates a finished booking (three scores 1 to 5 and a comment) and so gets its reward. */
	public String student_confirm(Map<String, String> request) throws JSONException {
		JSONObject book = own(request);
		if (book == null || !rewardable(book)) {
			return State.fail("1", "该约课不能评价");
		}
		String[] keys = { "tdscore", "zyscore", "kcscore" };
		for (String key : keys) {
			if (num(request.get(key), 0) < 1 || num(request.get(key), 0) > 5) {
				return State.fail("2", "请选择星级评分值");
			}
		}
		if (BeautifulLecturerBooking.blank(request.get("comment"))) {
			return State.fail("3", "请填写评价内容");
		}
		for (String key : keys) {
			book.put(key, String.valueOf(num(request.get(key), 0)));
		}
		book.put("student_comment", request.get("comment")).put("prize_status", "1").put("reward", reward(book));
		return ok("", "评价成功，奖励已发放");
	}

	/** A booking's reward: recorded on it when given (or by the seed), else the seeded "book_reward". */
	static String reward(JSONObject book) {
		return book.optString("reward", State.data().optString("book_reward"));
	}

	/** The rewards of the user's finished bookings (each booking's "reward"; prizeStatus 0: rate it to get it, 1: given), 10 a page. */
	public String bookPrize(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("1", "请先登录");
		}
		JSONArray result = new JSONArray();
		List<JSONObject> all = books();
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject b = all.get(i);
			if (b.getString("userid").equals(user.getString("userid")) && status(b).equals("3")) {
				JSONObject s = BeautifulLecturerBooking.schoolInfo(b.getString("school_id"));
				result.put(new JSONObject().put("bookid", b.get("id")).put("tname", find("lecturers", "lecturer_id", b.getString("lecturer_id")).get("lecturer_name"))
						.put("province", s.get("province_name")).put("city", s.get("city_name")).put("school", s.get("school"))
						.put("address", b.optString("address")).put("createtime", time(b, "confirm_start"))
						.put("lname", b.get("student")).put("mobile", b.get("mobile_phone")).put("student_num", b.get("people_num"))
						.put("copon", reward(b)).put("prizeStatus", rewardable(b) ? "0" : "1"));
			}
		}
		return page(result, request, 10);
	}

	/** The user's bound lecturer. */
	public String getRelationLecturerByUserid(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		JSONObject relation = user == null ? null : find("lecturer_relations", "userid", user.getString("userid"));
		if (relation == null) {
			return State.fail("1", "您还没有绑定讲师");
		}
		JSONObject l = BeautifulLecturerBooking.lecturerInfo(find("lecturers", "lecturer_id", relation.getString("lecturer_id")));
		return State.ok(new JSONArray().put(new JSONObject().put("name", l.get("lecturer_name")).put("score", l.get("mean_score"))
				.put("specialty", l.get("skill")).put("describe", l.get("declaration"))
				.put("imageurl", BeautifulLecturerBooking.picDomain() + l.getString("image"))));
	}

	/** Binds the user to the lecturer numbered "lecturersn" (replacing the one bound before). */
	public String updateRelationLecturer(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		JSONObject l = find("lecturers", "lecturer_sn", request.get("lecturersn") == null ? "" : request.get("lecturersn").trim());
		if (user == null || l == null) {
			return State.fail("1", user == null ? "请先登录" : "讲师编号不存在");
		}
		JSONObject relation = find("lecturer_relations", "userid", user.getString("userid"));
		if (relation == null) {
			State.list("lecturer_relations").put(relation = new JSONObject().put("userid", user.getString("userid")));
		}
		relation.put("lecturer_id", l.getString("lecturer_id"));
		return ok("", "绑定成功");
	}

	/** The user's own booking "meeting_id". */
	static JSONObject own(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		String id = request.containsKey("meeting_id") ? request.get("meeting_id") : request.get("meetingid");
		for (JSONObject b : user == null ? new java.util.ArrayList<JSONObject>() : books()) {
			if (b.getString("id").equals(id) && b.getString("userid").equals(user.getString("userid"))) {
				return b;
			}
		}
		return null;
	}

	private static boolean rewardable(JSONObject book) {
		return status(book).equals("3") && !"1".equals(book.optString("prize_status"));
	}

	private static String time(JSONObject book, String key) {
		return book.optString(key).isEmpty() ? "" : format(book.optLong(key), "yyyy-MM-dd HH:mm");
	}
}
