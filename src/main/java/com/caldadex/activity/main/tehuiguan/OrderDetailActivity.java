/*
 * Shows the details of one order and lets the user pay for it or cancel it. loadData sends a
 * "casOrdersDetail" request for the order id passed in the intent. Every server response then
 * comes back to notifyDataChanged, which branches on the response's "method" field. The detail
 * branch fills the text views, picks which buttons appear from the order status, and builds the
 * goods and bank-info lists. The pay and cancel buttons send follow-up requests ("checkOrderPay",
 * "getBankList", "casOrderCancelList", "casOrderByOrderid") whose replies open popups or start
 * payment screens, using the order number kept in ordernum and the lists shared in fields.
 */
package com.caldadex.activity.main.tehuiguan;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.ExternalPartner;
import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.BankList;
import com.caldadex.activity.mode.Bankinfo;
import com.caldadex.activity.mode.CancleOrderReson;
import com.caldadex.activity.mode.OrderDetail;
import com.caldadex.activity.mode.OrderDetailItem;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.mycenter.LogisticsInformationActivity;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout id is handed to BaseActivity through activity_LayoutId, which the constructor sets
 * before any lifecycle method runs.
 */
public class OrderDetailActivity extends BaseActivity{

	/**
	 * Summary text views; all are filled from the "result" object of the "casOrdersDetail"
	 * response.
	 */
	TextView tv_active_amount,tv_status,tv_order_number,tv_name_phone,tv_personaddress,tv_total_amount,tv_goods_total,
			tv_cost_freight,tv_coupon_amount,tv_stockpile_amount,tv_currency,tv_shipetype,tv_zitiname,tv_zitiaddress,tv_paytype;
	/**
	 * Action buttons whose visibility and click handlers are set only once the detail response
	 * reports the order status.
	 */
	Button btn_order_pay,btn_order_cancle,btn_order_wuliu,btn_order_xinde;
	MyListView xzhuang_list,xzhuang_list_bankinfo;
	/**
	 * roadListpopupWindow is shared by the bank-choice popup and the cancel-reason popup. It is
	 * created once, and its content view and size are replaced each time either popup is shown.
	 */
	PopupWindow roadListpopupWindow,paypopupWindow;
	LinearLayout linear_bank,linear_ziti;
	/**
	 * Banks offered for bank payment. The list comes either from the application-wide cache or
	 * from a "getBankList" response, which appends to it without clearing.
	 */
	ArrayList<BankList> listBankList = new ArrayList<BankList>();
	/**
	 * Payment mode from the detail response of a pending order; it stays "0" otherwise. The pay
	 * click acts only on "1" and "2", so any other value makes the button do nothing.
	 */
	String pay_type = "0";
	String bank_co = "";
	/**
	 * orderid is the id passed in by the caller. ordernum is the order number taken from the
	 * detail response, and every later request (pay, cancel, logistics, review) sends it.
	 */
	String orderid = "";
	String ordernum = "";
	public OrderDetailActivity() {
		activity_LayoutId = R.layout.order_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}
	@Override
	protected void initView() {
		super.initView();
		setTitleText("订单详情");
		linear_bank = (LinearLayout) findViewById(R.id.linear_bank);
		linear_ziti = (LinearLayout) findViewById(R.id.linear_ziti);
		tv_active_amount = (TextView) findViewById(R.id.tv_active_amount);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_name_phone = (TextView) findViewById(R.id.tv_name_phone);
		tv_personaddress = (TextView) findViewById(R.id.tv_personaddress);
		tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
		tv_goods_total = (TextView) findViewById(R.id.tv_goods_total);
		tv_cost_freight = (TextView) findViewById(R.id.tv_cost_freight);
		tv_coupon_amount = (TextView) findViewById(R.id.tv_coupon_amount);
		tv_stockpile_amount = (TextView) findViewById(R.id.tv_stockpile_amount);
		tv_currency = (TextView) findViewById(R.id.tv_currency);
		tv_shipetype = (TextView) findViewById(R.id.tv_shipetype);
		tv_zitiname = (TextView) findViewById(R.id.tv_zitiname);
		tv_zitiaddress = (TextView) findViewById(R.id.tv_zitiaddress);
		tv_paytype = (TextView) findViewById(R.id.tv_paytype);
		xzhuang_list = (MyListView) findViewById(R.id.xzhuang_list);
		xzhuang_list_bankinfo = (MyListView) findViewById(R.id.xzhuang_list_bankinfo);
		btn_order_pay = (Button) findViewById(R.id.btn_order_pay);
		btn_order_cancle = (Button) findViewById(R.id.btn_order_cancle);
		btn_order_wuliu = (Button) findViewById(R.id.btn_order_wuliu);
		btn_order_xinde = (Button) findViewById(R.id.btn_order_xinde);
	}

