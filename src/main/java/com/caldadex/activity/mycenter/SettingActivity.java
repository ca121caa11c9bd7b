/*
 * Runs the settings screen. Its click handlers, bound by name from the layout, open other screens,
 * run an update check with a callback, or log out. exitLogin asks the server to unbind when a user
 * is logged in. It then always clears the locally stored user and leaves.
 */
package com.caldadex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.about.AboutActivity;
import com.caldadex.activity.about.FeedBackActivity;
import com.caldadex.activity.about.RegisterTreatyActivity;
import com.caldadex.activity.about.YinsiActivity;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.main.HelpActivity;
import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity{
	public SettingActivity() {
		activity_LayoutId   = R.layout.setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}
	@Override
	protected void initView() {
		super.initView();
		setTitleText("设置");
	}
	

	/**
	 * 版本信息
	 * @param v
	 */
	public void banben(View v){
		LoadingDialog.ShowLoading(SettingActivity.this);
		UmengUpdateAgent.update(SettingActivity.this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);   //目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
		UmengUpdateAgent.setUpdateAutoPopup(false); //不自动弹出更新对话框，由下面的回调处理
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				LoadingDialog.DissLoading(SettingActivity.this);
				switch (updateStatus) {
				 case 0: // has update
					 UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
					 break;
				 default:
					 Toast.makeText(SettingActivity.this, "当前已是最新版本!", Toast.LENGTH_LONG).show();
				}
			}
	     });
		
	}
	/**
	 * 隐私
	 * @param v
	 */
	public void yinsi(View v){
		startActivity(new Intent(SettingActivity.this,YinsiActivity.class));
	}
	
	/**
	 * 修改密码
	 * @param v
	 */
	public void updatePassword(View v){
		startActivity(new Intent(this,UpdatePasswordActivity.class));
	}
	/**
	 * 个人资料
	 * @param v
	 */
	public void personInfo(View v){
		startActivity(new Intent(SettingActivity.this,MyPersonInfoActivity.class));
	}
	
	/**
	 * The unbind request sends the user JSON string that RegisterActivity stored in shared
	 * preferences. Role "1" uses the "unbind" operation and every other role uses
	 * "unbindLecturer". The request is tagged with the application context's string rather than
	 * this activity's key.
	 */
	public void exitLogin(View v){
		if(CaldaDexApplication.getUsers()!=null){
			ArrayList<Object> key = new ArrayList<Object>();
			key.add("user");
			ArrayList<Object> valuse = new ArrayList<Object>();
			valuse.add(Utils.getFromSP(CaldaDexApplication.getContext(), Users.class.getSimpleName(), Users.class.getSimpleName()));
			if(CaldaDexApplication.getUsers().getRole().equals("1")){
				client.getConnect(key, valuse,CaldaDexApplication.getContext().toString(),  "unbind", "beautiful/index/push");
			}else{
				client.getConnect(key, valuse,CaldaDexApplication.getContext().toString(),  "unbindLecturer", "beautiful/index/push");
			}
		}
		// Local cleanup does not wait for the unbind reply and also runs when no user is set. It
		// clears the bind flag, the preference entry and the private file named "Users", then the
		// in-memory user, before going back.
		Utils.setBind(SettingActivity.this,false);
		Utils.deleteToSP(SettingActivity.this, Users.class.getSimpleName());
		deleteFile(Users.class.getSimpleName());
		CaldaDexApplication.setUsers(null);
		CaldaDexApplication.getApplication().finshActivity();
		super.onBackPressed();
	}
	
	
	
	
	public void address(View v){
		// The "addressform" extra, set to "my", tells the address list which screen opened it.
		startActivity(new Intent(SettingActivity.this,AddressLsitActivity.class).putExtra("addressform", "my"));
	}
	public void treaty(View v){
		startActivity(new Intent(SettingActivity.this,RegisterTreatyActivity.class));
	}
	public void feedback(View v){
		startActivity(new Intent(SettingActivity.this,FeedBackActivity.class));
	}
	public void about(View v){
		startActivity(new Intent(SettingActivity.this,AboutActivity.class));
	}
	
	/**
	 * 显示使用引导页面
	 */
	public void showGuide(View v){
		// Sets the shared tag to 1 before opening HelpActivity.
		CaldaDexApplication.tag = 1;
		Intent i = new Intent(SettingActivity.this,HelpActivity.class);
		this.startActivity(i);
	}
	
	@Override
	public void notifyDataChanged(JSONObject object) {
		// The unbind replies are not handled here; everything goes to the base class.
		super.notifyDataChanged(object);
	}

	
}
