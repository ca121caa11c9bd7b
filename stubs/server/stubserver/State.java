/*
 * The replacement server's in-memory state: the seed data of stubs/server/seed/*.json (the
 * arrays under one name in several files are joined; "{img}" is the server's picture address),
 * changed by the calls. Helpers shared by the location classes (replies, user lookup).
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class State {

	static JSONObject data = load();

	/** Throws the state away and reads the seed again. */
	public static synchronized void reset() {
		data = load();
	}

	public static synchronized JSONObject data() {
		return data;
	}

	private static JSONObject load() {
		try {
			JSONObject all = new JSONObject();
			File[] files = new File("stubs/server/seed").listFiles();
			Arrays.sort(files);
			for (File file : files) {
				JSONObject seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")
						.replace("{img}", StubServer.pictures()));
				for (Iterator<String> keys = seed.keys(); keys.hasNext();) {
					String key = keys.next();
					JSONArray rows = seed.optJSONArray(key);
					if (rows != null && all.has(key)) {
						for (int i = 0; i < rows.length(); i++) {
							all.getJSONArray(key).put(rows.get(i));
						}
					} else {
						all.put(key, seed.get(key));
					}
				}
			}
			return all;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONArray list(String name) {
		JSONArray array = data.optJSONArray(name);
		if (array == null) {
			array = new JSONArray();
			try {
				data.put(name, array);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return array;
	}

	static String ok(Object result) throws JSONException {
		return new JSONObject().put("code", "0").put("message", "成功").put("result", result).toString();
	}

	static String fail(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message).toString();
	}

	/** The user that the "user" key (the saved login result JSON) names, or null. */
	static JSONObject user(Map<String, String> request) {
		try {
			String userid = new JSONObject(request.get("user")).optString("userid");
			JSONArray users = list("users");
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).optString("userid").equals(userid)) {
					return users.getJSONObject(i);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
