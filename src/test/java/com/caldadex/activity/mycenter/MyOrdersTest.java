/*
 * Tests the order list, cancelling and paying from it, and the coupon list, all against the stub
 * server as user 1001. Each screen is opened through open, which waits for a known row count.
 * Filters are switched through choose, which taps the top right button and picks a filter row by
 * position. Expected counts follow the seeded orders and coupons, and one test appends twelve
 * orders to State to make the list page. Popups for cancel reasons and banks are driven through
 * pick, and started activities are read through started.
 */
package com.caldadex.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.ExternalPartner;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.main.tehuiguan.KuaiQianPayActivity;
import com.caldadex.activity.main.tehuiguan.OrderDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** My orders by status and period, cancelling and paying from the list, and my coupons. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("1001");
		// The application's bank list is set to an empty list before each test, so no bank rows
		// carry over from an earlier test.
		CaldaDexApplication.setListBankList(new ArrayList<>());
	}

	@Test
	public void myOrdersByStatusAndPeriodPageByPageAndARowOpensItsDetails() throws Exception {
		MyOrderListActivity list = open(MyOrderListActivity.class, new Intent().putExtra("formType", "1"), 6);
		assertEquals("201809150003", text(row(list, 0), R.id.tv_ordernum));
		// Filter position 2 shows 3 orders and sets the button label; the period radios then
		// narrow or widen those results.
		choose(list, list.xzhuang_list_choose, 2, 3);
		assertEquals("待支付", ((Button) list.findViewById(R.id.btn_top_right)).getText().toString());
		list.radiomonthafter.performClick();
		TestSupport.waitUntil(() -> rows(list).getCount() == 0);
		choose(list, list.xzhuang_list_choose, 4, 1);
		assertEquals("201807010006", text(row(list, 0), R.id.tv_ordernum));

		JSONArray orders = State.data().getJSONArray("orders");
		// Appends 12 copies of stored order 1 with numbers 201809160010 to 201809160021 (10 + i
		// for i from 0 to 11). The copies keep the rest of order 1, so the filter at position 2
		// now matches 15 orders, of which the first load shows 10.
		for (int i = 0; i < 12; i++) {
			orders.put(new JSONObject(orders.getJSONObject(1).toString()).put("ordernum", "2018091600" + (10 + i)));
		}
		list.radiomonthbefore.performClick();
		TestSupport.waitUntil(() -> rows(list).getCount() == 1);
		choose(list, list.xzhuang_list_choose, 2, 10);
		ListView rows = (ListView) list.findViewById(R.id.xzhuang_list);
		// Jumping to the last row, letting layout settle and then calling onScrollStateChanged
		// with IDLE is what triggers the next page; the count then grows from 10 to 15.
		rows.setSelection(rows.getCount() - 1);
		TestSupport.settle();
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitUntil(() -> rows(list).getCount() == 15);

		rows.performItemClick(row(list, 0), 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		OrderDetailActivity shown = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
		// The detail screen fills in after its own request, so the test waits for the status line
		// before comparing order numbers.
		TestSupport.waitUntil(() -> text(shown.findViewById(R.id.lay_content), R.id.tv_status).equals("订单状态：待支付"));
		assertEquals("订单号：" + text(row(list, 0), R.id.tv_ordernum), text(shown.findViewById(R.id.lay_content), R.id.tv_order_number));
	}

	@Test
	public void anUnpaidOrderIsCancelledFromTheListWithAReason() throws Exception {
		MyOrderListActivity list = open(MyOrderListActivity.class, new Intent().putExtra("formType", "2"), 3);
		assertEquals("201809150002", text(row(list, 1), R.id.tv_ordernum));
		// The cancel popup opens after a request, so the test waits until it is showing.
		row(list, 1).findViewById(R.id.btn_order_cancle).performClick();
		TestSupport.waitUntil(() -> list.roadListpopupWindow != null && list.roadListpopupWindow.isShowing());
		View submit = list.roadListpopupWindow.getContentView().findViewById(R.id.btn_submit);
		submit.performClick();
		// Submitting without a reason only shows a toast and cancels nothing.
		assertEquals("请选择退货理由!", ShadowToast.getTextOfLatestToast());
		pick(list.roadListpopupWindow, "重复下单");
		submit.performClick();
		TestSupport.waitUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
		// The cancelled order leaves this list, going from 3 rows to 2, and its stored status
		// changes too.
		assertEquals(2, rows(list).getCount());
		assertEquals("已取消", order("201809150002").getString("status"));
		choose(list, list.xzhuang_list_choose, 1, 2);
	}

	@Test
	public void anUnpaidOrderIsPaidLaterOnThePaymentScreenOfItsKind() throws Exception {
		MyOrderListActivity list = open(MyOrderListActivity.class, new Intent().putExtra("formType", "2"), 3);
		// Rows 0 and 1 can be paid and row 2 cannot. Row 1 goes straight to ExternalPartner, while
		// row 0 first asks for a bank.
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.btn_order_pay).getVisibility());
		row(list, 1).findViewById(R.id.btn_order_pay).performClick();
		Intent alipay = started(list);
		assertEquals(ExternalPartner.class.getName(), alipay.getComponent().getClassName());
		assertEquals("201809150002", alipay.getStringExtra("order_id"));

		row(list, 0).findViewById(R.id.btn_order_pay).performClick();
		TestSupport.waitUntil(() -> list.roadListpopupWindow != null && list.roadListpopupWindow.isShowing());
		pick(list.roadListpopupWindow, "建设银行");
		Intent bill = started(list);
		assertEquals(KuaiQianPayActivity.class.getName(), bill.getComponent().getClassName());
		// The bill URL carries the order number and the picked bank's code as query parameters.
		assertTrue(bill.getStringExtra("call_bill_url").contains("order_id=201809150003&bank_co=CCB"));
	}

	@Test
	public void myCouponsUnusedAndUsed() throws Exception {
		// Coupons open on 3 rows; filter position 1 leaves a single used coupon.
		MyCouponsActivity coupons = open(MyCouponsActivity.class, new Intent(), 3);
		assertEquals("满30减5元", text(row(coupons, 0), R.id.tv_couponsname));
		assertEquals("未使用", text(row(coupons, 0), R.id.tv_couponsstatus));
		assertEquals("2024-01-01至2099-12-31", text(row(coupons, 0), R.id.tv_couponstime));
		choose(coupons, coupons.xzhuang_list_choose, 1, 1);
		assertEquals("新人5元券", text(row(coupons, 0), R.id.tv_couponsname));
		assertEquals("已使用", text(row(coupons, 0), R.id.tv_couponsstatus));
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent, int rows) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		TestSupport.waitUntil(() -> rows(activity).getCount() == rows);
		return activity;
	}

	/** Opens the filter with the top right button and picks its row; waits for the rows of that filter. */
	private static void choose(Activity activity, ListView filter, int position, int rows) throws Exception {
		activity.findViewById(R.id.btn_top_right).performClick();
		// The filter click passes a null view, so the screen must act on the position alone.
		filter.performItemClick(null, position, 0);
		TestSupport.waitUntil(() -> rows(activity).getCount() == rows);
	}

	private static void pick(PopupWindow popup, String text) {
		ListView list = (ListView) popup.getContentView().findViewById(R.id.xzhuang_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows are matched on their tv_txt text, and the match is clicked at its own position.
			if (text.equals(text(row, R.id.tv_txt))) {
				list.performItemClick(row, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static JSONObject order(String number) throws Exception {
		JSONArray orders = State.data().getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("ordernum").equals(number)) {
				return orders.getJSONObject(i);
			}
		}
		// Returns null for an unknown number, so callers that chain getString fail with a
		// NullPointerException.
		return null;
	}

	private static Intent started(Activity activity) throws Exception {
		// The start may follow a server reply, so the test polls with peek, which leaves the
		// intent in place, before taking it.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static ListAdapter rows(Activity activity) {
		// Unwraps the header adapter so counts and positions cover data rows only.
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.xzhuang_list)).getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity activity, int i) {
		return rows(activity).getView(i, null, (ListView) activity.findViewById(R.id.xzhuang_list));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
