package com.caldadex.liaisonmanger;

import static com.caldadex.activity.yueke.YuekeTest.click;
import static com.caldadex.activity.yueke.YuekeTest.popupList;
import static com.caldadex.activity.yueke.YuekeTest.texts;
import static com.caldadex.activity.yueke.YuekeTest.waitFirstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.caldadex.activity.CalendarActivity;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.mode.Liaisonorder;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.view.CalendarView;
import com.caldadex.activity.yueke.YuekeTest;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class LiaisonTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("1003");
	}

	@Test
	public void theHomeShowsMySchoolsAndTheRankingAndLogsOut() throws Exception {
		LiaisonManagerActivity home = home();
		ListView ranking = (ListView) home.findViewById(R.id.xzhuang_list_jiedan);
		TestSupport.waitUntil(() -> ranking.getAdapter().getCount() == 3);
		assertEquals("1|周老师|3", texts(ranking.getAdapter().getView(0, null, ranking), R.id.tv_no, R.id.tv_name, R.id.tv_count));
		assertEquals("2|吴老师|1", texts(ranking.getAdapter().getView(1, null, ranking), R.id.tv_no, R.id.tv_name, R.id.tv_count));
		assertEquals(View.GONE, home.findViewById(R.id.tv_nodata).getVisibility());

		home.findViewById(R.id.btn_top_right).performClick();
		assertNull(CaldaDexApplication.getUsers());
		assertNull(Utils.getFromSP(RuntimeEnvironment.getApplication(), "Users", "Users"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void setTheSchoolsICoverAndThePeriod() throws Exception {
		LiaisonManagerActivity home = home();
		click(home, "校区管理");
		ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
		UpdateLiaisonManagerActivity update = Robolectric.buildActivity(UpdateLiaisonManagerActivity.class, open.intent).setup().get();
		assertEquals("liaison()", texts(update, R.id.tv_name));
		TestSupport.waitUntil(() -> update.lists.size() == 9);
		update.findViewById(R.id.btn_province).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		update.findViewById(R.id.btn_city).performClick();
		assertEquals("广州市", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ListView schools = popupList(null);
		assertEquals("中山大学|华南理工大学", texts(schools.getAdapter().getView(0, null, schools), R.id.tv_txt) + "|"
				+ texts(schools.getAdapter().getView(1, null, schools), R.id.tv_txt));
		schools.performItemClick(null, 0, 0);
		YuekeTest.popup().getContentView().findViewById(R.id.but_close).performClick();
		ListView chosen = (ListView) update.findViewById(R.id.xzhuang_list);
		assertEquals("中山大学", texts(chosen.getAdapter().getView(0, null, chosen), R.id.tv_txt));
		pickDate(update.findViewById(R.id.tv_start), 2027, 0, 10);
		pickDate(update.findViewById(R.id.tv_end), 2027, 5, 30);
		assertEquals("2027-01-10|2027-06-30", texts(update, R.id.tv_start, R.id.tv_end));
		click(update, "保存");
		TestSupport.waitUntil(update::isFinishing);
		assertEquals("校区更新成功", ShadowToast.getTextOfLatestToast());
		JSONArray mine = State.data().getJSONArray("liaison_schools");
		JSONObject added = mine.getJSONObject(mine.length() - 1);
		assertEquals("1003 303 " + Utils.getTime("2027-01-10") + " " + Utils.getTime("2027-06-30"), added.getString("userid") + " "
				+ added.getString("school_id") + " " + added.getString("start_time") + " " + added.getString("end_time"));

		shadowOf(home).receiveResult(open.intent, shadowOf(update).getResultCode(), null);
		ListView list = (ListView) home.findViewById(R.id.xzhuang_list_xiaoqu);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("中山大学", texts(list.getAdapter().getView(2, null, list), R.id.tv_txt));
	}

	@Test
	public void theSchoolsFormChecksTheCityTheSchoolsAndTheDates() throws Exception {
		UpdateLiaisonManagerActivity update = Robolectric.buildActivity(UpdateLiaisonManagerActivity.class).setup().get();
		click(update, "添加学校");
		assertEquals("请选择省市进行筛选!", ShadowToast.getTextOfLatestToast());
		click(update, "保存");
		assertEquals("请选择要更新的学校!", ShadowToast.getTextOfLatestToast());
		update.findViewById(R.id.btn_city).performClick();
		assertNotNull(update.findViewById(R.id.btn_province).getAnimation());
		update.findViewById(R.id.tv_end).performClick();
		assertEquals("请选择开始日期!", ShadowToast.getTextOfLatestToast());
		pickDate(update.findViewById(R.id.tv_start), 2027, 0, 10);
		pickDate(update.findViewById(R.id.tv_end), 2027, 0, 9);
		assertEquals("结束日期不能小于开始日期!|", ShadowToast.getTextOfLatestToast() + "|" + texts(update, R.id.tv_end));

		TestSupport.waitUntil(() -> update.lists.size() == 9);
		update.findViewById(R.id.btn_province).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		update.findViewById(R.id.btn_city).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		popupList(null);
		pickDate(update.findViewById(R.id.tv_end), 2027, 0, 20);
		click(update, "保存");
		assertEquals("请选择要更新的学校!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookingsByStatusWithTheRatingsOfFinishedOnes() throws Exception {
		LiaisonOrdersListActivity list = Robolectric.buildActivity(LiaisonOrdersListActivity.class).setup().get();
		waitFirstRow(list, R.id.tv_id, "5001");
		ListView view = (ListView) list.findViewById(R.id.xzhuang_list);
		ListAdapter rows = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		View row = rows.getView(0, null, view);
		assertEquals("林小雨(13800000001)|北京大学|想学基础护肤", texts(row, R.id.tv_student, R.id.tv_school, R.id.tv_remark));
		assertEquals(View.VISIBLE, row.findViewById(R.id.relative_sure).getVisibility());

		list.findViewById(R.id.radioYJS).performClick();
		waitFirstRow(list, R.id.tv_id, "5005");
		row = rows.getView(1, null, view);
		assertEquals("5004|讲师：周老师|(非常好)|(很专业)|(收获非常大)|讲得很好，下次还约。", texts(row, R.id.tv_id, R.id.tv_lecturer_name,
				R.id.tv_td_tip, R.id.tv_zy_tip, R.id.tv_kc_tip, R.id.tv_student_content));
		assertEquals(View.GONE, row.findViewById(R.id.linear_checkComment).getVisibility());
		row.findViewById(R.id.linear_btn_checkComment).performClick();
		assertEquals(View.VISIBLE, rows.getView(1, null, view).findViewById(R.id.linear_checkComment).getVisibility());

		list.findViewById(R.id.radioYQX).performClick();
		waitFirstRow(list, R.id.tv_id, "5007");
	}

	@Test
	public void assignALecturerTimeAndAddressToAPendingBooking() throws Exception {
		LiaisonOrdersListActivity list = Robolectric.buildActivity(LiaisonOrdersListActivity.class).setup().get();
		waitFirstRow(list, R.id.tv_id, "5001");
		ListView view = (ListView) list.findViewById(R.id.xzhuang_list);
		ListAdapter rows = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		rows.getView(0, null, view).findViewById(R.id.btn_sure).performClick();
		ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		LiaisonOrdersDetailActivity assign = Robolectric.buildActivity(LiaisonOrdersDetailActivity.class, open.intent).setup().get();
		assertEquals("5001|林小雨|13800000001", texts(assign, R.id.tv_id, R.id.tv_student, R.id.tv_tel));
		TestSupport.waitUntil(() -> assign.teachers.size() == 3);
		assign.findViewById(R.id.btn_yueke).performClick();
		assertNotNull(assign.findViewById(R.id.relative_choose).getAnimation());
		assign.findViewById(R.id.relative_choose).performClick();
		popupList(null).performItemClick(null, 1, 0);
		assertEquals("吴老师", texts(assign, R.id.tv_type));
		Calendar when = nextMonth(20, 10, 30);
		pickTime(assign.findViewById(R.id.tv_upclasstime), when);
		((EditText) assign.findViewById(R.id.ed_upclassaddress)).setText("北京大学三教101");
		assign.findViewById(R.id.btn_yueke).performClick();
		TestSupport.waitUntil(assign::isFinishing);
		assertEquals("指派成功", ShadowToast.getTextOfLatestToast());
		JSONObject book = book("5001");
		assertEquals("2 2002 北京大学三教101 " + when.getTimeInMillis() / 1000, book.getString("status") + " "
				+ book.getString("lecturer_id") + " " + book.getString("address") + " " + book.getString("confirm_start"));

		shadowOf(list).receiveResult(open.intent, shadowOf(assign).getResultCode(), null);
		TestSupport.settle();
		assertEquals(0, rows.getCount());
		list.findViewById(R.id.radioYQR).performClick();
		waitFirstRow(list, R.id.tv_id, "5001");
	}

	@Test
	public void rescheduleOneConfirmedBookingAndCancelAnother() throws Exception {
		LiaisonOrdersListActivity list = Robolectric.buildActivity(LiaisonOrdersListActivity.class).setup().get();
		waitFirstRow(list, R.id.tv_id, "5001");
		list.findViewById(R.id.radioYQR).performClick();
		waitFirstRow(list, R.id.tv_id, "5003");
		LiaisonOrdersCancleActivity change = open(list, 1);
		assertEquals("讲师：周老师(13800000002)", texts(change, R.id.tv_lecturer_name));
		click(change, "改期");
		Calendar when = nextMonth(15, 9, 5);
		pickTime(change.findViewById(R.id.tv_upclasstime), when);
		click(change, "提交");
		TestSupport.waitUntil(change::isFinishing);
		assertEquals("上课时间已更改|" + when.getTimeInMillis() / 1000 + "|时间冲突", ShadowToast.getTextOfLatestToast() + "|"
				+ book("5002").getString("confirm_start") + "|" + book("5002").getString("reason"));

		LiaisonOrdersCancleActivity cancel = open(list, 0);
		click(cancel, "取消约课");
		click(cancel, "确定取消");
		assertNotNull(cancel.findViewById(R.id.relative_cancle).getAnimation());
		cancel.findViewById(R.id.relative_cancle).performClick();
		popupList(null).performItemClick(null, 1, 0);
		click(cancel, "确定取消");
		TestSupport.waitUntil(cancel::isFinishing);
		assertEquals("约课已取消|4|不想上了", ShadowToast.getTextOfLatestToast() + "|" + book("5003").getString("status") + "|"
				+ book("5003").getString("reason"));
		shadowOf(list).receiveResult(lastOpen, shadowOf(cancel).getResultCode(), null);
		waitFirstRow(list, R.id.tv_id, "5002");
	}

	@Test
	public void theCalendarCountsBookingsADayMonthByMonthAndOpensADay() throws Exception {
		LiaisonManagerActivity home = home();
		click(home, "课程表");
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		TestSupport.waitUntil(() -> "1|0".equals(texts(calendar, R.id.tv_waitCount, R.id.tv_confirmCount)));
		calendar.findViewById(R.id.calendarRight).performClick();
		Calendar next = nextMonth(12, 0, 0);
		TestSupport.waitUntil(() -> "0|2".equals(texts(calendar, R.id.tv_waitCount, R.id.tv_confirmCount)));
		assertEquals(next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1), texts(calendar, R.id.calendarCenter));
		calendar.findViewById(R.id.radiomonthafter).performClick();
		TestSupport.settle();

		CalendarView days = (CalendarView) calendar.findViewById(R.id.calendar);
		int index = nextMonth(1, 0, 0).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 11;
		float x = days.getWidth() / 7f * (index % 7 + 0.5f);
		float y = days.getHeight() / 6.5f * (index / 7 + 1);
		long t = SystemClock.uptimeMillis();
		days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		Intent day = shadowOf(calendar).getNextStartedActivity();
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(next.getTime()) + " 2",
				day.getStringExtra("day") + " " + day.getStringExtra("statusTxt"));
		LiaisonOrdersListCalendarActivity list = Robolectric.buildActivity(LiaisonOrdersListCalendarActivity.class, day).setup().get();
		waitFirstRow(list, R.id.tv_id, "5003");
		ListView view = (ListView) list.findViewById(R.id.xzhuang_list);
		assertEquals(2, ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount());
	}

	private LiaisonManagerActivity home() throws Exception {
		LiaisonManagerActivity home = Robolectric.buildActivity(LiaisonManagerActivity.class).setup().get();
		ListView schools = (ListView) home.findViewById(R.id.xzhuang_list_xiaoqu);
		TestSupport.waitUntil(() -> schools.getAdapter().getCount() == 2);
		assertEquals("北京大学", texts(schools.getAdapter().getView(0, null, schools), R.id.tv_txt));
		return home;
	}

	private Intent lastOpen;

	private LiaisonOrdersCancleActivity open(LiaisonOrdersListActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.xzhuang_list);
		view.performItemClick(null, position, 0);
		Intent intent = lastOpen = shadowOf(list).getNextStartedActivityForResult().intent;
		String id = ((Liaisonorder) intent.getSerializableExtra("Liaisonorder")).getId();
		LiaisonOrdersCancleActivity change = Robolectric.buildActivity(LiaisonOrdersCancleActivity.class, intent).setup().get();
		assertEquals(id, texts(change, R.id.tv_id));
		return change;
	}

	/** Day "day" of next month at hour:minute. */
	static Calendar nextMonth(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Opens the date picker of the field and sets the date. */
	public static void pickDate(View field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickTime(View field, Calendar when) {
		field.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
				when.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
		time.setHour(when.get(Calendar.HOUR_OF_DAY));
		time.setMinute(when.get(Calendar.MINUTE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONObject book(String id) throws Exception {
		JSONArray books = State.data().getJSONArray("lecturer_books");
		for (int i = 0; i < books.length(); i++) {
			if (books.getJSONObject(i).getString("id").equals(id)) {
				return books.getJSONObject(i);
			}
		}
		throw new AssertionError("no booking " + id);
	}
}
