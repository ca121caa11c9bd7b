/*
 * One Robolectric test of sharing goods 101 through the three buttons of the share dialog. Each
 * button must close the dialog and start its matching callback screen. The success toast must
 * appear only once that callback screen is built. The buttons and callbacks arrays are paired by
 * index, and ll_wx and ll_friends both return to WXEntryActivity.
 */
package com.caldadex.activity.main.tehuiguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.WBShareActivity;
import com.caldadex.activity.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void aShareOfTheGoodsComesBackThroughThePlatformsCallbackScreen() throws Exception {
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("goodsid", "101")).setup().get();
		// Waits for the goods name on screen so the share dialog has loaded data to share.
		TestSupport.waitUntil(() -> "保湿补水面霜".equals(((TextView) detail.findViewById(R.id.tv_name)).getText().toString()));
		int[] buttons = { R.id.ll_sina, R.id.ll_wx, R.id.ll_friends };
		Class<?>[] callbacks = { WBShareActivity.class, WXEntryActivity.class, WXEntryActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Resetting toasts every round keeps an earlier round's success toast from passing
			// this round's checks.
			ShadowToast.reset();
			detail.findViewById(R.id.product_share).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(buttons[i]).performClick();
			assertTrue(!dialog.isShowing());
			Intent platformReturn = shadowOf(detail).getNextStartedActivity();
			assertEquals(callbacks[i].getName(), platformReturn.getComponent().getClassName());
			// No success toast appears yet, because it comes from the callback screen and not from
			// the click.
			assertFalse(ShadowToast.showedToast("分享成功啦"));
			@SuppressWarnings("unchecked")
			Activity callback = Robolectric.buildActivity((Class<Activity>) callbacks[i], platformReturn).setup().get();
			// The callback screen finishes itself right after handling the returned Intent.
			assertTrue(callback.isFinishing());
			assertTrue(ShadowToast.showedToast("分享成功啦"));
		}
	}
}
