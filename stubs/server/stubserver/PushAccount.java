/* Replacement server location beautiful/index/push: push bindings of the logged-in users (kept in "push_bindings"). */
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushAccount {

	public String bind(Map<String, String> request) throws JSONException {
		return bind(request, "user");
	}

	public String bindLecturer(Map<String, String> request) throws JSONException {
		return bind(request, "lecturer");
	}

	public String unbind(Map<String, String> request) throws JSONException {
		return unbind(request, "user");
	}

	public String unbindLecturer(Map<String, String> request) throws JSONException {
		return unbind(request, "lecturer");
	}

	private String bind(Map<String, String> request, String kind) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("1", "请先登录!");
		}
		remove(user.optString("userid"), kind);
		State.list("push_bindings").put(new JSONObject().put("userid", user.optString("userid"))
				.put("kind", kind).put("channel_id", request.get("channel_id"))
				.put("user_id", request.get("user_id")).put("device_type", request.get("device_type")));
		return State.ok("");
	}

	private String unbind(Map<String, String> request, String kind) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("1", "请先登录!");
		}
		remove(user.optString("userid"), kind);
		return State.ok("");
	}

	private static void remove(String userid, String kind) throws JSONException {
		JSONArray bindings = State.list("push_bindings");
		for (int i = bindings.length() - 1; i >= 0; i--) {
			JSONObject b = bindings.getJSONObject(i);
			if (b.optString("userid").equals(userid) && b.optString("kind").equals(kind)) {
				bindings.remove(i);
			}
		}
	}
}
