/* Replacement server location cas/index/login: the regions (province, city, area by pid). */
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginRegions {

	/** Every region; the screens pick provinces (pid 0), cities and areas by pid. */
	public String getAreaList(Map<String, String> request) throws JSONException {
		return State.ok(new JSONArray(State.list("regions").toString()));
	}
}
