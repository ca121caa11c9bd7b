/*
 * Shows a fixed score layout and removes the full-screen progress view right after base setup,
 * with no request of its own.
 */
package com.caldadex.activity.mycenter;

import android.os.Bundle;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;

/**
 * 我的分数
 */
public class MyScoreActivity extends BaseActivity{

	public MyScoreActivity() {
		activity_LayoutId = R.layout.mine_score_activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

}
