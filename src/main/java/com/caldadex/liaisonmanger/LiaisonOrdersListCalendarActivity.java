/*
 * Shows a paged list of bookings for one day, filtered by a status picked with radio buttons.
 * initView reads the day and starting status from the intent, then wires the radio group and the
 * row taps. Changing the status resets paging and reloads. loadData sends user, day, status and
 * page to "lecturerBookList", and notifyDataChanged parses the reply into Liaisonorder rows for
 * CommunityAdapter. The fields page, statusTxt and selectPosion are shared between the activity
 * callbacks and the adapter.
 */
package com.caldadex.liaisonmanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldadex.activity.BaseListActivity;
import com.caldadex.activity.BaseListAdapter;
import com.caldadex.activity.R;
import com.caldadex.activity.mode.Liaisonorder;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程表
 * 
 */
public class LiaisonOrdersListCalendarActivity extends BaseListActivity<Liaisonorder> {
	/**
	 * Next page to request: loadData sends it, and notifyDataChanged advances it after each reply,
	 * so a first load sends 1 and leaves 2.
	 */
	int page = 1;
	String day = "2014-1-1";
	String statusTxt = "1";//1：待确认   2：已确认    3：已结束   4：已取消
	RadioButton radioDQR,radioYQR,radioYJS,radioYQX;
	RadioGroup radioGroup1;
	/**
	 * Row whose comment panel is expanded, or -1 for none; the adapter's toggle sets it and YQX
	 * clears it.
	 */
	int selectPosion = -1;
	String teacher_id;
	public LiaisonOrdersListCalendarActivity() {
		// Set in the constructor, so the value is already in place when the base class's onCreate
		// runs.
		activity_LayoutId = R.layout.liaisonorders;
	}

	String meeting_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("课程表");
		// Requires extras holding "day" and "statusTxt"; without them, getExtras() or the equals
		// call below throws NullPointerException.
		day =getIntent().getExtras().getString("day");
		statusTxt =getIntent().getExtras().getString("statusTxt");
		radioDQR = (RadioButton) findViewById(R.id.radioDQR);
		radioYQR = (RadioButton) findViewById(R.id.radioYQR);
		radioYJS = (RadioButton) findViewById(R.id.radioYJS);
		radioYQX = (RadioButton) findViewById(R.id.radioYQX);
		// With these two hidden, only statuses 1 and 2 can be picked on this screen.
		radioYJS.setVisibility(View.GONE);
		radioYQX.setVisibility(View.GONE);

		// The change listener is attached only further down, so these setChecked calls neither
		// reload nor rewrite statusTxt; any value other than "2" checks the first radio.
		if(statusTxt.equals("2")){
			radioYQR.setChecked(true);
			YQR();
		}else{
			radioDQR.setChecked(true);
			DQR();
		}

