/*
 * Robolectric tests of the liaison manager screens, run against a stub server with user 1003
 * logged in. Each test builds the activities it needs and drives them through clicks, dialogs and
 * popups. It waits for asynchronous replies with waitUntil or waitFirstRow, then checks shown
 * texts, toasts and the records in State.data(). When one screen starts another for a result, the
 * test builds the child from the started intent and hands its result code back with receiveResult,
 * so the parent's reload path runs.
 */
package com.caldadex.liaisonmanger;

import static com.caldadex.activity.TestSupport.waitUntil;
import static com.caldadex.activity.yueke.YuekeTest.click;
import static com.caldadex.activity.yueke.YuekeTest.popupList;
import static com.caldadex.activity.yueke.YuekeTest.rows;
import static com.caldadex.activity.yueke.YuekeTest.texts;
import static com.caldadex.activity.yueke.YuekeTest.type;
import static com.caldadex.activity.yueke.YuekeTest.values;
import static com.caldadex.activity.yueke.YuekeTest.waitFirstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.caldadex.activity.CalendarActivity;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.CalendarView;
import com.caldadex.activity.yueke.YuekeTest;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class LiaisonTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts with the stub server up and user 1003 logged
		// in.
		TestSupport.startServer();
		TestSupport.loginAs("1003");
	}

	@Test
	public void theHomeShowsMySchoolsAndTheRankingAndLogsOut() throws Exception {
		LiaisonManagerActivity home = home();
		ListView ranking = (ListView) home.findViewById(R.id.xzhuang_list_jiedan);
		// The ranking fills asynchronously, so its rows are read only once all three have arrived;
		// the first row is rank 1 with a count of 3.
		waitUntil(() -> ranking.getAdapter().getCount() == 3);
		assertEquals("1|周老师|3", texts(ranking.getAdapter().getView(0, null, ranking), R.id.tv_no, R.id.tv_name, R.id.tv_count));

		// The top right button logs out. The checks below expect the in-memory users and the
		// stored Users preference to be cleared and the home activity to be finishing.
		home.findViewById(R.id.btn_top_right).performClick();
		assertNull(CaldaDexApplication.getUsers());
		assertNull(Utils.getFromSP(RuntimeEnvironment.getApplication(), "Users", "Users"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void aFailedSchoolListReplyEmptiesTheShownList() throws Exception {
		LiaisonManagerActivity home = home();
		click(home, "校区管理");
		Intent update = shadowOf(home).getNextStartedActivityForResult().intent;
		// This edit is made between the start of the update screen and its result, so the reload
		// that receiveResult triggers sees the third user with role 1. The test then expects the
		// shown school list to end with no child views.
		State.data().getJSONArray("users").getJSONObject(2).put("role", "1");
		shadowOf(home).receiveResult(update, 200, null);
		ListView schools = (ListView) home.findViewById(R.id.xzhuang_list_xiaoqu);
		waitUntil(() -> schools.getChildCount() == 0);
	}

	@Test
	public void aPushWithAnEmptyStatusOpensTheBookingsOnce() throws Exception {
		// This push has an empty status. Opening the bookings list must toast its content and
		// leave the stored push empty, so the joined text ends with an empty part.
		CaldaDexApplication.getApplication().setPushJosn("{\"status\":\"\",\"content\":\"有新的约课\"}");
		buildActivity(LiaisonOrdersListActivity.class).setup();
		assertEquals("有新的约课|", getTextOfLatestToast() + "|" + CaldaDexApplication.getApplication().getPushJosn());
	}

	@Test
	public void setTheSchoolsICoverAndThePeriod() throws Exception {
		LiaisonManagerActivity home = home();
		click(home, "校区管理");
		ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
		// The update screen is built from the intent that home started, so it gets whatever extras
		// home passed.
		UpdateLiaisonManagerActivity update = buildActivity(UpdateLiaisonManagerActivity.class, open.intent).setup().get();
		// The province dialog is opened only after update.lists holds its 9 entries.
		waitUntil(() -> update.lists.size() == 9);
		update.findViewById(R.id.btn_province).performClick();
		// Item 1 of the province dialog is picked, then item 0 of the city dialog, which leaves a
		// popup list of schools open.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		update.findViewById(R.id.btn_city).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ListView schools = popupList();
		// Saving before any school is chosen only shows a toast, and the popup stays open so its
		// first item can still be picked below.
		click(update, "保存");
		assertEquals("请选择要更新的学校!", getTextOfLatestToast());
		schools.performItemClick(null, 0, 0);
		YuekeTest.popup().getContentView().findViewById(R.id.but_close).performClick();
		ListView chosen = (ListView) update.findViewById(R.id.xzhuang_list);
		assertEquals("中山大学", texts(chosen.getAdapter().getView(0, null, chosen), R.id.tv_txt));
		// DatePickerDialog months are zero-based, so 0 and 5 mean January 10 and June 30, the same
		// dates checked below through Utils.getTime.
		pickDate(update.findViewById(R.id.tv_start), 2027, 0, 10);
		pickDate(update.findViewById(R.id.tv_end), 2027, 5, 30);
		click(update, "保存");
		waitUntil(update::isFinishing);
		assertEquals("校区更新成功", getTextOfLatestToast());
		JSONArray mine = State.data().getJSONArray("liaison_schools");
		// The test takes the last entry of liaison_schools as the one just saved.
		JSONObject added = mine.getJSONObject(mine.length() - 1);
		assertEquals("1003|303|" + Utils.getTime("2027-01-10") + "|" + Utils.getTime("2027-06-30"),
				values(added, "userid", "school_id", "start_time", "end_time"));

		// Handing home the update screen's own result code makes home reload its list, which now
		// holds a third school.
		shadowOf(home).receiveResult(open.intent, shadowOf(update).getResultCode(), null);
		ListView list = (ListView) home.findViewById(R.id.xzhuang_list_xiaoqu);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("中山大学", texts(list.getAdapter().getView(2, null, list), R.id.tv_txt));
	}

	@Test
	public void theSchoolsFormChecksTheCityAndTheDates() throws Exception {
		// Built with no intent, so no province or city is chosen yet and 添加学校 is refused with a
		// toast.
		UpdateLiaisonManagerActivity update = buildActivity(UpdateLiaisonManagerActivity.class).setup().get();
		click(update, "添加学校");
		assertEquals("请选择省市进行筛选!", getTextOfLatestToast());
		// Pressing the city button before a province only animates the province button, which
		// shows as a non-null animation.
		update.findViewById(R.id.btn_city).performClick();
		assertNotNull(update.findViewById(R.id.btn_province).getAnimation());
		// The end date field refuses to open until a start date is set.
		update.findViewById(R.id.tv_end).performClick();
		assertEquals("请选择开始日期!", getTextOfLatestToast());
		pickDate(update.findViewById(R.id.tv_start), 2027, 0, 10);
		// January 9 is a day before the start, so a toast explains the refusal and the end field
		// stays empty.
		pickDate(update.findViewById(R.id.tv_end), 2027, 0, 9);
		assertEquals("结束日期不能小于开始日期!|", getTextOfLatestToast() + "|" + texts(update, R.id.tv_end));
	}

	@Test
	public void bookingsByStatusWithTheRatingsOfFinishedOnes() throws Exception {
		// 5005 is finished but not rated yet: its scores are empty.
		book("5005").put("tdscore", "").put("zyscore", "").put("kcscore", "");
		LiaisonOrdersListActivity list = buildActivity(LiaisonOrdersListActivity.class).setup().get();
		// The default tab lists pending bookings with 5001 first, and its row shows the
		// relative_sure block.
		waitFirstRow(list, R.id.tv_id, "5001");
		ListView view = (ListView) list.findViewById(R.id.xzhuang_list);
		ListAdapter rows = rows(view);
		View row = rows.getView(0, null, view);
		assertEquals("林小雨(13800000001)|北京大学|想学基础护肤", texts(row, R.id.tv_student, R.id.tv_school, R.id.tv_remark));
		assertEquals(View.VISIBLE, row.findViewById(R.id.relative_sure).getVisibility());

		// After radioYJS the list is led by 5005, and row 1 is 5004.
		list.findViewById(R.id.radioYJS).performClick();
		waitFirstRow(list, R.id.tv_id, "5005");
		row = rows.getView(1, null, view);
		assertEquals("5004|讲师：周老师|(非常好)|(很专业)|(收获非常大)|讲得很好，下次还约。", texts(row, R.id.tv_id, R.id.tv_lecturer_name,
				R.id.tv_td_tip, R.id.tv_zy_tip, R.id.tv_kc_tip, R.id.tv_student_content));
		// The comment block starts hidden. The row is rebuilt with no convertView after the
		// toggle, so the visible state must come from the adapter's data, not the old view.
		assertEquals(View.GONE, row.findViewById(R.id.linear_checkComment).getVisibility());
		row.findViewById(R.id.linear_btn_checkComment).performClick();
		assertEquals(View.VISIBLE, rows.getView(1, null, view).findViewById(R.id.linear_checkComment).getVisibility());

		// radioYQX switches to a list led by 5007.
		list.findViewById(R.id.radioYQX).performClick();
		waitFirstRow(list, R.id.tv_id, "5007");
	}

	@Test
	public void assignAPendingBookingThenRescheduleAndCancelConfirmedOnes() throws Exception {
		LiaisonOrdersListActivity list = buildActivity(LiaisonOrdersListActivity.class).setup().get();
		waitFirstRow(list, R.id.tv_id, "5001");
		ListView view = (ListView) list.findViewById(R.id.xzhuang_list);
		ListAdapter rows = rows(view);
		rows.getView(0, null, view).findViewById(R.id.btn_sure).performClick();
		// The intent is kept in lastOpen so the detail screen's result can be handed back to the
		// list.
		lastOpen = shadowOf(list).getNextStartedActivityForResult().intent;
		LiaisonOrdersDetailActivity assign = buildActivity(LiaisonOrdersDetailActivity.class, lastOpen).setup().get();
		assertEquals("5001|林小雨|13800000001", texts(assign, R.id.tv_id, R.id.tv_student, R.id.tv_tel));
		waitUntil(() -> assign.teachers.size() == 3);
		assign.findViewById(R.id.btn_yueke).performClick();
		// With nothing chosen yet, pressing btn_yueke is refused and only animates
		// relative_choose.
		assertNotNull(assign.findViewById(R.id.relative_choose).getAnimation());
		assign.findViewById(R.id.relative_choose).performClick();
		// Popup item 1 picks the second lecturer, whose name then shows in tv_type.
		popupList().performItemClick(null, 1, 0);
		assertEquals("吴老师", texts(assign, R.id.tv_type));
		// A day in next month keeps the chosen time in the future whenever the test runs.
		Calendar when = nextMonth(20, 10, 30);
		pickTime(assign.findViewById(R.id.tv_upclasstime), when);
		type(assign, R.id.ed_upclassaddress, "北京大学三教101");
		assign.findViewById(R.id.btn_yueke).performClick();
		waitUntil(assign::isFinishing);
		// Booking 5001 must now hold status 2, lecturer 2002, the typed address, and confirm_start
		// in seconds, taken as getTimeInMillis() / 1000.
		assertEquals("指派成功|2|2002|北京大学三教101|" + when.getTimeInMillis() / 1000, getTextOfLatestToast() + "|"
				+ values(book("5001"), "status", "lecturer_id", "address", "confirm_start"));
		shadowOf(list).receiveResult(lastOpen, shadowOf(assign).getResultCode(), null);
		TestSupport.settle();
		// With 5001 assigned, the reloaded pending list is empty.
		assertEquals(0, rows.getCount());

		list.findViewById(R.id.radioYQR).performClick();
		waitFirstRow(list, R.id.tv_id, "5001");
		// In the confirmed list 5001 now comes first, so position 2 is 5002 and position 1 is
		// 5003.
		LiaisonOrdersCancleActivity change = open(list, 2);
		assertEquals("5002|讲师：周老师(13800000002)", texts(change, R.id.tv_id, R.id.tv_lecturer_name));
		click(change, "改期");
		when = nextMonth(15, 9, 5);
		pickTime(change.findViewById(R.id.tv_upclasstime), when);
		click(change, "提交");
		waitUntil(change::isFinishing);
		// The new start time is stored in seconds, and the reason field of 5002 holds the text
		// checked here.
		assertEquals("上课时间已更改|" + when.getTimeInMillis() / 1000 + "|时间冲突",
				getTextOfLatestToast() + "|" + values(book("5002"), "confirm_start", "reason"));

		LiaisonOrdersCancleActivity cancel = open(list, 1);
		click(cancel, "取消约课");
		// This first 确定取消 comes before any reason is chosen, so it only animates relative_cancle.
		// The second one, after popup item 1 is picked, cancels the booking.
		click(cancel, "确定取消");
		assertNotNull(cancel.findViewById(R.id.relative_cancle).getAnimation());
		cancel.findViewById(R.id.relative_cancle).performClick();
		popupList().performItemClick(null, 1, 0);
		click(cancel, "确定取消");
		waitUntil(cancel::isFinishing);
		assertEquals("约课已取消|4|不想上了", getTextOfLatestToast() + "|" + values(book("5003"), "status", "reason"));
		// lastOpen now holds the intent from the second open call, which this result must match.
		shadowOf(list).receiveResult(lastOpen, shadowOf(cancel).getResultCode(), null);
		// With 5003 cancelled, two rows remain and 5002 sits at position 1.
		waitUntil(() -> rows.getCount() == 2 && "5002".equals(texts(rows.getView(1, null, view), R.id.tv_id)));
	}

	@Test
	public void theCalendarCountsBookingsADayMonthByMonthAndOpensADay() throws Exception {
		LiaisonManagerActivity home = home();
		click(home, "课程表");
		CalendarActivity calendar = buildActivity(CalendarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// This month shows one waiting and no confirmed booking. After calendarRight, next month
		// shows none waiting and two confirmed.
		waitUntil(() -> "1|0".equals(texts(calendar, R.id.tv_waitCount, R.id.tv_confirmCount)));
		calendar.findViewById(R.id.calendarRight).performClick();
		Calendar next = nextMonth(12, 0, 0);
		waitUntil(() -> "0|2".equals(texts(calendar, R.id.tv_waitCount, R.id.tv_confirmCount)));
		// The header is year and month without zero padding: Calendar month 5 shows as 6.
		assertEquals(next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1), texts(calendar, R.id.calendarCenter));
		calendar.findViewById(R.id.radiomonthafter).performClick();
		TestSupport.settle();

		CalendarView days = (CalendarView) calendar.findViewById(R.id.calendar);
		// This is the grid cell of the 12th of next month. The 1st sits in its weekday column
		// (Sunday = 0) of row 0, and the 12th is 11 cells later. If the 1st is a Tuesday,
		// DAY_OF_WEEK 3 gives 3 - 1 + 11 = 13, which is column 6 of row 1.
		int index = nextMonth(1, 0, 0).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 11;
		// x is the middle of that column out of seven equal columns; for column 6 it is 6.5/7 of
		// the width.
		float x = days.getWidth() / 7f * (index % 7 + 0.5f);
		// The height is split into 6.5 bands and y is taken at band row + 1; for row 1 that is
		// 2/6.5 of the height.
		float y = days.getHeight() / 6.5f * (index / 7 + 1);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap, which starts the day screen.
		days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		Intent day = shadowOf(calendar).getNextStartedActivity();
		// The started intent carries the day as yyyy-MM-dd and a statusTxt of 2.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(next.getTime()) + " 2",
				day.getStringExtra("day") + " " + day.getStringExtra("statusTxt"));
		LiaisonOrdersListCalendarActivity list = buildActivity(LiaisonOrdersListCalendarActivity.class, day).setup().get();
		// That day lists two bookings, with 5003 first.
		waitFirstRow(list, R.id.tv_id, "5003");
		ListView view = (ListView) list.findViewById(R.id.xzhuang_list);
		assertEquals(2, rows(view).getCount());
	}

	/**
	 * Returns the home only after its school list shows two entries with 北京大学 first, the starting
	 * state the calling tests build on.
	 */
	private LiaisonManagerActivity home() throws Exception {
		LiaisonManagerActivity home = buildActivity(LiaisonManagerActivity.class).setup().get();
		ListView schools = (ListView) home.findViewById(R.id.xzhuang_list_xiaoqu);
		waitUntil(() -> schools.getAdapter().getCount() == 2);
		assertEquals("北京大学", texts(schools.getAdapter().getView(0, null, schools), R.id.tv_txt));
		return home;
	}

	/**
	 * Holds the intent of the last child started for a result from a bookings list; receiveResult
	 * calls pass it back.
	 */
	private Intent lastOpen;

	private LiaisonOrdersCancleActivity open(LiaisonOrdersListActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.xzhuang_list);
		// A row click starts the booking screen for a result, and its intent is stored before the
		// screen is built from it.
		view.performItemClick(null, position, 0);
		lastOpen = shadowOf(list).getNextStartedActivityForResult().intent;
		return buildActivity(LiaisonOrdersCancleActivity.class, lastOpen).setup().get();
	}

	/** Day "day" of next month at hour:minute. */
	static Calendar nextMonth(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// The day is set to 1 first, so the month step starts from a day that every month has. A
		// day past the next month's length would roll on into the month after.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed so that getTimeInMillis() / 1000 matches a time
		// picked to the minute.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Opens the date picker of the field and sets the date. */
	public static void pickDate(View field, int year, int month, int day) {
		field.performClick();
		// The field must open a DatePickerDialog, or the cast fails.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the OK click before the caller checks
		// fields or toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickTime(View field, Calendar when) {
		field.performClick();
		// The app's own date-time dialog is filled through its date_picker and time_picker views
		// from one Calendar.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
				when.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
		time.setHour(when.get(Calendar.HOUR_OF_DAY));
		time.setMinute(when.get(Calendar.MINUTE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The tests both read and edit this record of the stub server's lecturer_books table, the
	 * edits made before the screens load.
	 */
	private static JSONObject book(String id) throws Exception {
		return YuekeTest.row("lecturer_books", "id", id);
	}
}
