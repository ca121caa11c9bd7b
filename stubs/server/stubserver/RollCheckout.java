/* Replacement server location roll/index/index: shaking for a prize (drawn from the seeded prizes) and the coupons won. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RollCheckout {

	private static final Random RANDOM = new Random();

	/** One shake: a prize drawn by weight; a coupon prize becomes the user's coupon. A few shakes a day. */
	public String random(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("101", "请先登录");
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(new Date());
		JSONArray shakes = State.list("shakes");
		int done = 0;
		for (int i = 0; i < shakes.length(); i++) {
			JSONObject s = shakes.getJSONObject(i);
			done += s.optString("userid").equals(user.optString("userid")) && s.optString("date").equals(today) ? 1 : 0;
		}
		if (done >= State.data().optJSONObject("roll").optInt("per_day")) {
			return State.fail("1", "今天的摇奖机会已用完，明天再来吧!");
		}
		shakes.put(new JSONObject().put("userid", user.optString("userid")).put("date", today));
		JSONArray prizes = State.list("prizes");
		int sum = 0;
		for (int i = 0; i < prizes.length(); i++) {
			sum += prizes.getJSONObject(i).optInt("weight");
		}
		int draw = RANDOM.nextInt(sum);
		JSONObject prize = null;
		for (int i = 0; prize == null; i++) {
			draw -= prizes.getJSONObject(i).optInt("weight");
			prize = draw < 0 ? prizes.getJSONObject(i) : null;
		}
		if (!prize.has("amount")) {
			return new JSONObject(State.ok("")).put("message", prize.optString("message")).toString();
		}
		JSONArray coupons = State.list("coupons");
		int id = 0;
		for (int i = 0; i < coupons.length(); i++) {
			id = Math.max(id, coupons.getJSONObject(i).optInt("couponsid"));
		}
		coupons.put(new JSONObject().put("couponsid", String.valueOf(id + 1)).put("userid", user.optString("userid"))
				.put("code", "YY" + user.optString("userid") + (id + 1)).put("cpns_name", prize.optString("name"))
				.put("amount", prize.optString("amount")).put("min_amount", prize.optString("min_amount")).put("status", "1")
				.put("start_time", today).put("from", "shake")
				.put("end_time", day.format(new Date(System.currentTimeMillis() + prize.optLong("days") * 24 * 3600 * 1000))));
		return new JSONObject(State.ok("")).put("message", "恭喜您摇中了" + prize.optString("name") + "优惠券！").toString();
	}

	/** The coupons I won by shaking, newest first (the screen asks for no page). */
	public String getUserCpn(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		JSONArray result = new JSONArray();
		JSONArray coupons = State.list("coupons");
		for (int i = coupons.length() - 1; i >= 0 && user != null; i--) {
			JSONObject c = coupons.getJSONObject(i);
			if (c.optString("userid").equals(user.optString("userid")) && "shake".equals(c.optString("from"))) {
				result.put(new JSONObject().put("cpns_name", c.optString("cpns_name")).put("code", c.optString("code"))
						.put("couponsstatus", "1".equals(c.optString("status")) ? "未使用" : "已使用")
						.put("start_time", c.optString("start_time")).put("end_time", c.optString("end_time")));
			}
		}
		return new JSONObject(State.ok(result)).put("page", 1).toString();
	}
}
