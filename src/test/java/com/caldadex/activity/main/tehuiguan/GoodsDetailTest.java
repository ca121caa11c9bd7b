/*
 * Robolectric tests of the goods detail screen. Each case starts the server through TestSupport
 * and clears the logged-in user, so it begins as a guest. The detail helper builds
 * ProductDetailActivity with the goods id in the "goodsid" extra. It returns only once the
 * activity's deatil field is set and the tv_count view exists. Cases then click, follow the next
 * started Intent into the screen it opens, and check results against the server data in
 * State.data() and the local cart table in DataBase.
 */
package com.caldadex.activity.main.tehuiguan;

import static com.caldadex.activity.main.tehuiguan.DealsHallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.mycenter.LoginActivity;
import com.caldadex.activity.sqlite.DataBase;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// With no user set, clicks that need an account (the favourite icon) start the login
		// screen until a case calls TestSupport.loginAs.
		CaldaDexApplication.setUsers(null);
	}

	@Test
	public void theDetailsShowTheGoodsAndItsPicturesOpenFullScreen() throws Exception {
		ProductDetailActivity detail = detail("101");
		// Joins seven view texts with '|' so one assertion pins them all and a failure shows every
		// value together.
		assertEquals("￥68.00|￥98.00|320人购买|货号：BN101|品牌：水润坊|容量：50ml|美丽心得(0)",
				text(detail, R.id.tv_app_price) + "|" + text(detail, R.id.tv_mktprice) + "|" + text(detail, R.id.tv_buy_cnt)
						+ "|" + text(detail, R.id.tv_bn) + "|" + text(detail, R.id.tv_brand_name) + "|"
						+ text(detail, R.id.tv_container) + "|" + text(detail, R.id.but_comment_cnt));
		assertEquals("满99减10\n赠旅行装\n", text(detail, R.id.tv_active));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// Goods 101 has three pictures here, and the full-screen viewer opened below must show the
		// same three.
		assertEquals(3, pager.getAdapter().getCount());
		((ViewGroup) pager.getChildAt(0)).findViewById(R.id.image).performClick();
		// getNextStartedActivity takes the Intent off the shadow's queue, so the viewer is built
		// from exactly what the picture click started.
		Intent full = shadowOf(detail).getNextStartedActivity();
		ImageDialogActivity viewer = Robolectric.buildActivity(ImageDialogActivity.class, full).setup().get();
		ViewPager pictures = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(3, pictures.getAdapter().getCount());
		// The viewer must open on the page given by the "position" extra, which is the picture
		// that was clicked.
		assertEquals(full.getExtras().getInt("position"), pictures.getCurrentItem());
		viewer.findViewById(R.id.but_close).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void thePictureAndTextDetailsShowTheGoodsDetailPictures() throws Exception {
		ProductDetailActivity detail = detail("103");
		// Calls the click handler directly with a null View, so the handler must not depend on its
		// argument.
		detail.productDetail(null);
		ProductDetailListActivity info = Robolectric
				.buildActivity(ProductDetailListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		WebView web = (WebView) info.findViewById(R.id.webView1);
		// The WebView content comes after a load, so the test waits for loadDataWithBaseURL before
		// reading the HTML.
		TestSupport.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("goods103_info1.png") && html.contains("goods103_info2.png"));
	}

	@Test
	public void addingFromTheDetailsFillsTheCartAndSoldOutGoodsCannotBeAdded() throws Exception {
		ProductDetailActivity detail = detail("102");
		detail.findViewById(R.id.btn_addCar).performClick();
		// Advances the main looper by two seconds so work posted after the add runs before the
		// cart is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// One click on goods 102 gives one cart row with count 1, and the badge on the screen
		// shows the same 1.
		assertEquals(1, DataBase.searchShoppingCarBean("102").get(0).getCount());
		assertEquals("1", text(detail, R.id.tv_count));
		// Goods 104 is the sold-out case, so its add button is disabled and there is nothing to
		// click.
		assertFalse(detail("104").findViewById(R.id.btn_addCar).isEnabled());
	}

	@Test
	public void goodsWithoutPicturesAreSharedAndAddedToTheCart() throws Exception {
		// Empties every goods' picture list in the server data before the screen loads, so sharing
		// and adding run with no picture available.
		JSONArray goods = State.data().getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			goods.getJSONObject(i).put("goods_pic", new JSONArray());
		}
		ProductDetailActivity detail = detail("102");
		detail.findViewById(R.id.product_share).performClick();
		// The share dialog still opens for goods that have no picture.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		detail.findViewById(R.id.btn_addCar).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, DataBase.searchShoppingCarBean("102").get(0).getCount());
	}

	@Test
	public void aStudentAddsAndRemovesAFavouriteAGuestIsSentToLogIn() throws Exception {
		ProductDetailActivity detail = detail("101");
		detail.findViewById(R.id.iv_Shouchang).performClick();
		// As a guest, the favourite icon starts LoginActivity instead of sending a request.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		TestSupport.loginAs("1001");
		ProductDetailActivity mine = detail("101");
		mine.findViewById(R.id.iv_Shouchang).performClick();
		TestSupport.waitUntil(() -> ShadowToast.showedToast("收藏成功"));
		// The server's favorites array goes to three after the add and back to two after the
		// second click removes it.
		assertEquals(3, favourites().length());
		// A freshly loaded screen reads is_favorite "1" from the server, so the add was stored and
		// not only shown.
		assertEquals("1", detail("101").deatil.getIs_favorite());
		mine.findViewById(R.id.iv_Shouchang).performClick();
		TestSupport.waitUntil(() -> ShadowToast.showedToast("已取消收藏"));
		assertEquals(2, favourites().length());
	}

	@Test
	public void theReviewsOfTheGoodsOpenFromTheDetails() throws Exception {
		ProductDetailActivity detail = detail("105");
		// Calls the handler directly with a null View, like productDetail above.
		detail.ExperienceList(null);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(ExperienceListActivity.class.getName(), open.getComponent().getClassName());
		// The reviews screen gets the goods id in the "goods" extra, not in "goodsid".
		assertEquals("105", open.getStringExtra("goods"));
	}

	@Test
	public void unknownGoodsAreRefusedAndAGoodsIsFavouredOnlyOnce() throws Exception {
		Intent intent = new Intent(CaldaDexApplication.getApplication(), ProductDetailActivity.class).putExtra("goodsid",
				"999");
		Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
		// Id 999 is not in the server data, so the screen shows the not-found toast instead of
		// details.
		TestSupport.waitUntil(() -> ShadowToast.showedToast("商品不存在"));

		TestSupport.loginAs("1001");
		// Both screens load before either click, so both hold is_favorite "0". The second click
		// therefore acts on stale state.
		ProductDetailActivity first = detail("103");
		ProductDetailActivity second = detail("103");
		first.findViewById(R.id.iv_Shouchang).performClick();
		TestSupport.waitUntil(() -> ShadowToast.showedToast("收藏成功"));
		second.findViewById(R.id.iv_Shouchang).performClick();
		// No toast is awaited for the second click, so settle runs before the check.
		TestSupport.settle();
		// The second screen keeps "0" and the array stays at three, so the same goods was not
		// favoured twice.
		assertEquals("0", second.deatil.getIs_favorite());
		assertEquals(3, favourites().length());
	}

	private static ProductDetailActivity detail(String goodsid) throws Exception {
		Intent intent = new Intent(CaldaDexApplication.getApplication(), ProductDetailActivity.class).putExtra("goodsid",
				goodsid);
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		// Waits for both the loaded deatil and tv_count so callers can read views and click
		// buttons straight away.
		TestSupport.waitUntil(() -> detail.deatil != null && detail.findViewById(R.id.tv_count) != null);
		return detail;
	}

	private static JSONArray favourites() throws Exception {
		return State.data().getJSONArray("favorites");
	}
}
