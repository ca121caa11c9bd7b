/*
 * Builds the home screen. On create it sends a user with no saved login to the login screen.
 * loadData then requests the advert list, and notifyDataChanged turns each advert into a page in
 * listViews. The inner adapter serves those page views to viewPager, and the indicator is bound
 * after each new adapter so its dots follow the new page count. A failed or non-matching response
 * leaves the current pages in place.
 */
package com.caldadex.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.mycenter.LoginActivity;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home: the bottom menu and the advert carousel (getAdvertBoard).
 */
public class XZhuangMainViewpagerActivity extends BaseActivity {

	ViewPager viewPager;
	PageIndicator indicator;
	ArrayList<View> listViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity_LayoutId = R.layout.main_viewpager;
		setShowMenu(true);
		setSwipeBack(false);
		super.onCreate(savedInstanceState);
		setTitleText("首页");
		// The login screen is started on top while home stays in the stack, with LOGINTYPE set to
		// 0 first.
		if (CaldaDexApplication.getUsers() == null) {
			CaldaDexApplication.LOGINTYPE = 0;
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	@Override
	protected void initView() {
		super.initView();
		viewPager = (ViewPager) findViewById(R.id.viewpager_advert);
		indicator = (PageIndicator) findViewById(R.id.indicator);
	}

	@Override
	protected void loadData() {
		client.getConnect(null, null, getActivityKey(), "getAdvertBoard",
				"beautiful/index/advert");
	}

	@Override
	public void notifyDataChanged(JSONObject json) {
		super.notifyDataChanged(json);
		try {
			// The response carries its payload as a JSON string in body; a body that is not JSON
			// throws and is only logged.
			JSONObject body = new JSONObject(json.optString("body"));
			if ("getAdvertBoard".equals(json.optString("method"))
					&& "0".equals(body.optString("code"))) {
				JSONArray array = body.optJSONArray("result");
				// Clearing first makes a reload replace the pages instead of adding to them; a
				// missing result array gives an empty carousel.
				listViews.clear();
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject temp = array.getJSONObject(i);
					View page = inflater.inflate(R.layout.item_advert, null);
					((TextView) page.findViewById(R.id.tv_advert_title))
							.setText(temp.optString("title"));
					CaldaDexApplication.imageLoader.displayImage(
							temp.optString("img_url"),
							(ImageView) page.findViewById(R.id.img_advert),
							CaldaDexApplication.options);
					listViews.add(page);
				}
				viewPager.setAdapter(new AdvertPagerAdapter());
				indicator.setViewPager(viewPager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class AdvertPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity comparison matches a
			// view to its item.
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
