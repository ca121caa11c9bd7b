package com.caldadex.activity.main.tehuiguan;

import android.os.Bundle;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;

/**
 * 使用心得
 */
public class ExperienceListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity_LayoutId = R.layout.experience_list;
		super.onCreate(savedInstanceState);
		setTitleText("使用心得");
		cancelFullProgressView();
	}
}
