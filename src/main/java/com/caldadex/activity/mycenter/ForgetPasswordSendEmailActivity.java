/*
 * Password recovery by email: it shows the username and email address passed from the previous
 * screen and, on Next, sends a resetPwd request with the address and check type and with every
 * other field empty. The reply reaches notifyDataChanged. There, code "0" shows the server
 * message, opens LoginActivity and goes back from this screen, while any other code only shows the
 * message.
 */
package com.caldadex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 *
 */
public class ForgetPasswordSendEmailActivity extends BaseActivity{
	
	EditText ed_phone;
	TextView tv_username,tv_check_type,tv_email;
	
	
	String info="";
	
	String username="";
	
	String check_type="";
	
	String userid="";
	
	Button btn_next,btn_yanzhengma;
	
	
	Animation shake;
	

	public ForgetPasswordSendEmailActivity() {
		activity_LayoutId=R.layout.forgetpasswordsendemail;
	}

	
	@Override
	protected void initView() {
		super.initView();
		setTitleText("找回密码");
		shake= AnimationUtils.loadAnimation(this,
				R.anim.shake);
		
		// The launching Intent must carry extras; otherwise getExtras() is null and this throws.
		info=(String) getIntent().getExtras().get("info");
		
		username=(String) getIntent().getExtras().get("username");
		
		check_type=(String) getIntent().getExtras().get("check_type");
		
		userid=(String) getIntent().getExtras().get("userid");
	
		
		
		tv_username=(TextView) findViewById(R.id.tv_username);
		
		tv_check_type=(TextView) findViewById(R.id.tv_check_type);
		
		tv_email=(TextView) findViewById(R.id.tv_email);
		
		
		tv_username.setText(username);
		
		
		tv_email.setText(info);
		
		
	
		btn_next=(Button) findViewById(R.id.btn_next);
		
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// No input is checked here; each click shows the loading dialog and sends a
				// request.
				LoadingDialog.ShowLoading(ForgetPasswordSendEmailActivity.this);
				ArrayList<Object> key = new ArrayList<Object>();
				key.add("phone");
				key.add("emai");
				key.add("verify");
				key.add("type");
				key.add("pwd");
				key.add("pwd2");
				
				// Paired by position with key: info fills emai, check_type fills type, and phone,
				// verify, pwd and pwd2 go as empty strings, unlike the phone path, which fills
				// phone, verify and both passwords.
				ArrayList<Object> valuse = new ArrayList<Object>();
				valuse.add("");
				valuse.add(info);
				valuse.add("");
				valuse.add(check_type);
				valuse.add("");
				valuse.add("");
				client.getConnect(key, valuse, getActivityKey(), "resetPwd", "cas/index/login");
						}
		});
		
		
		
		
	}
	
	
	
	
	@Override
	public void notifyDataChanged(JSONObject allData) {
		LoadingDialog.DissLoading(this);
		JSONObject json=null;
		try {
			// The body is a JSON string inside the response; a parse failure skips the handling,
			// but super.notifyDataChanged below still runs.
			json = new JSONObject(allData.optString("body"));
			String method = allData.optString("method", "");
			if(json!=null){
				
				if("resetPwd".equals(method)){
					if(json.optString("code").equals("0")){
						Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show();
						startActivity(new Intent(ForgetPasswordSendEmailActivity.this,LoginActivity.class));
						CaldaDexApplication.getContext().finshActivity();
						super.onBackPressed();
					}else{
						Toast.makeText(ForgetPasswordSendEmailActivity.this, json.optString("message"), Toast.LENGTH_LONG).show();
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
}
