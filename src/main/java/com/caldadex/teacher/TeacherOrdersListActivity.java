/*
 * Shows a lecturer's booked lessons as a paged list with two tabs, upcoming and finished, and on
 * the finished tab the students' ratings and comments. Tapping a tab sets selectChoosePosion,
 * clears the expanded row, goes back to page 1 and reloads. loadData sends the stored user, a
 * status code and the page number as request "lecturerBookList2". notifyDataChanged turns the
 * reply's "result" array into Liaisonorder rows and gives them to the inner adapter with paging
 * values. The fields page, selectChoosePosion and selectPosion are shared by the activity and the
 * adapter, and a pending push message can switch to the finished tab before the first request is
 * sent.
 */
package com.caldadex.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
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

public class TeacherOrdersListActivity extends BaseListActivity<Liaisonorder> {

	/**
	 * Next page to request: set back to 1 on a tab change or a returning result, and moved forward
	 * after each reply.
	 */
	int page = 1;
	RadioGroup radioGroup1;
	RadioButton radioDQR, radioYQR, radioYJS, radioYQX;

	String day = "2014-1-1";
	String[] status = { "2", "3" };
	/**
	 * Tab index. It picks the entry in status for the request and tells the adapter whether to
	 * draw the rating and comment section.
	 */
	int selectChoosePosion = 0;

	/**
	 * Holds the adapter position of the one row whose comment panel is open. The row's toggle sets
	 * it, and a tab change clears it.
	 */
	int selectPosion = -1;// -1不展开
	String teacher_id;
	String meeting_id = "";

	public TeacherOrdersListActivity() {
		super();
		// The layout id is set in the constructor, before any lifecycle method runs.
		activity_LayoutId = R.layout.liaisonorders;
	}// end constructor
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();

