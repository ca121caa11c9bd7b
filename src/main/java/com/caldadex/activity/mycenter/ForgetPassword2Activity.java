/*
 * Second step of password recovery for an account checked by phone: it shows the username and
 * phone number passed in by the previous screen, requests an SMS code, and checks the typed code
 * with the server. Both buttons send requests through client.getConnect with a method name, and
 * notifyDataChanged dispatches the reply on that same name. A sendVerify success starts a
 * 120-second countdown on the resend button. A verifyPhone success forwards the account extras
 * plus the typed code to ForgetPassword3Activity.
 */
package com.caldadex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证
 *
 */
public class ForgetPassword2Activity extends BaseActivity{
	
	EditText ed_validay,ed_phone;
	TextView tv_username,tv_check_type,tv_email;
	
	
	/**
	 * Phone number received from the previous screen; it is displayed, sent with both requests and
	 * passed on to the next step.
	 */
	String info="";
	
	String username="";
	
	String check_type="";
	
	String userid="";
	
	Button btn_next,btn_yanzhengma;
	Animation shake;
	
	/**
	 * 倒计时
	 */
	private TimeCount time;

	
	
	public ForgetPassword2Activity() {
		activity_LayoutId=R.layout.forgetpassword2;
	}
	

	@Override
	protected void initView() {
		super.initView();
		setTitleText("找回密码");
		shake= AnimationUtils.loadAnimation(this,
				R.anim.shake);
		
		// The launching Intent must carry extras; with none, getExtras() returns null and this
		// line throws.
		info=(String) getIntent().getExtras().get("info");
		
		username=(String) getIntent().getExtras().get("username");
		
		check_type=(String) getIntent().getExtras().get("check_type");
		
		userid=(String) getIntent().getExtras().get("userid");
	
		
		ed_validay=(EditText) findViewById(R.id.ed_validay);
		
		tv_username=(TextView) findViewById(R.id.tv_username);
		
		tv_check_type=(TextView) findViewById(R.id.tv_check_type);
		
		tv_email=(TextView) findViewById(R.id.tv_email);
		
		
		tv_username.setText(username);
		
		
		tv_email.setText(info);
		
		
	
		btn_next=(Button) findViewById(R.id.btn_next);
		
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// An empty code only shakes the field, and no request is sent.
				if(ed_validay.getText().toString().length()==0){
					ed_validay.startAnimation(shake);
				}else{
					// The key and value lists are paired by position, so verify takes the typed
					// code and phone takes info.
					ArrayList<Object> key = new ArrayList<Object>();
					key.add("verify");
					key.add("phone");
					ArrayList<Object> valuse = new ArrayList<Object>();
					valuse.add(ed_validay.getText().toString());
					valuse.add(info);
					LoadingDialog.ShowLoading(ForgetPassword2Activity.this);
					client.getConnect(key, valuse, getActivityKey(),"verifyPhone", "cas/index/login");
					}
						}
		});
		
		
		
		
		//倒计时  初始化  120s
		time =new TimeCount(120000, 1000);
		
		// Each click requests a code for info; the countdown only starts once the server replies
		// with code "0".
		btn_yanzhengma=(Button) findViewById(R.id.btn_yanzhengma);
		
		btn_yanzhengma.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ArrayList<Object> key = new ArrayList<Object>();
				key.add("mobilePhone");
				ArrayList<Object> valuse = new ArrayList<Object>();
				valuse.add(info);
				
				LoadingDialog.ShowLoading(ForgetPassword2Activity.this);
				client.getConnect(key, valuse, getActivityKey(), "sendVerify",
						"beautiful/index/advert");
			}
			
		});
	}
	
	
	
	
	
	@Override
	public void notifyDataChanged(JSONObject allData) {
		LoadingDialog.DissLoading(this);
		
		JSONObject json=null;
		try {
			// The reply body is itself a JSON string, parsed here; a malformed body lands in the
			// catch below, and super.notifyDataChanged still runs afterwards.
			json = new JSONObject(allData.optString("body"));
			String method = allData.optString("method", "");
			if(json!=null){
				
				if("sendVerify".equals(method)){
					if(json.optString("code").equals("0")){
						
						//倒计时开始
						time.start();
						
						
						json.optJSONObject("result");
						
						Toast.makeText(ForgetPassword2Activity.this, json.optString("message"), Toast.LENGTH_LONG).show();
						
					}
					
					else{
						Toast.makeText(ForgetPassword2Activity.this, json.optString("message"), Toast.LENGTH_LONG).show();
					}
					
					
				}else if("verifyPhone".equals(method)){
					
					
					if(json.optString("code").equals("0")){
						// The typed code is read again from the field when the reply arrives and
						// sent on as "verify", which the next screen submits with the new
						// password.
						startActivity(new Intent(ForgetPassword2Activity.this,ForgetPassword3Activity.class).putExtra("info", info).putExtra("username", username).putExtra("check_type", check_type).putExtra("userid", userid).putExtra("verify", ed_validay.getText().toString()));
					}else{
						Toast.makeText(ForgetPassword2Activity.this, json.optString("message"), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.notifyDataChanged(allData);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}
	
	
	
	
	
	
	/**
	 * Countdown that drives the resend button: each one-second tick makes it unclickable and shows
	 * the whole seconds left, and onFinish makes it clickable again with new text.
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
			btn_yanzhengma.setClickable(false);
			// Integer division truncates, so 119,400 ms left shows as 119秒.
			btn_yanzhengma.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
