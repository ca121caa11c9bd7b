/* Replacement server location small/index/activity: the deals hall's sale events and sale zones. */
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShop {

	/** The events running now (begin_time <= now < end_time, seconds; seed "end" relative to today), without their goods. */
	public String activityList(Map<String, String> request) throws JSONException {
		long now = System.currentTimeMillis() / 1000;
		JSONArray events = BeautifulLecturerBooking.seedTimes("activities", "end", "end_time");
		JSONArray result = new JSONArray();
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = new JSONObject(events.getJSONObject(i).toString());
			if (Long.parseLong(event.getString("begin_time")) <= now && now < Long.parseLong(event.getString("end_time"))) {
				event.remove("goods");
				result.put(event);
			}
		}
		return State.ok(result);
	}

	/** The first "num" sale zones (all when absent) with their goods as the hall lists them. */
	public String saleList(Map<String, String> request) throws JSONException {
		JSONArray zones = State.list("sale_zones");
		JSONArray result = new JSONArray();
		for (int i = 0; i < zones.length() && i < BeautifulLecturerBooking.num(request.get("num"), zones.length()); i++) {
			JSONObject zone = zones.getJSONObject(i);
			JSONArray goods = goods(zone.getJSONArray("goods"));
			String bns = "";
			for (int k = 0; k < goods.length(); k++) {
				bns += (k == 0 ? "" : ",") + goods.getJSONObject(k).getString("product_bn");
			}
			result.put(new JSONObject().put("id", zone.getString("id")).put("title", zone.getString("title"))
					.put("goods_bn_arr", bns).put("goods", goods));
		}
		return State.ok(result);
	}

	/** One event (key id) with its goods, on one page. */
	public String activityInfo(Map<String, String> request) throws JSONException {
		BeautifulLecturerBooking.seedTimes("activities", "end", "end_time");
		JSONObject event = GoodsShop.find("activities", "id", request.get("id"));
		if (event == null) {
			return State.fail("1", "活动不存在");
		}
		JSONObject result = new JSONObject(event.toString()).put("goods", goods(event.getJSONArray("goods")));
		return new JSONObject(State.ok(result)).put("page", 1).toString();
	}

	/** The goods of these ids with the fields the sale lists show. */
	static JSONArray goods(JSONArray ids) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject g = GoodsShop.find("goods", "goods_id", ids.getString(i));
			JSONObject row = new JSONObject();
			for (String key : new String[] { "goods_id", "name", "app_price", "mktprice", "product_bn", "store",
					"list_pic", "buy_count", "agio" }) {
				row.put(key, g.getString(key));
			}
			rows.put(row);
		}
		return rows;
	}
}
