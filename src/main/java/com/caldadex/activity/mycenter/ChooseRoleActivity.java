/*
 * Role selection screen with nothing to load, so onCreate hides the progress view at once. The
 * lianluoyuan and jiangshi handlers open the liaison-manager or teacher main screen and finish
 * this one, so Back does not return here.
 */
package com.caldadex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.liaisonmanger.LiaisonManagerActivity;
import com.caldadex.teacher.TeacherMainActivity;

/**
 * 切换角色
 * 
 */
public class ChooseRoleActivity extends BaseActivity{
	
	{
		activity_LayoutId = R.layout.chooserole;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}
	public void lianluoyuan(View v){
		startActivity(new Intent(this,LiaisonManagerActivity.class));
		finish();
		
	}
	public void jiangshi(View v){
		startActivity(new Intent(this,TeacherMainActivity.class));
		finish();
	}
	protected void initView() {
		super.initView();
		setTitleText("选择角色");
	}

}
