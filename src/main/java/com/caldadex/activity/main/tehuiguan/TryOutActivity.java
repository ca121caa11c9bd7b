/*
 * Lists free-trial products page by page. loadData sends a "getList" request for the current page,
 * and notifyDataChanged parses the JSON reply into TryOut objects, advances the page counter and
 * hands the rows to the adapter. Each row shows counts, price, unit and time left, plus a button
 * that opens either the trial report or the application form. When the form returns result 200,
 * the counter goes back to 1 and the list reloads.
 */
package com.caldadex.activity.main.tehuiguan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.TryOut;
import com.caldadex.activity.mycenter.LoginActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费试用
 */
public class TryOutActivity extends BaseListActivity<TryOut> {

	/**
	 * Starts at 1 and moves up by one after each parsed response, so the next loadData asks for
	 * the following page.
	 */
	int page = 1;//当前访问的页数

	public TryOutActivity() {
		activity_LayoutId = R.layout.tryout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setShowMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("免费试用");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks are ignored when the adapter has no rows.
				if (adapter.getCount() > 0) {
					Intent intent = new Intent(TryOutActivity.this,
							ProductDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("goodsid",
							((TryOut) adapter.getItem(position)).getGoods_id());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void loadData() {
		// The "getList" tag passed here is what notifyDataChanged compares against to pick the
		// parser; "page" asks for the page the counter has reached.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("page");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(page);
		client.getConnect(key, valuse,
				getActivityKey(), "getList","trial/index/index");
		super.loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The value 200 matches the request code used when the apply screen is started from a
		// row's button.
		if (requestCode == 200 && resultCode == 200) {
			// The page is reset first, so any request that loadData builds next asks for page 1.
			page = 1;
			reloadata();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 解析试用列表
	@Override
	public void notifyDataChanged(JSONObject object) {
		ArrayList<TryOut> lists = new ArrayList<TryOut>();
		int totalpage = 1;
		try {
			// "body" holds JSON as a string and is parsed a second time here. If it is missing or
			// invalid, a JSONException is caught, lists stays empty, and the page bookkeeping
			// below still runs.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("getList".equals(method)) {
				// Only a body whose "code" is the string "0" is read. For any other code the
				// adapter receives an empty list.
				if (body != null && body.optString("code").equals("0")) {
					// Falls back to 1 when the reply has no "page" field.
					totalpage = body.optInt("page", 1);
					JSONArray objdata = body.getJSONArray("result");
					for (int i = 0; i < objdata.length(); i++) {
						JSONObject json = objdata.optJSONObject(i);
						TryOut tryOut = new TryOut();
						tryOut.setApply_nums(json
								.optString("apply_nums"));
						tryOut.setBegin_time(json
								.optString("begin_time"));
						tryOut.setNow_time(json
								.optString("now_time"));
						tryOut.setEnd_time(json
								.optString("end_time",""));
						tryOut.setShutdown_time(json
								.optString("shutdown_time"));
						tryOut.setCreate_time(json
								.optString("create_time"));
						tryOut.setGoods_id(json.optString("goods_id"));
						tryOut.setMember_lv_id(json
								.optString("member_lv_id"));
						tryOut.setMemo(json.optString("memo"));
						tryOut.setNormal_goods_name(json
								.optString("normal_goods_name"));// 普通商品标题
						tryOut.setProductimage(json
								.optString("productimage"));// 商品图片
						tryOut.setReport_num(json.optString("report_num"));
						tryOut.setSend_nums(json.optString("send_nums"));// 免费数目
						tryOut.setIsover(json.optString("isover"));
						tryOut.setTrial_nums(json
								.optString("trial_nums"));
						tryOut.setUser_click(json.optString("user_click"));
						tryOut.setApply_nums(json
								.optString("apply_nums"));
						tryOut.setTrial_id(json
								.optString("trial_id"));
						tryOut.setNormal_goods_price(json
								.optString("normal_goods_price"));
						tryOut.setNormal_goods_unit(json
								.optString("normal_goods_unit"));
						tryOut.setReport_app_num(json
								.optString("report_app_num"));
						lists.add(tryOut);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Post-increment hands the adapter the page just loaded and then advances the counter.
		// With totalpage 3, the first reply sets the current page to 1 (1 ≤ 3, so true) and page
		// becomes 2. A fourth reply sets it to 4, which gives false.
		adapter.setCurrenPage(page++);
		adapter.setSumPage(totalpage);
		if (adapter.getCurrenPage() <= adapter.getSumPage()) {
			loadingMoreComplete = true;
		} else {
			loadingMoreComplete = false;
		}
		adapter.notifyDataChanged(lists);
		
		// The base class is notified only after the adapter has received the new rows.
		super.notifyDataChanged(object);
	}

	@Override
	protected BaseListAdapter<TryOut> getAdapter() {
		return new CommunityAdapter(this);
	}

	class CommunityAdapter extends BaseListAdapter<TryOut> {

		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.tryout_item);
		}

		@Override
		protected Object setupViewHold(View convertView) {
			// No view holder is kept, so setViewContent looks up every view by id each time it
			// binds a row.
			return null;
		}

		@Override
		protected void setViewContent(View view, final TryOut object,
				final int position, Object viewHold) {
			ImageView layout_header_image = (ImageView) view
					.findViewById(R.id.layout_header_image);
			Button btn_tryout = (Button) view.findViewById(R.id.btn_tryout);
			CaldaDexApplication.imageLoader.displayImage(
					object.getProductimage(), layout_header_image);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
			TextView tv_trial_nums = (TextView) view
					.findViewById(R.id.tv_trial_nums);
			TextView tv_user_click = (TextView) view
					.findViewById(R.id.tv_user_click);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			TextView tv_product_bn = (TextView) view
					.findViewById(R.id.tv_product_bn);
			tv_num.setText(object.getTrial_nums() + "");
			tv_trial_nums.setText(object.getApply_nums() + "");
			tv_user_click.setText(object.getUser_click() + "");
			tv_price.setText(object.getUser_click() + "");
			tv_product_bn.setText(object.getUser_click() + "");
			// The price gets a ￥ prefix, so "59" reads "￥59".
			tv_price.setText("￥" + object.getNormal_goods_price());
			tv_product_bn.setText(object.getNormal_goods_unit() + "");
			// Time left is measured from the server's now_time, not the device clock. A gap of
			// 90000 seconds gives 1 day and 25 − 24 = 1 hour, shown as " 剩余 1天1小时".
			if (!TextUtils.isEmpty(object.getShutdown_time())&&!TextUtils.isEmpty(object.getNow_time())) {
				long day = (Long.valueOf(object.getShutdown_time())
						- Long.valueOf(object.getNow_time())) / 3600 / 24;
				long hour = (Long.valueOf(object.getShutdown_time())
						- Long.valueOf(object.getNow_time())) / 3600 - day * 24;
				if (hour == 0) {
					tv_time.setText(" 剩余 " + day + "天");
				} else {
					tv_time.setText(" 剩余 " + day + "天" + hour + "小时");
				}

			} else {
				tv_time.setText("暂无");
			}

			// The button is shown only when isover is exactly the string "false". Any other value
			// hides it.
			if (object.getIsover().equals("false")) {
				btn_tryout.setVisibility(View.VISIBLE);
				// report_app_num is parsed as an int. A positive count turns the button into a
				// link to the report screen for this trial_id.
				if (Integer.valueOf(object.getReport_app_num())>0) {
					btn_tryout.setText("查看报告");
					btn_tryout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(TryOutActivity.this,TryOutDetailActivity.class).putExtra("trialid", object.getTrial_id()));
						}
					});

				} else {
					btn_tryout.setText("免费申请");
					btn_tryout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A user who is not logged in is sent to the login screen. Otherwise
							// the apply screen opens only when showRolePopupWindow returns false.
							if (null == CaldaDexApplication.getUsers()) {
								startActivity(new Intent(TryOutActivity.this,
										LoginActivity.class));
							} else if(!CaldaDexApplication.getContext().showRolePopupWindow(contentView, "亲！请退出当前账号，注册学生账号进行商品试用申请。")){
								// Started with request code 200, so a result of 200 from this
								// screen triggers the reload in onActivityResult.
								startActivityForResult(new Intent(TryOutActivity.this,
										TryOutApplyforActivity.class)
										.putExtra("trial_id",
												object.getTrial_id())
										.putExtra("goodid",
												object.getGoods_id())
										.putExtra(
												"goodsname",
												object.getNormal_goods_name()), 200);
							}
						}
					});

				}
			} else {
				btn_tryout.setVisibility(View.GONE);
			}

		}
	}
}
