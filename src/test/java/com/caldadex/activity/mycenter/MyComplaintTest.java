/*
 * Checks that user 1001's one complaint loads and shows its accepted status, reusing
 * MyCastryoutTest's list helpers because the screens share the same list layout.
 */
package com.caldadex.activity.mycenter;

import static org.junit.Assert.assertEquals;

import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyComplaintTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void myAcceptedComplaintShowsAccepted() throws Exception {
		TestSupport.loginAs("1001");
		MyComplaintActivity mine = Robolectric.buildActivity(MyComplaintActivity.class).setup().get();
		// Loading is asynchronous, so the test waits for the single row before reading its status.
		TestSupport.waitUntil(() -> MyCastryoutTest.rows(mine).getCount() == 1);
		assertEquals("已受理", MyCastryoutTest.text(MyCastryoutTest.row(mine, 0), R.id.tv_status));
	}
}
