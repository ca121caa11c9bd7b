/* Replacement server location trial/index/index: the free trials, applying for one, trial reports. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrialTrials {

	static final int PAGE_SIZE = 10;

	/** Every trial with its counts (applications, reports) and the server's time (seed "shutdown" relative to today). */
	public String getList(Map<String, String> request) throws JSONException {
		long now = System.currentTimeMillis() / 1000;
		JSONArray trials = BeautifulLecturerBooking.seedTimes("trials", "shutdown", "shutdown_time");
		JSONArray result = new JSONArray();
		for (int i = 0; i < trials.length(); i++) {
			JSONObject trial = new JSONObject(trials.getJSONObject(i).toString());
			String id = trial.getString("trial_id");
			int reports = rows("trial_reports", "trial_id", id).length();
			trial.put("apply_nums", String.valueOf(rows("trial_applies", "trial_id", id).length()));
			trial.put("report_num", String.valueOf(reports));
			trial.put("report_app_num", String.valueOf(reports));
			trial.put("now_time", String.valueOf(now));
			trial.put("isover", String.valueOf(isOver(trial)));
			result.put(trial);
		}
		return page(result, request);
	}

	/** A logged-in user applies once for an open trial; the application waits for review (status 1). */
	public String toApply(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("1", "请先登录");
		}
		JSONObject params = new JSONObject(request.get("params"));
		BeautifulLecturerBooking.seedTimes("trials", "shutdown", "shutdown_time");
		JSONObject trial = find("trials", "trial_id", params.optString("trial_id"));
		if (trial == null || isOver(trial)) {
			return State.fail("2", "该试用已结束");
		}
		JSONArray mine = rows("trial_applies", "userid", user.getString("userid"));
		for (int i = 0; i < mine.length(); i++) {
			if (mine.getJSONObject(i).getString("trial_id").equals(trial.getString("trial_id"))) {
				return State.fail("3", "您已申请过该试用");
			}
		}
		JSONArray applies = State.list("trial_applies");
		params.put("apply_id", String.valueOf(applies.length() + 1));
		params.put("userid", user.getString("userid"));
		params.put("status", "1");
		params.put("reson", "");
		params.put("time", now());
		applies.put(params);
		return done(params.getString("apply_id"), "申请成功，请等待审核");
	}

	/** The report of an approved application of the user, once, with its photos. */
	public String saveTrialReport(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("1", "请先登录");
		}
		JSONObject apply = find("trial_applies", "apply_id", request.get("apply_id"));
		if (apply == null || !apply.getString("userid").equals(user.getString("userid"))
				|| !"2".equals(apply.getString("status"))) {
			return State.fail("2", "只有审核通过的试用才能提交报告");
		}
		if (find("trial_reports", "apply_id", apply.getString("apply_id")) != null) {
			return State.fail("3", "您已提交过该试用报告");
		}
		JSONArray pictures = new JSONArray(request.get("picarr"));
		if (pictures.length() == 0) {
			return State.fail("4", "请上传照片");
		}
		JSONArray reports = State.list("trial_reports");
		String id = String.valueOf(reports.length() + 1);
		JSONArray images = new JSONArray();
		for (int i = 0; i < pictures.length(); i++) {
			images.put(StubServer.pictures() + "report" + id + "_" + (i + 1) + ".jpg");
		}
		reports.put(new JSONObject().put("report_id", id).put("trial_id", apply.getString("trial_id"))
				.put("apply_id", apply.getString("apply_id")).put("userid", user.getString("userid"))
				.put("uname", user.getString("username")).put("goodsname", request.get("title"))
				.put("content", request.get("content")).put("ctime", now()).put("imagelist", images));
		return done(id, "报告提交成功");
	}

	/** The reports of one trial, newest first, paged; the photos as comma-separated urls. */
	public String getTriaReportlByTriaid(Map<String, String> request) throws JSONException {
		JSONArray reports = rows("trial_reports", "trial_id", request.get("trialid"));
		JSONArray result = new JSONArray();
		for (int i = reports.length() - 1; i >= 0; i--) {
			JSONObject report = reports.getJSONObject(i);
			JSONArray images = report.getJSONArray("imagelist");
			StringBuilder list = new StringBuilder();
			for (int j = 0; j < images.length(); j++) {
				list.append(j == 0 ? "" : ",").append(images.getString(j));
			}
			result.put(new JSONObject().put("content", report.getString("content"))
					.put("goodsname", report.getString("goodsname")).put("ctime", report.getString("ctime"))
					.put("uname", report.getString("uname")).put("imagelist", list.toString()));
		}
		return page(result, request);
	}

	/** Success with the new row's id and a message for the user. */
	static String done(String id, String message) throws JSONException {
		return new JSONObject(State.ok(id)).put("message", message).toString();
	}

	static boolean isOver(JSONObject trial) {
		return Long.parseLong(trial.optString("shutdown_time", "0")) <= System.currentTimeMillis() / 1000;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** The rows of the named list whose field has the value. */
	static JSONArray rows(String list, String field, String value) throws JSONException {
		JSONArray all = State.list(list);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString(field).equals(value)) {
				rows.put(all.getJSONObject(i));
			}
		}
		return rows;
	}

	static JSONObject find(String list, String field, String value) throws JSONException {
		JSONArray rows = rows(list, field, value);
		return rows.length() == 0 ? null : rows.getJSONObject(0);
	}

	/** The request's page (key "page", 1 when absent) of the rows, with the page count as "page". */
	static String page(JSONArray rows, Map<String, String> request) throws JSONException {
		int page = request.containsKey("page") ? Integer.parseInt(request.get("page")) : 1;
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.length(), page * PAGE_SIZE); i++) {
			result.put(rows.get(i));
		}
		int pages = Math.max(1, (rows.length() + PAGE_SIZE - 1) / PAGE_SIZE);
		return new JSONObject(State.ok(result)).put("page", pages).toString();
	}
}
