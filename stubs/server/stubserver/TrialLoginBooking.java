/* Replacement server location trial/index/login: a student's complaint about a booking (joins "complaints"). */
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrialLoginBooking {

	/** Files a complaint (not yet handled: status 0) of a booking type about one of the user's bookings. */
	public String addLecturerBookComplaint(Map<String, String> request) throws JSONException {
		JSONObject book = LoginBooking.own(request);
		JSONObject type = BeautifulLecturerBooking.find("complaint_types", "typeid", request.get("typeid"));
		if (book == null || type == null || !"1".equals(type.optString("category"))) {
			return State.fail("1", book == null ? "约课不存在" : "请选择投诉类型");
		}
		if (BeautifulLecturerBooking.blank(request.get("content"))) {
			return State.fail("2", "请填写投诉内容");
		}
		JSONObject lecturer = BeautifulLecturerBooking.find("lecturers", "lecturer_id", book.optString("lecturer_id"));
		JSONArray complaints = State.list("complaints");
		complaints.put(new JSONObject().put("complaint_id", String.valueOf(complaints.length() + 1))
				.put("userid", State.user(request).getString("userid")).put("bookid", book.getString("id"))
				.put("tname", lecturer == null ? "" : lecturer.getString("lecturer_name")).put("reason", type.getString("name"))
				.put("status", "0").put("content", request.get("content")));
		return BeautifulLecturerBooking.ok("", "投诉已提交，我们会尽快处理");
	}
}
