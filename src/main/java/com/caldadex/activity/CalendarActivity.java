/*
 * Shows a lecturer's course calendar with per-day counts, fetched for one month and one status,
 * either wait or confirm. requst sends the user token, year, month and status under the method
 * name createCalLecturer. notifyDataChanged parses the reply, fills dateToNum and listData, sums
 * the day counts into total and redraws the CalendarView. The month arrows move the calendar and
 * request again, the radio group switches the status and requests again, and tapping a day opens
 * the order list for that date with the current statusTxt. A pending push payload, read once in
 * initView, can preselect the confirmed tab.
 */
package com.caldadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.CalendarView;
import com.caldadex.liaisonmanger.LiaisonOrdersListCalendarActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends BaseActivity {
	/**
	 * Maps each date string in the reply to its count string; it is cleared on every
	 * createCalLecturer response.
	 */
	Map<String, String> dateToNum = new HashMap<String, String>();
	CalendarView calendar;
	TextView calendarCenter;
	ImageButton calendarLeft;
	ImageButton calendarRight;
	RadioButton radiomonthbefore ,radiomonthafter;
	RadioGroup radioGroup1;
	TextView tv_confirmCount;
	TextView tv_waitCount;
	LinearLayout linear_count;
	/**
	 * Count strings in reply order, handed to the calendar together with dateToNum.
	 */
	ArrayList<String> listData = new ArrayList<String>();
	
	/**
	 * status is the value sent to the server, while statusTxt is the "1"/"2" code passed to the
	 * day list and read from a push; the radio listener keeps the two in step.
	 */
	String status = "wait";
	String statusTxt="1";
	int total =0;
	String direction ="";
	String year ="";
	String month ="";
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public CalendarActivity(){
		this.activity_LayoutId = R.layout.calendar;
	}
	@Override
	protected void initView() {
		super.initView();
		setTitleText("课程表");
		tv_confirmCount=(TextView) findViewById(R.id.tv_confirmCount);
		tv_waitCount=(TextView) findViewById(R.id.tv_waitCount);
		linear_count=(LinearLayout) findViewById(R.id.linear_count);
		calendar = (CalendarView) findViewById(R.id.calendar);
		String date = calendar.getYearAndmonth();

		String[] ymd = date.split("-");

		// Moving one month back and then one forward leaves the calendar on its starting month and
		// returns that month's label for calendarCenter.
		String leftYearAndMonth = calendar.clickLeftMonth();
		String[] leftYm = leftYearAndMonth.split("-");
		String calendarCenterYearAndMonth = calendar.clickRightMonth();
		String[] centerYm = calendarCenterYearAndMonth.split("-");
		calendar.setOnItemClickListener(new calendarItemClickListener());
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarCenter.setText(calendarCenterYearAndMonth);
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		
		calendarLeft.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				direction = "left";
				calendar.clickLeftMonth();
				// year and month are read after the move, so the request follows the month now
				// shown.
				year = calendar.getYear();
				month = calendar.getMonth();
				requst();
			}
		});
 
		calendarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				direction = "right";
				calendar.clickRightMonth();
				year = calendar.getYear();
				month = calendar.getMonth();
				requst();
			}
		});
		radiomonthbefore=(RadioButton) findViewById(R.id.radiomonthbefore);
		radiomonthafter=(RadioButton) findViewById(R.id.radiomonthafter);
		radioGroup1=(RadioGroup) findViewById(R.id.radioGroup1);
		//status	string	否	状态 wait已安排未确认confirm 已确认
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
 
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// The checked button sets both status codes and turns its own label red and the
				// other grey.
				if(radiomonthbefore.isChecked()){
					statusTxt="1";
					status="wait";
					radiomonthbefore.setTextColor(getResources().getColor(
							R.color.txt_red));
					radiomonthafter.setTextColor(getResources().getColor(
							R.color.txt_dark_gray));
				}else if (radiomonthafter.isChecked()) {
					statusTxt="2";
					status="confirm";
					radiomonthbefore.setTextColor(getResources().getColor(
							R.color.txt_dark_gray));
					radiomonthafter.setTextColor(getResources().getColor(
							R.color.txt_red));
				}
				// Every checked change requests again, including the programmatic setChecked
				// below.
				requst();
			}
		});
		if(!TextUtils.isEmpty(CaldaDexApplication.getApplication().getPushJosn())){
			JSONObject jo;
			try {
				jo = new JSONObject(CaldaDexApplication.getApplication().getPushJosn());
				// The pushed status picks the tab, and the push JSON is cleared so it is handled once.
				statusTxt = jo.optString("status", "1");
				Toast.makeText(this, jo.optString("content"), Toast.LENGTH_LONG).show();;
				CaldaDexApplication.getApplication().setPushJosn("");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// year and month are still empty on this first call, so the request is sent without a
		// chosen month. The confirmed tab's listener sends it for that tab.
		if ("2".equals(statusTxt)) {
			radiomonthafter.setChecked(true);
		} else {
			requst();
		}
 
	}

	public void requst(){
		// Keys and values are parallel lists whose order must match: user, y, m, status.
		ArrayList<Object> key = new ArrayList<Object>();
		// user	string	必须	用户的token
		key.add("user");
		key.add("y");
		key.add("m");
		key.add("status");
		ArrayList<Object> valuse = new ArrayList<Object>();
		// The user token is read with Utils.getFromSP, using the Users class's simple name for
		// both arguments.
		valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(),
				Users.class.getSimpleName()));
		valuse.add(year);
		valuse.add(month);
		valuse.add(status);
		System.out.println("calendar.getMonth()----"+year+"  "+month);
		// The method name passed here is the one notifyDataChanged matches before it parses a
		// reply.
		client.getConnect(key, valuse, getActivityKey(),
				"createCalLecturer",
				"beautiful/index/lecturer");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void notifyDataChanged(JSONObject resp) {
		try {
			// The reply's body is itself a JSON string; if parsing fails, the exception is caught
			// below and super is still called.
			JSONObject jo = new JSONObject(resp.optString("body"));
			if (jo != null) {
				String method = resp.optString("method");
				if("createCalLecturer".equals(method)){
					// The data is cleared before the code check, so a reply with a nonzero code
					// leaves the maps empty without redrawing the calendar.
					dateToNum.clear();
					listData.clear();
					total = 0;
					JSONObject jo1 = null;
					if (jo.optString("code").equals("0")) {
						jo1 = jo.optJSONObject("result");
						tv_confirmCount.setText(jo1.optString("confirmCount", "0"));
						tv_waitCount.setText(jo1.optString("waitCount", "0"));
						JSONArray objdata = jo1.optJSONArray("detail");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject json = objdata.optJSONObject(i);
							String key = json.optString("date").toString();
							String values = json.optString("num").toString();
							// Days with "0" are left out of the sum; for example, nums "2", "0",
							// "3" give total 5, while listData still holds all three.
							if(!"0".equals(values)){
								total+=Integer.valueOf(values);
							}
							
							listData.add(values);
							dateToNum.put(key, values);

						}
						// Redraws the grid with the new per-day counts.
						calendar.invalidateData(dateToNum,listData);
						if(direction.equals("left")){
							calendarCenter.setText(calendar.getYearAndmonth());

						}
						else{
							calendarCenter.setText(calendar.getYearAndmonth());
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.notifyDataChanged(resp);
	}

	// 日期View点击事件
	class calendarItemClickListener implements CalendarView.OnItemClickListener {

		/**
		 * Formatting the tapped date as yyyy-MM-dd and then splitting and rejoining it yields that
		 * same text, which is passed as the day extra.
		 */
		@Override
		public void OnItemClick(Date selectedStartDate) {
			String[] dateParts = dateFormat.format(selectedStartDate).split("-");
			startActivity(new Intent(CalendarActivity.this,
					LiaisonOrdersListCalendarActivity.class).putExtra(
					"day", dateParts[0]+"-"+dateParts[1]+"-"+dateParts[2])
					.putExtra("statusTxt", statusTxt));
		}

	}
}
