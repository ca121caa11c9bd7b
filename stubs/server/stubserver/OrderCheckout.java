/* Replacement server location order/index/index: cart sync, checkout prices, placing and paying orders. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCheckout {

	/**
	 * The posted cart lines priced from the goods; goods gone from the shop or short of stock leave
	 * the cart (del_arr). The screen posts its whole cart when it opens and the ticked lines when
	 * it checks out, so the lines posted last are the ones the order form prices and places.
	 */
	public String addCarts(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return new JSONObject(State.fail("101", "请先登录")).put("result", new JSONObject().put("del_arr", new JSONArray())).toString();
		}
		JSONArray lines = new JSONArray(request.get("goods_arr"));
		JSONArray goodslist = new JSONArray(), del = new JSONArray();
		String shortage = "";
		double total = 0;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject goods = find("goods", "goods_id", line.optString("goods_id"));
			int cnt = line.optInt("goods_cnt");
			if (goods == null || goods.optInt("store") < cnt) {
				del.put(line.optString("goods_id"));
				shortage += goods == null ? "" : goods.optString("name") + "库存不足，已移出购物车 ";
				continue;
			}
			total += num(goods.optString("app_price")) * cnt;
			goodslist.put(new JSONObject().put("goods_id", goods.optString("goods_id")).put("goods_cnt", cnt + "")
					.put("goods_bn", goods.optString("product_bn")).put("goods_price", goods.optString("app_price"))
					.put("goods_pic", goods.optString("list_pic")).put("goods_name", goods.optString("name")));
		}
		cart(user).put("lines", goodslist);
		double discount = total - total * discount(user);
		JSONArray address = new JSONArray();
		JSONArray all = State.list("addresses");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.optString("userid").equals(user.optString("userid")) && "1".equals(a.optString("is_default"))) {
				address.put(LoginCheckout.address(a));
			}
		}
		JSONObject result = new JSONObject().put("del_arr", del).put("goodslist", goodslist).put("price", money(total))
				.put("skin79_amount", money(discount)).put("default_address", address)
				.put("goods_dsc", discount > 0 ? user.optString("memberlevelname") + "优惠￥" + money(discount) + "," : "");
		return new JSONObject(State.ok(result)).put("message", shortage.trim()).toString();
	}

	/** The banks of the 99Bill online payment. */
	public String getBankList(Map<String, String> request) throws JSONException {
		return State.ok(new JSONArray(State.list("banks").toString()));
	}

	/**
	 * Pickup points of the area for the checkout lines, cash on delivery, the user's balances (kept
	 * on the user: "stockpile" 预存款 and "money" 储值) and the coupons usable for the total.
	 */
	public String checkPickupAndAssets(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("101", "请先登录");
		}
		JSONArray lines = cart(user).optJSONArray("lines");
		JSONArray pickup = new JSONArray();
		JSONArray points = State.list("pickups");
		for (int i = 0; i < points.length() && lines != null; i++) {
			JSONObject point = points.getJSONObject(i);
			for (int j = 0; j < lines.length() && point.optString("area_id").equals(request.get("areaid")); j++) {
				pickup.put(new JSONObject().put("pickup_id", point.optString("pickup_id"))
						.put("shop_name", point.optString("shop_name")).put("address", point.optString("address"))
						.put("goods_id", lines.getJSONObject(j).optString("goods_id")));
			}
		}
		double total = num(request.get("total_amount"));
		JSONArray coupon = new JSONArray();
		JSONArray coupons = State.list("coupons");
		boolean any = false;
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject c = coupons.getJSONObject(i);
			if (c.optString("userid").equals(user.optString("userid")) && "1".equals(c.optString("status"))) {
				any = true;
				if (num(c.optString("min_amount")) <= total) {
					coupon.put(new JSONObject().put("coupon_id", c.optString("couponsid")).put("code", c.optString("code"))
							.put("cpns_name", c.optString("cpns_name")));
				}
			}
		}
		return State.ok(new JSONObject().put("cod", "1".equals(rule(request.get("provinceid")).optString("cod")) ? "0" : "1")
				.put("disable", any ? "1" : "0").put("yucunk", money(num(user.optString("stockpile"))))
				.put("chuzhi", money(num(user.optString("money")))).put("pickup", pickup).put("coupon", coupon));
	}

	/** The server's prices of the checkout as the order form asks for it. */
	public String checkOrderInfo(Map<String, String> request) throws JSONException {
		Object price = price(request);
		return price instanceof String ? (String) price : State.ok(price);
	}

	/** Places the order of the checkout lines; the reply tells the kind of payment screen. */
	public String createOrder(Map<String, String> request) throws JSONException {
		Object priced = price(request);
		if (priced instanceof String) {
			return (String) priced;
		}
		JSONObject price = (JSONObject) priced;
		JSONObject user = State.user(request);
		JSONObject cart = cart(user);
		String payType = String.valueOf(Arrays.asList("", "Alipay_Direct", "99Bill_Bank", "ICBC_Bank")
				.indexOf(request.get("payment_type")));
		String shipType = request.get("ship_payment_id");
		if ("2".equals(shipType) && "2".equals(payType) && arg(request, "bank_co").isEmpty()) {
			return State.fail("1", "请选择支付银行!");
		}
		// Cash on delivery and orders the balances pay in full wait for shipping; the others for payment.
		boolean ships = num(price.optString("final_amount")) == 0 || "1".equals(shipType);
		JSONObject order = new JSONObject(price.toString());
		JSONArray lines = cart.getJSONArray("lines");
		JSONArray goods = new JSONArray();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			goods.put(new JSONObject().put("goods_id", line.optString("goods_id")).put("goods_name", line.optString("goods_name"))
					.put("goodsurl", line.optString("goods_pic")).put("nums", line.optString("goods_cnt")));
		}
		JSONObject point = find("pickups", "pickup_id", request.get("pickup_id"));
		JSONArray orders = State.list("orders");
		order.put("ordernum", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", orders.length() + 1))
				.put("userid", user.optString("userid")).put("createtime", System.currentTimeMillis())
				.put("status", ships ? "待发货" : "待支付").put("pay_type", payType).put("ship_type", shipType)
				.put("gopay", !ships && ("1".equals(payType) || "2".equals(payType)) ? "1" : "0")
				.put("bank_co", request.get("bank_co")).put("paytype", request.get("payment_type_name"))
				.put("coupon_code", "1".equals(request.get("use_coupon_type")) ? request.get("coupon_id") : "")
				.put("zitiname", point == null ? "" : point.optString("shop_name"))
				.put("zitiaddress", point == null ? "" : point.optString("address")).put("goodslist", goods);
		orders.put(order);
		user.put("stockpile", money(num(user.optString("stockpile")) - num(price.optString("stockpile_amount"))));
		user.put("money", money(num(user.optString("money")) - num(price.optString("balance_amount"))));
		JSONObject coupon = coupon(user, order.optString("coupon_code"));
		if (coupon != null) {
			coupon.put("status", "2");
		}
		cart.remove("lines");
		return State.ok(pay(order));
	}

	/** Pays an unpaid order later: the payment data of its kind (99Bill needs the bank). */
	public String checkOrderPay(Map<String, String> request) throws JSONException {
		JSONObject order = order(State.user(request), request.get("orderid"));
		if (order == null) {
			return State.fail("1", "订单不存在");
		}
		if (!"待支付".equals(order.optString("status")) || !"1".equals(order.optString("gopay"))) {
			return State.fail("1", "该订单不能在线支付");
		}
		if ("2".equals(order.optString("pay_type")) && arg(request, "bank_co").isEmpty()) {
			return State.fail("1", "请选择支付银行!");
		}
		order.put("bank_co", request.get("bank_co"));
		return State.ok(pay(order));
	}

	private static JSONObject pay(JSONObject order) throws JSONException {
		String number = order.optString("ordernum");
		return new JSONObject().put("order_id", number).put("ship_type", order.optString("ship_type"))
				.put("pay_type", order.optString("pay_type")).put("total_amount", order.optString("total_amount"))
				.put("final_amount", order.optString("final_amount"))
				.put("notify_url", "http://www.storefront.example/notify/?order_id=" + number)
				.put("call_bill_url", "2".equals(order.optString("pay_type")) ? "http://www.storefront.example/99bill/?order_id="
						+ number + "&bank_co=" + order.optString("bank_co") + "&amount=" + order.optString("final_amount") : "");
	}

	/**
	 * The totals of the checkout lines for the address, pickup, coupon and balances asked
	 * (final_amount exactly "0" when nothing is left to pay, as the screens test); a failure reply as a String.
	 */
	private static Object price(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("101", "请先登录");
		}
		JSONArray lines = cart(user).optJSONArray("lines");
		JSONObject address = find("addresses", "addressid", request.get("areaid"));
		if (lines == null || lines.length() == 0) {
			return State.fail("1", "没有要结算的商品");
		}
		if (address == null || !address.optString("userid").equals(user.optString("userid"))) {
			return State.fail("1", "请选择收货地址");
		}
		JSONObject rule = rule(address.optString("province_id"));
		if ("1".equals(request.get("ship_payment_id")) && !"1".equals(rule.optString("cod"))) {
			return State.fail("1", "该地区不支持货到付款");
		}
		String pickupId = arg(request, "pickup_id");
		JSONObject point = find("pickups", "pickup_id", pickupId);
		if (!pickupId.isEmpty() && (point == null || !point.optString("area_id").equals(address.optString("area_id")))) {
			return State.fail("1", "该自提点不可用");
		}
		List<String> pickup = Arrays.asList(arg(request, "pickup_pro").split(","));
		double goodsTotal = 0;
		boolean allPickedUp = point != null;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject goods = find("goods", "goods_id", line.optString("goods_id"));
			goodsTotal += num(goods == null ? line.optString("goods_price") : goods.optString("app_price")) * line.optInt("goods_cnt");
			allPickedUp &= pickup.contains(line.optString("goods_id"));
		}
		double active = goodsTotal - goodsTotal * discount(user);
		double freight = allPickedUp || goodsTotal >= num(rule.optString("free_over")) ? 0 : num(rule.optString("freight"));
		double total = goodsTotal - active + freight;
		double coupon = 0, stored = 0, prepaid = 0;
		if ("1".equals(request.get("use_coupon_type"))) {
			JSONObject c = coupon(user, request.get("coupon_id"));
			if (c == null || !"1".equals(c.optString("status")) || num(c.optString("min_amount")) > goodsTotal) {
				return State.fail("1", "优惠券不可用");
			}
			coupon = Math.min(num(c.optString("amount")), total);
		}
		if ("2".equals(request.get("use_coupon_type"))) {
			stored = Math.min(num(user.optString("money")), total - coupon);
		}
		String useBalance = arg(request, "useBalance");
		if (!useBalance.isEmpty()) {
			if (!useBalance.matches("\\d+(\\.\\d{1,2})?")) {
				return State.fail("1", "预存款金额有误");
			}
			if (num(useBalance) > num(user.optString("stockpile"))) {
				return State.fail("1", "预存款余额不足");
			}
			prepaid = Math.min(num(useBalance), total - coupon - stored);
		}
		double left = total - coupon - stored - prepaid;
		JSONObject named = LoginCheckout.address(address);
		return new JSONObject().put("goods_total", money(goodsTotal)).put("cost_freight", money(freight))
				.put("total_amount", money(total)).put("coupon_amount", money(coupon)).put("balance_amount", money(stored))
				.put("stockpile_amount", money(prepaid)).put("final_amount", left < 0.005 ? "0" : money(left))
				.put("active_amount", money(active)).put("score", "0").put("addressid", address.optString("addressid"))
				.put("name", named.optString("consignee")).put("mobile", named.optString("phone")).put("address",
						named.optString("provinve") + named.optString("city") + named.optString("area") + named.optString("address"));
	}

	/** The user's server cart: "lines", the cart lines posted last. */
	static JSONObject cart(JSONObject user) throws JSONException {
		JSONObject cart = find("carts", "userid", user.optString("userid"));
		if (cart == null) {
			cart = new JSONObject().put("userid", user.optString("userid"));
			State.list("carts").put(cart);
		}
		return cart;
	}

	/** The freight rule of the province (cod "1": cash on delivery there), else the one without a province. */
	static JSONObject rule(String provinceId) throws JSONException {
		JSONObject rule = find("freight", "province_id", provinceId);
		return rule != null ? rule : find("freight", "province_id", "");
	}

	static double discount(JSONObject user) throws JSONException {
		JSONObject level = find("member_levels", "memberlevel", user.optString("memberlevel"));
		return level == null ? 1 : num(level.optString("discount"));
	}

	static JSONObject coupon(JSONObject user, String code) throws JSONException {
		JSONObject c = find("coupons", "code", code);
		return c != null && c.optString("userid").equals(user.optString("userid")) ? c : null;
	}

	/** The user's order of that number, or null. */
	static JSONObject order(JSONObject user, String number) throws JSONException {
		JSONObject order = find("orders", "ordernum", number);
		return order != null && user != null && order.optString("userid").equals(user.optString("userid")) ? order : null;
	}

	static JSONObject find(String list, String key, String value) throws JSONException {
		return find(State.list(list), key, value);
	}

	static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	static String arg(Map<String, String> request, String key) {
		return request.get(key) == null ? "" : request.get(key);
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", Math.round(v * 100) / 100.0);
	}
}
