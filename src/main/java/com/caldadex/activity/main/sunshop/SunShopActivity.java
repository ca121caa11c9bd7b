package com.caldadex.activity.main.sunshop;

import android.os.Bundle;

import com.caldadex.activity.main.tehuiguan.ExperienceListActivity;

/**
 * 晒单：所有商品的买家心得，带底部菜单。
 */
public class SunShopActivity extends ExperienceListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setShowMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("晒单");
	}
}
