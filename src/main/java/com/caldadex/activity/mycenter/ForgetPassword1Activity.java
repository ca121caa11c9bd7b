/*
 * First step of password recovery: the entered username is sent as forgetPwd, and a successful
 * reply decides how the user is verified. The reply's check_type picks the next screen. "phone"
 * goes to ForgetPassword2Activity and any other value goes to ForgetPasswordSendEmailActivity, and
 * both receive the same info, username, check_type and userid extras.
 */
package com.caldadex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码1
 * 
 */
public class ForgetPassword1Activity extends BaseActivity {
	{
		activity_LayoutId=R.layout.forgetpassword;
	}
	EditText ed_phone;
	Animation shake;
	String email="",username="",check_type="",userid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}
	@Override
	protected void initView() {
		super.initView();
		setTitleText("找回密码");
		shake = AnimationUtils.loadAnimation(this, R.anim.shake); 
		ed_phone=(EditText) this.findViewById(R.id.ed_phone);
		Button btn_forgetPass=(Button) this.findViewById(R.id.btn_forgetPass);
		btn_forgetPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; the text is sent to the server as the username
				// exactly as typed.
				if(ed_phone.getText().toString().length()==0){
					ed_phone.startAnimation(shake);
				}else{
					ArrayList<Object> key=new ArrayList<Object>();
					key.add("username");
					ArrayList<Object> valuse=new ArrayList<Object>();
					valuse.add(ed_phone.getText().toString());	
					LoadingDialog.ShowLoading(ForgetPassword1Activity.this);
					client.getConnect(key, valuse, getActivityKey(), "forgetPwd", "cas/index/login");
				}
				
			}
		});
		
	}
	
			@Override
			public void notifyDataChanged(JSONObject object) {
				// The loading dialog is dismissed first, for every reply and before parsing, so a
				// malformed body still ends the wait.
				LoadingDialog.DissLoading(this);
				JSONObject body;
				try {
					body = new JSONObject(object.optString("body"));
					String method =object.optString("method","");
					if(body!=null && "forgetPwd".equals(method)){
						if(body!=null){
							if(body.optString("code").equals("0")){
								JSONObject json=body.optJSONObject("result");
								// info prefers the email and falls back to the phone when the
								// email is missing or empty.
								String info=json.optString("email","");
								if(TextUtils.isEmpty(info))
									info=json.optString("phone","");
								// check_type is compared exactly with "phone". A missing
								// check_type yields an empty string and takes the email path.
								if(json.optString("check_type").equals("phone"))
								startActivity(new Intent(this,ForgetPassword2Activity.class)
								.putExtra("info", info)
								.putExtra("username", json.optString("username"))
								.putExtra("check_type", json.optString("check_type"))
								.putExtra("userid", json.optString("userid")));
								else
								startActivity(new Intent(this,ForgetPasswordSendEmailActivity.class)
								.putExtra("info", info)
								.putExtra("username", json.optString("username"))
								.putExtra("check_type", json.optString("check_type"))
								.putExtra("userid", json.optString("userid")));
							}else{
								// Non-zero codes stay on this screen and show the server's
								// message.
								Toast.makeText(this, body.optString("message"), Toast.LENGTH_LONG).show();
							}

						}
						}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}

				super.notifyDataChanged(object);
			}
	
}
