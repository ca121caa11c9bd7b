/*
 * Drives the favourites screen for user 1001. The shared favourites() helper builds the activity
 * and waits until the list holds two rows and the cart-count view exists, so each test starts from
 * a loaded list. One test checks a row's text, an item click, and a long-press removal confirmed
 * through a popup. The other adds a favourite to the local cart database and checks the screen's
 * count.
 */
package com.caldadex.activity.mycenter;

import static com.caldadex.activity.main.tehuiguan.DealsHallTest.list;
import static com.caldadex.activity.main.tehuiguan.DealsHallTest.row;
import static com.caldadex.activity.main.tehuiguan.DealsHallTest.rows;
import static com.caldadex.activity.main.tehuiguan.DealsHallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.sqlite.DataBase;
import com.caldadex.activity.sqlite.ShoppingCarBean;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class MyShouChangTest {

	/**
	 * Runs before every test: the server starts first, then user 1001 logs in, and that user's
	 * favourites are what the screens below list.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("1001");
	}

	@Test
	public void myFavouritesShowLatestFirstAndOneIsRemovedByALongPress() throws Exception {
		MyShouChangActivity favourites = favourites();
		// Row 0 is the most recently added favourite. Its name, discounted price, list price and
		// discount label are joined with | so one assertion checks all four.
		assertEquals("哑光口红 #01|￥59.00|￥89.00|6.6折", text(row(favourites, 0), R.id.tv_goodsname) + "|"
				+ text(row(favourites, 0), R.id.tv_goodsdiscountprice) + "|" + text(row(favourites, 0), R.id.tv_goodsprice)
				+ "|" + text(row(favourites, 0), R.id.tv_discount));
		// A plain click on position 1 must start the goods detail for goods 102, the older of the
		// two favourites.
		list(favourites).performItemClick(null, 1, 0);
		assertEquals("102", shadowOf(favourites).getNextStartedActivity().getStringExtra("goodsid"));

		// 长按只弹出确认，不再接着打开商品明细
		assertTrue(list(favourites).getOnItemLongClickListener().onItemLongClick(list(favourites), null, 0, 0));
		// The confirmation is a PopupWindow rather than a dialog, so it is read from the popups
		// the application shadow has recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("是否取消收藏?", text(popup.getContentView(), R.id.tv_content));
		// Confirming sends the removal and the list refreshes asynchronously, so the test waits
		// for one row before checking the toast.
		popup.getContentView().findViewById(R.id.but_sure).performClick();
		TestSupport.waitUntil(() -> rows(favourites).getCount() == 1);
		assertTrue(ShadowToast.showedToast("已取消收藏"));
		assertEquals("控油洁面乳", text(row(favourites, 0), R.id.tv_goodsname));
		// The server's favorites array must still end with goods 102. This shows that only the
		// long-pressed row 0 was deleted.
		JSONArray left = State.data().getJSONArray("favorites");
		assertEquals("102", left.getJSONObject(left.length() - 1).getString("goods_id"));
	}

	@Test
	public void aFavouriteGoesIntoTheCart() throws Exception {
		MyShouChangActivity favourites = favourites();
		// Row 1 holds goods 102, and its cart icon adds one piece of it to the local database.
		row(favourites, 1).findViewById(R.id.iv_addShopcar).performClick();
		// Idles the main looper for two seconds of virtual time so posted work, such as the count
		// update, runs before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A fresh add must leave one line for id 102 with count 1 at the favourite's price.
		ShoppingCarBean line = DataBase.searchShoppingCarBean("102").get(0);
		assertEquals("控油洁面乳|1|39.00", line.getObjectName() + "|" + line.getCount() + "|" + line.getObjectPrice());
		assertEquals("1", text(favourites, R.id.tv_count));
	}

	/**
	 * The list fills after setup returns. Waiting for two rows and for tv_count keeps callers from
	 * reading a half-loaded screen.
	 */
	private static MyShouChangActivity favourites() throws Exception {
		MyShouChangActivity favourites = Robolectric.buildActivity(MyShouChangActivity.class).setup().get();
		TestSupport.waitUntil(() -> rows(favourites).getCount() == 2 && favourites.findViewById(R.id.tv_count) != null);
		return favourites;
	}
}
