/* Replacement server location comment/index/index: reviews of the goods of my received orders. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentCheckout {

	/** The goods of my shipped order that I have not reviewed yet. */
	public String getOrderList(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		JSONObject order = OrderCheckout.order(user, request.get("orderid"));
		if (order == null || !"已发货".equals(order.optString("status"))) {
			return State.fail("1", "订单不存在");
		}
		JSONArray result = new JSONArray();
		JSONArray goods = order.getJSONArray("goodslist");
		for (int i = 0; i < goods.length(); i++) {
			if (reviewed(user, order, goods.getJSONObject(i).optString("goods_id")) == null) {
				result.put(new JSONObject().put("goods_id", goods.getJSONObject(i).optString("goods_id"))
						.put("goods_name", goods.getJSONObject(i).optString("goods_name")));
			}
		}
		return State.ok(result);
	}

	/** Stores a review (text, stars, one to three photos) of a goods of my shipped order. */
	public String saveComment(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		JSONObject params = new JSONObject(request.get("params"));
		JSONArray pics = new JSONArray(request.get("picarr"));
		JSONObject order = OrderCheckout.order(user, params.optString("order_id"));
		String goodsId = params.optString("goods_id");
		if (order == null || !"已发货".equals(order.optString("status"))
				|| OrderCheckout.find(order.getJSONArray("goodslist"), "goods_id", goodsId) == null) {
			return State.fail("1", "订单中没有该商品");
		}
		if (reviewed(user, order, goodsId) != null) {
			return State.fail("1", "该商品已评价过");
		}
		if (params.optString("body").trim().isEmpty()) {
			return State.fail("1", "请填写心得内容");
		}
		if (pics.length() == 0 || pics.length() > 3) {
			return State.fail("1", "请上传一至三张照片");
		}
		JSONArray comments = State.list("comments");
		String id = String.valueOf(comments.length() + 1);
		JSONArray urls = new JSONArray();
		for (int i = 0; i < pics.length(); i++) {
			urls.put(StubServer.pictures() + "comment/" + id + "_" + (i + 1) + ".jpg");
		}
		comments.put(new JSONObject().put("commentid", id).put("userid", user.optString("userid"))
				.put("username", user.optString("username")).put("goods_id", goodsId)
				.put("goodsname", params.optString("goods_name")).put("order_id", order.optString("ordernum"))
				.put("content", params.optString("body")).put("rank", params.optString("rank")).put("numsagree", "0")
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("pics", urls));
		return LoginCheckout.done("心得发表成功");
	}

	private static JSONObject reviewed(JSONObject user, JSONObject order, String goodsId) throws JSONException {
		JSONArray comments = State.list("comments");
		for (int i = 0; i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			if (c.optString("userid").equals(user.optString("userid")) && c.optString("order_id").equals(order.optString("ordernum"))
					&& c.optString("goods_id").equals(goodsId)) {
				return c;
			}
		}
		return null;
	}
}