		radioGroup1=(RadioGroup)findViewById(R.id.radioGroup1);
		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (radioDQR.isChecked()) {
							statusTxt = "1";
							DQR();
						} else if (radioYQR.isChecked()) {
							statusTxt = "2";
							YQR();
						} else if (radioYJS.isChecked()) {
							statusTxt = "3";
							YJS();
						} else if (radioYQX.isChecked()) {
							statusTxt = "4";
							YQX();
						}
						// A new status always starts again from the first page.
						page = 1;
						reloadata();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against taps while the adapter holds no items.
				if(adapter.getCount()>0){
					// Status 1 opens the detail screen and status 2 the cancel screen; taps under
					// other statuses do nothing. Both use request code 200, which onActivityResult
					// checks.
					if(statusTxt.equals("1")){
						startActivityForResult(
								new Intent(LiaisonOrdersListCalendarActivity.this,
										LiaisonOrdersDetailActivity.class).putExtra(
										"Liaisonorder", adapter.getItem(position)
										), 200);
					}else if(statusTxt.equals("2")){
						startActivityForResult(
								new Intent(LiaisonOrdersListCalendarActivity.this,
										LiaisonOrdersCancleActivity.class).putExtra(
										"Liaisonorder", adapter.getItem(position)), 200);
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen signals a change by returning 200, and the list then reloads from page 1;
		// any other result leaves the list as it is.
		if(requestCode == 200 && resultCode == 200) {
			page=1;
			reloadata();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Colours the chosen tab red and the rest black; YQR, YJS and YQX follow the same pattern for
	 * their own tab.
	 */
	public void DQR() {
		radioDQR.setTextColor(getResources().getColor(
				R.color.txt_red));
		radioYQR.setTextColor(getResources().getColor(
				R.color.txt_black));
		radioYJS.setTextColor(getResources().getColor(
				R.color.txt_black));
		radioYQX.setTextColor(getResources().getColor(
				R.color.txt_black));
	}

	public void YQR() {
		radioDQR.setTextColor(getResources().getColor(
				R.color.txt_black));
		radioYQR.setTextColor(getResources().getColor(
				R.color.txt_red));
		radioYJS.setTextColor(getResources().getColor(
				R.color.txt_black));
		radioYQX.setTextColor(getResources().getColor(
				R.color.txt_black));
	}
	public void YJS() {
		radioDQR.setTextColor(getResources().getColor(
				R.color.txt_black));
		radioYQR.setTextColor(getResources().getColor(
				R.color.txt_black));
		radioYJS.setTextColor(getResources().getColor(
				R.color.txt_red));
		radioYQX.setTextColor(getResources().getColor(
				R.color.txt_black));
	}
	public void YQX() {
		radioDQR.setTextColor(getResources().getColor(
				R.color.txt_black));
		radioYQR.setTextColor(getResources().getColor(
				R.color.txt_black));
		radioYJS.setTextColor(getResources().getColor(
				R.color.txt_black));
		radioYQX.setTextColor(getResources().getColor(
				R.color.txt_red));
		// Of the four tab methods, only this one also collapses the open comment panel.
		selectPosion=-1;
	}

	@Override
	protected void loadData() {
		// key and valuse are parallel lists, so index i of one pairs with index i of the other;
		// their order must match.
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		key.add("day");
		key.add("status");
		key.add("page");
		ArrayList<Object> valuse = new ArrayList<Object>();
		// The user value is the Users entry read from shared preferences through Utils.
		valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(),
				Users.class.getSimpleName()));
		valuse.add(day);
		valuse.add(statusTxt);
		valuse.add(page);

		client.getConnect(key, valuse, getActivityKey(),
				"lecturerBookList", "beautiful/index/lecturer");

		super.loadData();
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		int totalpage = 1;
		ArrayList<Liaisonorder> lists = new ArrayList<Liaisonorder>();
		try {
			// The "body" field holds JSON as a string. If that string does not parse, the
			// JSONException is caught and an empty list is still passed on.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ( "lecturerBookList".equals(method)&& body != null) {
				// Only code "0" fills the list; otherwise lists stays empty, but the page counters
				// below still advance.
				if (body.optString("code").equals("0")) {
					// When the reply has no "page" field, the total defaults to 1.
					totalpage = body.optInt("page", 1);
					JSONArray objdata = body.optJSONArray("result");
					for (int i = 0; objdata != null && i < objdata.length(); i++) {
						JSONObject json = objdata.optJSONObject(i);
						Liaisonorder liaisonorder = new Liaisonorder();
						liaisonorder.setAddress(json.optString("address"));
						liaisonorder.setCity_name(json.optString("city_name"));
						liaisonorder.setConfirm_start(json.optString("confirm_start"));
						liaisonorder.setCreate_time(json.optString("create_time"));
						liaisonorder.setId(json.optString("id"));
						liaisonorder.setLecturer_name(json.optString("lecturer_name"));
						liaisonorder.setLecturer_phone(json.optString("lecturer_phone"));
						liaisonorder.setProvince_name(json.optString("province_name"));
						liaisonorder.setSchool(json.optString("school"));
						liaisonorder.setStudent(json.optString("student"));
						liaisonorder.setStudent_num(json.optString("student_num"));
						liaisonorder.setStudent_phone(json.optString("student_phone"));
						
						liaisonorder.setClass_type(json.optString("class_type"));
						liaisonorder.setTdscore(json.optString("tdscore"));
						liaisonorder.setZyscore(json.optString("zyscore"));
						liaisonorder.setKcscore(json.optString("kcscore"));
						liaisonorder.setStudent_comment(json.optString("student_comment"));
						lists.add(liaisonorder);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Post-increment: the adapter gets the page just loaded while the field moves to the next
		// one. For example, loading page 3 of 3 sets current 3 and sum 3, so the check gives true
		// and page becomes 4.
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

	class CommunityAdapter extends BaseListAdapter<Liaisonorder> {
		public CommunityAdapter(Activity activity) {
			super(activity, R.layout.liaisonorders_item);
		}

		@Override
		protected Object setupViewHold(View convertView) {
			return null;
		}

		@Override
		protected void setViewContent(View view, final Liaisonorder object, final int position, Object viewHold) {
			TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
			TextView tv_student = (TextView) view.findViewById(R.id.tv_student);
			TextView tv_class_type = (TextView) view.findViewById(R.id.tv_class_type);
			TextView tv_student_num = (TextView) view.findViewById(R.id.tv_student_num);
			TextView tv_school = (TextView) view.findViewById(R.id.tv_school);
			TextView tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
			
			LinearLayout linear_btn_checkComment = (LinearLayout) view.findViewById(R.id.linear_btn_checkComment);
			TextView tv_confirm_start = (TextView) view.findViewById(R.id.tv_confirm_start);
			TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
			TextView tv_lecturer_name = (TextView) view.findViewById(R.id.tv_lecturer_name);
			final LinearLayout linear_checkComment = (LinearLayout) view.findViewById(R.id.linear_checkComment);
			TextView tv_student_content = (TextView) view.findViewById(R.id.tv_student_content);

			tv_id.setText(object.getId());
			tv_student.setText(object.getStudent());
			tv_class_type.setText(object.getClass_type());
			tv_student_num.setText(object.getStudent_num()+"");
			tv_school.setText(object.getSchool());
			tv_create_time.setText(Utils.getStrTime(object.getCreate_time()));
			// The lecturer, time and address lines are hidden when the name is empty or is the
			// literal text "null".
			if(TextUtils.isEmpty(object.getLecturer_name())||object.getLecturer_name().equals("null")){
				tv_lecturer_name.setVisibility(View.GONE);
				tv_address.setVisibility(View.GONE);
				tv_confirm_start.setVisibility(View.GONE);
			}else{
				tv_lecturer_name.setVisibility(View.VISIBLE);
				tv_address.setVisibility(View.VISIBLE);
				tv_confirm_start.setVisibility(View.VISIBLE);
				tv_lecturer_name.setText("讲师："+object.getLecturer_name()+"("+object.getLecturer_phone()+")");
				tv_confirm_start.setText("上课时间："+Utils.getStrTime(object.getConfirm_start()));
				tv_address.setText("上课地址："+object.getAddress());
			}
			// The comment button is shown only for status 3; otherwise the button and the panel
			// are hidden.
			if(statusTxt.equals("3")){
				tv_student_content.setText(object.getStudent_comment());
				linear_btn_checkComment.setVisibility(View.VISIBLE);
				linear_btn_checkComment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the button on an open panel clears the selection; otherwise this
						// row becomes selected. notifyDataSetInvalidated then redraws all rows, so
						// any other open panel closes.
						if(linear_checkComment.getVisibility()==View.VISIBLE){
							selectPosion=-1;
						}else{
							selectPosion=position;
						}
						notifyDataSetInvalidated();
					}
				});
			}else{
				linear_checkComment.setVisibility(View.GONE);
				linear_btn_checkComment.setVisibility(View.GONE);
			}
			

			// Runs after the status branch and decides the panel's final visibility: only the
			// selected row shows it.
			if(selectPosion != -1 && (selectPosion == position)){
				linear_checkComment.setVisibility(View.VISIBLE);
			}else{
				linear_checkComment.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected BaseListAdapter<Liaisonorder> getAdapter() {
		// The base class obtains its list adapter here.
		return new CommunityAdapter(this);
	}

}
