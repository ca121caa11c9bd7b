/*
 * Completes member card activation for the card number passed in from MemberCardActivity. The
 * verification button sends the phone number under the "sendVerify" tag; a success reply starts a
 * two-minute countdown on that button. jihuo checks the form and sends card, phone, passwords,
 * code and lecturer number under "activeCard". A successful activation builds a Users record from
 * the result and stores it locally, in shared preferences and on the application. It then opens a
 * screen chosen by the record's role and calls finshActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;
import com.caldadex.liaisonmanger.LiaisonManagerActivity;
import com.caldadex.teacher.TeacherMainActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardJiHuoActivity extends BaseActivity {

	TextView tv_card;

	EditText ed_phone, ed_validay, ed_email, ed_pass, ed_passagin,
			ed_teachernum;

	CheckBox ck_xieyi;

	Button btn_register, btn_yanzhengma;

	LinearLayout linear_phone, linear_mail;

	private TimeCount time;

	Animation shake;

	{
		activity_LayoutId = R.layout.membercard_jihuo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("会员卡激活");
		Intent intent = getIntent();
		// The intent must carry the "card" extra; it is shown in tv_card and later sent as the
		// username.
		String card = intent.getExtras().getString("card");
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);

		tv_card = (TextView) findViewById(R.id.tv_card);

		tv_card.setText(card);

		ck_xieyi = (CheckBox) findViewById(R.id.ck_xieyi);

		linear_phone = (LinearLayout) findViewById(R.id.linear_phone);
		linear_mail = (LinearLayout) findViewById(R.id.linear_mail);

		btn_register = (Button) findViewById(R.id.btn_register);

		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_validay = (EditText) findViewById(R.id.ed_validay);
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_pass = (EditText) findViewById(R.id.ed_pass);
		ed_passagin = (EditText) findViewById(R.id.ed_passagin);
		ed_teachernum = (EditText) findViewById(R.id.ed_teachernum);

		// Total 120000 ms at 1000 ms steps gives a 120-second countdown that updates about once a
		// second.
		time = new TimeCount(120000, 1000);

		btn_yanzhengma = (Button) findViewById(R.id.btn_yanzhengma);
		btn_yanzhengma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty treats an empty phone field as missing, so the field shakes
				// and nothing is sent.
				if (TextUtils.isEmpty(ed_phone.getText().toString())) {
					ed_phone.startAnimation(shake);
				} else {
					ArrayList<Object> key = new ArrayList<Object>();
					key.add("mobilePhone");
					ArrayList<Object> valuse = new ArrayList<Object>();
					valuse.add(ed_phone.getText().toString());
					LoadingDialog.ShowLoading(MemberCardJiHuoActivity.this);
					client.getConnect(key, valuse, getActivityKey(),
							"sendVerify",
							"beautiful/index/advert");
				}
			}
		});

	}

	/**
	 * Checks run in order: phone, verification code, password, then the two passwords must match.
	 * Only the first failing check reacts. The lecturer number is not checked and is sent even
	 * when empty.
	 */
	public void jihuo(View v) {
		if (TextUtils.isEmpty(ed_phone.getText().toString())) {
			ed_phone.startAnimation(shake);
		} else if (ed_validay.getText().toString().length() == 0) {
			ed_validay.startAnimation(shake);
		} else if (ed_pass.getText().toString().length() == 0) {
			ed_pass.startAnimation(shake);
		} else if (!ed_pass.getText().toString()
				.equals(ed_passagin.getText().toString())) {
			Toast.makeText(this, "两次密码不一致!", Toast.LENGTH_LONG).show();
		} else {
			// The six keys and six values are added in the same order, so each value lines up with
			// its key; pwd2 carries the repeated password.
			ArrayList<Object> key = new ArrayList<Object>();
			key.add("username");
			key.add("mobile");
			key.add("pwd");
			key.add("pwd2");
			key.add("verify");
			key.add("lecturer_sn");
			ArrayList<Object> valuse = new ArrayList<Object>();
			valuse.add(tv_card.getText().toString());
			valuse.add(ed_phone.getText().toString());
			valuse.add(ed_pass.getText().toString());
			valuse.add(ed_passagin.getText().toString());
			valuse.add(ed_validay.getText().toString());
			valuse.add(ed_teachernum.getText().toString());
			LoadingDialog.ShowLoading(this);
			client.getConnect(key, valuse, getActivityKey(),
					"activeCard", "cas/index/login");
		}

	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		LoadingDialog.DissLoading(this);
		try {
			JSONObject body = new JSONObject(object.optString("body"));
			String method = object.optString("method", "");
			if ("activeCard".equals(method)) {
				if (body != null) {
					if (body.optString("code").equals("0")) {
						JSONObject json = body.optJSONObject("result");
						Users users = new Users();
						users.setMemberlevel(json.optString("memberlevel"));
						users.setMemberlevelname(json
								.optString("memberlevelname"));
						users.setRole(json.optString("role"));
						users.setUserid(json.optString("userid"));
						users.setUsername(json.optString("username"));
						users.setUsertoken(json.optString("token"));
						users.setLecturer_name(json.optString("lecturer_name"));
						users.setLc_token(json.optString("lc_token"));
						// The record is stored in two forms: the object under the Users class
						// name, and the raw result JSON in shared preferences. The preferences
						// copy is what LogisticsInformationActivity sends as "user".
						Utils.saveDataToLocate(getApplication(),
								Users.class.getSimpleName(), users);
						Utils.saveToSP(getApplication(),
								Users.class.getSimpleName(),
								Users.class.getSimpleName(), json.toString());
						CaldaDexApplication.setUsers(users);
						// Role "1" opens MyCenterActivity, "2" opens TeacherMainActivity, and "3"
						// and "4" both open LiaisonManagerActivity. Any other role opens nothing,
						// but finshActivity is still called.
						if (users.getRole().equals("1")) {
							startActivity(new Intent(CaldaDexApplication
									.getApplication(), MyCenterActivity.class));
						} else if (users.getRole().equals("2")) {
							startActivity(new Intent(CaldaDexApplication
									.getApplication(),
									TeacherMainActivity.class));
						} else if (users.getRole().equals("3")) {
							startActivity(new Intent(CaldaDexApplication
									.getApplication(),
									LiaisonManagerActivity.class));
						} else if (users.getRole().equals("4")) {
							startActivity(new Intent(CaldaDexApplication
									.getApplication(),
									LiaisonManagerActivity.class));
						}
						CaldaDexApplication.getContext().finshActivity();
					} else {
						Toast.makeText(this, body.optString("message"),
								Toast.LENGTH_LONG).show();
					}
				}
			} else if ("sendVerify".equals(method)) {
				if (body.optString("code").equals("0")) {
					// The countdown starts only when the server accepts the verification request,
					// so a failed send leaves the button usable.
					time.start();
					JSONObject ob = body.optJSONObject("result");
					String verify = ob.optString("verify");
					Toast.makeText(this, body.optString("message"),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, body.optString("message"),
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.notifyDataChanged(object);
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_yanzhengma.setText("重新验证");
			// Makes the button clickable again so a new code can be requested.
			btn_yanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is disabled again on every tick, and its label shows whole seconds left.
			// For example, 45500 ms left gives 45500 / 1000 = 45.
			btn_yanzhengma.setClickable(false);
			btn_yanzhengma.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
