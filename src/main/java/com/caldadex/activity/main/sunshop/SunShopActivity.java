package com.caldadex.activity.main.sunshop;

import android.os.Bundle;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;

/**
 * 晒单
 */
public class SunShopActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity_LayoutId = R.layout.sunshop;
		super.onCreate(savedInstanceState);
		setTitleText("晒单");
		cancelFullProgressView();
	}
}
