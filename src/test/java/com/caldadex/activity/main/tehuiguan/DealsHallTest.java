/*
 * Checks the deals hall, its banner events and its event list under Robolectric, with the stub
 * server's JSON state as data and no application user set. Tests build a screen, wait for its
 * asynchronous loads, then read rows built afresh from the list adapter along with the intents
 * that clicks start. The public list, rows, row and text helpers are shared with
 * ExperienceListTest. rows unwraps a HeaderViewListAdapter so its positions count data rows only,
 * while clicks on the ListView itself still count the header.
 */
package com.caldadex.activity.main.tehuiguan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.sqlite.DataBase;
import com.caldadex.activity.sqlite.ShoppingCarBean;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class DealsHallTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		CaldaDexApplication.setUsers(null);
	}

	@Test
	public void theHallShowsEventBannersAndTheGoodsOfEachSaleZone() throws Exception {
		TeHuiGuanActivity hall = hall();
		// Three banners in the pager and three zone tabs in the first child of the top bar.
		assertEquals(3, ((ViewPager) hall.findViewById(R.id.viewpagerGuide)).getAdapter().getCount());
		ViewGroup bar = (ViewGroup) ((ViewGroup) hall.findViewById(R.id.top_buy_layout)).getChildAt(0);
		assertEquals(3, bar.getChildCount());
		assertEquals("护肤专区", ((TextView) bar.getChildAt(0)).getText().toString());
		View row = row(hall, 0);
		// The discount is 68.00 / 98.00 ≈ 0.694, shown as 6.9.
		assertEquals("保湿补水面霜|￥68.00|市场价:￥98.00|6.9折", text(row, R.id.tv_goodsname) + "|"
				+ text(row, R.id.tv_goodsdiscountprice) + "|" + text(row, R.id.tv_goodsprice) + "|" + text(row, R.id.tv_discount));
		// 售罄的商品不能加入购物车
		assertEquals(View.VISIBLE, row(hall, 3).findViewById(R.id.iv_over).getVisibility());
		assertEquals(View.INVISIBLE, row(hall, 3).findViewById(R.id.iv_addShopcar).getVisibility());

		// The list height follows its row count: the four-row height of the first zone becomes
		// three quarters of that for the three rows of the second zone.
		int fourRows = list(hall).getLayoutParams().height;
		bar.getChildAt(1).performClick();
		assertEquals(3, rows(hall).getCount());
		assertEquals(fourRows * 3 / 4, list(hall).getLayoutParams().height);
		assertEquals("哑光口红 #01", text(row(hall, 0), R.id.tv_goodsname));
		list(hall).performItemClick(null, 2, 0);
		assertEquals("107", shadowOf(hall).getNextStartedActivity().getStringExtra("goodsid"));
	}

	@Test
	public void aHallWithoutSaleZonesShowsNoGoods() throws Exception {
		// hall() cannot be used here because it waits for four rows; with no zones the adapter is
		// still set but empty.
		State.data().put("sale_zones", new JSONArray());
		TeHuiGuanActivity hall = Robolectric.buildActivity(TeHuiGuanActivity.class).setup().get();
		TestSupport.waitUntil(() -> hall.adapter != null);
		assertEquals(0, rows(hall).getCount());
	}

	@Test
	public void aBannerOpensItsEventWhoseGoodsOpenTheirDetails() throws Exception {
		TeHuiGuanActivity hall = hall();
		// The third banner opens its event screen, whose title and single goods come from that
		// event.
		hall.mListViews.get(2).performClick();
		Intent open = shadowOf(hall).getNextStartedActivity();
		assertEquals(MinuteSpecialActivity.class.getName(), open.getComponent().getClassName());
		MinuteSpecialActivity event = Robolectric.buildActivity(MinuteSpecialActivity.class, open).setup().get();
		TestSupport.waitUntil(() -> rows(event).getCount() == 1 && event.findViewById(R.id.tv_count) != null);
		assertEquals("洗护囤货日", text(event.findViewById(R.id.lay_title), R.id.txt_top_title));
		assertEquals("柔顺洗发水", text(row(event, 0), R.id.tv_goodsname));
		// 列表头占第 0 行
		list(event).performItemClick(null, 1, 0);
		assertEquals("108", shadowOf(event).getNextStartedActivity().getStringExtra("goodsid"));
		row(event, 0).findViewById(R.id.iv_addShopcar).performClick();
		// The main looper is run two seconds forward so the add's posted work finishes before the
		// database and the count badge are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("柔顺洗发水|45.00", DataBase.searchShoppingCarBean("108").get(0).getObjectName() + "|"
				+ DataBase.searchShoppingCarBean("108").get(0).getObjectPrice());
		assertEquals("1", text(event, R.id.tv_count));
	}

	@Test
	public void theEventListShowsEveryEventWithItsTimeLeft() throws Exception {
		// 5 days 3 hours and half an hour to spare from now (the screen reads its clock later)
		State.data().getJSONArray("activities").getJSONObject(1)
				.put("end_time", String.valueOf(System.currentTimeMillis() / 1000 + 5 * 86400 + 3 * 3600 + 1800)).remove("end");
		TeHuiGuanActivity hall = hall();
		hall.weizhuanti(null);
		TeHuiListActivity events = Robolectric
				.buildActivity(TeHuiListActivity.class, shadowOf(hall).getNextStartedActivity()).setup().get();
		assertEquals(3, rows(events).getCount());
		View row = row(events, 1);
		assertEquals("彩妆狂欢周|低至6.6折", text(row, R.id.tv_title) + "|" + text(row, R.id.tv_discount_str));
		// The remaining time shows whole days and hours; the extra half hour is not shown.
		assertEquals(" 剩余 5天3小时", text(row, R.id.tv_time));
		list(events).performItemClick(row, 1, 0);
		// Row 1 opens activityid "2", the event whose end time was changed above.
		assertEquals("2", shadowOf(events).getNextStartedActivity().getStringExtra("activityid"));
	}

	@Test
	public void addingFromTheHallFillsTheLocalCartAndTheMenuCount() throws Exception {
		TeHuiGuanActivity hall = hall();
		row(hall, 0).findViewById(R.id.iv_addShopcar).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two adds of the same goods merge into one cart entry with count 2.
		row(hall, 0).findViewById(R.id.iv_addShopcar).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		row(hall, 1).findViewById(R.id.iv_addShopcar).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		List<ShoppingCarBean> cart = DataBase.searchShoppingCarAll("");
		assertEquals(2, cart.size());
		assertEquals("101|2|68.00|BN101", cart.get(0).getObjectId() + "|" + cart.get(0).getCount() + "|"
				+ cart.get(0).getObjectPrice() + "|" + cart.get(0).getHuohao());
		// The badge sums the quantities: 2 + 1 = 3.
		assertEquals("3", text(hall, R.id.tv_count));
	}

	private static TeHuiGuanActivity hall() throws Exception {
		TeHuiGuanActivity hall = Robolectric.buildActivity(TeHuiGuanActivity.class).setup().get();
		// The banner pager, the first zone's four rows and the count badge each load
		// asynchronously, so the wait covers all three.
		TestSupport.waitUntil(() -> hall.mViewPager != null && rows(hall) != null && rows(hall).getCount() == 4
				&& hall.findViewById(R.id.tv_count) != null);
		return hall;
	}

	public static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.xzhuang_list);
	}

	public static ListAdapter rows(Activity activity) {
		ListAdapter adapter = list(activity).getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	public static View row(Activity activity, int position) {
		return rows(activity).getView(position, null, list(activity));
	}

	public static String text(Object parent, int id) {
		// Accepts an Activity or a View; any other object fails the cast.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
