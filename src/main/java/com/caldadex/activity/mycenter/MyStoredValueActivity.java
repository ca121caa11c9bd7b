/*
 * Shows a fixed stored-value layout and removes the full-screen progress view right after base
 * setup, with no request of its own.
 */
package com.caldadex.activity.mycenter;

import android.os.Bundle;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;

/**
 * 我的储值
 */
public class MyStoredValueActivity extends BaseActivity{

	public MyStoredValueActivity() {
		activity_LayoutId = R.layout.mine_store_value_activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

}
