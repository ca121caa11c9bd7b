/*
 * Final step of password recovery by phone: it takes the phone number, check type and verification
 * code from ForgetPassword2Activity's extras, collects the new password twice and sends a resetPwd
 * request. On a reply with code "0" it shows the server message, opens LoginActivity and goes back
 * from this screen; any other code only shows the message.
 */
package com.caldadex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码 重置密码界面
 *
 */
public class ForgetPassword3Activity extends BaseActivity{
	
	EditText ed_passnew,ed_passnewagine;
	
	String info="";
	
	String username="";
	
	String check_type="";
	
	String userid="";
	
	/**
	 * Code already accepted by the verifyPhone step, sent again with the reset request.
	 */
	String verify="";
	
	Animation shake;
	
	
	public ForgetPassword3Activity() {
		activity_LayoutId=R.layout.forgetpassword3;
	}

	

	

	@Override
	protected void initView() {
		super.initView();
		setTitleText("找回密码");
		shake= AnimationUtils.loadAnimation(this,
				R.anim.shake);
		
		// All five extras must be present in the launching Intent; without extras, getExtras() is
		// null and this throws.
		info=(String) getIntent().getExtras().get("info");
		
		username=(String) getIntent().getExtras().get("username");
		
		check_type=(String) getIntent().getExtras().get("check_type");
		
		userid=(String) getIntent().getExtras().get("userid");
	
		verify=(String) getIntent().getExtras().get("verify");
		
		
	
		ed_passnew=(EditText) findViewById(R.id.ed_passnew);
		
		ed_passnewagine=(EditText) findViewById(R.id.ed_passnewagine);
		
		
		
		Button btn_update =(Button)findViewById(R.id.btn_update);
	
		
		btn_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Checks run in order: empty first field, then empty second field, then mismatch;
				// only the first failing check reacts, and no request is sent.
				if(ed_passnew.getText().toString().length()==0){
					ed_passnew.startAnimation(shake);
				}else if(ed_passnewagine.getText().toString().length()==0){
					ed_passnewagine.startAnimation(shake);
				}else if(!ed_passnewagine.getText().toString().equals(ed_passnew.getText().toString())){
					Toast.makeText(ForgetPassword3Activity.this, "两次密码不一致!", Toast.LENGTH_LONG).show();
				}else{
					LoadingDialog.ShowLoading(ForgetPassword3Activity.this);
					// Same six-key shape as the email path's request; here phone carries info and
					// emai is left as an empty string.
					ArrayList<Object> key = new ArrayList<Object>();
					key.add("phone");
					key.add("emai");
					key.add("verify");
					key.add("type");
					key.add("pwd");
					key.add("pwd2");
					
					ArrayList<Object> valuse = new ArrayList<Object>();
					valuse.add(info);
					valuse.add("");
					valuse.add(verify);
					valuse.add(check_type);
					valuse.add(ed_passnew.getText().toString());
					valuse.add(ed_passnewagine.getText().toString());
					LoadingDialog.ShowLoading(ForgetPassword3Activity.this);
					client.getConnect(key, valuse, getActivityKey(), "resetPwd", "cas/index/login");
					
						}
						}
		});
		
	}
	
	
	
	
	@Override
	public void notifyDataChanged(JSONObject allData) {
		LoadingDialog.DissLoading(this);
		JSONObject json=null;
		try {
			json = new JSONObject(allData.optString("body"));
			String method = allData.optString("method", "");
			if(json!=null){
				
				if("resetPwd".equals(method)){
					if(json.optString("code").equals("0")){
						Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show();
						// The login screen is started before this activity goes back, so the user
						// ends up at login after a successful reset.
						startActivity(new Intent(ForgetPassword3Activity.this,LoginActivity.class));
						CaldaDexApplication.getContext().finshActivity();
						super.onBackPressed();
					}else{
						Toast.makeText(ForgetPassword3Activity.this, json.optString("message"), Toast.LENGTH_LONG).show();
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSON parse failure, since the catch only prints the stack trace.
		super.notifyDataChanged(allData);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}
}
