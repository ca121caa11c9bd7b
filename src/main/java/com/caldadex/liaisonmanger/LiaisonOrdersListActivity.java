/*
 * Shows a paged list of orders split across four status tabs, with the current tab held in
 * `status` (1 to 4). At start-up a pending push payload may choose the tab. Each later tab change
 * resets `page` and `selectPosion` and reloads the list. loadData sends the request to
 * "lecturerBookList", and notifyDataChanged parses the reply into Liaisonorder objects, advances
 * `page` and hands them to the inner adapter. The adapter draws each row according to the current
 * `status`. Screens opened from tabs 1 and 2 use request code 200, and a result of 200 reloads the
 * list from page 1.
 */
package com.caldadex.liaisonmanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.Liaisonorder;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiaisonOrdersListActivity extends BaseListActivity<Liaisonorder> {

	RadioGroup radioGroup1;
	RadioButton radioDQR;
	RadioButton radioYQR;
	RadioButton radioYJS;
	RadioButton radioYQX;
	String teacher_id;
	/**
	 * Next page to request. It starts at 1, rises by one after every reply in notifyDataChanged,
	 * and goes back to 1 on a tab change or a result of 200.
	 */
	int page = 1;
	String day = "2014-1-1";
	/**
	 * Current tab, 1 to 4. It is sent as the request's status and is read by the adapter each time
	 * a row is bound, so the rows follow whichever tab was active at redraw.
	 */
	int status = 1;
	/**
	 * Position of the row whose comment panel is expanded; -1 means no row is expanded.
	 */
	int selectPosion = -1;
	String meeting_id = "";

	{

		// activity_LayoutId is set in an instance initializer, so it is assigned during
		// construction, before onCreate or initView run.
		activity_LayoutId = R.layout.liaisonorders;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("约课");

		// A non-empty push payload is parsed before the buttons are looked up, so its status can
		// choose the initial tab below.
		if (!TextUtils.isEmpty(CaldaDexApplication.getApplication()
				.getPushJosn())) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(CaldaDexApplication
						.getApplication().getPushJosn());
				// A pending push payload overrides the default tab. A missing or non-numeric
				// status becomes 0, which matches no tab, so no button is checked and no colour is
				// set.
				status = jsonObject.optInt("status", 0);
				Toast.makeText(LiaisonOrdersListActivity.this,
						jsonObject.optString("content"), 50000).show();
				// The payload is cleared only after a successful parse, so a push that is not JSON
				// is read again next time.
				CaldaDexApplication.getApplication().setPushJosn("");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// The initial tab is checked before the listener is attached further down, so this first
		// setChecked call does not reload the list. The colour method is therefore called
		// directly.
		radioDQR = (RadioButton) this.findViewById(R.id.radioDQR);
		radioYQR = (RadioButton) this.findViewById(R.id.radioYQR);
		radioYJS = (RadioButton) this.findViewById(R.id.radioYJS);
		radioYQX = (RadioButton) this.findViewById(R.id.radioYQX);

		if (status == 1) {
			radioDQR.setChecked(true);
			DQR();
		} else if (status == 2) {
			radioYQR.setChecked(true);
			YQR();
		} else if (status == 3) {
			radioYJS.setChecked(true);
			YJS();
		} else if (status == 4) {
			radioYQX.setChecked(true);
			YQX();
		}

		radioGroup1 = (RadioGroup) this.findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {

				// The listener ignores arg1 and asks each button in turn whether it is checked. It
				// then sets `status` to match that button.
				if (radioDQR.isChecked()) {
					status = 1;
					DQR();
				} else if (radioYQR.isChecked()) {
					status = 2;
					YQR();
				} else if (radioYJS.isChecked()) {
					status = 3;
					YJS();
				} else if (radioYQX.isChecked()) {
					status = 4;
					YQX();
				}
				// The expanded position is cleared so that an index from the old tab's list does
				// not expand a row in the new one. `page` is reset so the new tab starts at its
				// first page.
				selectPosion = -1;
				page = 1;
				reloadata();
			}
		});

		// Tapping a row does something only on tab 1, which opens the detail screen, and on tab 2,
		// which opens the cancel screen. Both pass the tapped order and use request code 200,
		// which onActivityResult checks.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					final int arg2, long arg3) {
				if (adapter.getCount() > 0) {
					if (status == 1) {

						startActivityForResult(
								new Intent(LiaisonOrdersListActivity.this,
										LiaisonOrdersDetailActivity.class)
										.putExtra("Liaisonorder",
												adapter.getItem(arg2)), 200);
					} else if (status == 2) {

						startActivityForResult(
								new Intent(LiaisonOrdersListActivity.this,
										LiaisonOrdersCancleActivity.class)
										.putExtra("Liaisonorder",
												adapter.getItem(arg2)), 200);

					}
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 200 returning result 200 reloads the list, from page 1. Any other result
		// leaves the list as it is.
		if (requestCode == 200 && resultCode == 200) {
			page = 1;
			reloadata();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each of the four colour methods paints its own button red and the other three black. They
	 * are called both at start-up and from the tab listener.
	 */
	public void DQR() {
		radioDQR.setTextColor(getResources().getColor(R.color.txt_red));
		radioYQR.setTextColor(getResources().getColor(R.color.txt_black));
		radioYJS.setTextColor(getResources().getColor(R.color.txt_black));
		radioYQX.setTextColor(getResources().getColor(R.color.txt_black));
	}

	public void YQR() {
		radioDQR.setTextColor(getResources().getColor(R.color.txt_black));
		radioYQR.setTextColor(getResources().getColor(R.color.txt_red));
		radioYJS.setTextColor(getResources().getColor(R.color.txt_black));
		radioYQX.setTextColor(getResources().getColor(R.color.txt_black));
	}

	public void YJS() {
		radioDQR.setTextColor(getResources().getColor(R.color.txt_black));
		radioYQR.setTextColor(getResources().getColor(R.color.txt_black));
		radioYJS.setTextColor(getResources().getColor(R.color.txt_red));
		radioYQX.setTextColor(getResources().getColor(R.color.txt_black));
	}

	public void YQX() {
		radioDQR.setTextColor(getResources().getColor(R.color.txt_black));
		radioYQR.setTextColor(getResources().getColor(R.color.txt_black));
		radioYJS.setTextColor(getResources().getColor(R.color.txt_black));
		radioYQX.setTextColor(getResources().getColor(R.color.txt_red));
	}

	@Override
	protected void loadData() {
		// Keys and values are parallel lists whose entries pair up by index, so the two must be
		// kept in the same order. The user value is read with Utils.getFromSP under the Users
		// class name. The day value is sent as an empty string.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("day");
		key.add("status");
		key.add("page");

		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(),
				Users.class.getSimpleName()));
		valuse.add("");
		valuse.add(status);
		valuse.add(page);
		// The method name "lecturerBookList" is the one notifyDataChanged matches when the reply
		// arrives.
		client.getConnect(key, valuse, getActivityKey(), "lecturerBookList",
				"beautiful/index/lecturer");
		super.loadData();
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		// These defaults mean that a reply for another method, a code other than "0", or a parse
		// failure still reaches the paging step. In each case the adapter gets an empty list with
		// one total page.
		int totalpage = 1;
		ArrayList<Liaisonorder> lists = new ArrayList<Liaisonorder>();
		try {
			// The reply carries its body as a JSON string under "body". A missing or malformed
			// body makes this constructor throw, and the catch below handles it.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("lecturerBookList".equals(method) && body != null) {
				if (body.optString("code").equals("0")) {
					// The reply's "page" value is used as the total page count.
					totalpage = body.optInt("page", 1);
					JSONArray objdata = body.optJSONArray("result");
					// optJSONArray returns null when "result" is missing; such a success reply
					// gives an empty page.
					for (int i = 0; objdata != null && i < objdata.length(); i++) {
						JSONObject json = objdata.optJSONObject(i);
						Liaisonorder liaisonorder = new Liaisonorder();
						liaisonorder.setAddress(json.optString("address"));
						liaisonorder.setCity_name(json.optString("city_name"));
						liaisonorder.setConfirm_start(json
								.optString("confirm_start"));
						liaisonorder.setCreate_time(json
								.optString("create_time"));
						liaisonorder.setId(json.optString("id"));
						liaisonorder.setLecturer_name(json
								.optString("lecturer_name"));
						liaisonorder.setLecturer_phone(json
								.optString("lecturer_phone"));
						liaisonorder.setProvince_name(json
								.optString("province_name"));
						liaisonorder.setSchool(json.optString("school"));
						liaisonorder.setStudent(json.optString("student"));
						liaisonorder
								.setStudent_num(json.optString("student_num"));
						liaisonorder.setStudent_phone(json
								.optString("student_phone"));
						liaisonorder.setClass_type(json.optString("class_type"));
						liaisonorder.setTdscore(json.optString("tdscore"));
						liaisonorder.setZyscore(json.optString("zyscore"));
						liaisonorder.setKcscore(json.optString("kcscore"));
						liaisonorder.setStudent_comment(json.optString("student_comment"));
						liaisonorder.setRemark(json.optString("remark"));
						
						lists.add(liaisonorder);
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter records the page just loaded, and then `page` moves on. Example: with 3
		// total pages, loading page 1 stores 1, sets `page` to 2 and gives 1 <= 3, so
		// loadingMoreComplete is true. After page 3 is loaded the check is 3 <= 3, still true. A
		// fourth reply stores 4 > 3 and sets the flag to false. This step runs for every reply,
		// matched or not.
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
	protected BaseListAdapter<Liaisonorder> getAdapter() {
		// Every list row is drawn by the inner adapter below.
		return new CommunityAdapter(this);
	}

	/**
	 * Binds one Liaisonorder to a row. It keeps no view holder, so every child view is looked up
	 * again on each bind.
	 */
	class CommunityAdapter extends BaseListAdapter<Liaisonorder> {

		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.liaisonorders_item);
		}

		@Override
		protected Object setupViewHold(View convertView) {
			// Returning null means the viewHold argument of setViewContent is always null.
			return null;
		}

		@Override
		protected void setViewContent(final View view,
				final Liaisonorder object, final int position, Object viewHold) {

			final RelativeLayout relative_sure = (RelativeLayout) view
					.findViewById(R.id.relative_sure);
			Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
			final ImageView iv_jiantou = (ImageView) view
					.findViewById(R.id.iv_jiantou);
			TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
			TextView tv_student = (TextView) view.findViewById(R.id.tv_student);
			TextView tv_class_type = (TextView) view
					.findViewById(R.id.tv_class_type);
			TextView tv_student_num = (TextView) view
					.findViewById(R.id.tv_student_num);
			TextView tv_school = (TextView) view.findViewById(R.id.tv_school);
			TextView tv_create_time = (TextView) view
					.findViewById(R.id.tv_create_time);
			final LinearLayout linear_btn_checkComment = (LinearLayout) view
					.findViewById(R.id.linear_btn_checkComment);

			TextView tv_confirm_start = (TextView) view
					.findViewById(R.id.tv_confirm_start);
			TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
			TextView tv_lecturer_name = (TextView) view
					.findViewById(R.id.tv_lecturer_name);
			
			final LinearLayout linear_checkComment= (LinearLayout) view
					.findViewById(R.id.linear_checkComment);
			TextView tv_student_content= (TextView) view
					.findViewById(R.id.tv_student_content);
			
			TextView tv_remark= (TextView) view
					.findViewById(R.id.tv_remark);

			tv_id.setText(object.getId());
			tv_student.setText(object.getStudent() + "("
					+ object.getStudent_phone() + ")");
			tv_class_type.setText(object.getClass_type());
			tv_student_num.setText(object.getStudent_num() + "");
			tv_school.setText((object.getSchool()));
			tv_create_time.setText(Utils.getStrTime(object.getCreate_time()));
			
			// An empty remark shows a fixed placeholder instead of a blank field.
			if(TextUtils.isEmpty(object.getRemark())){
				tv_remark.setText("暂无");
			}else{
				tv_remark.setText(object.getRemark());
			}
			
			// Lecturer, class time and address appear only once a start time exists, meaning
			// confirm_start is neither empty nor the text "null". Both branches set all three
			// views, so a row never keeps the visibility from an earlier bind.
			if (TextUtils.isEmpty(object.getConfirm_start())
					|| "null".equals(object.getConfirm_start())) {
				tv_lecturer_name.setVisibility(View.GONE);
				tv_address.setVisibility(View.GONE);
				tv_confirm_start.setVisibility(View.GONE);
			} else {
				tv_lecturer_name.setVisibility(View.VISIBLE);
				tv_address.setVisibility(View.VISIBLE);
				tv_confirm_start.setVisibility(View.VISIBLE);
				tv_lecturer_name.setText("讲师：" + object.getLecturer_name());
				tv_confirm_start.setText("上课时间："
						+ Utils.getStrTime(object.getConfirm_start()));
				tv_address.setText("上课地址：" + object.getAddress());
			}

			// On tab 1 the confirm button opens the same detail screen as tapping the row, with
			// the same request code.
			if (status == 1) {
				relative_sure.setVisibility(View.VISIBLE);
				btn_sure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						startActivityForResult(
								new Intent(LiaisonOrdersListActivity.this,
										LiaisonOrdersDetailActivity.class)
										.putExtra("Liaisonorder", object), 200);

					}
				});
			} else {
				relative_sure.setVisibility(View.GONE);
			}
			// Only tab 3 shows the rating toggle and fills in the three scores.
			if (status == 3) {
				linear_btn_checkComment.setVisibility(View.VISIBLE);

				RatingBar rating_star_td = (RatingBar) view
						.findViewById(R.id.rating_star_td);
				RatingBar rating_star_zy = (RatingBar) view
						.findViewById(R.id.rating_star_zy);
				RatingBar rating_star_kc = (RatingBar) view
						.findViewById(R.id.rating_star_kc);
				final TextView tv_td_tip = (TextView) view
						.findViewById(R.id.tv_td_tip);
				final TextView tv_zy_tip = (TextView) view
						.findViewById(R.id.tv_zy_tip);
				final TextView tv_kc_tip = (TextView) view
						.findViewById(R.id.tv_kc_tip);
				
				// For finished orders the three scores are parsed with Integer.valueOf; an empty
				// score (not rated yet) counts as 0. A score of 0 gets the same label as 1; values
				// above 5 leave the tip text unchanged.
				int td= TextUtils.isEmpty(object.getTdscore()) ? 0 : Integer.valueOf(object.getTdscore());
				if(td==1){
					tv_td_tip.setText("(较差)");
				}else if(td==2){
					tv_td_tip.setText("(不好)");
				}else if(td==3){
					tv_td_tip.setText("(一般)");
				}else if(td==4){
					tv_td_tip.setText("(很好)");
				}else if(td==5){
					tv_td_tip.setText("(非常好)");
				}
				else if(td==0){
					tv_td_tip.setText("(较差)");
				}
				
				int zy= TextUtils.isEmpty(object.getZyscore()) ? 0 : Integer.valueOf(object.getZyscore());
				if(zy==1){
					tv_zy_tip.setText("(无)");
				}else if(zy==2){
					tv_zy_tip.setText("(不专业)");
				}else if(zy==3){
					tv_zy_tip.setText("(一般)");
				}else if(zy==4){
					tv_zy_tip.setText("(很专业)");
				}else if(zy==5){
					tv_zy_tip.setText("(非常专业)");
				}else if(zy==0){
					tv_zy_tip.setText("(无)");
				}
				
				int kc= TextUtils.isEmpty(object.getKcscore()) ? 0 : Integer.valueOf(object.getKcscore());
				if(kc==1){
					tv_kc_tip.setText("(无)");
				}else if(kc==2){
					tv_kc_tip.setText("(少许)");
				}else if(kc==3){
					tv_kc_tip.setText("(一般)");
				}else if(kc==4){
					tv_kc_tip.setText("(收获大)");
				}else if(kc==5){
					tv_kc_tip.setText("(收获非常大)");
				}
				else if(kc==0){
					tv_kc_tip.setText("(无)");
				}
				
				tv_student_content.setText(object.getStudent_comment());
				
				// The same parsed scores set the bars' progress, so each bar shows the same number
				// as its label.
				rating_star_td.setProgress(td);
				rating_star_zy.setProgress(zy);
				rating_star_kc.setProgress(kc);
				
				
				// Tapping the toggle collapses this row if its panel is open, or expands it
				// otherwise. notifyDataSetInvalidated then redraws every row, and the check at the
				// end of setViewContent expands at most the one selected row.
				linear_btn_checkComment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(linear_checkComment.getVisibility() == View.VISIBLE){
							iv_jiantou.setImageResource(R.drawable.jiantou_down);
							selectPosion=-1;
						}else{
							iv_jiantou.setImageResource(R.drawable.jiantou_up);
							selectPosion=position;
						}
						
	                   notifyDataSetInvalidated();
						
					}
				});
			} else {
				// On tabs other than 3, both the toggle and the panel are hidden.
				linear_checkComment.setVisibility(View.GONE);
				linear_btn_checkComment.setVisibility(View.GONE);
			}
			
			// only the selected row shows its comment details
			if(selectPosion!=-1&&selectPosion==position)
				linear_checkComment.setVisibility(View.VISIBLE);
			else
				linear_checkComment.setVisibility(View.GONE);
			
		}
	}

}
