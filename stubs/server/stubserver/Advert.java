/* Replacement server location beautiful/index/advert. */
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Advert {

	/** The advert board: every advert of the seed, in order. */
	public String getAdvertBoard(Map<String, String> request) throws JSONException {
		return State.ok(new JSONArray(State.list("adverts").toString()));
	}
}
