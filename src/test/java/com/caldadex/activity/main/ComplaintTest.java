/*
 * Tests the complaint screens against the stub server as seeded user 1001. It files a lecturer
 * complaint from MyComplaintActivity and sees it listed, then walks the field checks that stop a
 * submission. Helpers find the current category's page, pick a type from the popup list, fill the
 * four text fields and assert that a submit shakes a given field.
 */
package com.caldadex.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.mycenter.MyComplaintActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("1001");
	}

	@Test
	public void aComplaintFiledFromMyComplaintsShowsThere() throws Exception {
		MyComplaintActivity mine = Robolectric.buildActivity(MyComplaintActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.xzhuang_list);
		// The list carries header views, so rows are counted on the wrapped adapter; this user
		// starts with one complaint in the seed data.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestSupport.waitUntil(() -> rows.getCount() == 1);
		TextView button = (TextView) mine.findViewById(R.id.btn_top_right);
		assertEquals("我要投诉", button.getText().toString());
		button.performClick();
		// The complaint screen is started for a result, and the test builds it from that same
		// intent so the result can be handed back.
		ShadowActivity.IntentForResult open = shadowOf(mine).getNextStartedActivityForResult();
		ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, open.intent).setup().get();

		complaint.findViewById(R.id.btn_call_phone).performClick();
		Intent call = shadowOf(complaint).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", call.getAction() + " " + call.getData());

		View page = types(complaint, "讲师迟到");
		pickType(complaint, page, 1);
		fill(page, "2001", "林小雨", "13800000001", "讲课内容和课表不符。");
		page.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitUntil(complaint::isFinishing);
		assertEquals("投诉已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());

		// Handing back the complaint screen's result code makes the list show two rows, the new
		// one at position 0.
		shadowOf(mine).receiveResult(open.intent, shadowOf(complaint).getResultCode(), null);
		TestSupport.waitUntil(() -> rows.getCount() == 2);
		View row = rows.getView(0, null, list);
		// Only the order number 2001 and the content were typed; the status, lecturer name and
		// reason come back from the server's record.
		assertEquals("未受理|周老师|2001| 教学质量|讲课内容和课表不符。", text(row, R.id.tv_status) + "|"
				+ text(row, R.id.tv_tname) + "|" + text(row, R.id.tv_bookid) + "|" + text(row, R.id.tv_reason) + "|"
				+ text(row, R.id.tv_content));
	}

	@Test
	public void aComplaintNeedsEveryFieldInOrderAndAKnownLecturer() throws Exception {
		ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
		View page = types(complaint, "讲师迟到");
		// Each shakes call submits with one more field filled and names the field that must shake
		// next: type, lecturer number, person, phone, content. A 5-digit phone still fails.
		shakes(page, R.id.relative_type);
		pickType(complaint, page, 0);
		assertEquals("讲师迟到", text(page, R.id.tv_type));
		shakes(page, R.id.ed_teacher_order);
		fill(page, "9999", "", "", "");
		shakes(page, R.id.ed_person);
		fill(page, "9999", "林小雨", "12345", "");
		shakes(page, R.id.ed_phone);
		fill(page, "9999", "林小雨", "13800000001", "");
		shakes(page, R.id.ed_content);
		fill(page, "9999", "林小雨", "13800000001", "迟到");
		page.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitUntil(() -> "讲师编号不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(complaint.isFinishing());
		// The server rejects lecturer number 9999 with a toast, the screen stays open, and the
		// server's complaints array keeps its single entry.
		assertEquals(1, State.data().getJSONArray("complaints").length());

		complaint.findViewById(R.id.radioproduct).performClick();
		page = types(complaint, "商品质量");
		assertEquals(View.GONE, page.findViewById(R.id.ed_teacher_order).getVisibility());
		// the lecturer tab still files its own type, not the one picked on this tab
		pickType(complaint, page, 0);
		complaint.findViewById(R.id.radioyuke).performClick();
		ShadowToast.reset();
		// Back on the lecturer tab, a submit with the fields still filled reaches the server again
		// and gets the same unknown-number toast.
		types(complaint, "讲师迟到").findViewById(R.id.btn_submit).performClick();
		TestSupport.waitUntil(() -> "讲师编号不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the types of the shown category (its first type given) and returns its page. */
	private static View types(ComplaintActivity complaint, String first) throws Exception {
		// A category is ready when both its types have arrived and the first matches the given
		// name; its page is the viewPager's current item.
		TestSupport.waitUntil(() -> complaint.lists.size() == 2 && first.equals(complaint.lists.get(0).getName()));
		return complaint.mListViews.get(complaint.viewPager.getCurrentItem());
	}

	private static void pickType(ComplaintActivity complaint, View page, int position) {
		page.findViewById(R.id.relative_type).performClick();
		ListView types = (ListView) complaint.roadListpopupWindow.getContentView().findViewById(R.id.xzhuang_list);
		// Tapping the type field opens the popup; performItemClick on a fresh row view selects
		// that type as a tap would.
		types.performItemClick(types.getAdapter().getView(position, null, types), position, 0);
	}

	private static void fill(View page, String number, String name, String phone, String content) {
		((EditText) page.findViewById(R.id.ed_teacher_order)).setText(number);
		((EditText) page.findViewById(R.id.ed_person)).setText(name);
		((EditText) page.findViewById(R.id.ed_phone)).setText(phone);
		((EditText) page.findViewById(R.id.ed_content)).setText(content);
	}

	/** Submits; the field shakes (and nothing is sent). */
	private static void shakes(View page, int field) {
		page.findViewById(R.id.btn_submit).performClick();
		View view = page.findViewById(field);
		// A failed check starts an animation on the field; clearing it lets the next shakes call
		// see only its own.
		assertNotNull(view.getAnimation());
		view.clearAnimation();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
