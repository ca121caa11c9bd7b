/* Replacement server location cas/index/login: favourites (add, remove, list). */
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginShop {

	/** The logged-in user adds goodsid to the favourites, once. */
	public String addFavoriteGoods(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("1", "请先登录");
		}
		String goodsid = GoodsShop.arg(request, "goodsid");
		if (GoodsShop.find("goods", "goods_id", goodsid) == null) {
			return State.fail("2", "商品不存在");
		}
		if (favorite(user.getString("userid"), goodsid) >= 0) {
			return State.fail("3", "已收藏过该商品");
		}
		State.list("favorites").put(new JSONObject().put("userid", user.getString("userid")).put("goods_id", goodsid));
		return message("收藏成功");
	}

	/** The logged-in user removes goodsid from the favourites. */
	public String deleteFavorite(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("1", "请先登录");
		}
		int index = favorite(user.getString("userid"), GoodsShop.arg(request, "goodsid"));
		if (index < 0) {
			return State.fail("2", "该商品不在收藏中");
		}
		State.list("favorites").remove(index);
		return message("已取消收藏");
	}

	/** The user's favourite goods, latest first, a page at a time. */
	public String casFavorite(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("1", "请先登录");
		}
		JSONArray all = State.list("favorites");
		JSONArray rows = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject f = all.getJSONObject(i);
			JSONObject g = GoodsShop.find("goods", "goods_id", f.getString("goods_id"));
			if (f.getString("userid").equals(user.getString("userid")) && g != null) {
				rows.put(new JSONObject().put("goodid", g.getString("goods_id")).put("name", g.getString("name"))
						.put("buy_count", g.getString("buy_count")).put("discount", g.getString("agio"))
						.put("price", g.getString("app_price")).put("mktprice", g.getString("mktprice"))
						.put("img", g.getString("list_pic")).put("product_bn", g.getString("product_bn")));
			}
		}
		return GoodsShop.paged(rows, GoodsShop.arg(request, "page"));
	}

	/** The index of the user's favourite of goodsid, or -1. */
	static int favorite(String userid, String goodsid) throws JSONException {
		JSONArray all = State.list("favorites");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("userid").equals(userid)
					&& all.getJSONObject(i).getString("goods_id").equals(goodsid)) {
				return i;
			}
		}
		return -1;
	}

	private static String message(String text) throws JSONException {
		return new JSONObject(State.ok("")).put("message", text).toString();
	}
}
