/*
 * Login screen: it validates the username and password fields, sends a login request, and on
 * success stores the returned user. It then either opens the main screen for the user's role or
 * goes back. The global CaldaDexApplication.LOGINTYPE chooses between these: 0 leads to uploading
 * push binding and opening a role screen, while any other value goes back, and it is set to 1 on
 * either path. The title bar's right button opens the forgotten-password flow, and memberCard and
 * registe open their own screens.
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
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;
import com.caldadex.liaisonmanger.LiaisonManagerActivity;
import com.caldadex.teacher.TeacherMainActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity {

	EditText ed_pwd,ed_user;

	Animation shake;

	public LoginActivity() {
		activity_LayoutId = R.layout.login;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("登录");
		
		((Button)findViewById(R.id.btn_top_right)).setText("忘记密码");
		
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);

		ed_user=(EditText) findViewById(R.id.ed_user);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
	
	}

	@Override
	protected void onDestroy() {
		// Once the first login screen is left, logged in or not, later logins return to their screen.
		if (isFinishing()) {
			CaldaDexApplication.LOGINTYPE = 1;
		}
		super.onDestroy();
	}

	@Override
	protected void rightButton(View btn) {
		// Opens the first step of password recovery.
		startActivity(new Intent(this,ForgetPassword1Activity.class));
	}

	/**
	 * 会员卡
	 */
	public void memberCard(View v) {
		startActivity(new Intent(this, MemberCardActivity.class));
	}
	
	/**
	 * 注册
	 */
	public void registe(View v){
		startActivity(new Intent(this, RegisterActivity.class));
	}
	
	/**
	 * 登录
	 * @param v
	 */
	public void login(View v) {
		// An empty username shakes its field, then an empty password shakes its own; only a filled
		// pair is sent, as user and pwd.
		if (TextUtils.isEmpty(ed_user.getText().toString())) {
			ed_user.startAnimation(shake);
		} else if (TextUtils.isEmpty(ed_pwd.getText().toString())) {
			ed_pwd.startAnimation(shake);
		} else {
			LoadingDialog.ShowLoading(this);
			ArrayList<Object> key = new ArrayList<Object>();
			key.add("user");
			key.add("pwd");
			ArrayList<Object> valuse = new ArrayList<Object>();
			valuse.add(ed_user.getText().toString());
			valuse.add(ed_pwd.getText().toString());
			client.getConnect(key, valuse, getActivityKey(), "login", "cas/index/login");
		}
	}
	
	@Override
	public void notifyDataChanged(JSONObject allData) {
		// All handling, including the super call, runs only when DissLoading returns true;
		// otherwise this response is ignored.
		if(LoadingDialog.DissLoading(this)){
			JSONObject json=null;
			try {
				json = new JSONObject(allData.optString("body"));
				String method = allData.optString("method", "");
				if ("login".equals(method)) {
					if (json != null) {
						if (json.optString("code").equals("0")) {
							// On code "0" the result object is assumed to be present. If it is
							// missing, result is null and the next line throws a
							// NullPointerException.
							JSONObject result = json.optJSONObject("result");
							
							final Users users = new Users();
							// Every field is read with optString, so a missing key becomes an
							// empty string rather than an error.
							users.setMemberlevel(result.optString("memberlevel"));
							users.setMemberlevelname(result.optString("memberlevelname"));
							users.setRole(result.optString("role"));
							users.setUserid(result.optString("userid"));
							users.setUsername(result.optString("username"));
							users.setUsertoken(result.optString("token"));
							users.setLecturer_name(result.optString("lecturer_name"));
							users.setLc_token(result.optString("lc_token"));
							
							// The user is persisted twice, as the Users object and as the raw
							// result JSON under the Users class name, and then set on the
							// application.
							Utils.saveDataToLocate(getApplication(),Users.class.getSimpleName(),users);
							
							Utils.saveToSP(getApplication(),Users.class.getSimpleName(),Users.class.getSimpleName(),result.toString());
							CaldaDexApplication.setUsers(users);
							
							if(CaldaDexApplication.LOGINTYPE==0){
								//1.一进来就是登录界面   
								
								if(users!=null){
									//上传推送绑定信息
									ArrayList<Object> key = new ArrayList<Object>();
									// Value order matches these keys: the stored result JSON, the
									// push channel id and push user id read from the Push_info
									// preferences, and the fixed device type android.
									key.add("user");
									key.add("channel_id");
									key.add("user_id");
									key.add("device_type");
									
									ArrayList<Object> valuse = new ArrayList<Object>();
									valuse.add(Utils.getFromSP(CaldaDexApplication.getContext(),Users.class.getSimpleName() ,Users.class.getSimpleName()));
									valuse.add(Utils.getFromSP(CaldaDexApplication.getContext(),"Push_info" ,"PushChannelid_info"));
									valuse.add(Utils.getFromSP(CaldaDexApplication.getContext(),"Push_info" ,"PushUserid_info"));
									valuse.add("android");
									
									System.out.println("登录者："+CaldaDexApplication.getUsers().getUsername()+Utils.getFromSP(CaldaDexApplication.getContext(),"Push_info" ,"PushChannelid_info")+" "+Utils.getFromSP(CaldaDexApplication.getContext(),"Push_info" ,"PushUserid_info"));
									
									if(users.getRole().equals("1")){
										// The activity key here is the application context's
										// string rather than getActivityKey(), so this reply is
										// not keyed to this screen; role 1 binds through bind, and
										// any other role through bindLecturer.
										client.getConnect(key, valuse, CaldaDexApplication.getContext().toString(), "bind", "beautiful/index/push");
									}else{
										client.getConnect(key, valuse, CaldaDexApplication.getContext().toString(), "bindLecturer", "beautiful/index/push");
									}
										
								}
								
								
								//进入对应主界面
								CaldaDexApplication.LOGINTYPE=1;// 不是第一次进入登录界面了
								// Roles 1 to 4 each open their own main screen; any other role
								// starts nothing, though the lines below still run.
								if(users.getRole().equals("1")){
									startActivity(new Intent(CaldaDexApplication.getApplication(),MyCenterActivity.class));
								}else if(users.getRole().equals("2")){
									startActivity(new Intent(CaldaDexApplication.getApplication(),TeacherMainActivity.class));
								}else if(users.getRole().equals("3")){
									startActivity(new Intent(CaldaDexApplication.getApplication(),LiaisonManagerActivity.class));
								}else if(users.getRole().equals("4")){
									startActivity(new Intent(CaldaDexApplication.getApplication(),ChooseRoleActivity.class));
								}

								// finshActivity is called on a new thread after the role screen is
								// started.
								new Thread(new Runnable() {
									@Override
									public void run() {
										CaldaDexApplication.getContext().finshActivity();
									}
								}).start();
								
							}else{
								//2.
								//不是第一次进入登录界面了
								CaldaDexApplication.LOGINTYPE=1;
								// When LOGINTYPE was already nonzero, success only goes back from
								// this screen; no push binding or role screen happens.
								super.onBackPressed();
							}

						} else {
							Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show();
						}
						
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.notifyDataChanged(allData);
		}
	}
}
