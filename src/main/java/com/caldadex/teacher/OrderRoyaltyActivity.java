/*
 * Shows a teacher's order commissions for a chosen date range as a paged list, with the range's
 * summed amount. The start and end fields each open a date picker, and the shared listener writes
 * the picked date into whichever field the type flag names. The end date is accepted only after it
 * passes a day-difference check. searchOrders resets paging and calls loadData, which posts the
 * range to the server; notifyDataChanged parses each reply into TiChengOrder rows, updates the sum
 * and page counters, and hands the rows to CommunityAdapter.
 */
package com.caldadex.teacher;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.TiChengOrder;
import com.caldadex.activity.mode.TiChengOrderUrl;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRoyaltyActivity extends BaseListActivity<TiChengOrder> {

	public OrderRoyaltyActivity() {
		activity_LayoutId = R.layout.teacher_orderroyalty;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both ids build the same picker seeded with today's date; the type flag set by the click
		// handlers, not the id, decides which field the result fills. Any other id returns null.
		DatePickerDialog dialog = null;
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH); // 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
		switch (id) {
		case 0:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		case 1:
			// 设置DatePickerDialog
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return dialog;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	/**
	 * Handles picks for both fields; type 0 fills the start field, any other value validates and
	 * fills the end field.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			// The picker's month is zero-based, so one is added before zero-padding; month index 2
			// and day 5 become "03" and "05", giving "yyyy-03-05".
			mMonth = monthOfYear + 1;
			String mm = String.valueOf(mMonth);
			if (mm.length() < 2) {
				mm = "0" + mm;
			}
			mDay = dayOfMonth;
			String dd = String.valueOf(mDay);
			if (dd.length() < 2) {
				dd = "0" + dd;
			}

			if (type == 0) {
				ed_start
						.setText(new StringBuilder().append(String.valueOf(mYear))
								.append("-").append(mm).append("-").append(dd));
			} else {
				// 日期差计算
				String star_millon = ed_start.getText().toString()
						.replace("-", "");
				System.out.println("\n结束时间:");
				String end_millon = new StringBuilder().append(
						String.valueOf(mYear)).append(mm).append(dd).toString();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				Date start_normaldate = null;
				try {
					start_normaldate = sdf.parse(star_millon);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Date end_normaldate = null;
				try {
					end_normaldate = sdf.parse(end_millon);
				} catch (Exception e) {
					e.printStackTrace();
				}

				GregorianCalendar cal1 = new GregorianCalendar();
				GregorianCalendar cal2 = new GregorianCalendar();
				cal1.setTime(start_normaldate);
				cal2.setTime(end_normaldate);
				// Dividing the millisecond difference by one day's worth of milliseconds gives
				// whole days; an end one day after the start gives 1.
				double days = (cal2.getTimeInMillis() - cal1.getTimeInMillis())
						/ (1000 * 60 * 60 * 24);
				// A difference of zero is also rejected, so the end date must fall at least one
				// day after the start.
				if (days <= 0) {
					Toast.makeText(OrderRoyaltyActivity.this, "结束日期不能小于开始日期!",
							Toast.LENGTH_LONG).show();
				} else {
					ed_end.setText(new StringBuilder().append(
							String.valueOf(mYear)).append("-").append(mm)
							.append("-").append(dd));

					System.out.println("\n相差" + days + "天");
				}

			}
		}
	};

	String sumtotal;
	TextView ed_end, ed_start, tv_sum;
	private int mYear;
	private int mMonth;
	private int mDay;
	int type = 0;

	/**
	 * Clears the shown rows and restarts at page 1 so that a new range replaces the old results
	 * instead of being appended to them.
	 */
	public void searchOrders(View v) {
		LoadingDialog.ShowLoading(this);
		page = 1;
		if (adapter != null && adapter.getDataSize() > 0) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		loadData();
	}

	/**
	 * Asks for the page "page" of the chosen range; BaseListActivity.onLoadMore calls it for the
	 * next pages. Nothing is asked for before a range has been chosen.
	 */
	@Override
	protected void loadData() {
		if (ed_end.getText().length() == 0) {
			LoadingDialog.DissLoading(this);
			return;
		}
		// The key and value lists are paired by position, so the four values must be added in the
		// same order as the keys.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("start_time");
		key.add("end_time");
		key.add("page");

		ArrayList<Object> valuse = new ArrayList<Object>();
		// The logged-in user is read from shared preferences, stored under the Users class's
		// simple name as both file and key.
		valuse.add(Utils.getFromSP(OrderRoyaltyActivity.this,
				Users.class.getSimpleName(), Users.class.getSimpleName()));
		valuse.add(Utils.getTime(ed_start.getText().toString()));
		valuse.add(Utils.getTime(ed_end.getText().toString()));
		valuse.add(page);
		client.getConnect(key, valuse, getActivityKey(), "searchOrderList",
				"beautiful/index/lecturer");
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("业绩统计");
		ed_start = (TextView) findViewById(R.id.ed_start);
		ed_end = (TextView) findViewById(R.id.ed_end);
		tv_sum = (TextView) findViewById(R.id.tv_sum);

		ed_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				type = 0;
				showDialog(0);
			}
		});

		// Blocking the end picker until a start exists ensures that onDateSet always has a start
		// date to compare against.
		ed_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (ed_start.getText().toString().length() == 0) {
					Toast.makeText(OrderRoyaltyActivity.this, "请选择开始日期!",
							Toast.LENGTH_LONG).show();
				} else {
					type = 1;
					showDialog(1);
				}
			}
		});

		// Shows the total passed in by TeacherMainActivity until a search reply replaces it with
		// the range's sum.
		tv_sum.setText("￥" + getIntent().getExtras().getString("total"));

	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		JSONObject body;
		int totalpage = 1;
		ArrayList<TiChengOrder> lists = new ArrayList<TiChengOrder>();
		try {
			body = new JSONObject(object.optString("body"));
			String method = object.optString("method");

			// Only searchOrderList replies are parsed; for any other method, lists stays empty,
			// but the paging code below still runs.
			if ("searchOrderList".equals(method)) {
				LoadingDialog.DissLoading(OrderRoyaltyActivity.this);
				if (body != null && body.optString("code").equals("0")) {
					totalpage = body.optInt("page", 1);
					JSONObject obj = body.optJSONObject("result");

					JSONArray objdata = obj.optJSONArray("list");
					// The "sum" field of the result holds the total for the whole range, shown in
					// tv_sum once the rows are built.
					sumtotal = obj.optString("sum");
					for (int i = 0; i < objdata.length(); i++) {
						JSONObject json = objdata.optJSONObject(i);
						TiChengOrder order = new TiChengOrder();
						order.setCreate_time(json.optString("create_time"));
						order.setFinal_amount(json.optString("final_amount"));
						order.setOrder_id(json.optString("order_id"));

						order.setSum(json.optDouble("sum"));
						JSONArray imageArray = json
								.optJSONArray("image_default");

						// Orders without an image_default array keep no URL list, which makes the
						// adapter hide their image strip.
						if (imageArray != null) {
							ArrayList<TiChengOrderUrl> arrayList = new ArrayList<TiChengOrderUrl>();

							for (int j = 0; j < imageArray.length(); j++) {

								TiChengOrderUrl orderItem = new TiChengOrderUrl();
								orderItem.setUrl(imageArray.optString(j)
										.toString());
								arrayList.add(orderItem);
							}
							order.setArrayList(arrayList);
						}

						lists.add(order);
					}
					tv_sum.setText("￥" + sumtotal);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The current page number is stored and then incremented for the next load; with page 1
		// and a reported total of 3, the adapter records 1 of 3, page becomes 2, and
		// loadingMoreComplete is set true.
		adapter.setCurrenPage(page++);
		adapter.setSumPage(totalpage);
		if (adapter.getCurrenPage() <= adapter.getSumPage()) {
			loadingMoreComplete = true;
		} else {
			loadingMoreComplete = false;
		}
		adapter.notifyDataChanged(lists);
		super.notifyDataChanged(object);
	}

	@Override
	protected BaseListAdapter<TiChengOrder> getAdapter() {
		return new CommunityAdapter(this);
	}

	class CommunityAdapter extends BaseListAdapter<TiChengOrder> {

		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.orderroyalty_item);
		}

		/**
		 * Views are looked up on every bind because setupViewHold returns no holder.
		 */
		@Override
		protected void setViewContent(View view, TiChengOrder object,
				int position, Object viewHold) {
			TextView tv_ordernum = (TextView) view
					.findViewById(R.id.tv_ordernum);
			TextView tv_orderetime = (TextView) view
					.findViewById(R.id.tv_orderetime);
			TextView tv_final_amount = (TextView) view
					.findViewById(R.id.tv_final_amount);
			TextView tv_sum = (TextView) view.findViewById(R.id.tv_sum);

			tv_ordernum.setText(object.getOrder_id());
			tv_orderetime.setText(object.getCreate_time());
			tv_final_amount.setText("￥ " + object.getFinal_amount());

			LinearLayout linear_images = (LinearLayout) view
					.findViewById(R.id.linear_images);

			if (object.getArrayList() != null
					&& object.getArrayList().size() > 0) {
				linear_images.setVisibility(LinearLayout.VISIBLE);
				// Old thumbnails are removed first, so a reused row does not keep the images of an
				// earlier order.
				linear_images.removeAllViews();
				for (int i = 0; i < object.getArrayList().size(); i++) {
					ImageView iv = new ImageView(OrderRoyaltyActivity.this);
					iv.setId(i);
					iv.setBackgroundResource(R.drawable.product_icon);
					// Each thumbnail is a fifth of the screen wide and 110 pixels high, with the
					// product icon as the background behind the loaded image.
					LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(
							Utils.getSceenWidth() / 5, 110);
					iv.setLayoutParams(imgvwDimens);
					iv.setPadding(5, 0, 5, 0);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					CaldaDexApplication.imageLoader.displayImage(object.getArrayList().get(i)
							.getUrl(), iv);
					linear_images.addView(iv);
				}
			} else {
				linear_images.setVisibility(LinearLayout.GONE);
			}
		}

		@Override
		protected Object setupViewHold(View convertView) {
			return null;
		}

	}

}
