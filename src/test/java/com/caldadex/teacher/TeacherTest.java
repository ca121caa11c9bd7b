/*
 * Robolectric tests of the lecturer screens, run against the stub server with user 1002 logged in.
 * They check the home earnings and logout, the booking tabs with their ratings, how a stored push
 * picks the opening tab, and the royalty order list. The royalty list is checked for its date
 * range rules and its paging on scroll. Date dialogs are filled with pickDate from the liaison
 * tests.
 */
package com.caldadex.teacher;

import static com.caldadex.activity.TestSupport.waitUntil;
import static com.caldadex.activity.yueke.YuekeTest.click;
import static com.caldadex.activity.yueke.YuekeTest.rows;
import static com.caldadex.activity.yueke.YuekeTest.texts;
import static com.caldadex.activity.yueke.YuekeTest.waitFirstRow;
import static com.caldadex.liaisonmanger.LiaisonTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.yueke.YuekeTest;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeacherTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.loginAs("1002");
	}

	@Test
	public void theLecturerHomeShowsEarningsAndLogsOut() throws Exception {
		TeacherMainActivity home = buildActivity(TeacherMainActivity.class).setup().get();
		// The amounts load asynchronously; once the total shows, the other figures are read
		// without more waiting.
		waitUntil(() -> "￥ 96.70".equals(texts(home, R.id.tv_total)));
		assertEquals("￥ 28.70|￥ 15.00|2", texts(home, R.id.tv_today, R.id.tv_yesterday, R.id.tv_classnum));
		// relative_class opens the lecturer's booking list.
		home.findViewById(R.id.relative_class).performClick();
		assertEquals(TeacherOrdersListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The top right button logs out, clearing the users and finishing the home.
		home.findViewById(R.id.btn_top_right).performClick();
		assertNull(CaldaDexApplication.getUsers());
		assertTrue(home.isFinishing());
	}

	@Test
	public void myBookingsUpcomingAndFinishedWithRatings() throws Exception {
		// 5005 is finished but not rated yet: its scores are empty.
		YuekeTest.row("lecturer_books", "id", "5005").put("tdscore", "").put("zyscore", "").put("kcscore", "");
		TeacherOrdersListActivity list = buildActivity(TeacherOrdersListActivity.class).setup().get();
		// The first tab is led by 5002, and radioYQR switches to a list led by 5004.
		waitFirstRow(list, R.id.tv_id, "5002");
		list.findViewById(R.id.radioYQR).performClick();
		waitFirstRow(list, R.id.tv_id, "5004");
		ListView view = (ListView) list.findViewById(R.id.xzhuang_list);
		ListAdapter rows = rows(view);
		assertEquals("(非常好)|(很专业)|(收获非常大)|讲得很好，下次还约。", texts(rows.getView(0, null, view), R.id.tv_td_tip,
				R.id.tv_zy_tip, R.id.tv_kc_tip, R.id.tv_student_content));
		// Even with its scores emptied above, 5005 still shows a tip text.
		assertEquals("5005|宿舍集体报名|(较差)", texts(rows.getView(1, null, view), R.id.tv_id, R.id.tv_remark, R.id.tv_td_tip));
	}

	@Test
	public void aPushWithAServerStatusOpensTheUpcomingTab() throws Exception {
		// A push with status 3 must open the list with radioDQR checked, and that list starts with
		// 5002.
		CaldaDexApplication.getApplication().setPushJosn("{\"status\":\"3\",\"content\":\"课程已结束\"}");
		TeacherOrdersListActivity list = buildActivity(TeacherOrdersListActivity.class).setup().get();
		assertTrue(((RadioButton) list.findViewById(R.id.radioDQR)).isChecked());
		waitFirstRow(list, R.id.tv_id, "5002");
	}

	@Test
	public void royaltyOrdersOfACheckedDateRangePageByPage() throws Exception {
		TeacherMainActivity home = buildActivity(TeacherMainActivity.class).setup().get();
		waitUntil(() -> "￥ 96.70".equals(texts(home, R.id.tv_total)));
		click(home, "业绩统计");
		OrderRoyaltyActivity royalty = buildActivity(OrderRoyaltyActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// Before any query the sum matches the home total.
		assertEquals("￥96.70", texts(royalty, R.id.tv_sum));
		// The end date won't open before a start date is set.
		royalty.findViewById(R.id.ed_end).performClick();
		assertEquals("请选择开始日期!", getTextOfLatestToast());

		// The range runs from 30 days before the test runs to the day after it.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -30);
		Calendar to = Calendar.getInstance();
		to.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(royalty.findViewById(R.id.ed_start), from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		// An end date in 2020 is earlier than the start chosen above, so it is rejected and the
		// field stays empty.
		pickDate(royalty.findViewById(R.id.ed_end), 2020, 0, 1);
		assertEquals("结束日期不能小于开始日期!|", getTextOfLatestToast() + "|" + texts(royalty, R.id.ed_end));
		pickDate(royalty.findViewById(R.id.ed_end), to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
		click(royalty, "查询");
		ListView view = (ListView) royalty.findViewById(R.id.xzhuang_list);
		ListAdapter rows = rows(view);
		// The first page holds five rows, and the sum changes to the queried range's total.
		waitUntil(() -> rows.getCount() == 5 && "￥91.70".equals(texts(royalty, R.id.tv_sum)));
		assertEquals("O9002|￥ 88.00", texts(rows.getView(0, null, view), R.id.tv_ordernum, R.id.tv_final_amount));

		// Selecting the last row and then reporting an idle scroll state asks for the next page,
		// which adds a sixth row, O9006.
		view.setSelection(rows.getCount() - 1);
		TestSupport.settle();
		royalty.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> rows.getCount() == 6);
		assertEquals("O9006", texts(rows.getView(5, null, view), R.id.tv_ordernum));
	}
}
