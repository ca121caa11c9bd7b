/*
 * Robolectric tests of the free trial screens. TryOutActivity lists trials, TryOutApplyforActivity
 * takes an application, and TryOutDetailActivity shows a trial's reports. Cases start as a guest,
 * log in through TestSupport.loginAs where needed, and compare the screens with the trials and
 * trial_applies arrays in State.data(). The trials helper waits for the three seeded rows. fill,
 * pick and shakes drive the form, and pick waits for the form's region lists before opening a
 * picker.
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.mycenter.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TryOutTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		CaldaDexApplication.setUsers(null);
	}

	@Test
	public void theTrialsShowWithTheirCountsAndARowOpensItsGoods() throws Exception {
		TryOutActivity trials = trials();
		View open = row(trials, 0);
		// Row 0 is an open trial with five places, no applicants yet and the apply button.
		assertEquals("5", text(open, R.id.tv_num));
		assertEquals("0", text(open, R.id.tv_trial_nums));
		assertEquals("￥98.00", text(open, R.id.tv_price));
		assertEquals("50g", text(open, R.id.tv_product_bn));
		// The remaining time depends on the clock, so only its prefix is checked.
		assertTrue(text(open, R.id.tv_time).startsWith(" 剩余 "));
		assertEquals("免费申请", text(open, R.id.btn_tryout));
		// Row 1's button leads to reports, and row 2 hides its button altogether.
		assertEquals("查看报告", text(row(trials, 1), R.id.btn_tryout));
		assertEquals(View.GONE, row(trials, 2).findViewById(R.id.btn_tryout).getVisibility());

		((ListView) trials.findViewById(R.id.xzhuang_list)).performItemClick(open, 0, 0);
		Intent goods = shadowOf(trials).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("101", goods.getStringExtra("goodsid"));
	}

	@Test
	public void aStudentAppliesAndTheTrialsReload() throws Exception {
		TestSupport.loginAs("1001");
		TryOutActivity trials = trials();
		row(trials, 0).findViewById(R.id.btn_tryout).performClick();
		ShadowActivity.IntentForResult open = shadowOf(trials).getNextStartedActivityForResult();
		// The form is started for a result with request code 200, which lets the list react when
		// the form returns.
		assertEquals(200, open.requestCode);
		TryOutApplyforActivity form = Robolectric.buildActivity(TryOutApplyforActivity.class, open.intent).setup().get();
		assertEquals("保湿补水面霜", text(form, R.id.tv_goodsname));
		fill(form, "冬天脸干", "林小雨", "13800000001", "学生公寓3号楼");
		// Choosing the male option is stored as gender 1.
		form.findViewById(R.id.linear_gender_m).performClick();
		// Picker positions 1, 1, 0 end up as province 2, city 22 and area 221 in the stored
		// application.
		pick(form, R.id.btn_province, 1);
		pick(form, R.id.btn_city, 1);
		pick(form, R.id.btn_area, 0);
		assertEquals("南山区", text(form, R.id.btn_area));
		form.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitUntil(form::isFinishing);
		assertEquals("申请成功，请等待审核", ShadowToast.getTextOfLatestToast());
		JSONArray applies = State.data().getJSONArray("trial_applies");
		// The application just sent is read as the last element of trial_applies.
		JSONObject apply = applies.getJSONObject(applies.length() - 1);
		assertEquals("1|1001|101|1|2|22|221|学生公寓3号楼|1", apply.getString("trial_id") + "|" + apply.getString("userid")
				+ "|" + apply.getString("good_id") + "|" + apply.getString("gender") + "|" + apply.getString("province_id")
				+ "|" + apply.getString("city_id") + "|" + apply.getString("area_id") + "|"
				+ apply.getString("ship_addr") + "|" + apply.getString("status"));

		// receiveResult hands the form's result code to the list. The list must then reload, shown
		// by row 0's applicant count going from 0 to 1.
		shadowOf(trials).receiveResult(open.intent, shadowOf(form).getResultCode(), null);
		TestSupport.waitUntil(() -> rows(trials).getCount() == 3 && "1".equals(text(row(trials, 0), R.id.tv_trial_nums)));
	}

	@Test
	public void applyingNeedsALoggedInStudentAFullFormAndOneApplication() throws Exception {
		TryOutActivity trials = trials();
		// The same button view is clicked in three states: as a guest, as user 1002 and as user
		// 1001.
		View apply = row(trials, 0).findViewById(R.id.btn_tryout);
		apply.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(trials).getNextStartedActivity().getComponent().getClassName());
		// Only the login screen starts, and nothing else is queued.
		assertNull(shadowOf(trials).getNextStartedActivity());
		TestSupport.loginAs("1002");
		apply.performClick();
		// Logged in as 1002, the click starts nothing.
		assertNull(shadowOf(trials).getNextStartedActivity());

		TestSupport.loginAs("1001");
		apply.performClick();
		Intent open = shadowOf(trials).getNextStartedActivityForResult().intent;
		TryOutApplyforActivity form = Robolectric.buildActivity(TryOutApplyforActivity.class, open).setup().get();
		// Each shakes call submits and expects the first missing or bad field to animate. The
		// fields are then filled one at a time so each check moves on to the next field.
		shakes(form, R.id.ed_memo);
		fill(form, "想试试", "", "", "");
		shakes(form, R.id.ed_name);
		// 1380000 is too short to pass as a mobile number.
		fill(form, "想试试", "林小雨", "1380000", "");
		shakes(form, R.id.ed_mobile);
		// An address of 12345 is refused as well.
		fill(form, "想试试", "林小雨", "13800000001", "12345");
		shakes(form, R.id.ed_ship_addr);
		fill(form, "想试试", "林小雨", "13800000001", "学生公寓3号楼");
		shakes(form, R.id.btn_province);
		pick(form, R.id.btn_province, 0);
		shakes(form, R.id.btn_city);
		pick(form, R.id.btn_city, 0);
		shakes(form, R.id.btn_area);
		// After all the refused submits the server still holds its three seeded applications, so
		// no invalid form was sent.
		assertEquals(3, State.data().getJSONArray("trial_applies").length());
		pick(form, R.id.btn_area, 0);
		form.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitUntil(form::isFinishing);

		TryOutActivity again = trials();
		row(again, 0).findViewById(R.id.btn_tryout).performClick();
		form = Robolectric.buildActivity(TryOutApplyforActivity.class,
				shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
		fill(form, "再申请一次", "林小雨", "13800000001", "学生公寓3号楼");
		pick(form, R.id.btn_province, 0);
		pick(form, R.id.btn_city, 0);
		pick(form, R.id.btn_area, 0);
		form.findViewById(R.id.btn_submit).performClick();
		// A second application by the same user for the same trial is refused with a toast. The
		// form stays open and the count stays at four.
		TestSupport.waitUntil(() -> "您已申请过该试用".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!form.isFinishing());
		assertEquals(4, State.data().getJSONArray("trial_applies").length());

		// With the server stopped, submitting shows the network toast and the latest dialog is no
		// longer showing.
		StubServer.stop();
		form.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitUntil(() -> "亲，您的网络有点问题，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theTrialsLoadPageByPage() throws Exception {
		JSONArray seeded = State.data().getJSONArray("trials");
		// Adds copies of the third trial with ids 4 to 12, giving twelve trials: a first page of
		// ten rows leaves two for the next page.
		for (int i = 4; i <= 12; i++) {
			seeded.put(new JSONObject(seeded.getJSONObject(2).toString()).put("trial_id", String.valueOf(i)));
		}
		TryOutActivity trials = Robolectric.buildActivity(TryOutActivity.class).setup().get();
		TestSupport.waitUntil(() -> rows(trials).getCount() == 10);
		ListView list = (ListView) trials.findViewById(R.id.xzhuang_list);
		list.setSelection(list.getCount() - 1);
		TestSupport.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		trials.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitUntil(() -> rows(trials).getCount() > 10);
		// Exactly twelve rows after paging: the second page adds the last two and no duplicates.
		assertEquals(12, rows(trials).getCount());
	}

	@Test
	public void aTrialsReportsShowAndAPhotoOpensFullScreen() throws Exception {
		TryOutActivity trials = trials();
		// Row 1's button opens the reports screen, not the form.
		row(trials, 1).findViewById(R.id.btn_tryout).performClick();
		TryOutDetailActivity reports = Robolectric
				.buildActivity(TryOutDetailActivity.class, shadowOf(trials).getNextStartedActivity()).setup().get();
		TestSupport.waitUntil(() -> rows(reports).getCount() == 1);
		View report = row(reports, 0);
		assertEquals("both", text(report, R.id.tv_user));
		assertEquals("滋润护手霜", text(report, R.id.tv_name));
		assertEquals("吸收快，不油腻。", text(report, R.id.tv_content));
		LinearLayout images = (LinearLayout) report.findViewById(R.id.linear_images);
		assertEquals(2, images.getChildCount());
		// Clicking the second photo opens the viewer on index 1 of the two photos.
		images.getChildAt(1).performClick();
		Intent full = shadowOf(reports).getNextStartedActivity();
		assertEquals(ImageDialogActivity.class.getName(), full.getComponent().getClassName());
		ImageDialogActivity viewer = Robolectric.buildActivity(ImageDialogActivity.class, full).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	private static TryOutActivity trials() throws Exception {
		TryOutActivity trials = Robolectric.buildActivity(TryOutActivity.class).setup().get();
		// The three rows come from the seeded trials. Cases that add trials build the screen
		// themselves.
		TestSupport.waitUntil(() -> rows(trials).getCount() == 3);
		return trials;
	}

	static ListAdapter rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.xzhuang_list);
		// The list's adapter is a HeaderViewListAdapter. Unwrapping it gives counts and positions
		// of data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static View row(Activity activity, int position) {
		// Creates a new row view with no view to recycle, so rows off screen can be read too.
		return rows(activity).getView(position, null, (ListView) activity.findViewById(R.id.xzhuang_list));
	}

	static String text(Object parent, int id) {
		// Accepts either an Activity or a View, so one helper reads from a screen or from a built
		// row.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/**
	 * Sets all four fields every time, so an empty string clears a value left from an earlier
	 * call.
	 */
	private static void fill(TryOutApplyforActivity form, String memo, String name, String mobile, String address) {
		((EditText) form.findViewById(R.id.ed_memo)).setText(memo);
		((EditText) form.findViewById(R.id.ed_name)).setText(name);
		((EditText) form.findViewById(R.id.ed_mobile)).setText(mobile);
		((EditText) form.findViewById(R.id.ed_ship_addr)).setText(address);
	}

	/** Opens a region picker (once the regions are there) and picks the item. */
	private static void pick(TryOutApplyforActivity form, int button, int item) throws Exception {
		TestSupport.waitUntil(() -> form.lists.size() > 0);
		form.findViewById(button).performClick();
		// clickOnItem picks by position in the latest AlertDialog, so the picker must be the last
		// dialog shown.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Submits; the field shakes (and nothing is sent). */
	private static void shakes(TryOutApplyforActivity form, int field) {
		form.findViewById(R.id.btn_submit).performClick();
		View view = form.findViewById(field);
		assertNotNull(view.getAnimation());
		// Clearing the animation means the next shakes call sees only an animation started by its
		// own submit.
		view.clearAnimation();
	}
}