	@Override
	protected void loadData() {
		Intent intent = getIntent();
		// getExtras() is null when the activity is started without extras, which would throw here.
		// The key is spelled "ordereid" and must match what the caller puts.
		orderid = intent.getExtras().getString("ordereid");
		// Request parameters travel as two parallel lists, so the name at index i goes with the
		// value at index i. Here "user" pairs with the stored user and "order_id" with orderid.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("order_id");
		ArrayList<Object> valuse = new ArrayList<Object>();
		// The user value is read with Utils.getFromSP, using the Users class simple name as both
		// the store name and the key.
		valuse.add(Utils.getFromSP(OrderDetailActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
		valuse.add(orderid);
		// The reply is delivered to notifyDataChanged with method "casOrdersDetail".
		client.getConnect(key,valuse,getActivityKey(), "casOrdersDetail", "cas/index/login");
	}
	@Override
	public void notifyDataChanged(JSONObject object) {
		OrderDetail detail = new OrderDetail();
		try {
			// If "body" is not valid JSON, the JSONException is caught below, no branch runs, and
			// the screen stays as it was.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if(body != null){
				if("casOrdersDetail".equals(method)){
					// Only code "0" updates the screen. Any other code leaves the views at their
					// layout defaults.
					if(body.optString("code").equals("0")){
						JSONObject jsonObject = body.optJSONObject("result");
						tv_status.setText("订单状态："+jsonObject.optString("status"));
						tv_order_number.setText("订单号："+jsonObject.optString("order_number"));
						// Kept for the follow-up requests, since the button handlers below send
						// the order number rather than orderid.
						ordernum = jsonObject.optString("order_number");
						tv_name_phone.setText(jsonObject.optString("name")+" "+jsonObject.optString("mobile"));
						tv_personaddress.setText(jsonObject.optString("address"));
						// optString falls back to "0.00" when a money key is missing, so an absent
						// "freight" still shows "￥0.00" instead of an empty price.
						tv_total_amount.setText("￥"+jsonObject.optString("totalmoney", "0.00"));
						tv_goods_total.setText("￥"+jsonObject.optString("goodsmoney", "0.00"));
						tv_cost_freight.setText("￥"+jsonObject.optString("freight", "0.00"));
						tv_coupon_amount.setText("￥"+jsonObject.optString("coupon_amount", "0.00"));
						tv_stockpile_amount.setText("￥"+jsonObject.optString("stockpile_amount", "0.00"));
						tv_currency.setText("￥"+jsonObject.optString("currency", "0.00"));
						tv_shipetype.setText(jsonObject.optString("shipetype", ""));
						tv_zitiname.setText(jsonObject.optString("zitiname",""));
						tv_zitiaddress.setText(jsonObject.optString("zitiaddress", ""));
						tv_paytype.setText(jsonObject.optString("paytype", ""));
						tv_active_amount.setText("￥"+jsonObject.optString("active_amount", "0.00"));
						// The self-pickup block is hidden when "zitiname" is missing or empty.
						// Otherwise it keeps its layout visibility.
						if(TextUtils.isEmpty(jsonObject.optString("zitiname", ""))){
							linear_ziti.setVisibility(View.GONE);
						}
						// Status strings are compared literally. Cancelled or awaiting-shipment
						// orders hide all four buttons, and a status matching no branch leaves
						// them as the layout declares.
						if("已取消".equals(jsonObject.optString("status")) || "待发货".equals(jsonObject.optString("status"))){
							btn_order_pay.setVisibility(View.GONE);
							btn_order_cancle.setVisibility(View.GONE);
							btn_order_wuliu.setVisibility(View.GONE);
							btn_order_xinde.setVisibility(View.GONE);
						}else if("待支付".equals(jsonObject.optString("status"))){
							pay_type = jsonObject.optString("pay_type");
							// gopay "1" shows the pay button. Any other value uses INVISIBLE
							// rather than GONE, so the button still takes up its space in the row.
							if(jsonObject.optString("gopay").equals("1")){
								btn_order_pay.setVisibility(View.VISIBLE);
							}else{
								btn_order_pay.setVisibility(View.INVISIBLE);
							}
							
							btn_order_cancle.setVisibility(View.VISIBLE);
							btn_order_wuliu.setVisibility(View.GONE);
							btn_order_xinde.setVisibility(View.GONE);
							// Mode "1" goes straight to "checkOrderPay" with an empty bank_co.
							// Mode "2" needs a bank first: it uses the cached list if it has
							// entries, or else requests "getBankList", whose reply opens the bank
							// popup.
							btn_order_pay.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									if(pay_type.equals("1")){
										LoadingDialog.ShowLoading(OrderDetailActivity.this);
										ArrayList<Object> key = new ArrayList<Object>();
										key.add("user");
										key.add("orderid");
										key.add("bank_co");
										ArrayList<Object> valuse = new ArrayList<Object>();
										valuse.add(Utils.getFromSP(OrderDetailActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
										valuse.add(ordernum);
										valuse.add("");
										client.getConnect(key,valuse,getActivityKey(), "checkOrderPay", "order/index/index");
									}else if(pay_type.equals("2")){
										// The application-wide list is filled after the first
										// successful "getBankList" reply, so later pay clicks skip
										// the request.
										if(CaldaDexApplication.getListBankList() != null && CaldaDexApplication.getListBankList().size() > 0){
											listBankList = CaldaDexApplication.getListBankList();
											showPopupWindowBankCo();
										}else{
											LoadingDialog.ShowLoading(OrderDetailActivity.this);
											client.getConnect(null,null,getActivityKey(), "getBankList", "order/index/index");
										}
									}
								}
							});
							// Cancel reasons are fetched once. After the first
							// "casOrderCancelList" reply fills listReson, clicks reopen the popup
							// directly.
							btn_order_cancle.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									if(null != listReson && listReson.size() > 0){
										showPopupWindow();
									}else{
										LoadingDialog.ShowLoading(OrderDetailActivity.this);
										ArrayList<Object> key = new ArrayList<Object>();
										key.add("user");
										ArrayList<Object> valuse = new ArrayList<Object>();
										valuse.add(Utils.getFromSP(OrderDetailActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
										client.getConnect(key,valuse,getActivityKey(), "casOrderCancelList", "cas/index/login");
									}
								}
							});
						}else if("已发货".equals(jsonObject.optString("status"))){
							btn_order_pay.setVisibility(View.GONE);
							btn_order_cancle.setVisibility(View.GONE);
							btn_order_wuliu.setVisibility(View.VISIBLE);
							btn_order_xinde.setVisibility(View.VISIBLE);
							btn_order_xinde.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									startActivity(new Intent(OrderDetailActivity.this,WriteExperienceActivity.class).putExtra("ordernum", ordernum));
								}
							});
							btn_order_wuliu.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									startActivity(new Intent(OrderDetailActivity.this,LogisticsInformationActivity.class).putExtra("ordernum", ordernum));
								}
							});
						}
						
						// Goods rows are copied into a final local list so the anonymous adapter
						// below can read them. A missing "goodslist" gives an empty list.
						JSONArray array = jsonObject.optJSONArray("goodslist");
						final ArrayList<OrderDetailItem> goodslist = new ArrayList<OrderDetailItem>();
						if(array != null){
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.optJSONObject(i);
								OrderDetailItem detailItem = new OrderDetailItem();
								detailItem.setGoods_id(item.optString("goods_id"));
								detailItem.setGoods_name(item.optString("goods_name"));
								detailItem.setGoodsurl(item.optString("goodsurl"));
								detailItem.setNums(item.optString("nums"));
								goodslist.add(detailItem);
							}
						}
						
						xzhuang_list = (MyListView) findViewById(R.id.xzhuang_list);
						xzhuang_list.setDivider(null);
						// Each getView call inflates a fresh row and ignores the recycled view.
						// getItem and getItemId return placeholders, since only getView and
						// getCount are used to draw the list.
						xzhuang_list.setAdapter(new BaseAdapter() {
							
							@Override
							public View getView(int arg0, View arg1, ViewGroup arg2) {
								final View view = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.order_goodsitem, null);
								TextView tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
								TextView tv_buynum = (TextView) view.findViewById(R.id.tv_buynum);
								ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
								tv_goodsname.setText(goodslist.get(arg0).getGoods_name());
								tv_buynum.setText(goodslist.get(arg0).getNums()+"");
								CaldaDexApplication.imageLoader.displayImage(goodslist.get(arg0).getGoodsurl(), iv_pic);
								return view;
							}
							
							@Override
							public long getItemId(int arg0) {
								return 0;
							}
							
							@Override
							public Object getItem(int arg0) {
								return null;
							}
							
							@Override
							public int getCount() {
								return goodslist.size();
							}
						});
						
						
						// Bank-transfer accounts for the order, built the same way as the goods
						// list.
						JSONArray bankinfo = jsonObject.optJSONArray("bankinfo");
						final ArrayList<Bankinfo> bankinfolist = new ArrayList<Bankinfo>();
						if(null != bankinfo && bankinfo.length() > 0){
							for (int i = 0; i < bankinfo.length(); i++) {
								JSONObject item = bankinfo.optJSONObject(i);
								Bankinfo bankinfoItem = new Bankinfo();
								bankinfoItem.setBank(item.optString("bank"));
								bankinfoItem.setAccount(item.optString("account"));
								bankinfoItem.setName(item.optString("name"));
								bankinfolist.add(bankinfoItem);
							}
						}
						// The bank section is made visible only when at least one account was
						// parsed. With none, it keeps its layout visibility and no adapter is set.
						if(null != bankinfolist && bankinfolist.size() > 0){
							linear_bank.setVisibility(View.VISIBLE);
							xzhuang_list_bankinfo.setAdapter(new BaseAdapter() {
								
								@Override
								public View getView(int arg0, View arg1, ViewGroup arg2) {
									final View view = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.bankinfo_item, null);
									TextView tv_bank = (TextView) view.findViewById(R.id.tv_bank);
									TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
									TextView tv_account = (TextView) view.findViewById(R.id.tv_account);
									tv_bank.setText(bankinfolist.get(arg0).getBank());
									tv_name.setText(bankinfolist.get(arg0).getName()+"");
									tv_account.setText(bankinfolist.get(arg0).getAccount()+"");
									return view;
								}
								
								@Override
								public long getItemId(int arg0) {
									return 0;
								}
								
								@Override
								public Object getItem(int arg0) {
									return null;
								}
								
								@Override
								public int getCount() {
									return bankinfolist.size();
								}
							});
						}
					}
				}else if("casOrderByOrderid".equals(method)){
					// Reply to the cancel submission. On success, result code 200 is set for the
					// caller and the screen closes. On failure, only the server message is shown.
					LoadingDialog.DissLoading(this);
					if(body.optString("code").equals("0")){
						Toast.makeText(this,body.optString("message"), Toast.LENGTH_LONG).show();
						setResult(200);
						super.onBackPressed();
					}else{
						Toast.makeText(this,body.optString("message"), Toast.LENGTH_LONG).show();
					}
				}else if("casOrderCancelList".equals(method)){
					// Reasons are appended to listReson before the popup opens. With the button
					// handler above, this branch is reached only while the list is still empty.
					LoadingDialog.DissLoading(this);
					if(body.optString("code").equals("0")){
						JSONArray objdata = body.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject json = objdata.optJSONObject(i);
							CancleOrderReson cancleOrderReson = new CancleOrderReson();
							cancleOrderReson.setName(json.optString("name"));
							cancleOrderReson.setTypeid(json.optString("typeid"));
							listReson.add(cancleOrderReson);
						}
						showPopupWindow();
					}
				}else if("checkOrderPay".equals(method)){
					// This local pay_type comes from the payment check result and decides which
					// payment screen opens. Value "1" opens ExternalPartner, passing "ship_type"
					// under the "ship_payment_id" extra. Value "2" opens KuaiQianPayActivity with
					// "call_bill_url". Any other value shows an error toast.
					LoadingDialog.DissLoading(this);
					if(body.optString("code").equals("0")){
						JSONObject jsonObject = body.optJSONObject("result");
						String pay_type = jsonObject.optString("pay_type");
						if(pay_type.equals("1")){
							startActivity(new Intent(this, ExternalPartner.class)
							.putExtra("notify_url", jsonObject.optString("notify_url"))
							.putExtra("total_amount", jsonObject.optString("total_amount"))
							.putExtra("final_amount", jsonObject.optString("final_amount"))
							.putExtra("order_id", jsonObject.optString("order_id"))
							.putExtra("ship_payment_id", jsonObject.optString("ship_type")));
						}else if(pay_type.equals("2")){
							startActivity(new Intent(this, KuaiQianPayActivity.class)
							.putExtra("notify_url", jsonObject.optString("notify_url"))
							.putExtra("total_amount", jsonObject.optString("total_amount"))
							.putExtra("final_amount", jsonObject.optString("final_amount"))
							.putExtra("order_id", jsonObject.optString("order_id"))
							.putExtra("call_bill_url", jsonObject.optString("call_bill_url")));
						}else{
							Toast.makeText(this,"支付方式有误!", Toast.LENGTH_LONG).show();
						}
					}
				}else if("getBankList".equals(method)){
					// Bank list reply. Entries are appended to listBankList and the bank popup is
					// shown from inside the loop, so it is rebuilt with the banks parsed so far.
					LoadingDialog.DissLoading(this);
					if(body.optString("code").equals("0")){
						JSONArray objdata = body.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject json = objdata.optJSONObject(i);
							BankList bankList = new BankList();
							bankList.setBank_id(json.optString("bank_id"));
							bankList.setBank_name(json.optString("bank_name"));
							listBankList.add(bankList);
							showPopupWindowBankCo();
						}
						// Saving to local storage and publishing to the application cache run on a
						// background thread, so the UI thread does not wait. The next pay click
						// then finds a non-empty cache.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Utils.saveDataToLocate(OrderDetailActivity.this.getApplicationContext(), BankList.class.getSimpleName(), listBankList);
								CaldaDexApplication.setListBankList(listBankList);
							}
						}).start();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs for every response, including unknown methods and JSON parse failures, so the base
		// class always sees the raw object.
		super.notifyDataChanged(object);
	}

	
	/**
	 * Bottom popup listing listBankList by name. Picking a bank sends the payment check with that
	 * bank's id.
	 */
	private void showPopupWindowBankCo() {
		View view = LayoutInflater.from(this).inflate(R.layout.popmenu,null);
		TextView tv_poptitle = (TextView) view.findViewById(R.id.tv_poptitle);
		tv_poptitle.setText("请选择银行");
		ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);
		// A transparent cache hint keeps the list clear while scrolling over the popup's dark
		// background.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View view, ViewGroup arg2) {

				View v = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.lay_txt, null);
				TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
				tv_txt.setText(listBankList.get(position).getBank_name());
				return v;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return listBankList.size();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				roadListpopupWindow.dismiss();
				LoadingDialog.ShowLoading(OrderDetailActivity.this);
				ArrayList<Object> key = new ArrayList<Object>();
				key.add("user");
				key.add("orderid");
				key.add("bank_co");
				ArrayList<Object> valuse = new ArrayList<Object>();
				valuse.add(Utils.getFromSP(OrderDetailActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
				valuse.add(ordernum);
				valuse.add(listBankList.get(position).getBank_id());
				client.getConnect(key,valuse,getActivityKey(), "checkOrderPay", "order/index/index");
			}
		});
		// The window is built only once, with a translucent black background (ARGB alpha 0xb0).
		// Touchability, content, size and animation are reapplied on every show because the cancel
		// popup reuses the same window.
		if (roadListpopupWindow == null) {
			roadListpopupWindow = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			roadListpopupWindow.setBackgroundDrawable(dw);
		}
		roadListpopupWindow.setTouchable(true);
		roadListpopupWindow.setOutsideTouchable(true);
		roadListpopupWindow.setContentView(view);
		roadListpopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// The popup takes a third of the screen height. For example, 1920 pixels gives 640.
		roadListpopupWindow.setHeight(Utils.getSceenHeight() / 3);
		roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
		roadListpopupWindow.setFocusable(true);
		// Anchored at the bottom of the lay_content view found in this activity's layout.
		roadListpopupWindow.showAtLocation((View) findViewById(R.id.lay_content),Gravity.BOTTOM, 0, 0);
		roadListpopupWindow.update();

	}
	
	/**
	 * State for the cancel-reason popup kept in fields, so the chosen reason survives closing and
	 * reopening the popup.
	 */
	CancleResonAdapter cancleResonAdapter = null;
	ArrayList<CancleOrderReson> listReson = new ArrayList<CancleOrderReson>();
	/**
	 * selectPostion -1 means no row is checked. An empty typeid blocks submission.
	 */
	int selectPostion = -1;
	String typeid = "";
	/**
	 * Bottom popup listing cancel reasons from listReson. A tap selects a reason, and the submit
	 * button sends the cancellation.
	 */
	private void showPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popcancle_order,null);
		Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Submitting with no reason chosen only shows a toast and keeps the popup open.
				if(typeid.equals("")){
					Toast.makeText(OrderDetailActivity.this,"请选择退货理由!", Toast.LENGTH_LONG).show();
				}else{
					// Sends "casOrderByOrderid" with the order number and the chosen reason's
					// typeid under "stypeid". The reply closes the screen on success.
					roadListpopupWindow.dismiss();
					LoadingDialog.ShowLoading(OrderDetailActivity.this);
					ArrayList<Object> key = new ArrayList<Object>();
					key.add("user");
					key.add("orderid");
					key.add("stypeid");
					ArrayList<Object> valuse = new ArrayList<Object>();
					valuse.add(Utils.getFromSP(OrderDetailActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
					valuse.add(ordernum);
					valuse.add(typeid);
					client.getConnect(key,valuse,getActivityKey(), "casOrderByOrderid", "cas/index/login");
				}
			}
		});
		// The adapter is created once and reused, so the check mark matches selectPostion each
		// time the popup reopens.
		if(null == cancleResonAdapter){
			cancleResonAdapter = new CancleResonAdapter();
		}
		ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listView.setAdapter(cancleResonAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Stores both the row index, used for the check mark, and the reason's typeid,
				// used for the request. notifyDataSetChanged then redraws the rows so only the new
				// pick is checked.
				selectPostion = arg2;
				typeid = listReson.get(arg2).getTypeid();
				cancleResonAdapter.notifyDataSetChanged();
			}
		});
		if (roadListpopupWindow == null) {
			roadListpopupWindow = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			roadListpopupWindow.setBackgroundDrawable(dw);
		}
		roadListpopupWindow.setTouchable(true);
		roadListpopupWindow.setOutsideTouchable(true);
		roadListpopupWindow.setContentView(view);
		roadListpopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		roadListpopupWindow.setHeight(Utils.getSceenHeight() / 3);
		roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
		roadListpopupWindow.setFocusable(true);
		// Anchored to contentView, which comes from BaseActivity, unlike the bank popup, which
		// anchors to lay_content.
		roadListpopupWindow.showAtLocation(contentView,Gravity.BOTTOM, 0, 0);
		roadListpopupWindow.update();

	}

	
	/**
	 * Payment-method popup in its own window, paypopupWindow, so it does not replace the content
	 * of the shared bank/reason window.
	 */
	private void showPayPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.poppay,null);
		Button but_zhifubao = (Button) view.findViewById(R.id.but_zhifubao);
		Button but_kuaiqian = (Button) view.findViewById(R.id.but_kuaiqian);
		Button but_wangying = (Button) view.findViewById(R.id.but_wangying);
		Button but_close = (Button) view.findViewById(R.id.but_close);
		
		// Dismisses the popup and sends "changeAlias" with the order number and partner_id "1".
		but_zhifubao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paypopupWindow.dismiss();
				LoadingDialog.ShowLoading(OrderDetailActivity.this);
				ArrayList<Object> key = new ArrayList<Object>();
				key.add("user");
				key.add("orderid");
				key.add("partner_id");
				ArrayList<Object> valuse = new ArrayList<Object>();
				valuse.add(Utils.getFromSP(OrderDetailActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
				valuse.add(ordernum);
				valuse.add("1");
				client.getConnect(key,valuse,getActivityKey(), "changeAlias", "order/index/index");
			}
		});
		but_kuaiqian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		but_wangying.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		but_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paypopupWindow.dismiss();
			}
		});
		if (paypopupWindow == null) {
			paypopupWindow = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			paypopupWindow.setBackgroundDrawable(dw);
		}
		paypopupWindow.setTouchable(true);
		paypopupWindow.setOutsideTouchable(true);
		paypopupWindow.setContentView(view);
		paypopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// Twice the height of the other popups: half the screen, so 960 pixels on a 1920-pixel
		// screen.
		paypopupWindow.setHeight(Utils.getSceenHeight() / 2);
		paypopupWindow.setAnimationStyle(R.style.popuStyle);
		paypopupWindow.setFocusable(true);
		paypopupWindow.showAtLocation(contentView,Gravity.BOTTOM, 0, 0);
		paypopupWindow.update();
	}
	/**
	 * Draws each cancel reason by name. The check icon is visible only on the row whose index
	 * equals selectPostion, so at most one row is checked.
	 */
	class CancleResonAdapter extends BaseAdapter{
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			View v = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.lay_txt, null);
			TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
			tv_txt.setText(listReson.get(position).getName());
			ImageView iv_check = (ImageView) v.findViewById(R.id.iv_check);
			if(selectPostion == position){
				iv_check.setVisibility(View.VISIBLE);
			}else{
				iv_check.setVisibility(View.GONE);
			}
			return v;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return listReson.size();
		}
	}



}
