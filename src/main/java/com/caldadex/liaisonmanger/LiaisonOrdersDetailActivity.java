/*
 * Assigns a lecturer, class time and address to one order and sends the assignment to the server.
 * loadData requests the team's lecturers, and notifyDataChanged stores them in teachers. From that
 * list, showPopupWindow lets the user pick one, which sets teacher_id and the tv_type label. A
 * date-time dialog fills tv_upclasstime, and btn_yueke checks the three fields before sending
 * "assignLecturer". A reply with code "0" closes the screen with result 200. The lecturer list
 * must arrive before the popup has anything to show.
 */
package com.caldadex.liaisonmanger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.caldadex.activity.mode.Teachers;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 约课信息
 */
public class LiaisonOrdersDetailActivity extends BaseActivity {
	Liaisonorder object = null;
	PopupWindow roadListpopupWindow;
	ArrayList<Teachers> teachers = new ArrayList<Teachers>();
	String meeting_id = "";
	String teacher_id;
	Button btn_yueke;
	RelativeLayout relative_choose;
	TextView tv_type;
	EditText ed_upclassaddress;
	TextView tv_upclasstime;
	Animation shake;

	private int mYear;
	private int mMonth;
	private int mDay;

	public LiaisonOrdersDetailActivity() {
		activity_LayoutId = R.layout.liaisonordersdetail;
	}

