/* Replacement server location cas/index/login: addresses, my orders (details, cancelling, tracking), my coupons and my reviews. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCheckout {

	static final int PAGE_SIZE = 10;
	static final String[] STATUS = { "", "已取消", "待支付", "待发货", "已发货" };

	/** The user's addresses, page by page. */
	public String casAddressList(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		JSONArray rows = new JSONArray();
		JSONArray all = State.list("addresses");
		for (int i = 0; i < all.length() && user != null; i++) {
			if (all.getJSONObject(i).optString("userid").equals(user.optString("userid"))) {
				rows.put(address(all.getJSONObject(i)));
			}
		}
		return paged(rows, request.get("page"));
	}

	public String delAddressByid(Map<String, String> request) throws JSONException {
		JSONObject address = mine(State.user(request), request.get("addid"));
		if (address == null) {
			return State.fail("1", "地址不存在");
		}
		JSONArray all = State.list("addresses");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i) == address) {
				all.remove(i);
				break;
			}
		}
		for (int i = 0; i < all.length() && "1".equals(address.optString("is_default")); i++) {
			if (all.getJSONObject(i).optString("userid").equals(address.optString("userid"))) {
				all.getJSONObject(i).put("is_default", "1");
				break;
			}
		}
		return done("删除成功");
	}

	/** A new address; the user's first one becomes the default. */
	public String saveAddress(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("101", "请先登录");
		}
		JSONArray all = State.list("addresses");
		int id = 0;
		boolean first = true;
		for (int i = 0; i < all.length(); i++) {
			id = Math.max(id, all.getJSONObject(i).optInt("addressid"));
			first &= !all.getJSONObject(i).optString("userid").equals(user.optString("userid"));
		}
		JSONObject address = new JSONObject().put("addressid", String.valueOf(id + 1)).put("userid", user.optString("userid"))
				.put("is_default", first ? "1" : "0");
		String error = fill(address, request);
		if (error != null) {
			return State.fail("1", error);
		}
		all.put(address);
		return done("添加成功");
	}

	public String saveAddressById(Map<String, String> request) throws JSONException {
		JSONObject address = mine(State.user(request), request.get("addressid"));
		if (address == null) {
			return State.fail("1", "地址不存在");
		}
		String error = fill(new JSONObject(address.toString()), request);
		if (error != null) {
			return State.fail("1", error);
		}
		fill(address, request);
		return done("修改成功");
	}

	/** My orders of a status (index of STATUS, 0 all) and period (type 1: the last month, 2: before), newest first. */
	public String casOrders(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		int status = Integer.parseInt(request.get("status"));
		long monthAgo = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
		List<JSONObject> mine = new ArrayList<JSONObject>();
		JSONArray all = State.list("orders");
		for (int i = 0; i < all.length(); i++) {
			mine.add(all.getJSONObject(i));
		}
		Collections.sort(mine, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(time(b), time(a));
			}
		});
		JSONArray rows = new JSONArray();
		for (JSONObject order : mine) {
			if (user != null && order.optString("userid").equals(user.optString("userid"))
					&& (status == 0 || STATUS[status].equals(order.optString("status")))
					&& (time(order) >= monthAgo) == "1".equals(request.get("type"))) {
				JSONArray goods = new JSONArray();
				for (int j = 0; j < order.getJSONArray("goodslist").length(); j++) {
					JSONObject line = order.getJSONArray("goodslist").getJSONObject(j);
					goods.put(new JSONObject().put("goods_id", line.optString("goods_id")).put("goodsurl", line.optString("goodsurl")));
				}
				rows.put(new JSONObject().put("ordereid", order.optString("ordernum")).put("ordernum", order.optString("ordernum"))
						.put("orderetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time(order))))
						.put("ordereprice", order.optString("total_amount")).put("orderestatus", order.optString("status"))
						.put("pay_type", order.optString("pay_type")).put("gopay", order.optString("gopay")).put("goodslist", goods));
			}
		}
		return paged(rows, request.get("page"));
	}

	public String casOrdersDetail(Map<String, String> request) throws JSONException {
		JSONObject order = OrderCheckout.order(State.user(request), request.get("order_id"));
		if (order == null) {
			return State.fail("1", "订单不存在");
		}
		return State.ok(new JSONObject().put("status", order.optString("status")).put("order_number", order.optString("ordernum"))
				.put("name", order.optString("name")).put("mobile", order.optString("mobile")).put("address", order.optString("address"))
				.put("totalmoney", order.optString("total_amount")).put("goodsmoney", order.optString("goods_total"))
				.put("freight", order.optString("cost_freight")).put("coupon_amount", order.optString("coupon_amount"))
				.put("stockpile_amount", order.optString("stockpile_amount")).put("currency", order.optString("balance_amount"))
				.put("active_amount", order.optString("active_amount")).put("paytype", order.optString("paytype"))
				.put("shipetype", order.optString("zitiname").isEmpty() ? "快递配送" : "门店自提")
				.put("zitiname", order.optString("zitiname")).put("zitiaddress", order.optString("zitiaddress"))
				.put("pay_type", order.optString("pay_type")).put("gopay", order.optString("gopay"))
				.put("goodslist", order.getJSONArray("goodslist"))
				.put("bankinfo", "4".equals(order.optString("ship_type")) ? State.list("transfer_accounts") : new JSONArray()));
	}

	public String casOrderCancelList(Map<String, String> request) throws JSONException {
		return State.ok(new JSONArray(State.list("cancel_reasons").toString()));
	}

	/** Cancels an unpaid order with a reason; the coupon and the balances it used come back. */
	public String casOrderByOrderid(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		JSONObject order = OrderCheckout.order(user, request.get("orderid"));
		if (order == null || !"待支付".equals(order.optString("status"))) {
			return State.fail("1", "该订单不能取消");
		}
		if (OrderCheckout.find("cancel_reasons", "typeid", request.get("stypeid")) == null) {
			return State.fail("1", "请选择取消原因");
		}
		order.put("status", "已取消").put("gopay", "0").put("cancel_typeid", request.get("stypeid"));
		user.put("stockpile", OrderCheckout.money(OrderCheckout.num(user.optString("stockpile"))
				+ OrderCheckout.num(order.optString("stockpile_amount"))));
		user.put("money", OrderCheckout.money(OrderCheckout.num(user.optString("money"))
				+ OrderCheckout.num(order.optString("balance_amount"))));
		JSONObject coupon = OrderCheckout.coupon(user, order.optString("coupon_code"));
		if (coupon != null) {
			coupon.put("status", "1");
		}
		return done("订单已取消");
	}

	/** The express company, number and trace of my order (none before it ships). */
	public String trailInfo(Map<String, String> request) throws JSONException {
		JSONObject order = OrderCheckout.order(State.user(request), request.get("order_id"));
		if (order == null) {
			return State.fail("1", "订单不存在");
		}
		JSONObject result = new JSONObject().put("express_info", order.has("express_info") ? order.get("express_info") : new JSONArray());
		if (order.has("express_com")) {
			result.put("express_com", order.optString("express_com")).put("express_code", order.optString("express_code"));
		}
		return State.ok(result);
	}

	/** My coupons, unused (status 1) or used (2). */
	public String casCoupons(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		JSONArray rows = new JSONArray();
		JSONArray all = State.list("coupons");
		for (int i = all.length() - 1; i >= 0 && user != null; i--) {
			JSONObject c = all.getJSONObject(i);
			if (c.optString("userid").equals(user.optString("userid")) && c.optString("status").equals(request.get("status"))) {
				rows.put(new JSONObject().put("couponsid", c.optString("couponsid")).put("couponsname", c.optString("cpns_name"))
						.put("couponsnum", c.optString("code")).put("couponsstatus", "1".equals(c.optString("status")) ? "未使用" : "已使用")
						.put("couponstime", c.optString("start_time") + "至" + c.optString("end_time")));
			}
		}
		return paged(rows, request.get("page"));
	}

	/** My reviews, newest first. */
	public String casComment(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		JSONArray rows = new JSONArray();
		JSONArray all = State.list("comments");
		for (int i = all.length() - 1; i >= 0 && user != null; i--) {
			JSONObject c = all.getJSONObject(i);
			if (c.optString("userid").equals(user.optString("userid"))) {
				rows.put(new JSONObject().put("commentid", c.optString("commentid")).put("content", c.optString("content"))
						.put("goodsname", c.optString("goodsname")).put("numsagree", c.optString("numsagree"))
						.put("time", c.optString("time")).put("goodslist", c.optJSONArray("pics")));
			}
		}
		return paged(rows, request.get("page"));
	}

	/** Success with the message the screen shows. */
	static String done(String message) throws JSONException {
		return new JSONObject(State.ok("")).put("message", message).toString();
	}

	/** An address with its region names, as the screens read it. */
	static JSONObject address(JSONObject a) throws JSONException {
		return new JSONObject(a.toString()).put("provinve", region(a.optString("province_id")))
				.put("city", region(a.optString("city_id"))).put("area", region(a.optString("area_id")));
	}

	/** The page of rows asked (10 a page) with the page count under "page". */
	static String paged(JSONArray rows, String page) throws JSONException {
		int from = (Math.max(1, Integer.parseInt(page)) - 1) * PAGE_SIZE;
		JSONArray slice = new JSONArray();
		for (int i = from; i < rows.length() && i < from + PAGE_SIZE; i++) {
			slice.put(rows.get(i));
		}
		return new JSONObject(State.ok(slice)).put("page", Math.max(1, (rows.length() + PAGE_SIZE - 1) / PAGE_SIZE)).toString();
	}

	/** When the order was placed (seeded orders give their age in days). */
	static long time(JSONObject order) {
		return order.has("createtime") ? order.optLong("createtime")
				: System.currentTimeMillis() - order.optLong("days_ago") * 24 * 3600 * 1000;
	}

	private static JSONObject mine(JSONObject user, String addressid) throws JSONException {
		JSONObject a = OrderCheckout.find("addresses", "addressid", addressid);
		return a != null && user != null && a.optString("userid").equals(user.optString("userid")) ? a : null;
	}

	/** Copies the form into the address; the error message when the phone or the regions don't hold. */
	private static String fill(JSONObject address, Map<String, String> request) throws JSONException {
		JSONObject area = OrderCheckout.find("regions", "id", request.get("area"));
		JSONObject city = OrderCheckout.find("regions", "id", request.get("city"));
		if (!String.valueOf(request.get("phone")).matches("1\\d{10}")) {
			return "手机号码格式不正确";
		}
		if (area == null || city == null || !area.optString("pid").equals(city.optString("id"))
				|| !city.optString("pid").equals(request.get("provinve"))) {
			return "请选择正确的省市区";
		}
		address.put("consignee", request.get("consignee")).put("phone", request.get("phone"))
				.put("province_id", request.get("provinve")).put("city_id", request.get("city")).put("area_id", request.get("area"))
				.put("address", request.get("address")).put("zip", request.get("zipcode"));
		return null;
	}

	private static String region(String id) throws JSONException {
		JSONObject region = OrderCheckout.find("regions", "id", id);
		return region == null ? "" : region.optString("region_name");
	}
}
