/*
 * Drives the cart, order form, confirmation and payment screens under Robolectric against a stub
 * server. The stub's JSON state (State.data()) both feeds the screens and records what they send
 * back. Each test seeds the local cart database, builds one screen after another and passes each
 * started intent to the next screen's builder, using TestSupport.waitUntil to wait for the stub's
 * asynchronous replies. The orderForm, bank and place helpers chain those steps. place returns
 * only once the cart table is empty, and orderForm relies on that because it waits for a cart of
 * exactly one row. Views are reached by their visible text through click and find.
 */
package com.caldadex.activity.main.tehuiguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.ExternalPartner;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Address;
import com.caldadex.activity.mycenter.AddressLsitActivity;
import com.caldadex.activity.sqlite.DataBase;
import com.caldadex.activity.sqlite.ShoppingCarBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Cart, the order form, placing orders and the payment screens of each kind. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("1001");
		// Bank entries are reset to an empty list so each test starts without a list left over
		// from an earlier test.
		CaldaDexApplication.setListBankList(new ArrayList<>());
	}

	@Test
	public void theCartSyncsTicksCountsAndDeletesThenChecksOutWithTheDefaultAddress() throws Exception {
		// Goods 999 is seeded but the loaded cart shows two rows and the table shrinks to two, so
		// syncing with the server drops goods it does not return.
		DataBase.saveShoppingCar(new ShoppingCarBean("101", 1, "", "0", "", "", "", ""));
		DataBase.saveShoppingCar(new ShoppingCarBean("110", 2, "", "0", "", "", "", ""));
		DataBase.saveShoppingCar(new ShoppingCarBean("999", 1, "", "0", "", "", "", ""));
		ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		TestSupport.waitUntil(() -> cart.carAdapter.getCount() == 2);
		// Worked total: 106.00 = 68.00 for goods 101 plus 2 × 19.00 for goods 110. The +1 on row 1
		// stores count 3 and gives 68 + 3 × 19 = 125.00.
		assertEquals("￥106.00", text(cart, R.id.tv_price));
		assertEquals("保湿补水面霜", text(row(cart, 0), R.id.tv_proname));
		assertEquals(2, DataBase.searchShoppingCarAll("").size());

		row(cart, 1).findViewById(R.id.btn_add).performClick();
		TestSupport.waitUntil(() -> "￥125.00".equals(text(cart, R.id.tv_price)));
		assertEquals(3, DataBase.searchShoppingCarBean("110").get(0).getCount());
		// Clicking row 0 unticks goods 101, leaving 3 × 19.00 = 57.00.
		cart.listView.performItemClick(row(cart, 0), 0, 0);
		TestSupport.waitUntil(() -> "￥57.00".equals(text(cart, R.id.tv_price)));
		// In edit mode the delete button removes the unticked goods 101 from the list and the
		// database. The total stays 57.00, and the remaining goods, now row 0, keep their tick.
		click(cart, "编辑");
		row(cart, 0).findViewById(R.id.btn_delete).performClick();
		TestSupport.settle();
		assertEquals("￥57.00", text(cart, R.id.tv_price));
		assertTrue(((CheckBox) row(cart, 0).findViewById(R.id.check_shoppingcar)).isChecked());
		assertTrue(DataBase.searchShoppingCarBean("101").isEmpty());
		cart.listView.performItemClick(row(cart, 0), 0, 0);
		// With nothing ticked the total is 0.00, and checkout only shows a toast and starts no
		// screen.
		TestSupport.waitUntil(() -> "￥0.00".equals(text(cart, R.id.tv_price)));
		click(cart, "结算");
		assertEquals("请选择需要购买的宝贝!", ShadowToast.getTextOfLatestToast());
		cart.listView.performItemClick(row(cart, 0), 0, 0);

		// Checkout passes the default address 1, the total as text without the currency sign, and
		// only the ticked goods.
		click(cart, "结算");
		Intent form = started(cart);
		assertEquals(WriteOrderActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("1", ((Address) form.getSerializableExtra("Address")).getAddressid());
		assertEquals("57.00", form.getStringExtra("total_amount"));
		assertEquals(1, ((List<?>) form.getSerializableExtra("shoppingcars")).size());
	}

	@Test
	public void theOrderFormTakesAddressPickupCouponBalanceAndBankAndTheServerPricesIt() throws Exception {
		// Goods 101 costs 68.00; the prepaid 50.00 and stored-value 128.50 balances come from the
		// server.
		WriteOrderActivity form = orderForm("101", 1);
		assertEquals("可用 ￥50.00", text(form, R.id.tv_yucunTotal));
		assertEquals("可用 ￥128.50", text(form, R.id.tv_chuzhiTotal));
		click(form, "编辑");
		((EditText) form.findViewById(R.id.ed_name)).setText("林小雨同学");
		click(form, "保存地址");
		// 保存后的自提点查询回来、加载框关闭后，用户才能选自提店
		TestSupport.waitUntil(() -> "林小雨同学(13800000001)".equals(text(form, R.id.tv_name_phone)) && !ShadowDialog.getLatestDialog().isShowing());
		// The save reaches the stub's address record, not only the screen.
		assertEquals("林小雨同学", address("1").getString("consignee"));

		// Choosing a pickup store is what makes the freight 0.00 on the confirmation below.
		form.toggleButton_zitidian.performClick();
		pick(form.roadListpopupWindow, "学院路校园店\n北京市海淀区学院路1号");
		form.iv_choose.performClick();
		pick(form.roadListpopupWindow, "满50减10元");
		assertEquals("CP100101", form.ed_coupons.getText().toString());
		// 20 of the 50.00 prepaid balance is applied to this order.
		form.ed_yucunkuan.setText("20");
		bank(form, "招商银行");
		assertEquals("  网上银行 (招商银行)", form.radio_kuaiqian.getText().toString());

		// The confirmation is priced by the server: 68.00 goods less the 10.00 coupon and the
		// 20.00 prepaid leaves 38.00 to pay.
		click(form, "提交订单");
		MakeSureOrderActivity sure = Robolectric.buildActivity(MakeSureOrderActivity.class, started(form)).setup().get();
		assertEquals("￥68.00", text(sure, R.id.tv_goods_total));
		assertEquals("￥0.00", text(sure, R.id.tv_cost_freight));
		assertEquals("￥10.00", text(sure, R.id.tv_coupon_amount));
		assertEquals("￥20.00", text(sure, R.id.tv_stockpile_amount));
		assertEquals("￥68.00", text(sure, R.id.tv_total_amount));
		assertEquals("￥38.00", text(sure, R.id.tv_final_amount));
		// With the commas stripped, goods 101 is the only id sent for pickup.
		assertEquals("101", sure.pickup_pro.replace(",", ""));
	}

	@Test
	public void placingTheOrderEmptiesTheCartAndOpensThePaymentScreenOfItsKind() throws Exception {
		// Each orderForm call relies on the previous place having emptied the cart, so every new
		// form holds only its own goods.
		WriteOrderActivity form = orderForm("101", 1);
		click(form, "支付方式");
		pick(form.roadListpopupWindow, "货到付款");
		HuoDaoPayActivity cod = Robolectric.buildActivity(HuoDaoPayActivity.class, place(form)).setup().get();
		// Cash on delivery shows 78.00 for the 68.00 goods with no pickup store, and the order
		// number matches the stub's last order.
		assertEquals("￥78.00", text(cod, R.id.tv_money));
		assertEquals(lastOrder().getString("ordernum"), text(cod, R.id.tv_orderid));
		assertEquals("待发货", lastOrder().getString("status"));
		click(cod, "查看订单");
		// Viewing the order opens the order list with formType "3", the same extra the bank
		// payment screen sends after success.
		assertEquals("3", started(cod).getStringExtra("formType"));

		form = orderForm("110", 1);
		// 29 of the 50.00 prepaid goes to goods 110, so the balance falls to 21.00 and the order
		// is already awaiting shipment.
		form.ed_yucunkuan.setText("29");
		YuCunkuanPayActivity prepaid = Robolectric.buildActivity(YuCunkuanPayActivity.class, place(form)).setup().get();
		assertEquals("21.00", user().getString("stockpile"));
		assertEquals("待发货", lastOrder().getString("status"));
		click(prepaid, "继续购物");
		assertEquals(TeHuiGuanActivity.class.getName(), started(prepaid).getComponent().getClassName());

		form = orderForm("102", 1);
		click(form, "支付方式");
		pick(form.roadListpopupWindow, "转帐汇款");
		assertEquals(ZhuangZhangPayActivity.class.getName(), place(form).getComponent().getClassName());
		// Choosing bank transfer is recorded on the order as ship_type "4".
		assertEquals("4", lastOrder().getString("ship_type"));

		// With the payment left unchanged, the form's default leads to the ExternalPartner screen,
		// and building it leaves the order unpaid.
		Intent alipay = place(orderForm("105", 1));
		assertEquals(ExternalPartner.class.getName(), alipay.getComponent().getClassName());
		Robolectric.buildActivity(ExternalPartner.class, alipay).setup();
		assertEquals("待支付", lastOrder().getString("status"));

		form = orderForm("107", 1);
		bank(form, "招商银行");
		Intent bill = place(form);
		KuaiQianPayActivity pay = Robolectric.buildActivity(KuaiQianPayActivity.class, bill).setup().get();
		WebView web = (WebView) pay.findViewById(R.id.webview);
		// The bank picked in the popup reaches the payment page's URL as its bank_co parameter.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("bank_co=CMB"));
		assertNotNull(shadowOf(web).getJavascriptInterface("local_obj"));
		// The web client takes over a return URL carrying mb_s=succ, returns true, toasts success
		// and opens the order list.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.storefront.example/?mb_s=succ"));
		assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("3", started(pay).getStringExtra("formType"));
	}

	@Test
	public void theFormChecksAddressBankAndFieldsAndTheServerItsRules() throws Exception {
		WriteOrderActivity form = orderForm("101", 1);
		// Choosing bank payment without picking a bank blocks submission, and dismissing the popup
		// falls back to the other radio button.
		form.radio_kuaiqian.performClick();
		TestSupport.waitUntil(() -> form.paypopupWindow != null && form.paypopupWindow.isShowing());
		click(form, "提交订单");
		assertEquals("请选择支付银行!", ShadowToast.getTextOfLatestToast());
		form.paypopupWindow.dismiss();
		assertTrue(form.radio_zhifubao.isChecked());

		click(form, "编辑");
		((EditText) form.findViewById(R.id.ed_name)).setText("");
		click(form, "保存地址");
		// An empty name is refused on the form with an animation on the field, and the server's
		// consignee stays unchanged.
		assertNotNull(form.findViewById(R.id.ed_name).getAnimation());
		assertEquals("林小雨", address("1").getString("consignee"));

		// 60 exceeds the 50.00 prepaid balance; the refusal comes back from the server as a toast.
		form.ed_yucunkuan.setText("60");
		click(form, "提交订单");
		TestSupport.waitUntil(() -> "预存款余额不足".equals(ShadowToast.getTextOfLatestToast()));

		form.toggleButton_zitidian.performClick();
		pick(form.roadListpopupWindow, "学院路校园店\n北京市海淀区学院路1号");
		// Tapping the name and phone line opens the address list marked with addressform "order".
		click(form, "林小雨  13800000001");
		Intent choose = started(form);
		assertEquals("order", choose.getStringExtra("addressform"));
		AddressLsitActivity list = Robolectric.buildActivity(AddressLsitActivity.class, choose).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.xzhuang_list);
		TestSupport.waitUntil(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 2);
		rows.performItemClick(null, 1, 0);
		// Removing the second pickup entry from the stub before the result is delivered leaves the
		// newly chosen address without pickup stores.
		State.data().getJSONArray("pickups").remove(1);
		shadowOf(form).receiveResult(choose, 200, shadowOf(list).getResultIntent());
		TestSupport.waitUntil(() -> text(form, R.id.tv_personaddress).startsWith("广东") && form.ship_payment_txt.length == 2);
		// 新地址没有自提点，旧地址的自提标记和自提店都不再显示和提交
		assertEquals(View.GONE, form.productAdapter.getView(0, null, form.xzhuang_list).findViewById(R.id.iv_ziti).getVisibility());
		assertEquals("暂无|", text(form, R.id.tv_address) + "|" + form.pickup_pro);
		click(form, "支付方式");
		ListView ways = (ListView) form.roadListpopupWindow.getContentView().findViewById(R.id.xzhuang_list);
		// Only two payment ways remain for the new address, matching ship_payment_txt.
		assertEquals(2, ways.getAdapter().getCount());

		// With no addresses on the server, orderForm's wait ends on the empty addressid instead.
		State.data().put("addresses", new JSONArray());
		// Goods 101 from the first form of this test is still in the local cart; removing it keeps
		// orderForm's wait for exactly one row satisfiable.
		DataBase.deleteProductById("101");
		WriteOrderActivity none = orderForm("110", 1);
		click(none, "提交订单");
		// Submitting without an address animates the no-address panel and starts no screen.
		assertNotNull(none.relative_noaddress.getAnimation());
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void theFormSendsThePaymentAndAddressItShowsAfterChanges() throws Exception {
		WriteOrderActivity form = orderForm("101", 1);
		click(form, "支付方式");
		pick(form.roadListpopupWindow, "货到付款");
		click(form, "支付方式");
		pick(form.roadListpopupWindow, "在线支付");
		click(form, "编辑");
		// A ten-digit phone number is refused with a format toast.
		form.ed_phone.setText("1380000000");
		click(form, "保存地址");
		TestSupport.waitUntil(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(LoadingDialog.DissLoading(form));
		form.ed_phone.setText("13800000001");
		form.ed_address.setText("学院路1号6号楼");
		click(form, "保存地址");
		TestSupport.waitUntil(() -> text(form, R.id.tv_personaddress).endsWith("6号楼"));
		TestSupport.settle();
		click(form, "提交订单");
		Intent sure = started(form);
		// The confirmation carries the address id as partner_id and the street saved last, not the
		// one the form first loaded.
		assertEquals("1|学院路1号6号楼", sure.getStringExtra("partner_id") + "|" + sure.getStringExtra("ship_address"));
	}

	/** Puts the goods in the local cart and checks out from the cart screen; the order form waits for its address's server data. */
	private static WriteOrderActivity orderForm(String goodsId, int count) throws Exception {
		DataBase.saveShoppingCar(new ShoppingCarBean(goodsId, count, "", "0", "", "", "", ""));
		ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		// The wait for exactly one row requires the cart to be empty before the goods are saved.
		TestSupport.waitUntil(() -> cart.carAdapter.getCount() == 1);
		click(cart, "结算");
		WriteOrderActivity form = Robolectric.buildActivity(WriteOrderActivity.class, started(cart)).setup().get();
		// The form is ready once its address data has come back: either no address id at all or a
		// payment list that includes bank transfer.
		TestSupport.waitUntil(() -> form.addressid.isEmpty() || Arrays.asList(form.ship_payment_txt).contains("转帐汇款"));
		return form;
	}

	/** Chooses 99Bill online banking and the bank in its popup. */
	private static void bank(WriteOrderActivity form, String bank) throws Exception {
		click(form, "其他支付方式");
		form.radio_kuaiqian.performClick();
		// The bank popup appears asynchronously, so pick runs only once it is showing.
		TestSupport.waitUntil(() -> form.paypopupWindow != null && form.paypopupWindow.isShowing());
		pick(form.paypopupWindow, bank);
	}

	/** Submits the form and the confirmation; the intent of the screen that opens once the cart is emptied. */
	private static Intent place(WriteOrderActivity form) throws Exception {
		click(form, "提交订单");
		MakeSureOrderActivity sure = Robolectric.buildActivity(MakeSureOrderActivity.class, started(form)).setup().get();
		click(sure, "提交订单");
		Intent next = started(sure);
		// Waiting for the cart to empty keeps the next orderForm call at one row.
		TestSupport.waitUntil(() -> DataBase.searchShoppingCarAll("").isEmpty());
		return next;
	}

	private static View row(ShoppingCarActivity cart, int i) {
		// Builds a new row view from the adapter without a convertView, so it reflects the
		// adapter's current data rather than a view on screen.
		return cart.carAdapter.getView(i, null, cart.listView);
	}

	/**
	 * Matches rows on the exact tv_txt text, line breaks included, clicks the first match and
	 * fails the test if no row matches.
	 */
	private static void pick(PopupWindow popup, String text) {
		ListView list = (ListView) popup.getContentView().findViewById(R.id.xzhuang_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(text(row, R.id.tv_txt))) {
				list.performItemClick(row, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static JSONObject lastOrder() throws Exception {
		JSONArray orders = State.data().getJSONArray("orders");
		// The last element is the most recently placed order; an empty array makes getJSONObject
		// throw.
		return orders.getJSONObject(orders.length() - 1);
	}

	private static JSONObject user() throws Exception {
		return State.data().getJSONArray("users").getJSONObject(0);
	}

	/**
	 * Linear search by addressid; returns null when no address has the id.
	 */
	private static JSONObject address(String id) throws Exception {
		JSONArray all = State.data().getJSONArray("addresses");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("addressid").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private static Intent started(Activity activity) throws Exception {
		// Polls without consuming, then pops the intent, so each call returns a started screen
		// once and a later call waits for a newer one.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks the view showing the text, or its clickable parent (a row with android:onClick). */
	private static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		// Only GONE fails the check; an INVISIBLE target is still clicked.
		assertFalse(text, view.getVisibility() == View.GONE);
		view.performClick();
	}

	private static View find(View view, String text) {
		// Depth-first search in child order that returns the first match. Only shown TextViews
		// whose whole text equals the label match, so hidden copies of a label are skipped.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
