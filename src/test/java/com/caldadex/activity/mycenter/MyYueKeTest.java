/*
 * Exercises a student's booking screens for user 1001: the booking list filtered by status tabs,
 * and the popup menu that offers cancel or complain depending on the booking's state. It also
 * covers the complaint form, the reward list with its rating form, and lecturer binding by number.
 * Helpers imported from YuekeTest read row text and server rows, so each step asserts both what
 * the screen shows and what the server's State data now holds. Steps depend on order: a tab is
 * chosen, its first row is awaited, then that row is acted on.
 */
package com.caldadex.activity.mycenter;

import static com.caldadex.activity.TestSupport.waitUntil;
import static com.caldadex.activity.yueke.YuekeTest.click;
import static com.caldadex.activity.yueke.YuekeTest.popupList;
import static com.caldadex.activity.yueke.YuekeTest.row;
import static com.caldadex.activity.yueke.YuekeTest.rows;
import static com.caldadex.activity.yueke.YuekeTest.texts;
import static com.caldadex.activity.yueke.YuekeTest.type;
import static com.caldadex.activity.yueke.YuekeTest.values;
import static com.caldadex.activity.yueke.YuekeTest.waitFirstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.dialog.LoadingDialog;
import com.caldadex.activity.mode.MyBookList;
import com.caldadex.activity.yueke.YuekeTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class MyYueKeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("1001");
	}

	@Test
	public void myBookingsByStatusCancelAPendingOneAndComplainAboutAFinishedOne() throws Exception {
		// The default tab's first row must be booking 5002 for five people; texts joins the two
		// views with |.
		MyYueKeListsActivity mine = buildActivity(MyYueKeListsActivity.class).setup().get();
		waitFirstRow(mine, R.id.tv_tname, "讲师：周老师");
		ListView list = (ListView) mine.findViewById(R.id.xzhuang_list);
		ListAdapter rows = rows(list);
		assertEquals("5002|5人", texts(rows.getView(0, null, list), R.id.tv_bookid, R.id.tv_nums));

		// The top-right button opens the status chooser list. Picking index 1 switches the main
		// list's filter, and the same rows adapter then shows the new tab.
		mine.findViewById(R.id.btn_top_right).performClick();
		ListView tabs = (ListView) mine.findViewById(R.id.xzhuang_list_choose);
		tabs.performItemClick(null, 1, 0);
		waitFirstRow(mine, R.id.tv_bookid, "5001");
		// Clicking a pending booking opens a menu where complaint is hidden and cancel is offered.
		list.performItemClick(rows.getView(0, null, list), 0, 0);
		View menu = YuekeTest.popup().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.but_tousu).getVisibility());
		menu.findViewById(R.id.but_cancleyuke).performClick();
		// On this tab the cancelled booking drops out of the list, leaving zero rows, and its
		// server row's status becomes 4.
		waitUntil(() -> "约课已取消".equals(getTextOfLatestToast()) && rows.getCount() == 0);
		assertEquals("4", row("lecturer_books", "id", "5001").getString("status"));

		// Tab 2 lists finished bookings, and its first row, 5005, shows a reward button.
		tabs.performItemClick(null, 2, 0);
		waitFirstRow(mine, R.id.tv_bookid, "5005");
		assertEquals(View.VISIBLE, rows.getView(0, null, list).findViewById(R.id.butJiangli).getVisibility());
		// The second row, 5004, gets the opposite menu: cancel is hidden and complaint is offered.
		// Complaint starts the complaint screen with the booking passed as a serializable extra.
		list.performItemClick(rows.getView(1, null, list), 1, 0);
		menu = YuekeTest.popup().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.but_cancleyuke).getVisibility());
		menu.findViewById(R.id.but_tousu).performClick();
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals("5004", ((MyBookList) open.getSerializableExtra("MyBookList")).getBookid());

		// The complaint screen is built from that exact intent so it receives the passed
		// MyBookList.
		MyYueKeyComplaintSubmitActivity complaint = buildActivity(MyYueKeyComplaintSubmitActivity.class, open).setup().get();
		assertEquals("5004|周老师", texts(complaint, R.id.tv_bookid, R.id.tv_teacher));
		// lists holds the complaint reasons loaded from the server; both entries must be present
		// before the type picker is used.
		waitUntil(() -> complaint.lists.size() == 2);
		// Submitting with no type chosen animates the type row instead of sending.
		complaint.findViewById(R.id.btn_submit_yueke).performClick();
		assertNotNull(complaint.findViewById(R.id.relative_type).getAnimation());
		complaint.findViewById(R.id.relative_type).performClick();
		// Picking reason index 1 fills tv_type.
		popupList().performItemClick(null, 1, 0);
		assertEquals("教学质量", texts(complaint, R.id.tv_type));
		// a submit reply that is not JSON (a server error) still ends the wait, with a message
		LoadingDialog.ShowLoading(complaint);
		// The reply is fed straight into notifyDataChanged. DissLoading then returning false means
		// the handler had already dismissed the dialog opened just above.
		complaint.notifyDataChanged(new JSONObject().put("method", "addLecturerBookComplaint").put("body", ""));
		assertFalse(LoadingDialog.DissLoading(complaint));
		assertEquals("亲，您的网络有点问题，请重试", getTextOfLatestToast());
		// The real submit needs content text. Afterwards the screen finishes, and the server's
		// last complaint carries status 0.
		type(complaint, R.id.ed_content, "讲师临时换了课程内容。");
		complaint.findViewById(R.id.btn_submit_yueke).performClick();
		waitUntil(complaint::isFinishing);
		assertEquals("投诉已提交，我们会尽快处理", getTextOfLatestToast());
		JSONArray complaints = State.data().getJSONArray("complaints");
		JSONObject filed = complaints.getJSONObject(complaints.length() - 1);
		assertEquals("1001|5004|周老师|教学质量|0", values(filed, "userid", "bookid", "tname", "reason", "status"));
	}

	@Test
	public void rateAFinishedBookingToGetItsReward() throws Exception {
		// On the reward list, row 0 (5005) still offers the reward and row 1 already shows it as
		// rewarded.
		MyYueKeJiangLiListsActivity prizes = buildActivity(MyYueKeJiangLiListsActivity.class).setup().get();
		waitFirstRow(prizes, R.id.tv_bookid, "5005");
		ListView list = (ListView) prizes.findViewById(R.id.xzhuang_list);
		ListAdapter rows = rows(list);
		assertEquals("已奖励", texts(rows.getView(1, null, list), R.id.butJiangli));
		View row = rows.getView(0, null, list);
		assertEquals("现在就去拿奖励|讲师：周老师|6人|约课奖励：20元代金券", texts(row, R.id.butJiangli, R.id.tv_tname, R.id.tv_nums, R.id.tv_copon));
		// The unrewarded row's button starts the rating screen. Its intent is kept so the test can
		// build that screen and later return its result.
		row.findViewById(R.id.butJiangli).performClick();
		Intent open = shadowOf(prizes).getNextStartedActivity();
		// the same row view reused for a rewarded booking opens nothing
		rows.getView(1, row, list).findViewById(R.id.butJiangli).performClick();
		// The earlier getNextStartedActivity already consumed the first intent, so null here shows
		// the reused view's click started nothing.
		assertNull(shadowOf(prizes).getNextStartedActivity());
		MyYueKeSubmitCommentActivity rate = buildActivity(MyYueKeSubmitCommentActivity.class, open).setup().get();

		// A first submit with empty text animates the comment box.
		click(rate, "提交");
		assertNotNull(rate.findViewById(R.id.ed_student_content).getAnimation());
		type(rate, R.id.ed_student_content, "妆容教得很实用。");
		((RatingBar) rate.findViewById(R.id.rating_star_td)).setRating(5);
		((RatingBar) rate.findViewById(R.id.rating_star_zy)).setRating(4);
		// With only two of the three ratings set, the form toasts for a missing star value.
		click(rate, "提交");
		assertEquals("请选择星级评分值!", getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.rating_star_kc)).setRating(3);
		// Each tip follows its rating: values 5, 4 and 3 give the three labels checked here.
		assertEquals("(非常好)|(很专业)|(一般)", texts(rate, R.id.tv_td_tip, R.id.tv_zy_tip, R.id.tv_kc_tip));
		click(rate, "提交");
		waitUntil(rate::isFinishing);
		assertEquals("评价成功，奖励已发放", getTextOfLatestToast());
		// The server row stores the three scores, the comment and prize_status 1.
		assertEquals("5|4|3|妆容教得很实用。|1", values(row("lecturer_books", "id", "5005"), "tdscore", "zyscore", "kcscore", "student_comment", "prize_status"));

		// The rating screen's result code is handed back to the list so it reloads; its first row
		// then shows the reward as taken.
		shadowOf(prizes).receiveResult(open, shadowOf(rate).getResultCode(), null);
		waitFirstRow(prizes, R.id.butJiangli, "已奖励");
		waitFirstRow(prizes, R.id.tv_copon, "约课奖励：20元代金券");
	}

	@Test
	public void bindMyLecturerByNumberAndChangeIt() throws Exception {
		// With no lecturer bound, the no-lecturer layout shows and the change button is hidden.
		MyRelationLecturerActivity bind = buildActivity(MyRelationLecturerActivity.class).setup().get();
		waitUntil(() -> bind.findViewById(R.id.linaer_nolecturer).isShown());
		assertEquals(View.GONE, bind.findViewById(R.id.btn_top_right).getVisibility());
		type(bind, R.id.ed_num, "LC9999");
		// An unknown number gets an error toast and binds nothing.
		click(bind, "绑定");
		waitUntil(() -> "讲师编号不存在".equals(getTextOfLatestToast()));

		type(bind, R.id.ed_num, "LC2001");
		click(bind, "绑定");
		// A known number switches to the bound layout, which shows the lecturer's mean score and
		// skill.
		waitUntil(() -> "周老师".equals(texts(bind, R.id.tv_name)) && bind.findViewById(R.id.linaer_haslecturer).isShown());
		assertEquals("绑定成功|90|护肤指南", getTextOfLatestToast() + "|" + texts(bind, R.id.tv_mean_score, R.id.tv_skill));

		// Once bound, the top-right button reopens number entry. Binding another number replaces
		// the lecturer_id in the server's relation row for user 1001.
		bind.findViewById(R.id.btn_top_right).performClick();
		type(bind, R.id.ed_num, "LC2002");
		click(bind, "绑定");
		waitUntil(() -> "吴老师".equals(texts(bind, R.id.tv_name)));
		assertEquals("2002", row("lecturer_relations", "userid", "1001").getString("lecturer_id"));
	}
}
