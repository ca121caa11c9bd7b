/*
 * Drives the address list and the add/edit form under Robolectric against the stub server, logged
 * in as user 1001, and checks both the rendered rows and the records held in State.data(). The
 * first test is one ordered flow, and each step depends on the last. The list opens in "my" mode
 * with two rows. One row is deleted, a new address is added through the form and its three region
 * dialogs, and then it is edited. A list opened in "order" mode then hands the chosen Address back
 * as its result. The second test walks the form's validation one field at a time, then lets the
 * server refuse the phone.
 */
package com.caldadex.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.Address;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The address list: delete, add and edit with the region pickers, and choosing one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// mine() filters stored addresses by userid "1001", so this login must stay in step with
		// it.
		TestSupport.loginAs("1001");
	}

	@Test
	public void addressesAreListedDeletedAddedEditedAndChosenForAnOrder() throws Exception {
		AddressLsitActivity list = open("my");
		assertEquals("林小雨(13800000001)", text(row(list, 0), R.id.tv_name));
		assertEquals("北京北京市海淀区学院路1号5号楼", text(row(list, 0), R.id.tv_address));
		// The row is clicked before its delete button is used; the edit step below clicks only
		// when the row's linear_edit panel is hidden, so this click brings the row's buttons into
		// play.
		list(list).performItemClick(row(list, 1), 1, 0);
		row(list, 1).findViewById(R.id.btn_delete).performClick();
		// Deletion finishes after a server reply, so the test polls the adapter count instead of
		// asserting at once.
		TestSupport.waitUntil(() -> rows(list).getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Checks the stored data as well as the screen: one address is left for user 1001.
		assertEquals(1, mine().size());

		list.findViewById(R.id.btn_top_right).performClick();
		// The form is built from the intent the list recorded, so it receives whatever extras the
		// list put on it.
		Intent add = shadowOf(list).getNextStartedActivity();
		AddNewAddressActivity form = Robolectric.buildActivity(AddNewAddressActivity.class, add).setup().get();
		// The region pickers can be used only after form.lists has been filled asynchronously.
		TestSupport.waitUntil(() -> form.lists.size() > 0);
		form.ed_name.setText("林小雨");
		form.ed_phone.setText("13800000009");
		// Province, city and area are chosen in that order, since the area dialog depends on the
		// city.
		choose(form.btn_province, "广东");
		choose(form.btn_city, "深圳市");
		choose(form.btn_area, "南山区");
		form.ed_address.setText("科技园1号");
		click(form, "保存");
		TestSupport.waitUntil(form::isFinishing);
		// The remaining address is at index 0, so the new record is at index 1, with the area id
		// from the area dialog.
		assertEquals("221", mine().get(1).getString("area_id"));
		// Result code 200 is handed back to the list, which reloads and must show two rows again.
		shadowOf(list).receiveResult(add, 200, null);
		TestSupport.waitUntil(() -> rows(list).getCount() == 2);
		// Province, city, area and street are joined with no separator.
		assertEquals("广东深圳市南山区科技园1号", text(row(list, 1), R.id.tv_address));

		// Clicking again when the panel is already open could close it, so the click happens only
		// when linear_edit is hidden.
		if (row(list, 1).findViewById(R.id.linear_edit).getVisibility() != View.VISIBLE) {
			list(list).performItemClick(row(list, 1), 1, 0);
		}
		row(list, 1).findViewById(R.id.btn_edit).performClick();
		AddNewAddressActivity edit = Robolectric.buildActivity(AddNewAddressActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("编辑地址", ((TextView) edit.findViewById(R.id.txt_top_title)).getText().toString());
		edit.ed_address.setText("科技园2号");
		click(edit, "保存");
		TestSupport.waitUntil(edit::isFinishing);
		// The edit changes the same record in place: it stays at index 1 and only its street
		// changes.
		assertEquals("科技园2号", mine().get(1).getString("address"));

		// In "order" mode an item click returns the address instead of opening the row's panel.
		AddressLsitActivity choose = open("order");
		list(choose).performItemClick(row(choose, 1), 1, 0);
		assertTrue(choose.isFinishing());
		// The list finishes with code 200 and the serialized Address under "Address".
		assertEquals(200, shadowOf(choose).getResultCode());
		assertEquals("南山区", ((Address) shadowOf(choose).getResultIntent().getSerializableExtra("Address")).getArea());
	}

	@Test
	public void theFormShakesAtTheFirstMissingFieldAndTheServerChecksThePhone() throws Exception {
		// An empty Address is passed, so every field starts blank.
		AddNewAddressActivity form = Robolectric.buildActivity(AddNewAddressActivity.class,
				new Intent().putExtra("address", new Address())).setup().get();
		TestSupport.waitUntil(() -> form.lists.size() > 0);
		// With everything empty, only the first missing field, the name, shakes; a non-null
		// animation is the evidence of the shake.
		click(form, "保存");
		assertNotNull(form.ed_name.getAnimation());
		form.ed_name.setText("林小雨");
		// "12345" gets past the local checks, since the next shake is on the province; the server
		// rejects it later.
		form.ed_phone.setText("12345");
		click(form, "保存");
		assertNotNull(form.btn_province.getAnimation());
		choose(form.btn_province, "北京");
		// Opening the area picker before a city is chosen shakes the city button instead.
		form.btn_area.performClick();
		assertNotNull(form.btn_city.getAnimation());
		choose(form.btn_city, "北京市");
		choose(form.btn_area, "朝阳区");
		// A street of "123" is still refused locally.
		form.ed_address.setText("123");
		click(form, "保存");
		assertNotNull(form.ed_address.getAnimation());
		form.ed_address.setText("建国路3号");
		click(form, "保存");
		// The server answers the bad phone with a toast, and the count of 2 below shows that
		// nothing was stored.
		TestSupport.waitUntil(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, mine().size());
		// a save reply that is not JSON (a server error) still ends the wait, with a message
		LoadingDialog.ShowLoading(form);
		form.notifyDataChanged(new JSONObject().put("method", "saveAddress").put("body", ""));
		assertFalse(LoadingDialog.DissLoading(form));
		assertEquals("亲，您的网络有点问题，请重试", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Both list modes start with the two seeded addresses; open waits until both rows are loaded.
	 */
	private static AddressLsitActivity open(String form) throws Exception {
		AddressLsitActivity list = Robolectric.buildActivity(AddressLsitActivity.class,
				new Intent().putExtra("addressform", form)).setup().get();
		TestSupport.waitUntil(() -> rows(list).getCount() == 2);
		return list;
	}

	/** Taps the region button and picks the named region in its dialog. */
	private static void choose(Button button, String name) {
		button.performClick();
		// Takes the most recent AlertDialog, which is the one the button click just opened, and
		// matches items by toString().
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			if (name.equals(dialog.getListView().getAdapter().getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
				assertEquals(name, button.getText().toString());
				return;
			}
		}
		// Fails loudly when the region is absent, so a mistyped name is not mistaken for a skipped
		// choice.
		throw new AssertionError("no region " + name);
	}

	/**
	 * Reads the server's state rather than the UI and keeps user 1001's records in stored order,
	 * so indexes follow insertion order.
	 */
	private static java.util.List<JSONObject> mine() throws Exception {
		java.util.List<JSONObject> mine = new java.util.ArrayList<>();
		JSONArray all = State.data().getJSONArray("addresses");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("userid").equals("1001")) {
				mine.add(all.getJSONObject(i));
			}
		}
		return mine;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.xzhuang_list);
	}

	private static ListAdapter rows(Activity activity) {
		// The list has header or footer views, so its adapter is a HeaderViewListAdapter;
		// unwrapping it makes positions count data rows only.
		return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity activity, int i) {
		// A fresh row view is built with no convertView, so the test can read it whether or not
		// the row is laid out on screen.
		return rows(activity).getView(i, null, list(activity));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, String text) {
		// The first touchable Button whose text matches is clicked; with no match the test fails.
		for (View v : activity.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
