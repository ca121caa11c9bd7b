/*
 * Checks where the help guide goes after its last page. With CaldaDexApplication.tag set to 1, the
 * guide only finishes and puts tag back to 0. With tag 0, it also opens the home screen. finish()
 * pages to the last of three pages and taps its start button.
 */
package com.caldadex.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("1001");
	}

	@Test
	public void theGuideEndsBackInTheSettingsOrElseAtTheHome() throws Exception {
		// The second run relies on the first having reset tag to 0.
		CaldaDexApplication.tag = 1;
		HelpActivity help = finish();
		assertNull(shadowOf(help).getNextStartedActivity());
		assertEquals(0, CaldaDexApplication.tag);

		help = finish();
		assertEquals(XZhuangMainViewpagerActivity.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}

	/** Turns the guide's pages to the last one and taps its button. */
	private static HelpActivity finish() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.viewpager_help);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		// Idling lets the page change settle before the last page's text and button are read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView last = (TextView) help.listViews.get(2).findViewById(R.id.tv_help);
		assertEquals("个人中心：订单、优惠券、约课记录都在这里", last.getText().toString());
		help.listViews.get(2).findViewById(R.id.btn_help_start).performClick();
		assertTrue(help.isFinishing());
		return help;
	}
}
