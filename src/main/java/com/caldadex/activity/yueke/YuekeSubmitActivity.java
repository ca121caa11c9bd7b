/*
 * Drives a booking form: the user picks one or both class-type check boxes, looks up a school by
 * name, requests a phone verification code, and submits the booking. Each user action builds
 * parallel key and value lists and hands them to the inherited client together with a method tag.
 * Replies come back through notifyDataChanged, which dispatches on that tag. A school search fills
 * schoolslist and opens a popup whose selection sets province_id, city_id and schoolid, which
 * submission later reads. A confirmed code request starts the countdown that keeps the verify
 * button unclickable until it ends.
 */
package com.caldadex.activity.yueke;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Schools;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuekeSubmitActivity extends BaseActivity {
	EditText ed_Verify;
	EditText ed_name;
	EditText ed_school;
	EditText ed_content;
	TextView ed_num;
	EditText ed_phone;
	ImageView iv_search;
	Button btn_yanzhengma;
	CheckBox ck_fuhu;
	CheckBox ck_caizhuang;
	/**
	 * Holds the label text of each checked class-type box, in the order they were checked;
	 * submitYueke joins it into the class_type value.
	 */
	List<String> listCk = new ArrayList<>();
	PopupWindow roadListpopupWindow;
	/**
	 * Replaced wholesale by each successful school search; the popup adapter reads it by position,
	 * so it must be filled before showPopupWindow runs.
	 */
	List<Schools> schoolslist;
	/**
	 * Created in sendVerify and started only when the server confirms the code was sent.
	 */
	private TimeCount time;
	Animation shake;
	/**
	 * Empty until a school is chosen from the popup; submitYueke treats an empty province_id as no
	 * school picked.
	 */
	String province_id = "";
	String city_id = "";
	String schoolid = "";

	public YuekeSubmitActivity() {
		// Tells the base activity which layout to inflate.
		activity_LayoutId = R.layout.yueke_submit;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("约一课");
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		Intent intent = getIntent();
		// The intent must carry extras with class_type, or this line throws; hfzn pre-checks one
		// box, czmj the other, and any other value leaves both clear.
		String class_type = intent.getExtras().getString("class_type");
		ed_Verify = (EditText) findViewById(R.id.ed_Verify);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_school = (EditText) findViewById(R.id.ed_school);
		ed_num = (TextView) findViewById(R.id.ed_num);
		ed_content = (EditText) findViewById(R.id.ed_content);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ck_fuhu = (CheckBox) findViewById(R.id.ck_fuhu);
		ck_caizhuang = (CheckBox) findViewById(R.id.ck_caizhuang);
		// The pre-check runs before the listeners are attached, so the label is added here by hand
		// and is not added a second time.
		if(class_type.equals("hfzn")){
			ck_fuhu.setChecked(true);
			listCk.add(ck_fuhu.getText().toString());
		}else if(class_type.equals("czmj")){
			ck_caizhuang.setChecked(true);
			listCk.add(ck_caizhuang.getText().toString());
		}
		// Keeps listCk in step with the box: checking appends the label, and unchecking removes
		// its first match.
		ck_fuhu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					listCk.add(ck_fuhu.getText().toString());
				}else{
					listCk.remove(ck_fuhu.getText().toString());
				}
			}
		});
		ck_caizhuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					listCk.add(ck_caizhuang.getText().toString());
				}else{
					listCk.remove(ck_caizhuang.getText().toString());
				}
			}
		});
		iv_search = (ImageView) findViewById(R.id.iv_search);
	}

	private void showPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popmenu, null);
		ListView listView = (ListView) view.findViewById(R.id.xzhuang_list);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		// 选择学校 适配器
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = LayoutInflater.from(YuekeSubmitActivity.this).inflate(R.layout.lay_txt, null);
				TextView tv_txt = (TextView) v.findViewById(R.id.tv_txt);
				// Row text is the school name followed by province and city names in parentheses,
				// e.g. school "North High", province "P", city "C" gives "North High(PC)".
				tv_txt.setText(schoolslist.get(position).getSchool()+ "(" +schoolslist.get(position).getProvince_name()+ schoolslist.get(position).getCity_name() + ")");
				return v;
			}

			@Override
			public long getItemId(int position) {
				// Ids and items are not used; clicks are resolved by position against schoolslist.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return schoolslist.size();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the chosen school's display text and its three ids into the fields that
				// submitYueke sends.
				roadListpopupWindow.dismiss();
				ed_school.setText(schoolslist.get(position).getSchool()+ "(" +schoolslist.get(position).getProvince_name()+ schoolslist.get(position).getCity_name() + ")");
				province_id = schoolslist.get(position).getProvince_id();
				city_id = schoolslist.get(position).getCity_id();
				schoolid = schoolslist.get(position).getId();
			}
		});
		// The popup is built once and reused; later searches only swap in a new content view and
		// list.
		if (roadListpopupWindow == null) {
			roadListpopupWindow = new PopupWindow(this);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			roadListpopupWindow.setBackgroundDrawable(dw);
		}
		roadListpopupWindow.setTouchable(true);
		roadListpopupWindow.setOutsideTouchable(true);
		roadListpopupWindow.setContentView(view);
		roadListpopupWindow.setWidth(LayoutParams.FILL_PARENT);
		// Height is a third of the screen height reported by Utils.
		roadListpopupWindow.setHeight(Utils.getSceenHeight() / 3);
		roadListpopupWindow.setAnimationStyle(R.style.popuStyle);
		roadListpopupWindow.setFocusable(true);
		// Shown at the bottom edge of the window that holds the search icon.
		roadListpopupWindow.showAtLocation(iv_search, Gravity.BOTTOM, 0, 0);
		roadListpopupWindow.update();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}


	/**
	 * Each call builds a new 120 second timer and replaces the click listener on the verify
	 * button with the one that sends the code request, then runs it for this tap.
	 */
	public void sendVerify(View v) {
		time = new TimeCount(120000, 1000);
		btn_yanzhengma = (Button) findViewById(R.id.btn_yanzhengma);

		btn_yanzhengma.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty phone shakes the field; a number starting with 1 and exactly 11
				// characters long is sent; anything else shows a format toast. E.g. "13800000000"
				// passes, "23800000000" fails.
				if (TextUtils.isEmpty(ed_phone.getText().toString())) {
					ed_phone.startAnimation(shake);
				} else if (ed_phone.getText().toString().startsWith("1") && ed_phone.getText().toString().length()==11) {
					ArrayList<Object> key = new ArrayList<Object>();
					key.add("user");
					key.add("mobile");
					key.add("verify");
					ArrayList<Object> valuse = new ArrayList<Object>();
					// The first value is the stored user, read through Utils.getFromSP with the
					// Users simple name.
					valuse.add(Utils.getFromSP(YuekeSubmitActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
					valuse.add(ed_phone.getText().toString());
					valuse.add(ed_Verify.getText().toString());
					LoadingDialog.ShowLoading(YuekeSubmitActivity.this);
					// The tag "sendMobileVerify" routes the reply to the matching branch in
					// notifyDataChanged.
					client.getConnect(key, valuse, getActivityKey(), "sendMobileVerify", "beautiful/index/getBeautifulLecturer");
				} else {
					Toast.makeText(YuekeSubmitActivity.this, "手机格式不正确!", Toast.LENGTH_LONG).show();
				}

			}
		});
		// Fires the just-installed listener, so the tap that called sendVerify also sends the
		// request.
		btn_yanzhengma.performClick();
	}

	public void search(View v) {
		// Sends whatever is in the school field, even when it is empty; the reply lands in the
		// getSchool branch.
		LoadingDialog.ShowLoading(YuekeSubmitActivity.this);
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("school_name");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(ed_school.getText().toString());
		client.getConnect(key, valuse, getActivityKey(), "getSchool", "beautiful/index/getBeautifulLecturer");
	}

	public void submitYueke(View v) {
		// Checks run in order: class type, name, chosen school, phone, verify code; the first
		// missing one shakes its field or shows a toast, and nothing is sent.
		if (listCk == null || listCk.size() == 0) {
			Toast.makeText(this, "请选择约课类型!", Toast.LENGTH_LONG).show();
		} else {
			if (ed_name.getText().toString().length() == 0) {
				ed_name.startAnimation(shake);
			} else if (province_id.equals("")) {
				ed_school.startAnimation(shake);
			} else if (ed_phone.getText().toString().length() == 0) {
				ed_phone.startAnimation(shake);
			} else {
				if(ed_Verify.getText().toString().length()==0){
					ed_Verify.startAnimation(shake);
				}else{
					String type = "";
					// Builds "A,B," from the labels; the trailing comma is trimmed below. E.g.
					// both boxes checked gives "A,B" once trimmed.
					for (int i = 0; i < listCk.size(); i++) {
						type = type + listCk.get(i) + ",";
					}
					LoadingDialog.ShowLoading(this);
					ArrayList<Object> key = new ArrayList<Object>();
					key.add("user");
					key.add("student");
					key.add("mobile_phone");
					key.add("province_id");
					key.add("city_id");
					key.add("school_id");
					key.add("people_num");
					key.add("class_type");
					key.add("remark");
					key.add("verify");
					// Values must line up one to one with the keys above, so a new field needs an
					// entry in both lists at the same index.
					ArrayList<Object> valuse = new ArrayList<Object>();
					valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
					valuse.add(ed_name.getText().toString());
					valuse.add(ed_phone.getText().toString());
					valuse.add(province_id);
					valuse.add(city_id);
					valuse.add(schoolid);
					valuse.add(ed_num.getText().toString());
					if(type.indexOf(",") != -1){
						valuse.add(type.substring(0, type.length()-1));					
					}else{
						valuse.add(type);
					}
					valuse.add(ed_content.getText().toString());
					valuse.add(ed_Verify.getText().toString());
					client.getConnect(key, valuse, getActivityKey(), "addLecturerBook", "beautiful/index/getBeautifulLecturer");
				}
				
			}
		}
	}

	/**
	 * Countdown bound to btn_yanzhengma; it relies on sendVerify having looked up the button
	 * first.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_yanzhengma.setText("重新验证");
			btn_yanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disables the button again on every tick; e.g. 119000 ms left shows 119 followed by
			// the seconds suffix.
			btn_yanzhengma.setClickable(false);
			btn_yanzhengma.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		try {
			// The body arrives as a JSON string inside the wrapper; a malformed body throws
			// JSONException, which is caught below, so no branch runs but the super call still
			// does.
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method", "");
			if (body != null) {
				if ("getSchool".equals(method)) {
					LoadingDialog.DissLoading(this);
					// A code of "0" is treated as success in each branch; otherwise the server
					// message is shown.
					if (body.optString("code").equals("0")) {
						schoolslist = new ArrayList<Schools>();
						JSONArray objdata = body.optJSONArray("result");
						for (int i = 0; i < objdata.length(); i++) {
							JSONObject json = objdata.optJSONObject(i);
							Schools schools = new Schools();
							schools.setCity_id(json.optString("city_id"));
							schools.setCity_name(json.optString("city_name"));
							schools.setId(json.optString("id"));
							schools.setProvince_id(json.optString("province_id"));
							schools.setProvince_name(json.optString("province_name"));
							schools.setSchool(json.optString("school"));
							schoolslist.add(schools);
						}
						showPopupWindow();
					} else {
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					}
				} else if("addLecturerBook".equals(method)){
					LoadingDialog.DissLoading(this);
					if (body.optString("code").equals("0")) {					
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
						// On a successful booking, leaves the screen through the base back-press
						// handling.
						super.onBackPressed();
					} else {					
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					}
				}else if ("sendMobileVerify".equals(method)) {
					LoadingDialog.DissLoading(this);
					if (body.optString("code").equals("0")) {
						// The countdown starts only after the server accepts the request, so a
						// failed send leaves the button clickable.
						time.start();
						JSONObject obj = body.optJSONObject("result");
						String verify = obj.optString("verify");
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Passes the reply on to the base class after the branches, including after a parse
		// failure.
		super.notifyDataChanged(object);
	}

}