	@Override
	protected void loadData() {
		// Keys and values are parallel lists: the value at each index is sent under the key at the
		// same index.
		ArrayList<Object> keyLecturer = new ArrayList<Object>();
		keyLecturer.add("user");
		ArrayList<Object> valuseLecturer = new ArrayList<Object>();
		// The user value is read with Utils.getFromSP, passing the Users class simple name as both
		// arguments.
		valuseLecturer.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));

		// The method name "getTeamLecturer" comes back on the reply, which is how
		// notifyDataChanged routes it to the branch that fills teachers.
		client.getConnect(keyLecturer, valuseLecturer, getActivityKey(), "getTeamLecturer",
				"beautiful/index/lecturer");

	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("指派讲师");
		// Same precondition as elsewhere: without the Liaisonorder extra, getId on the next line
		// throws NullPointerException.
		object = (Liaisonorder) getIntent().getSerializableExtra("Liaisonorder");
		meeting_id = object.getId();
		// The shake is played on whichever required field is still empty when btn_yueke is
		// pressed.
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		btn_yueke = (Button) findViewById(R.id.btn_yueke);
		relative_choose = (RelativeLayout) findViewById(R.id.relative_choose);
		tv_type = (TextView) findViewById(R.id.tv_type);
		ed_upclassaddress = (EditText) findViewById(R.id.ed_upclassaddress);
		tv_upclasstime = (TextView) findViewById(R.id.tv_upclasstime);

		TextView tv_id = (TextView) findViewById(R.id.tv_id);
		TextView tv_student = (TextView) findViewById(R.id.tv_student);
		TextView tv_class_type = (TextView) findViewById(R.id.tv_class_type);
		TextView tv_student_num = (TextView) findViewById(R.id.tv_student_num);
		TextView tv_school = (TextView) findViewById(R.id.tv_school);
		TextView tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		TextView tv_tel = (TextView) findViewById(R.id.tv_tel);
		TextView tv_confirm_start = (TextView) findViewById(R.id.tv_confirm_start);
		TextView tv_address = (TextView) findViewById(R.id.tv_address);
		TextView tv_lecturer_name = (TextView) findViewById(R.id.tv_lecturer_name);

		// Wrapping the number in <u> underlines it, marking the label as tappable for the call
		// below.
		tv_tel.setText(Html.fromHtml("<u>" + object.getStudent_phone() + "</u>"));
		tv_id.setText(object.getId());
		tv_student.setText(object.getStudent());
		tv_class_type.setText(object.getClass_type());
		tv_student_num.setText(object.getStudent_num() + "");
		tv_school.setText(object.getSchool());
		tv_create_time.setText(Utils.getStrTime(object.getCreate_time()));
		tv_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// ACTION_CALL places the call straight away instead of opening the dialer, which
				// needs the CALL_PHONE permission.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + object.getStudent_phone()));
				startActivity(intent);
			}
		});

		if (!TextUtils.isEmpty(object.getLecturer_name()) && !object.getLecturer_name().equals("null")) {
			tv_lecturer_name.setVisibility(View.VISIBLE);
			tv_address.setVisibility(View.VISIBLE);
			tv_confirm_start.setVisibility(View.VISIBLE);
			tv_lecturer_name.setText("讲师：" + object.getLecturer_name() + "(" + object.getLecturer_phone() + ")");
			tv_confirm_start.setText("上课时间：" + Utils.getStrTime(object.getConfirm_start()));
			tv_address.setText("上课地址：" + object.getAddress());
		} else {
			tv_lecturer_name.setVisibility(View.GONE);
			tv_address.setVisibility(View.GONE);
			tv_confirm_start.setVisibility(View.GONE);
		}

		relative_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPopupWindow();
			}
		});

		tv_upclasstime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LiaisonOrdersDetailActivity.this);
				View contentview = LayoutInflater.from(LiaisonOrdersDetailActivity.this).inflate(R.layout.date_time_dialog,
						null);
				final DatePicker datePicker = (DatePicker) contentview.findViewById(R.id.date_picker);
				final TimePicker timePicker = (TimePicker) contentview.findViewById(R.id.time_picker);
				builder.setView(contentview);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				// The date picker opens on today's date; the null listener means nothing is read
				// until the OK button.
				datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				// The hour starts at the current hour, but the minute always starts at 12.
				timePicker.setCurrentMinute(12);
				builder.setTitle("请选择日期和时间");
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						StringBuffer sb = new StringBuffer();
						// DatePicker months are zero-based, hence the +1: month index 0 is written
						// as 01.
						sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						sb.append("  ");
						// Hour and minute are appended without padding, so 9 and 5 give "9:5"
						// after the date and two spaces.
						sb.append(timePicker.getCurrentHour()).append(":")
								.append(timePicker.getCurrentMinute());

						// This text is what btn_yueke checks for emptiness and later sends as
						// "time".
						tv_upclasstime.setText(sb);
						dialog.cancel();
					}
				});
				Dialog d = builder.create();
				d.show();
			}
		});

		btn_yueke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Fields are checked in the order lecturer, time, address; only the first empty
                // one shakes, and no request is sent.
                if (tv_type.getText().toString().length() == 0) {
                    relative_choose.startAnimation(shake);
                } else if (tv_upclasstime.getText().toString().length() == 0) {
                    tv_upclasstime.startAnimation(shake);
                } else if (ed_upclassaddress.getText().toString().length() == 0) {
                    ed_upclassaddress.startAnimation(shake);
                } else {
                    // The loading dialog is dismissed in the "assignLecturer" branch of
                    // notifyDataChanged.
                    LoadingDialog.ShowLoading(LiaisonOrdersDetailActivity.this);
                    ArrayList<Object> keyLecturer = new ArrayList<Object>();
                    keyLecturer.add("user");
                    keyLecturer.add("meeting_id");
                    keyLecturer.add("teacher_id");
                    keyLecturer.add("teacher_name");
                    keyLecturer.add("time");
                    keyLecturer.add("address");
                    ArrayList<Object> valuseLecturer = new ArrayList<Object>();
                    valuseLecturer.add(Utils
                            .getFromSP(LiaisonOrdersDetailActivity.this, Users.class.getSimpleName(),
                                    Users.class.getSimpleName()));
                    valuseLecturer.add(meeting_id);
                    // teacher_id is set by the same popup click that fills tv_type.
                    valuseLecturer.add(teacher_id);
                    // The lecturer's displayed name is sent as teacher_name alongside the id.
                    valuseLecturer.add(tv_type.getText().toString());
                    valuseLecturer.add(tv_upclasstime.getText().toString());
                    valuseLecturer.add(ed_upclassaddress.getText().toString());
                    client.getConnect(keyLecturer, valuseLecturer, getActivityKey(),
                            "assignLecturer", "beautiful/index/lecturer");
				}
			}
		});

	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		try {
			// The body field holds JSON as a string, so it is parsed a second time here.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("getTeamLecturer".equals(method)) {
				if (body != null) {
					if (body.optString("code").equals("0")) {
						// Each entry carries lecturer_id and lecturer_name; entries are appended
						// to teachers without clearing it first.
						JSONArray objdata = body.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject json = objdata.optJSONObject(i);
							Teachers teacher = new Teachers();
							teacher.setLecturer_id(json.optString("lecturer_id"));
							teacher.setLecturer_name(json.optString("lecturer_name"));
							teachers.add(teacher);
						}
					} else {
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("assignLecturer".equals(method)) {
				// Dismisses the dialog shown when btn_yueke sent the request.
				LoadingDialog.DissLoading(this);
				if (body.optString("code").equals("0")) {
					Toast.makeText(LiaisonOrdersDetailActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
					// Result 200 signals the calling screen that the order was assigned, and the
					// screen then closes.
					setResult(200);
					super.onBackPressed();
				} else {
					Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The base class receives every reply after the local handling, including ones that failed
		// to parse.
		super.notifyDataChanged(object);
	}

	private void showPopupWindow() {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.popmenu, null);
		ListView listView = (ListView) contentView.findViewById(R.id.xzhuang_list);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		// The adapter reads teachers directly, so the list shows whatever lecturers have arrived
		// by the time the popup opens.
		listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View arg1, ViewGroup arg2) {
				// A fresh row is inflated on each call; the recycled view in arg1 is not reused.
				View v = LayoutInflater.from(LiaisonOrdersDetailActivity.this).inflate(R.layout.lay_txt, null);
				TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
				tv_txt.setText(teachers.get(position).getLecturer_name());
				return v;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public Object getItem(int arg0) {
				// getItem and getItemId are placeholders; the click handler indexes teachers by
				// position instead.
				return null;
			}

			@Override
			public int getCount() {

				return teachers.size();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The tap closes the popup, then stores the chosen lecturer's id for the request
				// and shows the name in tv_type.
				roadListpopupWindow.dismiss();
				teacher_id = teachers.get(arg2).getLecturer_id();
				tv_type.setText(teachers.get(arg2).getLecturer_name());
			}
		});

		// The popup is created once and reused; each call gives it a new content view with a
		// freshly built list.
		if (roadListpopupWindow == null) {
			roadListpopupWindow = new PopupWindow(this);
			// 0xb0000000 is black with alpha 0xb0 (176 of 255), a translucent dark backdrop.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			roadListpopupWindow.setBackgroundDrawable(dw);
		}
		roadListpopupWindow.setTouchable(true);
		roadListpopupWindow.setOutsideTouchable(true);
		roadListpopupWindow.setContentView(contentView);
		roadListpopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// The popup spans the screen width and one third of the screen height.
		roadListpopupWindow.setHeight(Utils.getSceenHeight() / 3);

		roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
		// Focusable lets the list take touches and the back key while it is open.
		roadListpopupWindow.setFocusable(true);
		// Anchored to the bottom of the lay_content view and slid in with the popuStyle animation.
		roadListpopupWindow.showAtLocation((View) findViewById(R.id.lay_content), Gravity.BOTTOM, 0, 0);
		roadListpopupWindow.update();
	}

}
