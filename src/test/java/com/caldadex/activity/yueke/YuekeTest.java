/*
 * Covers the lesson-booking module against the server's State data: the hub, lesson pages, open
 * classes, lecturer search, praise and reviews, and the booking form. It also holds static helpers
 * that other screen tests import. row() finds a server row by key, rows() unwraps a ListView's
 * header adapter, and texts() and values() join several fields with | so one assertEquals checks
 * them all. waitFirstRow() and popupList() wait for list and popup state that appears after server
 * replies, and click() finds a shown view by its text.
 */
package com.caldadex.activity.yueke;

import static com.caldadex.activity.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.mycenter.MyYueKeListsActivity;
import com.caldadex.activity.utils.Utils;
import com.caldadex.liaisonmanger.LiaisonOrdersListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class YuekeTest {

	/**
	 * The review text is shared so a test can look for it in the comment list after posting.
	 */
	static final String REVIEW = "讲解清楚，示范细致，很有收获。";

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void theHubShowsTopLecturersSchoolRankingAndOpenClassAndTheGuideOnce() throws Exception {
		// The first hub build starts the guide screen. The end of the test checks that a build
		// after the guide was dismissed starts nothing.
		YuekeMainActivity hub = buildActivity(YuekeMainActivity.class).setup().get();
		assertEquals(PopDialogActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// The hub's three lists fill separately, so the test waits for all of them: 6 lecturers, 3
		// school ranks and 6 open classes.
		waitUntil(() -> hub.teachers.size() == 6 && hub.schoolRanks.size() == 3 && hub.openClasses.size() == 6);
		AdapterView<?> grid = (AdapterView<?>) hub.findViewById(R.id.gridView);
		View top = grid.getAdapter().getView(0, null, grid);
		assertEquals("周老师|90分|6|12", texts(top, R.id.tv_name, R.id.tv_avg, R.id.tv_comment_count, R.id.tv_praise));
		ListView rank = (ListView) hub.findViewById(R.id.xzhuang_list);
		assertEquals("1|北京大学|4", texts(rank.getAdapter().getView(0, null, rank), R.id.tv_no, R.id.tv_name, R.id.tv_count));

		// Clicking a lecturer opens their detail with the lecturer serial as an extra.
		grid.performItemClick(top, 0, 0);
		assertEquals("LC2001", shadowOf(hub).getNextStartedActivity().getStringExtra("lecturer_sn"));
		// The open-class image starts the detail screen, which is built from that intent so it
		// loads the class title.
		hub.findViewById(R.id.iv_openclass).performClick();
		Intent open = shadowOf(hub).getNextStartedActivity();
		OpenClassDeatilActivity detail = buildActivity(OpenClassDeatilActivity.class, open).setup().get();
		waitUntil(() -> "春季护肤公开课".equals(texts(detail, R.id.tv_title)));

		// The guide must use the translucent, title-less theme declared for it, and a touch on its
		// top layout finishes it.
		PopDialogActivity guide = buildActivity(PopDialogActivity.class).setup().get();
		assertEquals(android.R.style.Theme_Translucent_NoTitleBar,
				guide.getPackageManager().getActivityInfo(guide.getComponentName(), 0).theme);
		guide.findViewById(R.id.linear_top).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(guide.isFinishing());
		// A hub built after the guide was shown starts no activity.
		assertNull(shadowOf(buildActivity(YuekeMainActivity.class).setup().get()).getNextStartedActivity());
	}

	@Test
	public void aLessonShowsItsPicturePagesOfEachType() throws Exception {
		TestSupport.loginAs("1001");
		// class_type picks the category. The WebView receives its HTML through
		// loadDataWithBaseURL, so the shadow's last call holds the page image paths.
		LessonActivity lesson = buildActivity(LessonActivity.class,
				new Intent().putExtra("class_type", "hfzn").putExtra("class_name", "护肤指南")).setup().get();
		WebView web = (WebView) lesson.findViewById(R.id.webView1);
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("lesson/hfzn1-2.jpg") && html.contains("lesson/hfzn2-1.jpg"));

		// Switching category by its label reloads the WebView and retitles the screen.
		click(lesson, "彩妆秘笈");
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("lesson/czmj1-1.jpg"));
		assertEquals("彩妆秘笈", texts(lesson, R.id.txt_top_title));

		// A category with no lessons shows the no-data view, not the last category's pages.
		State.data().put("lessons", new JSONArray());
		// With the server's lessons emptied, the no-data view shows and the WebView hides.
		click(lesson, "护肤指南");
		waitUntil(() -> lesson.findViewById(R.id.lay_nodata).isShown() && !web.isShown());
	}

	@Test
	public void anOpenClassWithoutPicturePagesStillShows() throws Exception {
		// With introduce removed from the first open class, the hub, the list and the detail must
		// all still load.
		State.data().getJSONArray("open_classes").getJSONObject(0).remove("introduce");
		YuekeMainActivity hub = buildActivity(YuekeMainActivity.class).setup().get();
		waitUntil(() -> hub.openClasses.size() == 6);
		OpenClassListActivity list = buildActivity(OpenClassListActivity.class).setup().get();
		waitUntil(() -> rows((ListView) list.findViewById(R.id.xzhuang_list)).getCount() == 5);
		OpenClassDeatilActivity detail = buildActivity(OpenClassDeatilActivity.class,
				new Intent().putExtra("tid", "601")).setup().get();
		waitUntil(() -> "春季护肤公开课".equals(texts(detail, R.id.tv_title)));
	}

	@Test
	public void theOpenClassListOpensOneClass() throws Exception {
		OpenClassListActivity list = buildActivity(OpenClassListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.xzhuang_list);
		ListAdapter rows = rows(view);
		waitUntil(() -> rows.getCount() == 5);
		// The expected start time is built with Utils.getStrTime from epoch seconds, so it follows
		// whatever formatting that helper applies.
		View row = rows.getView(1, null, view);
		assertEquals("新生妆容指南|吴老师|" + Utils.getStrTime("1743494400"), texts(row, R.id.tv_title, R.id.tv_lecturer_name, R.id.tv_start_time));
		// The item click starts the detail screen, which is built from that very intent.
		view.performItemClick(row, 1, 0);
		OpenClassDeatilActivity detail = buildActivity(OpenClassDeatilActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		waitUntil(() -> "新生妆容指南".equals(texts(detail, R.id.tv_title)));
	}

	@Test
	public void lecturersAreFoundByNameAndSchool() throws Exception {
		TeacherMainActivity search = buildActivity(TeacherMainActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.MainGridViewGrid);
		// The grid's adapter is checked for null before counting, since it may still be unset
		// while data loads.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		search.findViewById(R.id.btn_top_right).performClick();
		waitUntil(() -> search.findViewById(R.id.linear_search).isShown());
		// A query with no input toasts instead of searching.
		click(search, "查询");
		assertEquals("请输入查询条件!", getTextOfLatestToast());
		View scroll = search.findViewById(R.id.MainGridViewScroll);
		// Scrolling to the bottom and lifting the finger loads the next page, so 6 lecturers
		// become 7.
		scroll.scrollTo(0, scroll.getHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitUntil(() -> grid.getAdapter().getCount() == 7);
		type(search, R.id.ed_teachername, "老师");
		click(search, "查询");
		// A name query starts again from a first page of 6, and paging once more gives 7.
		waitUntil(() -> grid.getAdapter().getCount() == 6);
		scroll.scrollTo(0, scroll.getHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitUntil(() -> grid.getAdapter().getCount() == 7);
		search.findViewById(R.id.btn_top_right).performClick();
		waitUntil(() -> search.findViewById(R.id.linear_search).isShown());

		// Typing part of a school name and tapping search lists matching schools in a popup.
		// Picking one fills the field, and the next name query is limited to that school.
		type(search, R.id.ed_school, "中山");
		search.findViewById(R.id.iv_search).performClick();
		ListView schools = popupList();
		schools.performItemClick(null, 0, 0);
		assertEquals("中山大学", texts(search, R.id.ed_school));
		type(search, R.id.ed_teachername, "王");
		click(search, "查询");
		// With both a school and a name given, only one lecturer matches.
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		assertEquals("王老师", texts(grid.getAdapter().getView(0, null, grid), R.id.tv_name));

		// Another school typed over the picked one is no longer the picked school.
		search.findViewById(R.id.btn_top_right).performClick();
		waitUntil(() -> search.findViewById(R.id.linear_search).isShown());
		type(search, R.id.ed_school, "北京大学");
		type(search, R.id.ed_teachername, "周");
		click(search, "查询");
		// The single result must be the lecturer of the typed school.
		waitUntil(() -> grid.getAdapter().getCount() == 1
				&& "周老师".equals(texts(grid.getAdapter().getView(0, null, grid), R.id.tv_name)));
	}

	@Test
	public void aStudentPraisesOnceAndReviewsALecturer() throws Exception {
		TestSupport.loginAs("1001");
		TeacherDetailActivity detail = buildActivity(TeacherDetailActivity.class,
				new Intent().putExtra("lecturer_id", "2001").putExtra("lecturer_sn", "LC2001")).setup().get();
		ListView view = (ListView) detail.findViewById(R.id.xzhuang_list);
		ListAdapter comments = rows(view);
		// Detail and comments load separately, so the test waits for the name and five comment
		// rows. Row 0 is the newest comment.
		waitUntil(() -> "周老师".equals(texts(detail, R.id.tv_name)) && comments.getCount() == 5);
		assertEquals("90|6|12|时间有点短。", texts(detail, R.id.tv_mean_score, R.id.tv_count, R.id.tv_praise)
				+ "|" + texts(comments.getView(0, null, view), R.id.tv_content));

		// The first praise raises the count from 12 to 13. A second tap is refused with a toast.
		detail.findViewById(R.id.linear_zan).performClick();
		waitUntil(() -> "13".equals(texts(detail, R.id.tv_praise)));
		assertEquals("点赞成功", getTextOfLatestToast());
		detail.findViewById(R.id.linear_zan).performClick();
		waitUntil(() -> "您已经赞过该讲师了".equals(getTextOfLatestToast()));

		// Write-review starts for a result. Its intent builds the review screen and is later
		// passed to receiveResult so the detail reloads.
		click(detail, "写评论");
		ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
		TeacherPingLunActivity review = buildActivity(TeacherPingLunActivity.class, open.intent).setup().get();
		type(review, R.id.ed_score, "95");
		type(review, R.id.ed_content, REVIEW);
		click(review, "提交");
		waitUntil(review::isFinishing);
		assertEquals("评价成功", getTextOfLatestToast());
		shadowOf(detail).receiveResult(open.intent, shadowOf(review).getResultCode(), null);
		// After the reload the list still holds five rows, with the new review first.
		waitUntil(() -> comments.getCount() == 5
				&& REVIEW.equals(texts(comments.getView(0, null, view), R.id.tv_content)));
	}

	@Test
	public void theReviewFormChecksScoreAndTextAndOnlyStudentsReview() throws Exception {
		TestSupport.loginAs("1001");
		TeacherPingLunActivity review = buildActivity(TeacherPingLunActivity.class,
				new Intent().putExtra("lecturer_id", "2001")).setup().get();
		// Each case gives score, content and the expected toast: an empty score, an out-of-range
		// 101, and text that is too short.
		String[][] cases = { { "", REVIEW, "评分或内容不能为空!" },
				{ "101", REVIEW, "请在0——100分之间输入!" }, { "90", "很好", "在多评论点吧!" } };
		for (String[] c : cases) {
			type(review, R.id.ed_score, c[0]);
			type(review, R.id.ed_content, c[1]);
			click(review, "提交");
			assertEquals(c[2], getTextOfLatestToast());
		}
		// settle lets pending work run, so a submit from any case would already have finished the
		// form.
		TestSupport.settle();
		assertFalse(review.isFinishing());

		// User 1002 is not a student. Write-review starts nothing, and a popup asks them to use a
		// student account.
		TestSupport.loginAs("1002");
		TeacherDetailActivity detail = buildActivity(TeacherDetailActivity.class,
				new Intent().putExtra("lecturer_id", "2001").putExtra("lecturer_sn", "LC2001")).setup().get();
		click(detail, "写评论");
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertRolePopup("亲！请退出当前账号，注册学生账号进行讲师评价。");
	}

	@Test
	public void aStudentBooksALessonWithTheSmsCodeAndItReachesTheLists() throws Exception {
		TestSupport.loginAs("1001");
		YuekeSubmitActivity form = buildActivity(YuekeSubmitActivity.class,
				new Intent().putExtra("class_type", "hfzn")).setup().get();
		// class_type hfzn preselects its checkbox.
		assertTrue(((CheckBox) form.findViewById(R.id.ck_fuhu)).isChecked());
		fillForm(form, "林小雨", "北京", "13800000001", "3");
		form.findViewById(R.id.iv_search).performClick();
		// Picking the first school fills the field with the school name and its region.
		popupList().performItemClick(null, 0, 0);
		assertEquals("北京大学(北京北京市)", texts(form, R.id.ed_school));
		form.findViewById(R.id.btn_yanzhengma).performClick();
		waitUntil(() -> "验证码已发送，请注意查收".equals(getTextOfLatestToast()));
		// The code is read from the server's sms_codes row for this phone.
		type(form, R.id.ed_Verify, row("sms_codes", "mobile", "13800000001").getString("code"));
		type(form, R.id.ed_content, "宿舍一起学");
		click(form, "提交");
		waitUntil(form::isFinishing);
		assertEquals("约课成功，联络员会尽快为您安排讲师", getTextOfLatestToast());
		JSONArray books = State.data().getJSONArray("lecturer_books");
		JSONObject book = books.getJSONObject(books.length() - 1);
		// The newest lecturer_books row carries the student, school 301, the type, the head count,
		// the remark and status 1.
		assertEquals("1001|301|护肤指南|3|宿舍一起学|1", values(book, "userid", "school_id", "class_type", "people_num", "remark", "status"));

		MyYueKeListsActivity mine = buildActivity(MyYueKeListsActivity.class).setup().get();
		// On the default tab another booking is first. On tab 1 the new booking is first, and
		// liaison user 1003 also sees it first on their order list.
		waitFirstRow(mine, R.id.tv_bookid, "5002");
		((ListView) mine.findViewById(R.id.xzhuang_list_choose)).performItemClick(null, 1, 0);
		waitFirstRow(mine, R.id.tv_bookid, book.getString("id"));
		TestSupport.loginAs("1003");
		waitFirstRow(buildActivity(LiaisonOrdersListActivity.class).setup().get(), R.id.tv_id, book.getString("id"));
	}

	@Test
	public void theBookingFormChecksTypePhoneAndCodeAndOnlyStudentsBook() throws Exception {
		TestSupport.loginAs("1001");
		YuekeSubmitActivity form = buildActivity(YuekeSubmitActivity.class,
				new Intent().putExtra("class_type", "")).setup().get();
		click(form, "提交");
		assertEquals("请选择约课类型!", getTextOfLatestToast());
		((CheckBox) form.findViewById(R.id.ck_caizhuang)).setChecked(true);
		fillForm(form, "林小雨", "深圳", "12345", "2");
		// A five-digit phone is rejected before any code is sent.
		form.findViewById(R.id.btn_yanzhengma).performClick();
		assertEquals("手机格式不正确!", getTextOfLatestToast());
		form.findViewById(R.id.iv_search).performClick();
		popupList().performItemClick(null, 0, 0);
		type(form, R.id.ed_phone, "13800000001");
		type(form, R.id.ed_Verify, "000000");
		click(form, "提交");
		// The server rejects the wrong code, so the form stays open.
		waitUntil(() -> "验证码不正确".equals(getTextOfLatestToast()));
		assertFalse(form.isFinishing());

		TestSupport.loginAs("1003");
		YuekeMainActivity hub = buildActivity(YuekeMainActivity.class).setup().get();
		// Discards whatever the hub started on creation, so the later null check covers only the
		// top-right button.
		shadowOf(hub).getNextStartedActivity();
		TestSupport.settle();
		hub.findViewById(R.id.btn_top_right).performClick();
		assertNull(shadowOf(hub).getNextStartedActivity());
		assertRolePopup("亲！请退出当前账号，注册学生账号进行约课体验。");
	}

	/**
	 * Fills the name, school, phone and head-count fields.
	 */
	private static void fillForm(Activity form, String name, String school, String phone, String num) {
		type(form, R.id.ed_name, name);
		type(form, R.id.ed_school, school);
		type(form, R.id.ed_phone, phone);
		type(form, R.id.ed_num, num);
	}

	/** The server's row of the list whose key has this value. */
	public static JSONObject row(String list, String key, String value) throws Exception {
		// A linear scan that returns the first match. getString throws if a row lacks the key, and
		// no match fails with the value and list name.
		JSONArray rows = State.data().getJSONArray(list);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		throw new AssertionError("no " + value + " in " + list);
	}

	/**
	 * Sets text directly, so text watchers run but no key events are sent.
	 */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static ListAdapter rows(ListView list) {
		// The screens' lists carry headers or footers, so getAdapter returns a
		// HeaderViewListAdapter, and this returns the data adapter inside it.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * optString yields an empty string for a missing key, so an absent field leaves an empty slot.
	 * For example, keys a and b with only b set to 2 give "|2".
	 */
	public static String values(JSONObject row, String... keys) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			s.append(i > 0 ? "|" : "").append(row.optString(keys[i]));
		}
		return s.toString();
	}

	/** Waits until the list's first row shows this text. */
	public static void waitFirstRow(Activity list, int id, String text) throws Exception {
		// This always reads xzhuang_list, so the activity must hold a list with that id. The
		// unwrapped adapter is fetched once and reused on every check.
		ListView view = (ListView) list.findViewById(R.id.xzhuang_list);
		ListAdapter rows = rows(view);
		waitUntil(() -> rows.getCount() > 0 && text.equals(texts(rows.getView(0, null, view), id)));
	}

	/** The list of the popup the screen shows, once it shows. */
	public static ListView popupList() throws Exception {
		// popup() is read again on each check, because a newer popup can replace the latest one.
		waitUntil(() -> popup() != null && popup().isShowing());
		return (ListView) popup().getContentView().findViewById(R.id.xzhuang_list);
	}

	public static PopupWindow popup() {
		// Returns the latest PopupWindow the application shadow recorded, whether or not it is
		// still showing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static void assertRolePopup(String message) {
		// The popup must be showing and must carry this message in tv_content.
		assertTrue(popup().isShowing());
		assertEquals(message, texts(popup().getContentView(), R.id.tv_content));
	}

	/** Clicks the view showing this text (the onClick buttons have no id). */
	public static void click(Activity activity, String text) {
		// The search starts from the decor view, so views outside the content layout are found
		// too. No match fails with the text as the message.
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
	}

	private static View find(View view, String text) {
		// Only a shown view matches, so hidden views with the same text are skipped, and the first
		// match in depth-first order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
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

	public static String texts(Object root, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			// root may be an Activity or a View. Each id must name a TextView, or the cast throws.
			View v = root instanceof Activity ? ((Activity) root).findViewById(ids[i]) : ((View) root).findViewById(ids[i]);
			s.append(i > 0 ? "|" : "").append(((TextView) v).getText());
		}
		return s.toString();
	}
}
