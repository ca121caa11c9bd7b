/*
 * Lets the user either move the class time of one booked order or cancel it; the order arrives in
 * the intent under "Liaisonorder". initView shows the order's details and wires a date-and-time
 * dialog plus two reason pickers, which share the fixed reasons list. changeBtn and cancleYueke
 * toggle two panels so that opening one closes the other. changeTime and cancleYuekeBtn check
 * their fields, shaking the first empty one, then show a loading dialog and send
 * updateLecturerBookTime or cancelLecturerBook through client. notifyDataChanged hides the loading
 * dialog and toasts the server message; on code "0" it sets result 200 and closes the screen.
 */
package com.caldadex.liaisonmanger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Liaisonorder;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LiaisonOrdersCancleActivity extends BaseActivity {
	
	
	LinearLayout linear_change,linear_cancle;
	TextView tv_upclasstime,tv_type,tv_cancle;
	// 当前的年、月、日
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * Read from the intent in initView and dereferenced at once, so the starting intent must carry
	 * a Liaisonorder.
	 */
	Liaisonorder object=null;
	
	/**
	 * The four reasons added in onCreate. A row's position in the popup list is its index here,
	 * and that text goes into tv_type or tv_cancle.
	 */
	ArrayList<String> reasons=new ArrayList<String>();
	/**
	 * The order id, sent as meeting_id by both the change request and the cancel request.
	 */
	String meeting_id="";
	
	RelativeLayout relative_choose,relative_cancle;
	Animation shake;
	
	public LiaisonOrdersCancleActivity() {
		activity_LayoutId=R.layout.liaisonorderscancle;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
		// The list is read only when a picker opens, so filling it after super.onCreate is in
		// time.
		reasons.add("时间冲突");
		reasons.add("不想上了");
		reasons.add("已约其他课");
		reasons.add("其他");
	}
	@Override
	protected void initView() {
		super.initView();
		setTitleText("更改约课");
		object=(Liaisonorder)getIntent().getSerializableExtra("Liaisonorder");
		meeting_id=object.getId();
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		linear_change=(LinearLayout)findViewById(R.id.linear_change);
		tv_upclasstime=(TextView)findViewById(R.id.tv_upclasstime);
		relative_choose=(RelativeLayout)findViewById(R.id.relative_choose);
		tv_type=(TextView)findViewById(R.id.tv_type);
		// Preset to the first reason, so a change request by default only needs a time picked.
		tv_type.setText("时间冲突");
		linear_cancle=(LinearLayout)findViewById(R.id.linear_cancle);
		relative_cancle=(RelativeLayout)findViewById(R.id.relative_cancle);
		tv_cancle=(TextView)findViewById(R.id.tv_cancle);
		
		TextView tv_id=(TextView)findViewById(R.id.tv_id);
		TextView tv_student=(TextView)findViewById(R.id.tv_student);
		TextView tv_class_type=(TextView)findViewById(R.id.tv_class_type);
		TextView tv_student_num=(TextView)findViewById(R.id.tv_student_num);
		TextView tv_school=(TextView)findViewById(R.id.tv_school);
		TextView tv_create_time=(TextView)findViewById(R.id.tv_create_time);
		TextView tv_confirm_start=(TextView)findViewById(R.id.tv_confirm_start);
		TextView tv_address=(TextView)findViewById(R.id.tv_address);
		TextView tv_lecturer_name=(TextView)findViewById(R.id.tv_lecturer_name);
		
		tv_id.setText(object.getId());
		tv_student.setText(object.getStudent());
		tv_class_type.setText(object.getClass_type());
		tv_student_num.setText(object.getStudent_num()+"");
		tv_school.setText(object.getSchool());
		tv_create_time.setText(Utils.getStrTime(object.getCreate_time()));
		// An empty name, or the literal text "null", hides the lecturer, address and start-time
		// rows. Otherwise they show the name with the phone in brackets, the formatted start time
		// and the address.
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
		// The dialog starts on the current date and hour in 24-hour mode, with the minute fixed at
		// 12.
		tv_upclasstime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LiaisonOrdersCancleActivity.this);
				View view = LayoutInflater.from(LiaisonOrdersCancleActivity.this).inflate(R.layout.date_time_dialog, null);
				final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
				final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
				builder.setView(view);

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(12);
				builder.setTitle("请选择日期和时间");
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sb = new StringBuffer();
						// DatePicker months count from zero, hence the +1. Hour and minute are not
						// zero-padded, so month index 2, day 5 at 9:07 gives "-03-05  9:7" after
						// the year. This text is sent as-is as "time" by changeTime.
						sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
						sb.append("  ");
						sb.append(timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute());
						tv_upclasstime.setText(sb);
						dialog.cancel();
					}
				});
				Dialog dialog = builder.create();
				dialog.show();
			}
		});
		
		// Type 0 writes the chosen reason into tv_type, the change reason.
		relative_choose.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showPopupWindow(0);
			}
		});
		// Type 1 writes the chosen reason into tv_cancle, the cancel reason.
		relative_cancle.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showPopupWindow(1);
			}
		});
	}
	/**
	 * Opening the change panel hides the cancel panel, so at most one of the two is open.
	 */
	public void changeBtn(View v){
		if(linear_change.getVisibility()==View.VISIBLE){
			linear_change.setVisibility(View.GONE);
		}else{
			linear_change.setVisibility(View.VISIBLE);
			linear_cancle.setVisibility(View.GONE);
		}
	}
	/**
	 * The reason is checked before the time; the first empty field shakes and nothing is sent.
	 */
	public void changeTime(View v){
		if(tv_type.getText().toString().length()==0){
			relative_choose.startAnimation(shake);
		}else if(tv_upclasstime.getText().toString().length()==0){
			tv_upclasstime.startAnimation(shake);
		}
		else{
			// The dialog stays up until notifyDataChanged handles the reply.
			LoadingDialog.ShowLoading(LiaisonOrdersCancleActivity.this);
			// Parallel lists: user, meeting_id, reason and time line up by index with the values
			// below.
			ArrayList<Object> keyLecturer=new ArrayList<Object>();
			keyLecturer.add("user");
			keyLecturer.add("meeting_id");
			keyLecturer.add("reason");
			keyLecturer.add("time");
			ArrayList<Object> valuseLecturer=new ArrayList<Object>();
			valuseLecturer.add(Utils.getFromSP(LiaisonOrdersCancleActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
			valuseLecturer.add(meeting_id);
			valuseLecturer.add(tv_type.getText().toString());
			valuseLecturer.add(tv_upclasstime.getText().toString());
			client.getConnect(keyLecturer, valuseLecturer,  
					getActivityKey(), "updateLecturerBookTime", "beautiful/index/lecturer");
		}
	}
	/**
	 * Cancelling needs only a reason; an empty one shakes its row and sends nothing.
	 */
	public void cancleYuekeBtn(View v){
		if(tv_cancle.getText().toString().length()==0){
			relative_cancle.startAnimation(shake);
		}else{
			LoadingDialog.ShowLoading(LiaisonOrdersCancleActivity.this);
			ArrayList<Object> keyLecturer=new ArrayList<Object>();
			keyLecturer.add("user");
			keyLecturer.add("meeting_id");
			keyLecturer.add("reason");
			ArrayList<Object> valuseLecturer=new ArrayList<Object>();
			valuseLecturer.add(Utils.getFromSP(LiaisonOrdersCancleActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
			valuseLecturer.add(meeting_id);
			valuseLecturer.add(tv_cancle.getText().toString());
			client.getConnect(keyLecturer, valuseLecturer,  
					getActivityKey(), "cancelLecturerBook", "beautiful/index/lecturer");
		}
		
	}
	public void cancleYueke(View v){
		if(linear_cancle.getVisibility()==View.VISIBLE){
			linear_cancle.setVisibility(View.GONE);
		}else{
			linear_cancle.setVisibility(View.VISIBLE);
			linear_change.setVisibility(View.GONE);
		}
	}
	@Override
	public void notifyDataChanged(JSONObject object) {
		// Dismissed before parsing, so even a body that cannot be parsed clears the loading
		// dialog.
		LoadingDialog.DissLoading(LiaisonOrdersCancleActivity.this);
		JSONObject body;
		try {
			body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if(body!=null){
				if ("cancelLecturerBook".equals(method)) {
					if (body.optString("code").equals("0")) {
						Toast.makeText(LiaisonOrdersCancleActivity.this,body.optString("message"), Toast.LENGTH_LONG).show();
						// On success the result is 200 and the screen closes. On other codes the
						// screen stays open and keeps what was entered, so the user can retry.
						setResult(200);
						super.onBackPressed();
					} else {
						Toast.makeText(LiaisonOrdersCancleActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
					}
				}else if ("updateLecturerBookTime".equals(method)) {
					if(body.optString("code").equals("0")){
						Toast.makeText(LiaisonOrdersCancleActivity.this,body.optString("message"), Toast.LENGTH_LONG).show();
						setResult(200);
						super.onBackPressed();
					}else{
						Toast.makeText(LiaisonOrdersCancleActivity.this,body.optString("message"), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.notifyDataChanged(object);
    }
	/**
	 * Created on first use and then reused; its content view is rebuilt on every open.
	 */
	PopupWindow roadListpopupWindow;
	/**
	 * type picks which TextView gets the chosen reason: 0 for tv_type, anything else for
	 * tv_cancle.
	 */
	private void showPopupWindow(final int type) {
		// 一个自定义的布局，作为显示的内容
		View view = LayoutInflater.from(LiaisonOrdersCancleActivity.this).inflate(R.layout.popmenu, null);
		ListView listView=(ListView)view.findViewById(R.id.xzhuang_list);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v=LayoutInflater.from(LiaisonOrdersCancleActivity.this).inflate(R.layout.lay_txt, null);
				TextView tv_txt=(TextView)v.findViewById(R.id.tv_txt);
				tv_txt.setText(reasons.get(position));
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
				return reasons.size();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Dismissed before the text is set, so one tap both picks a reason and closes the
				// list.
				roadListpopupWindow.dismiss();
				if(type==0){
					tv_type.setText(reasons.get(position));
				}else{
					tv_cancle.setText(reasons.get(position));
				}
			}
		});
		if (roadListpopupWindow == null) {
			// 创建PopupWindow实例
			roadListpopupWindow = new PopupWindow(LiaisonOrdersCancleActivity.this);

			// 设置背景
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// The translucent black background is set only when the window is created. With a
			// background set, touches outside the popup dismiss it.
			roadListpopupWindow.setBackgroundDrawable(dw);
		}
		// 设置PopupWindow外部可点击
		roadListpopupWindow.setTouchable(true);
		roadListpopupWindow.setOutsideTouchable(true);

		// 设置PopupWindow的显示内容
		roadListpopupWindow.setContentView(view);
		roadListpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// A fixed height of 500 pixels; the reason list scrolls if it does not fit.
		roadListpopupWindow.setHeight(500);
		roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
		roadListpopupWindow.setFocusable(true);

		// 设置PopupWindow的位置
		roadListpopupWindow.showAtLocation((View) findViewById(R.id.lay_content), Gravity.BOTTOM, 0, 0);
		// 更新popupWindow的状态
		roadListpopupWindow.update();
	}
}
