package com.caldadex.activity.main.sunshop;

import android.os.Bundle;

import com.caldadex.activity.main.tehuiguan.ExperienceListActivity;

/**
 * Show-off: the buyers' reviews of all goods, with the bottom menu.
 */
public class SunShopActivity extends ExperienceListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The menu flag is set before super.onCreate, as on the home screen.
		setShowMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		// This must come after super.initView, which sets the title 使用心得; otherwise that title
		// would show.
		setTitleText("晒单");
	}
}
