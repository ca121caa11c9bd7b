package com.caldadex.activity.main.tehuiguan;

import android.os.Bundle;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;

/**
 * 分类
 */
public class ClassifyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity_LayoutId = R.layout.classify;
		super.onCreate(savedInstanceState);
		setTitleText("分类");
		cancelFullProgressView();
	}
}
