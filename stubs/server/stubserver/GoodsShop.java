/* Replacement server location goods/index/index: goods lists and search, details, detail pictures, categories/brands/effects. */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsShop {

	static final int PAGE_SIZE = 6;

	/**
	 * The goods of category c_id / sub-category c2_id / brand b_id / effect e_id whose name or
	 * brand holds the keyword (empty keys filter nothing), sorted by sales (hot 1), newness (new 1)
	 * or price (price 2 rising, 1 falling), PAGE_SIZE a page.
	 */
	public String goodsList(Map<String, String> request) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = State.list("goods");
		String keyword = arg(request, "keyword").toLowerCase();
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			if (matches(request, "c_id", g, "cat_id") && matches(request, "c2_id", g, "cat2_id")
					&& matches(request, "b_id", g, "brand_id") && matches(request, "e_id", g, "effect_id")
					&& (g.getString("name") + " " + g.getString("brand_name")).toLowerCase().contains(keyword)) {
				found.add(g);
			}
		}
		final String key = "1".equals(arg(request, "new")) ? "uptime"
				: arg(request, "price").matches("[12]") ? "app_price" : "buy_count";
		final int sign = "2".equals(arg(request, "price")) ? 1 : -1;
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return sign * Double.compare(a.optDouble(key), b.optDouble(key));
			}
		});
		JSONArray rows = new JSONArray();
		for (JSONObject g : found) {
			rows.put(new JSONObject().put("goodsid", g.getString("goods_id")).put("goodsname", g.getString("name"))
					.put("buynum", g.getString("buy_count")).put("discount", g.getString("agio"))
					.put("goodsprice", g.getString("mktprice")).put("goodsdiscountprice", g.getString("app_price"))
					.put("goodsurl", g.getString("list_pic")).put("product_bn", g.getString("product_bn"))
					.put("store", g.getString("store")));
		}
		return paged(rows, request.get("page"));
	}

	/** One goods (g_id) with its pictures, review count and whether the user has it in favourites. */
	public String getGoodsDetail(Map<String, String> request) throws JSONException {
		JSONObject g = find("goods", "goods_id", request.get("g_id"));
		if (g == null) {
			return State.fail("1", "商品不存在");
		}
		JSONObject user = State.user(request);
		boolean favorite = user != null && LoginShop.favorite(user.getString("userid"), g.getString("goods_id")) >= 0;
		return State.ok(new JSONObject().put("goods_id", g.getString("goods_id")).put("title", g.getString("name"))
				.put("app_price", g.getString("app_price")).put("mktprice", g.getString("mktprice"))
				.put("bn", g.getString("product_bn")).put("store", g.getString("store"))
				.put("buy_cnt", g.getString("buy_count")).put("brand_name", g.getString("brand_name"))
				.put("pack", g.getString("pack")).put("skin", g.getString("skin"))
				.put("container", g.getString("container")).put("active", g.getString("active"))
				.put("comment_cnt", String.valueOf(comments(g.getString("goods_id")).length()))
				.put("is_favorite", favorite ? "1" : "0").put("goods_pic", g.getJSONArray("goods_pic")));
	}

	/** The picture-and-text details of g_id: its detail picture URLs, PAGE_SIZE a page. */
	public String getGoodsInfo(Map<String, String> request) throws JSONException {
		JSONObject g = find("goods", "goods_id", request.get("g_id"));
		if (g == null) {
			return State.fail("1", "商品不存在");
		}
		return paged(g.getJSONArray("info_pic"), request.get("page"));
	}

	/** The categories, each with its sub-categories under "children", the brands and the effects. */
	public String getClassify(Map<String, String> request) throws JSONException {
		JSONArray cats = State.list("categories");
		JSONArray tops = new JSONArray();
		for (int i = 0; i < cats.length(); i++) {
			JSONObject top = cats.getJSONObject(i);
			if ("0".equals(top.getString("pid"))) {
				JSONArray children = new JSONArray();
				for (int k = 0; k < cats.length(); k++) {
					if (cats.getJSONObject(k).getString("pid").equals(top.getString("id"))) {
						children.put(cats.getJSONObject(k));
					}
				}
				tops.put(new JSONObject(top.toString()).put("children", children));
			}
		}
		return State.ok(new JSONObject().put("classfy", tops).put("brand", State.list("brands"))
				.put("effect", State.list("effects")));
	}

	static JSONArray comments(String goodsid) {
		JSONArray all = State.list("comments");
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (goodsid.isEmpty() || goodsid.equals(all.optJSONObject(i).optString("goods_id"))) {
				found.put(all.optJSONObject(i));
			}
		}
		return found;
	}

	/** The rows of the page asked (from 1) with the page count under "page". */
	static String paged(JSONArray rows, String page) throws JSONException {
		int from = (Math.max(1, Integer.parseInt(page)) - 1) * PAGE_SIZE;
		JSONArray slice = new JSONArray();
		for (int i = from; i < rows.length() && i < from + PAGE_SIZE; i++) {
			slice.put(rows.get(i));
		}
		return new JSONObject(State.ok(slice)).put("page", Math.max(1, (rows.length() + PAGE_SIZE - 1) / PAGE_SIZE))
				.toString();
	}

	static JSONObject find(String list, String key, String value) throws JSONException {
		JSONArray rows = State.list(list);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	static String arg(Map<String, String> request, String key) {
		return request.get(key) == null ? "" : request.get(key).trim();
	}

	private static boolean matches(Map<String, String> request, String key, JSONObject goods, String field) {
		return arg(request, key).isEmpty() || arg(request, key).equals(goods.optString(field));
	}
}
