/*
 * Runs the sign-up screen, where a user registers with a mobile number plus SMS code or with an
 * email address. initView wires the widgets, the phone/email switch, the code-request button and
 * the links to the agreement pages. register validates the active form and posts it.
 * notifyDataChanged handles both server replies: it starts the resend countdown after a code is
 * sent, or stores the new user and opens a home screen chosen by role. The shared type field
 * decides which form register reads, so it must match the checked radio button.
 */
package com.caldadex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.about.RegisterTreatyActivity;
import com.caldadex.activity.about.YinsiActivity;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;
import com.caldadex.liaisonmanger.LiaisonManagerActivity;
import com.caldadex.teacher.TeacherMainActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen; its layout id is set in the constructor so that BaseActivity can inflate
 * it.
 */
public class RegisterActivity extends BaseActivity{
	EditText ed_phone,ed_validay,ed_email,ed_pass,ed_passagin,ed_teachernum;
	Button btn_yanzhengma,btn_register;
	CheckBox ck_xieyi;
	Animation shake;
	RadioGroup radioGroup1;
	RadioButton  radioPhone,radioMail;
	LinearLayout linear_phone,linear_mail;
	/**
	 * Either "mobile" or "email"; register branches on it and sends it as the first value.
	 */
	String type="";
	TextView tv_register,tv_yinsixieyi;
	
	
	public RegisterActivity() {
		activity_LayoutId   = R.layout.register;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the base class's full-screen progress view, since this screen loads nothing on
		// open.
		cancelFullProgressView();
	}
	@Override
	protected void initView() {
		super.initView();
		setTitleText("用户注册");
		shake = AnimationUtils.loadAnimation(this, R.anim.shake); 
		radioPhone=(RadioButton)findViewById(R.id.radioPhone);
		radioMail=(RadioButton)findViewById(R.id.radioMail);
		ck_xieyi=(CheckBox)findViewById(R.id.ck_xieyi);
		linear_phone=(LinearLayout)findViewById(R.id.linear_phone);
		linear_mail=(LinearLayout)findViewById(R.id.linear_mail);
		btn_register=(Button)findViewById(R.id.btn_register);
		ed_phone=(EditText)findViewById(R.id.ed_phone);
		ed_validay=(EditText)findViewById(R.id.ed_validay);
		ed_email=(EditText)findViewById(R.id.ed_email);
		ed_pass=(EditText)findViewById(R.id.ed_pass);
		ed_passagin=(EditText)findViewById(R.id.ed_passagin);
		ed_teachernum = (EditText)findViewById(R.id.ed_teachernum);
		// Starts in phone mode. The radio listener below fires only on a change, so this default
		// must agree with the phone form being the one shown at first.
		type="mobile";
		
		tv_register=(TextView)findViewById(R.id.tv_register);
		tv_yinsixieyi=(TextView)findViewById(R.id.tv_yinsixieyi);
		
		radioGroup1=(RadioGroup)findViewById(R.id.radioGroup1);
		// Keeps type, the red/gray label colours and the visible form (linear_phone or
		// linear_mail) in step with the checked radio button.
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(radioPhone.isChecked()){
					type="mobile";
					radioPhone.setTextColor(getResources().getColor(R.color.txt_red));
					radioMail.setTextColor(getResources().getColor(R.color.txt_dark_gray));
					linear_mail.setVisibility(View.GONE);
					linear_phone.setVisibility(View.VISIBLE);
				}else if(radioMail.isChecked()){
					type="email";
					radioPhone.setTextColor(getResources().getColor(R.color.txt_dark_gray));
					radioMail.setTextColor(getResources().getColor(R.color.txt_red));
					linear_mail.setVisibility(View.VISIBLE);
					linear_phone.setVisibility(View.GONE);
				}
			}
		});
		
		
		// 120000 ms in total with a 1000 ms tick, which gives a 120-second wait before a new code
		// can be requested. It is created here but only started once the server confirms the code
		// was sent.
		time = new TimeCount(120000, 1000);
		btn_yanzhengma=(Button)findViewById(R.id.btn_yanzhengma);
		btn_yanzhengma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty number shakes the field and sends nothing.
				if(TextUtils.isEmpty(ed_phone.getText().toString())){
					ed_phone.startAnimation(shake);
				}else{
					// Accepts only 11 characters starting with "1", so "1" followed by ten more
					// characters passes. Digits are not checked here.
					if(ed_phone.getText().toString().startsWith("1")&&ed_phone.getText().toString().length()==11){
						ArrayList<Object> key = new ArrayList<Object>();
						key.add("mobilePhone");
						ArrayList<Object> valuse = new ArrayList<Object>();
						valuse.add(ed_phone.getText().toString());
						// The loading dialog stays up until notifyDataChanged dismisses it.
						// "sendVerify" is the operation name notifyDataChanged compares with the
						// response's method field.
						LoadingDialog.ShowLoading(RegisterActivity.this);
						client.getConnect(key, valuse,getActivityKey(),"sendVerify", "beautiful/index/advert");
					}else{
						Toast.makeText(RegisterActivity.this, "手机格式不正确!",Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		
		
		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(RegisterActivity.this,RegisterTreatyActivity.class));
			}
		});
		
		tv_yinsixieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(RegisterActivity.this,YinsiActivity.class));
			}
		});
	}
	

	
	
	
	/**
	 * Click handler named by the layout. keys and valuse are parallel lists, so values must be
	 * added in exactly the order of these six keys. On the first failed check, the offending field
	 * shakes or a toast appears, and the method returns without sending.
	 */
	public void register(View c){
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("type");
		key.add("username");
		key.add("pwd");
		key.add("pwd2");
		key.add("verify");
		key.add("lecturer_sn");
		
		
		ArrayList<Object> valuse = new ArrayList<Object>();
		// Phone mode requires number, code, password, matching confirmation and the agreement
		// checkbox, checked in that order.
		if(type.equals("mobile")){
			if(TextUtils.isEmpty(ed_phone.getText().toString())){
				ed_phone.startAnimation(shake);
				return;
			}
			if(ed_validay.getText().toString().length()==0){
				ed_validay.startAnimation(shake);
				return;
			}
			if(ed_pass.getText().toString().length()==0){
				ed_pass.startAnimation(shake);
				return;
			}
			if(!ed_pass.getText().toString().equals(ed_passagin.getText().toString())){
				Toast.makeText(RegisterActivity.this, "两次密码不一致!",Toast.LENGTH_LONG).show();
				return;
			}
			if(!ck_xieyi.isChecked()){
				Toast.makeText(RegisterActivity.this, "阅读并同意协议!",Toast.LENGTH_LONG).show();
				return;
			}
			
			valuse.add(type);
			valuse.add(ed_phone.getText().toString());
			valuse.add(ed_pass.getText().toString());
			valuse.add(ed_passagin.getText().toString());
			valuse.add(ed_validay.getText().toString());
			// The teacher number is sent as typed, including when it is empty; it is never
			// required.
			valuse.add(ed_teachernum.getText().toString());
		}else{
			if(TextUtils.isEmpty(ed_email.getText().toString())){
				ed_email.startAnimation(shake);
				return;
			}
			if(ed_pass.getText().toString().length()==0){
				ed_pass.startAnimation(shake);
				return;
			}
			if(!ed_pass.getText().toString().equals(ed_passagin.getText().toString())){
				Toast.makeText(RegisterActivity.this, "两次密码不一致!",Toast.LENGTH_LONG).show();
				return;
			}
			if(!ck_xieyi.isChecked()){
				Toast.makeText(RegisterActivity.this, "阅读并同意协议!",Toast.LENGTH_LONG).show();
				return;
			}
			
			valuse.add(type);
			valuse.add(ed_email.getText().toString());
			valuse.add(ed_pass.getText().toString());
			valuse.add(ed_passagin.getText().toString());
			valuse.add("");
			valuse.add(ed_teachernum.getText().toString());
		}
		LoadingDialog.ShowLoading(RegisterActivity.this);
		// The reply comes back through notifyDataChanged with method "register".
		client.getConnect(key, valuse, getActivityKey(),"register", "cas/index/login");
	}
	

	@Override
	public void notifyDataChanged(JSONObject object) {
		LoadingDialog.DissLoading(RegisterActivity.this);
		try {
			JSONObject body = new JSONObject(object.optString("body"));
			String operShortName = object.optString("method", "");
			
			if("register".equals(operShortName)){
				if (body != null) {
					// Code "0" means success. The fields of result are copied into a Users object
					// and saved twice: once through saveDataToLocate, and once as the raw result
					// JSON string in shared preferences under the key "Users". Other screens read
					// that string back.
					if (body.optString("code").equals("0")) {
						JSONObject json = body.optJSONObject("result");
						Users users = new Users();
						users.setMemberlevel(json.optString("memberlevel"));
						users.setMemberlevelname(json.optString("memberlevelname"));
						users.setRole(json.optString("role"));
						users.setUserid(json.optString("userid"));
						users.setUsername(json.optString("username"));
						users.setUsertoken(json.optString("token"));
						users.setLecturer_name(json.optString("lecturer_name"));
						users.setLc_token(json.optString("lc_token"));
						Utils.saveDataToLocate(getApplication(), Users.class.getSimpleName(), users);
						Utils.saveToSP(getApplication(), Users.class.getSimpleName(), Users.class.getSimpleName(), json.toString());
						CaldaDexApplication.setUsers(users);
						
						// Picks the next screen by role: "1" opens MyCenterActivity, "2" opens
						// TeacherMainActivity, and "3" or "4" open LiaisonManagerActivity. Any
						// other role starts no screen, but finshActivity below still runs.
						if (users.getRole().equals("1")) {
							startActivity(new Intent(CaldaDexApplication
									.getApplication(), MyCenterActivity.class));
						} else if (users.getRole().equals("2")) {
							startActivity(new Intent(CaldaDexApplication
									.getApplication(), TeacherMainActivity.class));
						} else if (users.getRole().equals("3")) {
							startActivity(new Intent(CaldaDexApplication
									.getApplication(),LiaisonManagerActivity.class));
						}else if (users.getRole().equals("4")) {
							startActivity(new Intent(CaldaDexApplication
									.getApplication(),LiaisonManagerActivity.class));
						}
						CaldaDexApplication.getContext().finshActivity();
					}else{
						// On a failure code, the server's message is shown and the user stays on
						// the form.
						Toast.makeText(RegisterActivity.this, body.optString("message"),Toast.LENGTH_LONG).show();
					}
				}
			}else if("sendVerify".equals(operShortName)){
				if (body.optString("code").equals("0")) {
					// Starts the 120-second lockout on the code button only after the server
					// accepts the request. A failed request leaves the button usable.
					time.start();
					JSONObject bodyob = body.optJSONObject("result");
					String content = bodyob.optString("verify");
					Toast.makeText(RegisterActivity.this,body.optString("message"),Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(RegisterActivity.this,body.optString("message"),Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.notifyDataChanged(object);
	}
	
	/**
	 * Drives the code button during the wait. Each tick disables it and shows the whole seconds
	 * left, so 119500 ms shows "119秒". onFinish enables it again with resend text.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			btn_yanzhengma.setText("重新验证");
			btn_yanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_yanzhengma.setClickable(false);
			btn_yanzhengma.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	private TimeCount time;
}
