/*
 * Loads, shows and saves the signed-in user's profile. loadData sends "casUserInfo", and
 * notifyDataChanged fills the form and sets isPhoneCode and isEmail, which decide whether
 * submitInfo requires a verification code and whether it sends phone and email. The code button
 * sends "sendPhoneCode", and its reply stores the code in PhoneCode. submitInfo compares the typed
 * code with PhoneCode before it sends "saveUserInfo", and a successful save closes the screen.
 * gender is shared by the two gender options, the loaded profile and the save request.
 */
package com.caldadex.activity.mycenter;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @说明:个人信息
 * 
 */
public class MyPersonInfoActivity extends BaseActivity {
	TextView tv_username, tv_lvname,tv_m,tv_w;
	EditText ed_nickname, ed_realname,ed_phone,ed_validay, ed_birthday,ed_email;
	Button btn_yanzhengma;
	Animation shake;
	LinearLayout linear_gender_m, linear_gender_w;
	RadioGroup  radioGroup1;
	RelativeLayout relative_yanzheng;
	/**
	 * Sent as "sex": the first option sets "1" and the second sets "2", which is also the starting
	 * value.
	 */
	String gender = "2";
	/**
	 * Code from the last successful "sendPhoneCode" reply; empty until one arrives.
	 */
	String PhoneCode ="";
	String phone = "";
	/**
	 * Set true when the loaded profile has no phone, so a typed phone must then be verified in
	 * submitInfo.
	 */
	boolean isPhoneCode = false;
	String email = "";
	/**
	 * Set true when the loaded profile has no email, so submitInfo then requires one.
	 */
	boolean isEmail = false;
	public MyPersonInfoActivity() {
		activity_LayoutId = R.layout.mine_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
		
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("个人信息");

		shake = AnimationUtils.loadAnimation(this, R.anim.shake);// 加载动画
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_lvname = (TextView) findViewById(R.id.tv_lvname);
		ed_nickname = (EditText) findViewById(R.id.ed_nickname);
		ed_realname = (EditText) findViewById(R.id.ed_realname);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_validay = (EditText) findViewById(R.id.ed_validay);
		ed_birthday = (EditText) findViewById(R.id.ed_birthday);
		ed_email = (EditText) findViewById(R.id.ed_email);
		btn_yanzhengma = (Button) findViewById(R.id.btn_yanzhengma);
		relative_yanzheng = (RelativeLayout) findViewById(R.id.relative_yanzheng);
		tv_m = (TextView) findViewById(R.id.tv_m);
		tv_w = (TextView) findViewById(R.id.tv_w);

		linear_gender_m = (LinearLayout) findViewById(R.id.linear_gender_m);
		linear_gender_w = (LinearLayout) findViewById(R.id.linear_gender_w);
		// Both gender listeners give the chosen side a red background with white text and the
		// other side a white background with black text, the same scheme notifyDataChanged
		// applies.
		linear_gender_m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gender = "1";
				linear_gender_m.setBackgroundColor(getResources().getColor(
						R.color.txt_red));
				linear_gender_w.setBackgroundColor(getResources().getColor(
						R.color.txt_white));
				tv_m.setTextColor(getResources()
						.getColor(R.color.txt_white));
				tv_w.setTextColor(getResources()
						.getColor(R.color.txt_black));
			}

		});

		linear_gender_w.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gender = "2";
				linear_gender_m.setBackgroundColor(getResources().getColor(
						R.color.txt_white));
				linear_gender_w.setBackgroundColor(getResources().getColor(
						R.color.txt_red));
				tv_m.setTextColor(getResources()
						.getColor(R.color.txt_black));
				tv_w.setTextColor(getResources()
						.getColor(R.color.txt_white));
			}

		});


		
		btn_yanzhengma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty phone field shakes instead of sending a request.
				if (ed_phone.getText().toString().length() == 0) {
					ed_phone.startAnimation(shake);
				} else {
			 // The dialog is dismissed in the "sendPhoneCode" branch of notifyDataChanged, or in
			 // its catch block.
			 LoadingDialog.ShowLoading(MyPersonInfoActivity.this);
			ArrayList<Object> key = new ArrayList<Object>();
			key.add("user");
			key.add("phone");
			ArrayList<Object> valuse = new ArrayList<Object>();
			valuse.add(Utils.getFromSP(MyPersonInfoActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
			valuse.add(ed_phone.getText().toString());
			 client.getConnect(key, valuse,
			 getActivityKey(), "sendPhoneCode", "cas/index/login");
				}
			}

		});
	}
		
		
	
	

	/*
	 * 提交信息
	 */
	public void submitInfo(View v) {
		// With no stored phone, a typed number needs a non-empty code equal to PhoneCode. If the
		// field is empty, the check is skipped and phone keeps its previous value.
		if(isPhoneCode){
			if (ed_phone.getText().toString().length() != 0) {
				if (ed_validay.getText().toString().length() == 0) {
					Toast.makeText(MyPersonInfoActivity.this, "请输入验证码!", Toast.LENGTH_LONG).show();
					return;
				}
				if(!ed_validay.getText().toString().equals(PhoneCode)){
					Toast.makeText(MyPersonInfoActivity.this, "验证码不正确!", Toast.LENGTH_LONG).show();
					return;
				}
				phone = ed_phone.getText().toString();
			}
		}else{
			// The profile already has a phone, so none is sent.
			phone = "";
		}
		// With no stored email, one must be typed; otherwise an empty email is sent.
		if(isEmail){
			if(ed_email.getText().toString().length() == 0){
				Toast.makeText(MyPersonInfoActivity.this, "请输入邮箱!", Toast.LENGTH_LONG).show();
				return;
			}
			email = ed_email.getText().toString();
		}else{
			email ="";
		}
		
		// The nickname is required; an empty one shakes the field and nothing is sent, after the
		// phone and email checks have already passed.
		if (ed_nickname.getText().toString().length() == 0) {
			ed_nickname.startAnimation(shake);
		} else {
			LoadingDialog.ShowLoading(this);
			// key and valuse are parallel lists and must stay in the same order.
			ArrayList<Object> key = new ArrayList<Object>();
			key.add("user");
			key.add("nickname");
			key.add("realname");
			key.add("sex");
			key.add("birthday");
			key.add("phone");
			key.add("code");
			key.add("email");
			ArrayList<Object> valuse = new ArrayList<Object>();
			valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
			valuse.add(ed_nickname.getText().toString());
			valuse.add(ed_realname.getText().toString());
			valuse.add(gender);
			valuse.add(ed_birthday.getText().toString());
			valuse.add(phone);
			// The typed code is sent even when no verification was required.
			valuse.add(ed_validay.getText().toString());
			valuse.add(email);
			client.getConnect(key, valuse, this.getActivityKey(),
					"saveUserInfo", "cas/index/login");
		
		}

	}

	@Override
	protected void loadData() {
		ArrayList<Object> key = new ArrayList<Object>();
		key.add("user");
		ArrayList<Object> valuse = new ArrayList<Object>();
		valuse.add(Utils.getFromSP(this, Users.class.getSimpleName(), Users.class.getSimpleName()));
		client.getConnect(key, valuse, this.getActivityKey(),
				"casUserInfo", "cas/index/login");
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		JSONObject body;
		try {
			// The body arrives as a string field. If it is not JSON, control goes to the catch
			// block.
			body = new JSONObject(object.optString("body"));
			String method = object.optString("method");
			if ("casUserInfo".equals(method)) {
				if (body != null && body.optString("code").equals("0")) {
					// getJSONArray throws when "result" is missing. Every entry overwrites the
					// same fields, so the last one wins.
					JSONArray array = body.getJSONArray("result");
					for(int i =0;i<array.length();i++){
						JSONObject json = array.optJSONObject(i);
						tv_username.setText(json.optString("username"));
						tv_lvname.setText(json.optString("lvname"));
				// Both an empty value and the literal text "null" count as absent.
				if(!json.optString("nickname").equals("")&&!json.optString("nickname").equals("null")){
					ed_nickname.setText(json.optString("nickname"));
				}else{
					ed_nickname.setText("");
				}
				ed_realname.setText(json.optString("realname"));
				if(!json.optString("phone").equals("")&&!json.optString("phone").equals("null")){
					ed_phone.setText(json.optString("phone"));
					// A stored phone locks the field, hides the verification row and turns off the
					// code check.
					ed_phone.setEnabled(false);
					isPhoneCode = false;
					relative_yanzheng.setVisibility(View.GONE);
				}else{
					isPhoneCode = true;
					ed_phone.setText("");
				}
				if(json.optString("birthday")!=null&&!json.optString("birthday").equals("")&&!json.optString("birthday").equals("null")){
					ed_birthday.setText(json.optString("birthday"));
				}else{
					ed_birthday.setText("");
				}
				if(!json.optString("email").equals("")&&!json.optString("email").equals("null")){
					ed_email.setText(json.optString("email"));
					ed_email.setEnabled(false);
					isEmail =false;
				}else{
					isEmail =true;
					ed_email.setText("");
				}
				// Only "1" selects the first option. Any other value highlights the second without
				// assigning gender, so gender keeps its current value.
				if(json.optString("gender").equals("1")){
					gender = "1";
					linear_gender_m
					.setBackgroundColor(getResources().getColor(
							R.color.txt_red));
					linear_gender_w
					.setBackgroundColor(getResources().getColor(
							R.color.txt_white));
					tv_m.setTextColor(getResources()
							.getColor(R.color.txt_white));
					tv_w.setTextColor(getResources()
							.getColor(R.color.txt_black));
				}else{
					linear_gender_m
					.setBackgroundColor(getResources().getColor(
							R.color.txt_white));
					linear_gender_w
					.setBackgroundColor(getResources().getColor(
							R.color.txt_red));
					tv_m.setTextColor(getResources()
							.getColor(R.color.txt_black));
					tv_w.setTextColor(getResources()
							.getColor(R.color.txt_white));
				}
				
					}

				}
			}else if ("sendPhoneCode".equals(method)) {
				// The dialog is dismissed before the result code is checked, so failures also end
				// the wait.
				LoadingDialog.DissLoading(this);
				if (body != null ) {
					if(body.optString("code").equals("0")){
						JSONObject result =	body.optJSONObject("result");
						PhoneCode = result.optString("code");
						Toast.makeText(MyPersonInfoActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
						}else{
						Toast.makeText(MyPersonInfoActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
					}

				}
			}else if ("saveUserInfo".equals(method)) {
				LoadingDialog.DissLoading(this);
				if (body != null ) {
					if(body.optString("code").equals("0")){
						Toast.makeText(MyPersonInfoActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
						// super.onBackPressed closes the screen once the save succeeds.
						super.onBackPressed();
						}else{
						Toast.makeText(MyPersonInfoActivity.this, body.optString("message"), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not JSON still ends the wait, with the message of a failed request.
			if (LoadingDialog.DissLoading(this)) {
				Toast.makeText(this, "亲，您的网络有点问题，请重试", Toast.LENGTH_LONG).show();
			}
		}

		// The base class is called for every reply, including one whose body failed to parse.
		super.notifyDataChanged(object);
	}


}