		setTitleText("约课");
		radioDQR = (RadioButton) findViewById(R.id.radioDQR);
		radioYQR = (RadioButton) findViewById(R.id.radioYQR);
		radioYJS = (RadioButton) findViewById(R.id.radioYJS);
		radioYQX = (RadioButton) findViewById(R.id.radioYQX);
		// Only two tabs are used, so two buttons are renamed and the other two are hidden.
		radioDQR.setText("待上课");
		radioYQR.setText("已结束");
		radioYJS.setVisibility(View.GONE);
		radioYQX.setVisibility(View.GONE);
		
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		
		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The listener checks the buttons' state, not checkedId, and sets the tab
						// index before the reload so the request and row drawing use the same tab.
						if (radioDQR.isChecked()) {
							selectPosion = -1;
							selectChoosePosion = 0;
							DQR();
						} else if (radioYQR.isChecked()) {
							selectPosion = -1;
							selectChoosePosion = 1;
							YQR();
						}
						// The list now holds a different status, so paging starts over.
						page = 1;
						reloadata();
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long arg3) {
				adapter.getCount();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 200 returning result code 200 makes the list reload from page 1.
		if (requestCode == 200 && resultCode == 200) {
			page = 1;
			reloadata();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each of these four methods paints one tab red and the other three black.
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
		try {
			if (!TextUtils.isEmpty(CaldaDexApplication.getApplication()
					.getPushJosn())) {
				JSONObject jsonObject = new JSONObject(CaldaDexApplication
						.getApplication().getPushJosn());
				// A pending push selects the tab to request: status "1" the finished tab, any
				// other the upcoming one. The push text is cleared afterwards, so it applies to
				// one load only.
				selectChoosePosion = "1".equals(jsonObject.optString(
						"status", "0")) ? 1 : 0;
				Toast.makeText(TeacherOrdersListActivity.this,
						jsonObject.optString("content"), 50000).show();
				CaldaDexApplication.getApplication().setPushJosn("");
				if (selectChoosePosion == 1) {
					// The tab's listener shows the tab and loads its list.
					radioYQR.setChecked(true);
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Keys and values are parallel lists, so each value must sit at the same index as its key.
		// "day" is sent empty.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("day");
		key.add("status");
		key.add("page");
		ArrayList<Object> valuse = new ArrayList<Object>();
		// The user value is whatever is stored under the simple name of Users.
		valuse.add(Utils.getFromSP(TeacherOrdersListActivity.this,
				Users.class.getSimpleName(), Users.class.getSimpleName()));
		valuse.add("");
		valuse.add(status[selectChoosePosion]);
		// The list index picks the server status code: 0 sends "2", 1 sends "3".
		valuse.add(page);
		// The method name sent here is the one notifyDataChanged checks for in the reply.
		client.getConnect(key, valuse, getActivityKey(), "lecturerBookList2",
				"beautiful/index/lecturer");
		super.loadData();
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		// Starts at 1, so a reply for another method or one that fails to parse still gives a page
		// count of 1 and an empty list.
		int totalpage = 1;
		ArrayList<Liaisonorder> lists = new ArrayList<Liaisonorder>();
		try {
			// The "body" field arrives as a string and is parsed a second time. If it is not valid
			// JSON, the catch below leaves the list empty.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("lecturerBookList2".equals(method)) {
				if (body != null && body.optString("code").equals("0")) {
					// Here "page" is read as the total page count, not the current page.
					totalpage = body.optInt("page", 1);
					JSONArray objdata = body.optJSONArray("result");
					// A success code without a "result" array makes objdata null here; it gives
					// an empty page.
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
						liaisonorder.setStudent_num(json
								.optString("student_num"));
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
		// Gives the adapter the page just requested, then moves page on for the next request. For
		// example, with page 2 and a total of 3, the adapter gets 2 and 3, and page becomes 3.
		adapter.setCurrenPage(page++);
		adapter.setSumPage(totalpage);
		// More pages can be loaded while the current page does not exceed the total. With current
		// page 3 and a total of 3 the flag stays true, and when a page 4 reply comes back it turns
		// false.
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
		// The base class takes this adapter, which reads the activity's tab and expansion fields
		// directly.
		return new CommunityAdapter(this);
	}

	class CommunityAdapter extends BaseListAdapter<Liaisonorder> {

		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.liaisonorders_item);
		}

		@Override
		protected Object setupViewHold(View convertView) {
			// No holder is kept, so setViewContent looks up every view again each time a row is
			// bound.
			return null;
		}

		@Override
		protected void setViewContent(View view, final Liaisonorder object,
				final int position, Object viewHold) {
			TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
			TextView tv_student = (TextView) view.findViewById(R.id.tv_student);
			TextView tv_class_type = (TextView) view
					.findViewById(R.id.tv_class_type);
			TextView tv_student_num = (TextView) view
					.findViewById(R.id.tv_student_num);
			TextView tv_school = (TextView) view.findViewById(R.id.tv_school);
			TextView tv_create_time = (TextView) view
					.findViewById(R.id.tv_create_time);
			
			LinearLayout linear_btn_checkComment = (LinearLayout) view.findViewById(R.id.linear_btn_checkComment);
			TextView tv_confirm_start = (TextView) view
					.findViewById(R.id.tv_confirm_start);
			TextView tv_address = (TextView) view
					.findViewById(R.id.tv_address);
			TextView tv_lecturer_name = (TextView) view
					.findViewById(R.id.tv_lecturer_name);
			
			final LinearLayout linear_checkComment = (LinearLayout) view.findViewById(R.id.linear_checkComment);
			TextView tv_student_content = (TextView) view
					.findViewById(R.id.tv_student_content);
			TextView tv_remark = (TextView) view
					.findViewById(R.id.tv_remark);

			tv_id.setText(object.getId());
			tv_student.setText(object.getStudent());
			tv_class_type.setText(object.getClass_type());
			tv_student_num.setText(object.getStudent_num() + "");
			tv_school.setText(object.getSchool());
			tv_create_time.setText(Utils.getStrTime(object
					.getCreate_time()));
			// An empty remark is shown with a placeholder text.
			if (TextUtils.isEmpty(object.getRemark())){
				tv_remark.setText("暂无");
			}else{
				tv_remark.setText(object.getRemark());
			}
			// The lecturer line, time and address are shown only when a lecturer name exists. The
			// literal text "null" counts as missing, and both branches set visibility because row
			// views are reused.
			if (TextUtils.isEmpty(object.getLecturer_name())
					|| object.getLecturer_name().equals("null")) {
				tv_lecturer_name.setVisibility(View.GONE);
				tv_address.setVisibility(View.GONE);
				tv_confirm_start.setVisibility(View.GONE);
			}else{
				tv_lecturer_name.setVisibility(View.VISIBLE);
				tv_address.setVisibility(View.VISIBLE);
				tv_confirm_start.setVisibility(View.VISIBLE);
				tv_lecturer_name.setText("讲师："+object.getLecturer_name());
				tv_confirm_start.setText("上课时间："+Utils.getStrTime(object.getConfirm_start()));
				tv_address.setText("上课地址："+object.getAddress());
			}
			
			// Ratings, the comment text and the toggle button are filled only on the finished tab.
			if (selectChoosePosion == 1) {
				RatingBar rating_star_td = (RatingBar) view.findViewById(R.id.rating_star_td);
				RatingBar rating_star_zy = (RatingBar) view.findViewById(R.id.rating_star_zy);
				RatingBar rating_star_kc = (RatingBar) view.findViewById(R.id.rating_star_kc);
				
				TextView tv_td_tip = (TextView) view.findViewById(R.id.tv_td_tip);
				TextView tv_zy_tip = (TextView) view.findViewById(R.id.tv_zy_tip);
				TextView tv_kc_tip = (TextView) view.findViewById(R.id.tv_kc_tip);
				
				// Scores are parsed as integers; an empty score (not rated yet) counts as 0. Only
				// values 0 to 5 get a label, and 0 shares the label of 1.
				int td = TextUtils.isEmpty(object.getTdscore()) ? 0 : Integer.valueOf(object.getTdscore());
				if (td == 1){
					tv_td_tip.setText("(较差)");
				}else if (td ==2){
					tv_td_tip.setText("(不好)");
				}else if (td ==3){
					tv_td_tip.setText("(一般)");
				}else if (td ==4){
					tv_td_tip.setText("(很好)");
				}else if (td ==5){
					tv_td_tip.setText("(非常好)");
				}else if (td ==0){
					tv_td_tip.setText("(较差)");
				}
				
				int zy = TextUtils.isEmpty(object.getZyscore()) ? 0 : Integer.valueOf(object.getZyscore());
				if (zy == 1){
					tv_zy_tip.setText("(无)");
				}else if (zy ==2){
					tv_zy_tip.setText("(不专业)");
				}else if (zy ==3){
					tv_zy_tip.setText("(一般)");
				}else if (zy ==4){
					tv_zy_tip.setText("(很专业)");
				}else if (zy ==5){
					tv_zy_tip.setText("(非常专业)");
				}else if (zy ==0){
					tv_zy_tip.setText("(无)");
				}
				
				int kc = TextUtils.isEmpty(object.getKcscore()) ? 0 : Integer.valueOf(object.getKcscore());
				if (kc == 1){
					tv_kc_tip.setText("(无)");
				}else if (kc ==2){
					tv_kc_tip.setText("(少许)");
				}else if (kc ==3){
					tv_kc_tip.setText("(一般)");
				}else if (kc ==4){
					tv_kc_tip.setText("(收获大)");
				}else if (kc ==5){
					tv_kc_tip.setText("(收获非常大)");
				}else if (kc ==0){
					tv_kc_tip.setText("(无)");
				}
				
				// The stars get the same integers that chose the labels above.
				rating_star_td.setProgress( td );
				rating_star_zy.setProgress( zy );
				rating_star_kc.setProgress( kc );
				
				tv_student_content.setText(object.getStudent_comment());
				
				linear_btn_checkComment.setVisibility(View.VISIBLE);
				// Clicking the toggle records which row to open, or closes the row if its panel is
				// already showing, then redraws the list. Only one row can be open at a time,
				// since opening a row replaces the stored position.
				linear_btn_checkComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(linear_checkComment.getVisibility()==View.VISIBLE){
							selectPosion = -1;
						}else{
							selectPosion = position;
						}
						// Invalidating the whole list makes every visible row run the check below
						// again, so the previously open row closes as well.
						notifyDataSetInvalidated();
					}
				});
			}else{
				// On the upcoming tab both the panel and its button are hidden.
				linear_checkComment.setVisibility(View.GONE);
				linear_btn_checkComment.setVisibility(View.GONE);
			}
			
			// Runs for every row on both tabs. It opens the panel only on the stored position and
			// closes it on every other reused row.
			if (selectPosion != -1 && selectPosion == position) {
				linear_checkComment.setVisibility(View.VISIBLE);
			}else{
				linear_checkComment.setVisibility(View.GONE);
			}
			
		}// end setViewcontent function

	}

}
