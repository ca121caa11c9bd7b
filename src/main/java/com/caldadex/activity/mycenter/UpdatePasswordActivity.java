/*
 * Runs the change-password screen. updatePassword checks the old, new and confirmation fields in
 * order and then posts the change, identified by the user JSON saved at login. notifyDataChanged
 * shows the server's message and closes the screen only when the code is "0".
 */
package com.caldadex.activity.mycenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity{
	EditText ed_passold,ed_passnew,ed_passnewagine;
	Animation shake;
	public UpdatePasswordActivity() {
		activity_LayoutId   = R.layout.updatepassword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}
	@Override
	protected void initView() {
		super.initView();
		setTitleText("修改密码");
		shake = AnimationUtils.loadAnimation(this, R.anim.shake); 
		ed_passold=(EditText)findViewById(R.id.ed_passold);
		ed_passnew=(EditText)findViewById(R.id.ed_passnew);
		ed_passnewagine=(EditText)findViewById(R.id.ed_passnewagine);
	}
	

	
	/**
	 * Only the first failing check gives feedback: an empty field shakes, and a mismatched
	 * confirmation shows a toast. The keys and values are parallel lists, so their order must
	 * match. The confirmation field is compared locally and never sent.
	 */
	public void updatePassword(View c){
		if (TextUtils.isEmpty(ed_passold.getText().toString())) {
			ed_passold.startAnimation(shake);
		}else if(TextUtils.isEmpty(ed_passnew.getText().toString())){
			ed_passnew.startAnimation(shake);
		}else if(!ed_passnew.getText().toString().equals(ed_passnewagine.getText().toString())){
			// A duration other than LENGTH_SHORT (0) is treated as long, so 1000 behaves the same
			// as LENGTH_LONG.
			Toast.makeText(UpdatePasswordActivity.this, "新密码不一致!", 1000).show();
		}else{
			LoadingDialog.ShowLoading(UpdatePasswordActivity.this);
			ArrayList<Object> key = new ArrayList<Object>();
			key.add("user");
			key.add("oldpassword");
			key.add("newpassword");
			
			ArrayList<Object> valuse = new ArrayList<Object>();
			// Sends the whole stored user JSON string as the user value. If nothing is stored,
			// that value comes from whatever getFromSP returns for a missing entry.
			valuse.add(Utils.getFromSP(UpdatePasswordActivity.this, Users.class.getSimpleName(), Users.class.getSimpleName()));
			valuse.add(ed_passold.getText().toString());
			valuse.add(ed_passnew.getText().toString());
			
			client.getConnect(key, valuse,getActivityKey(),  "casUpdatePwd", "cas/index/login");
		}
	}
	
	
	@Override
	public void notifyDataChanged(JSONObject object) {
		// The dialog is dismissed on every reply, including ones for other operations and ones
		// that fail to parse.
		LoadingDialog.DissLoading(UpdatePasswordActivity.this);
		try {
			JSONObject body = new JSONObject(object.optString("body"));
			String operShortName = object.optString("method", "");
			
			if(body != null&&"casUpdatePwd".equals(operShortName)){
				if(body.optString("code").equals("0")){
					JSONObject content=	body.optJSONObject("result");
					Toast.makeText(UpdatePasswordActivity.this, body.optString("message"),Toast.LENGTH_LONG).show();
					// Closes the screen only on success. A failure toast leaves the fields filled
					// in so the user can correct them.
					super.onBackPressed();
				}else{
					Toast.makeText(UpdatePasswordActivity.this, body.optString("message"),Toast.LENGTH_LONG).show();
				}
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.notifyDataChanged(object);
	}
}
