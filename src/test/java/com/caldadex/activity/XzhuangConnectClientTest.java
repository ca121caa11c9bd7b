/*
 * Checks how the home screen's client reports connection failures. Each test sends an activityList
 * request to small/index/activity and reads the toast that follows, or confirms that none appears.
 * startServer runs before and after each test, so the seed state is reset around them.
 */
package com.caldadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.caldadex.activity.main.XZhuangMainViewpagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class XzhuangConnectClientTest {

	XZhuangMainViewpagerActivity screen;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		screen = Robolectric.buildActivity(XZhuangMainViewpagerActivity.class).setup().get();
		// settle lets the screen's own startup requests answer first, so their toasts cannot be
		// taken for the one under test.
		TestSupport.settle();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void aServerThatIsDownGivesErrorTypeZero() throws Exception {
		StubServer.stop();
		ShadowToast.reset();
		// With the server stopped the request cannot connect, and the network-problem toast must
		// appear.
		screen.client.getConnect(null, null, screen.getActivityKey(), "activityList", "small/index/activity");
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("亲，您的网络有点问题，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDestroyedScreenGetsNoReply() throws Exception {
		ActivityController<XZhuangMainViewpagerActivity> gone = Robolectric.buildActivity(XZhuangMainViewpagerActivity.class).setup();
		TestSupport.settle();
		gone.pause().stop().destroy();
		StubServer.stop();
		ShadowToast.reset();
		// The key belongs to a screen already destroyed, so even with the server down no toast may
		// appear.
		screen.client.getConnect(null, null, gone.get().getActivityKey(), "activityList", "small/index/activity");
		TestSupport.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkGivesErrorTypeOneAndAnUnknownScreenGetsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connectivity. An unknown screen key then gets no toast,
		// while the live screen's key gets the no-network message.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		screen.client.getConnect(null, null, "no such screen", "activityList", "small/index/activity");
		TestSupport.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		screen.client.getConnect(null, null, screen.getActivityKey(), "activityList", "small/index/activity");
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("亲，没有检测到可用网络!", ShadowToast.getTextOfLatestToast());
	}
}
