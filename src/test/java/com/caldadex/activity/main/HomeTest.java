/*
 * Launches the app's launcher activity with no user logged in and checks three things: the advert
 * pager filled from the stub server, the redirect to login and the menu bar's section buttons.
 */
package com.caldadex.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.main.sunshop.SunShopActivity;
import com.caldadex.activity.main.tehuiguan.TeHuiGuanActivity;
import com.caldadex.activity.mycenter.LoginActivity;
import com.caldadex.activity.yueke.YuekeMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void theStartShowsTheServersAdvertsAndTheMenuOpensItsSections() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.caldadex.activity");
		// The package's launch intent must resolve to the home pager screen.
		assertEquals(XZhuangMainViewpagerActivity.class.getName(), launch.getComponent().getClassName());
		final XZhuangMainViewpagerActivity home = Robolectric
				.buildActivity(XZhuangMainViewpagerActivity.class, launch).setup().get();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager_advert);
		// The pager's adapter is polled for, since it is set only after the adverts arrive.
		TestSupport.waitUntil(() -> pager.getAdapter() != null);
		// The seed data holds three adverts; the first page's title is checked.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("新学期特惠：文具满百减二十",
				((TextView) home.listViews.get(0).findViewById(R.id.tv_advert_title)).getText().toString());

		// With nobody logged in, the home screen starts LoginActivity and sets LOGINTYPE to 0;
		// backing out of login sets it back to 1.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, CaldaDexApplication.LOGINTYPE);
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().onBackPressed();
		login.pause().stop().destroy();
		assertEquals(1, CaldaDexApplication.LOGINTYPE);

		TestSupport.waitUntil(() -> home.findViewById(R.id.linear_bar) != null);
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.linear_bar);
		String[] labels = { "约课", "特惠", "晒单" };
		Class<?>[] sections = { YuekeMainActivity.class, TeHuiGuanActivity.class, SunShopActivity.class };
		// Each label is matched by text among the bar's Button children and clicked. The started
		// section must be the one at the same index. getNextStartedActivity consumes that start,
		// so each check sees only its own.
		for (int i = 0; i < labels.length; i++) {
			for (int j = 0; j < bar.getChildCount(); j++) {
				if (bar.getChildAt(j) instanceof Button
						&& labels[i].equals(((Button) bar.getChildAt(j)).getText().toString())) {
					bar.getChildAt(j).performClick();
				}
			}
			assertEquals(sections[i].getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
