/*
 * Shows a fixed set of guide pages in a ViewPager, one page per entry of texts, and ends the guide
 * through start. initView inflates every page up front into listViews, and the inner adapter hands
 * those same views to the pager, so the list and the adapter share one state. Only the page built
 * for the last text gets its start button made visible.
 */
package com.caldadex.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;

import java.util.ArrayList;

/**
 * Help: a few guide pages; the button on the last one ends the guide.
 */
public class HelpActivity extends BaseActivity {

	ViewPager viewPager;
	ArrayList<View> listViews = new ArrayList<View>();

	/**
	 * Three entries give three pages; adding an entry adds a page and moves the visible button to
	 * the new last one.
	 */
	String[] texts = { "特惠馆：每日特惠好物，加入购物车一键下单", "约课：挑选讲师，预约到校上课",
			"个人中心：订单、优惠券、约课记录都在这里" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity_LayoutId = R.layout.activity_help;
		setSwipeBack(false);
		super.onCreate(savedInstanceState);
		setTitleText("使用帮助");
		cancelFullProgressView();
	}

	@Override
	protected void initView() {
		super.initView();
		viewPager = (ViewPager) findViewById(R.id.viewpager_help);
		for (int i = 0; i < texts.length; i++) {
			View page = inflater.inflate(R.layout.item_help, null);
			((TextView) page.findViewById(R.id.tv_help)).setText(texts[i]);
			if (i == texts.length - 1) {
				page.findViewById(R.id.btn_help_start).setVisibility(View.VISIBLE);
			}
			listViews.add(page);
		}
		viewPager.setAdapter(new HelpPagerAdapter());
	}

	/**
	 * 引导结束：从设置进入（tag为1）回到设置，否则进入首页
	 */
	public void start(View v) {
		// With tag 1 the flag is cleared and the activity only finishes, leaving whatever screen
		// is below it; otherwise the home screen is started first.
		if (CaldaDexApplication.tag == 1) {
			CaldaDexApplication.tag = 0;
		} else {
			startActivity(new Intent(this, XZhuangMainViewpagerActivity.class));
		}
		finish();
	}

	private class HelpPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position), 0);
			return listViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}
	}
}
