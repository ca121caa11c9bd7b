/*
 * Shows the order summary prepared by the previous screen and submits it as an order. initView
 * copies the address, payment, shipping and coupon choices from the intent extras into fields and
 * fills in the price rows. submit sends those same fields as a createOrder request, and the reply
 * comes back through notifyDataChanged. On a success code, the local final_amount and the reply's
 * ship_type and pay_type choose which payment screen to open, and each of those screens gets the
 * same order extras. The ordered items are then removed from the local cart database.
 */
package com.caldadex.activity.main.tehuiguan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.ExternalPartner;
import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.sqlite.DataBase;
import com.caldadex.activity.sqlite.ShoppingCarBean;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class MakeSureOrderActivity extends BaseActivity {

	TextView tv_total_amount, tv_goods_total, tv_cost_freight,
			tv_coupon_amount, tv_stockpile_amount, tv_currency,
			tv_final_amount,tv_desc,tv_score;

	Button btn_sure;
	
	RelativeLayout relativie_score;

	/**
	 * Request parameters copied from the intent in initView and sent unchanged by submit.
	 */
	String orderid = "", score = "", desc = "", addressid = "", bank_co = "",
			coupon_id = "", partner_id = "", payment_type = "",
			payment_type_name = "", ship_address = "", ship_area = "",
			ship_delivery_day = "", ship_delivery_time = "",
			ship_payment_id = "", use_coupon_type = "", useBalance = "",
			pickup_pro = "", pickup_id = "";

	/**
	 * Kept as the exact string from the extras. notifyDataChanged compares it with "0" to choose
	 * the zero-amount path, so a value such as "0.00" does not count as zero.
	 */
	String final_amount = "0";
	
	float money;
	
	/**
	 * Cart items passed in by the caller; they are forwarded to the payment screen and deleted
	 * from the local database after a successful order.
	 */
	ArrayList<ShoppingCarBean> shoppingcars = new ArrayList<ShoppingCarBean>();

	public MakeSureOrderActivity() {
		this.activity_LayoutId = R.layout.makesure_order;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	/**
	 * Called from the layout's button. It shows the loading dialog that notifyDataChanged
	 * dismisses when the reply arrives.
	 */
	public void submit(View v) {
		LoadingDialog.ShowLoading(MakeSureOrderActivity.this);

		// Keys and values are paired by position, so both lists must keep the same order and
		// length; for example, the second key, areaid, is sent with addressid.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("areaid");
		key.add("bank_co");
		key.add("coupon_id");
		key.add("partner_id");
		key.add("payment_type");
		key.add("payment_type_name");
		key.add("ship_address");
		key.add("ship_area");
		key.add("ship_delivery_day");
		key.add("ship_delivery_time");
		key.add("ship_payment_id");
		key.add("use_coupon_type");
		key.add("useBalance");
		key.add("pickup_pro");
		key.add("pickup_id");

		ArrayList<Object> valuse = new ArrayList<Object>();
		// The user value is read through Utils.getFromSP, with the Users class name passed as both
		// of its name arguments.
		valuse.add(Utils.getFromSP(MakeSureOrderActivity.this,
				Users.class.getSimpleName(), Users.class.getSimpleName()));
		valuse.add(addressid);
		valuse.add(bank_co);
		valuse.add(coupon_id);
		valuse.add(partner_id);
		valuse.add(payment_type);
		valuse.add(payment_type_name);
		valuse.add(ship_address);
		valuse.add(ship_area);
		valuse.add(ship_delivery_day);
		valuse.add(ship_delivery_time);
		valuse.add(ship_payment_id);
		valuse.add(use_coupon_type);
		valuse.add(useBalance);
		valuse.add(pickup_pro);
		valuse.add(pickup_id);
		// notifyDataChanged acts only on replies whose method is createOrder, which ties them to
		// this request.
		client.getConnect(key, valuse, getActivityKey(), "createOrder",
				"order/index/index");
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("确认订单");

		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();

		// Unchecked cast. The caller must put an ArrayList of ShoppingCarBean under shoppingcars,
		// because the list is forwarded and iterated later.
		shoppingcars = (ArrayList<ShoppingCarBean>) bundle
				.getSerializable("shoppingcars");
		desc = bundle.getString("desc");
		addressid = bundle.getString("addressid");
		bank_co = bundle.getString("bank_co");
		coupon_id = bundle.getString("coupon_id");
		partner_id = bundle.getString("partner_id");
		payment_type = bundle.getString("payment_type");
		payment_type_name = bundle.getString("payment_type_name");
		ship_address = bundle.getString("ship_address");
		ship_area = bundle.getString("ship_area");
		ship_delivery_day = bundle.getString("ship_delivery_day");
		ship_delivery_time = bundle.getString("ship_delivery_time");
		ship_payment_id = bundle.getString("ship_payment_id");
		use_coupon_type = bundle.getString("use_coupon_type");
		useBalance = bundle.getString("useBalance");
		pickup_pro = bundle.getString("pickup_pro");
		pickup_id = bundle.getString("pickup_id");

		score = bundle.getString("score");

		String total_amount = bundle.getString("total_amount");
		final_amount = bundle.getString("final_amount");
		String cost_freight = bundle.getString("cost_freight");
		String stockpile_amount = bundle.getString("stockpile_amount");
		String balance_amount = bundle.getString("balance_amount");
		String coupon_amount = bundle.getString("coupon_amount");
		String goods_total = bundle.getString("goods_total");

		String name_phone = bundle.getString("name_phone");
		String address = bundle.getString("personaddress");

		TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
		TextView tv_name_phone = (TextView) findViewById(R.id.tv_name_phone);
		TextView tv_personaddress = (TextView) findViewById(R.id.tv_personaddress);
		
		TextView tv_score = (TextView) findViewById(R.id.tv_score);
		
		relativie_score = (RelativeLayout) findViewById(R.id.relativie_score);

		tv_name_phone.setText(name_phone);
		tv_personaddress.setText(address);

		btn_sure = (Button) findViewById(R.id.btn_sure);

		String descStr = "";

		if (!TextUtils.isEmpty(desc)) {

			// desc is treated as comma-separated, with its last character dropped first. For
			// example, "a,b," becomes "a,b" and splits into a and b; the text becomes "1) a", a
			// newline, then "2) b" once the final newline is removed.
			String[] desctxt = desc.substring(0, desc.length() - 1).split(",");

			for (int i = 0; i < desctxt.length; i++) {
				descStr += (i + 1) + ") " + desctxt[i] + "\n";
			}

			tv_desc.setVisibility(View.VISIBLE);
			tv_desc.setText(descStr.substring(0, descStr.lastIndexOf("\n")));
		} else {
			tv_desc.setVisibility(View.GONE);
		}

		tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
		tv_goods_total = (TextView) findViewById(R.id.tv_goods_total);
		tv_cost_freight = (TextView) findViewById(R.id.tv_cost_freight);
		tv_coupon_amount = (TextView) findViewById(R.id.tv_coupon_amount);
		tv_stockpile_amount = (TextView) findViewById(R.id.tv_stockpile_amount);
		tv_currency = (TextView) findViewById(R.id.tv_currency);
		tv_final_amount = (TextView) findViewById(R.id.tv_final_amount);

		// score must be present, since equals is called on it; only the exact string "0" hides the
		// score row.
		if(score.equals("0")){
			relativie_score.setVisibility(View.GONE);
		}else{
			relativie_score.setVisibility(View.VISIBLE);
			tv_score.setText("￥"+score);
		}
		
		// Amounts are shown as received, each with a ￥ prefix; no rounding or number formatting is
		// applied.
		tv_total_amount.setText("￥" + total_amount);
		tv_goods_total.setText("￥" + goods_total);
		tv_cost_freight.setText("￥" + cost_freight);
		tv_coupon_amount.setText("￥" + coupon_amount);
		tv_stockpile_amount.setText("￥" + stockpile_amount);
		tv_currency.setText("￥" + balance_amount);
		tv_final_amount.setText("￥" + final_amount);
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		JSONObject body;

		try {
			// The response body arrives as a JSON string inside the envelope, so it is parsed
			// again. A malformed body goes to the catch, which closes the loading dialog with a message.
			body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if (body != null) {
				// The loading dialog is dismissed for any reply whose body parses, whatever its
				// method or code.
				LoadingDialog.DissLoading(MakeSureOrderActivity.this);
				if ("createOrder".equals(method)) {
					// Any code other than "0" only closes the dialog; no message is shown and the
					// cart is kept.
					if (body.optString("code").equals("0")) {
						JSONObject jsonObject = body.optJSONObject("result");
						CaldaDexApplication.getApplication().finshActivity();

						String ship_type = jsonObject.optString("ship_type");
						String pay_type = jsonObject.optString("pay_type");
						
						// A zero final amount goes to YuCunkuanPayActivity whatever the ship_type.
						// Otherwise ship_type picks the screen, and ship_type 2 also needs
						// pay_type 1 or 2.
						if (final_amount.equals("0")) {
							startActivity(new Intent(MakeSureOrderActivity.this, YuCunkuanPayActivity.class)
							.putExtra("notify_url", jsonObject.optString("notify_url"))
							.putExtra("total_amount", jsonObject.optString("total_amount"))
							.putExtra("final_amount",jsonObject.optString("final_amount"))
							.putExtra("order_id", jsonObject.optString("order_id"))
							.putExtra("shoppingcars", shoppingcars).putExtra("ship_payment_id", ship_payment_id));
						} else {
							// ship_type 2 with a pay_type other than 1 or 2 starts no screen and
							// shows no toast, but the cart is still cleared below.
							if (ship_type.equals("2")) {
								if (pay_type.equals("1")) {
									startActivity(new Intent(MakeSureOrderActivity.this, ExternalPartner.class)
									.putExtra("notify_url", jsonObject.optString("notify_url"))
									.putExtra("total_amount", jsonObject.optString("total_amount"))
									.putExtra("final_amount",jsonObject.optString("final_amount"))
									.putExtra("order_id", jsonObject.optString("order_id"))
									.putExtra("shoppingcars", shoppingcars).putExtra("ship_payment_id", ship_payment_id));
								} else if (pay_type.equals("2")) {
									// Only this path adds call_bill_url, which KuaiQianPayActivity
									// loads as its payment page.
									startActivity(new Intent(MakeSureOrderActivity.this, KuaiQianPayActivity.class)
									.putExtra("notify_url", jsonObject.optString("notify_url"))
									.putExtra("total_amount", jsonObject.optString("total_amount"))
									.putExtra("final_amount",jsonObject.optString("final_amount"))
									.putExtra("order_id", jsonObject.optString("order_id"))
									.putExtra("shoppingcars", shoppingcars).putExtra("ship_payment_id", ship_payment_id)
									.putExtra("call_bill_url", jsonObject.optString("call_bill_url")));
								}
							} else if (ship_type.equals("1")) {
								startActivity(new Intent(MakeSureOrderActivity.this, HuoDaoPayActivity.class)
								.putExtra("notify_url", jsonObject.optString("notify_url"))
								.putExtra("total_amount", jsonObject.optString("total_amount"))
								.putExtra("final_amount",jsonObject.optString("final_amount"))
								.putExtra("order_id", jsonObject.optString("order_id"))
								.putExtra("shoppingcars", shoppingcars).putExtra("ship_payment_id", ship_payment_id));
							} else if(ship_type.equals("4")){
								startActivity(new Intent(MakeSureOrderActivity.this, ZhuangZhangPayActivity.class)
								.putExtra("notify_url", jsonObject.optString("notify_url"))
								.putExtra("total_amount", jsonObject.optString("total_amount"))
								.putExtra("final_amount",jsonObject.optString("final_amount"))
								.putExtra("order_id", jsonObject.optString("order_id"))
								.putExtra("shoppingcars", shoppingcars).putExtra("ship_payment_id", ship_payment_id));
							}else {
								// Any other ship_type only shows a success toast; no payment
								// screen is opened.
								Toast.makeText(MakeSureOrderActivity.this,"订单提交成功!", Toast.LENGTH_LONG).show();
							}
						}
						
						// Removes the ordered items from the local cart database off the main
						// thread once the order exists. It runs for every order, including
						// the zero-amount and plain success toast cases.
						new Thread(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < shoppingcars.size(); i++) {
								    DataBase.deleteProductById(shoppingcars.get(i).getObjectId());
								}
							}
						}).start();
						
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not JSON still ends the wait, with the message of a failed request.
			if (LoadingDialog.DissLoading(MakeSureOrderActivity.this)) {
				Toast.makeText(this, "亲，您的网络有点问题，请重试", Toast.LENGTH_LONG).show();
			}
		}
		// The base class receives every reply after this class handles it, including failed codes
		// and bodies that do not parse.
		super.notifyDataChanged(object);
	}
}
