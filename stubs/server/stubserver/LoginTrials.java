/* Replacement server location cas/index/login: my trial applications, complaint types, filing and listing my complaints. */
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTrials {

	static final String[] STATUS_TEXT = { "", "审核中", "审核通过", "未通过" };

	/** The user's trial applications of one status (1 under review, 2 approved, 3 rejected), newest first, paged. */
	public String castryout(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("1", "请先登录");
		}
		JSONArray applies = TrialTrials.rows("trial_applies", "userid", user.getString("userid"));
		JSONArray result = new JSONArray();
		for (int i = applies.length() - 1; i >= 0; i--) {
			JSONObject apply = applies.getJSONObject(i);
			if (!apply.getString("status").equals(request.get("status"))) {
				continue;
			}
			JSONObject trial = TrialTrials.find("trials", "trial_id", apply.getString("trial_id"));
			result.put(new JSONObject().put("apply_id", apply.getString("apply_id"))
					.put("trial_id", apply.getString("trial_id")).put("time", apply.getString("time"))
					.put("goodsid", trial.getString("goods_id")).put("goodsname", trial.getString("normal_goods_name"))
					.put("reson", apply.optString("reson"))
					.put("status", STATUS_TEXT[Integer.parseInt(apply.getString("status"))]));
		}
		return TrialTrials.page(result, request);
	}

	/** The complaint types of one category (typeid: 1 booking, 2 order, 3 product, 4 other). */
	public String getComplaintType(Map<String, String> request) throws JSONException {
		JSONArray types = TrialTrials.rows("complaint_types", "category", request.get("typeid"));
		JSONArray result = new JSONArray();
		for (int i = 0; i < types.length(); i++) {
			result.put(new JSONObject().put("name", types.getJSONObject(i).getString("name"))
					.put("typeid", types.getJSONObject(i).getString("typeid")));
		}
		return State.ok(result);
	}

	/** Files a complaint of the user (not yet accepted: status 0); only a lecturer complaint's number names a lecturer. */
	public String saveComplaintComent(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("1", "请先登录");
		}
		JSONObject type = TrialTrials.find("complaint_types", "typeid", request.get("type"));
		if (type == null) {
			return State.fail("2", "请选择投诉类型");
		}
		String value = request.get("value");
		String tname = "";
		if ("1".equals(type.getString("category"))) {
			JSONObject lecturer = TrialTrials.find("users", "lecturerid", value);
			if (lecturer == null) {
				return State.fail("3", "讲师编号不存在");
			}
			tname = lecturer.getString("lecturer_name");
		}
		JSONArray complaints = State.list("complaints");
		String id = String.valueOf(complaints.length() + 1);
		complaints.put(new JSONObject().put("complaint_id", id)
				.put("userid", user.getString("userid")).put("tname", tname).put("bookid", value)
				.put("reason", type.getString("name")).put("status", "0").put("content", request.get("content"))
				.put("name", request.get("name")).put("phone", request.get("phone")));
		return TrialTrials.done(id, "投诉已提交，我们会尽快处理");
	}

	/** The user's complaints, newest first, paged. */
	public String bookComplaints(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("1", "请先登录");
		}
		JSONArray mine = TrialTrials.rows("complaints", "userid", user.getString("userid"));
		JSONArray result = new JSONArray();
		for (int i = mine.length() - 1; i >= 0; i--) {
			JSONObject complaint = mine.getJSONObject(i);
			result.put(new JSONObject().put("tname", complaint.optString("tname"))
					.put("bookid", complaint.optString("bookid")).put("reason", complaint.optString("reason"))
					.put("status", complaint.optString("status")).put("content", complaint.optString("content")));
		}
		return TrialTrials.page(result, request);
	}
}
