package com.caldadex.activity.main;

import android.os.Bundle;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;

/**
 * 使用帮助
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity_LayoutId = R.layout.activity_help;
		super.onCreate(savedInstanceState);
		setTitleText("使用帮助");
		cancelFullProgressView();
	}
}
