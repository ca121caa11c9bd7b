/*
 * Checks the review list screens under Robolectric, seeding reviews into the stub's JSON state in
 * the shape the app stores them. setUp adds three reviews: two for goods 105 and one for goods
 * 101. Tests open the list for one goods, the hall's list of all reviews, or the sun-shop screen,
 * then wait for an exact row count. The lists show the newest first and load page by page, with
 * six rows on the first page in these tests and the next page fetched when scrolling stops at the
 * bottom.
 */
package com.caldadex.activity.main.tehuiguan;

import static com.caldadex.activity.main.tehuiguan.DealsHallTest.list;
import static com.caldadex.activity.main.tehuiguan.DealsHallTest.row;
import static com.caldadex.activity.main.tehuiguan.DealsHallTest.rows;
import static com.caldadex.activity.main.tehuiguan.DealsHallTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.main.sunshop.SunShopActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExperienceListTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		CaldaDexApplication.setUsers(null);
		// 心得如 saveComment 所存
		review("1001", "105", "哑光口红 #01", "颜色很正，不拔干。", "2025-03-01 10:00", 2);
		review("1001", "101", "保湿补水面霜", "冬天用刚好。", "2025-03-02 11:00", 1);
		review("1002", "105", "哑光口红 #01", "持久度一般。", "2025-03-03 12:00", 0);
	}

	@Test
	public void theReviewsOfOneGoodsShowNewestFirstAndAPictureOpensFullScreen() throws Exception {
		// Goods 105 has two reviews: the newer one by user 1002 without pictures, then the older
		// one by user 1001 with two.
		ExperienceListActivity reviews = reviews(new Intent().putExtra("goods", "105"), 2);
		View newest = row(reviews, 0);
		assertEquals("lecturer|持久度一般。|2025-03-03 12:00", text(newest, R.id.tv_user) + "|"
				+ text(newest, R.id.tv_content) + "|" + text(newest, R.id.tv_time));
		assertEquals(View.GONE, newest.findViewById(R.id.linear_images).getVisibility());
		LinearLayout images = (LinearLayout) row(reviews, 1).findViewById(R.id.linear_images);
		assertEquals(2, images.getChildCount());
		images.getChildAt(1).performClick();
		ImageDialogActivity viewer = Robolectric
				.buildActivity(ImageDialogActivity.class, shadowOf(reviews).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Clicking the second picture opens the viewer on index 1 of both pictures.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void theHallAndTheSunShopShowEveryonesReviewsPageByPage() throws Exception {
		// Four more reviews bring the total to seven; the newest is "第3条" and the first page holds
		// six.
		for (int i = 0; i < 4; i++) {
			review("1001", "110", "滋润护手霜", "第" + i + "条", "2025-03-0" + (4 + i) + " 09:00", 0);
		}
		TeHuiGuanActivity hall = Robolectric.buildActivity(TeHuiGuanActivity.class).setup().get();
		hall.ExperienceList(null);
		ExperienceListActivity all = reviews(shadowOf(hall).getNextStartedActivity(), 6);
		assertEquals("第3条", text(row(all, 0), R.id.tv_content));
		ListView list = list(all);
		list.setSelection(list.getCount() - 1);
		TestSupport.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The scroll listener is called directly with the idle state once the last row is visible;
		// the next page brings the seventh row, the oldest seeded review.
		all.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitUntil(() -> rows(all).getCount() == 7);
		assertEquals("颜色很正，不拔干。", text(row(all, 6), R.id.tv_content));

		hall.sunshop(null);
		Intent open = shadowOf(hall).getNextStartedActivity();
		assertEquals(SunShopActivity.class.getName(), open.getComponent().getClassName());
		// The sun-shop screen is a subclass and shows the same first page of six under its own
		// title.
		SunShopActivity sunshop = (SunShopActivity) reviews(open, 6);
		assertEquals("晒单", text(sunshop.findViewById(R.id.lay_title), R.id.txt_top_title));
		TestSupport.waitUntil(() -> sunshop.findViewById(R.id.linear_bar) != null);
	}

	private static ExperienceListActivity reviews(Intent intent, int count) throws Exception {
		// buildActivity needs the concrete class, so it is taken from the intent's component; an
		// intent without a component opens the base screen.
		Class<? extends ExperienceListActivity> screen = intent.getComponent() != null
				&& intent.getComponent().getClassName().equals(SunShopActivity.class.getName()) ? SunShopActivity.class
						: ExperienceListActivity.class;
		ExperienceListActivity reviews = Robolectric.buildActivity(screen, intent).setup().get();
		// The wait is for an exact count, so the caller states whether it expects the first page
		// or the whole list.
		TestSupport.waitUntil(() -> rows(reviews).getCount() == count);
		return reviews;
	}

	private static void review(String userid, String goodsId, String goodsname, String content, String time, int pics)
			throws Exception {
		// The comments array is created on first use.
		JSONArray comments = State.data().optJSONArray("comments");
		if (comments == null) {
			State.data().put("comments", comments = new JSONArray());
		}
		JSONArray urls = new JSONArray();
		for (int i = 1; i <= pics; i++) {
			// Each URL is built from the stub's picture base, the new comment's id (length + 1)
			// and the picture index. For example, the first seeded review with 2 pictures gets
			// comment/1_1.jpg and comment/1_2.jpg.
			urls.put(StubServer.pictures() + "comment/" + (comments.length() + 1) + "_" + i + ".jpg");
		}
		// User 1001 is named "student" and any other user "lecturer"; rank and agree count are
		// fixed.
		comments.put(new JSONObject().put("commentid", String.valueOf(comments.length() + 1)).put("userid", userid)
				.put("username", userid.equals("1001") ? "student" : "lecturer").put("goods_id", goodsId).put("goodsname", goodsname)
				.put("content", content).put("rank", "5").put("numsagree", "0").put("time", time).put("pics", urls));
	}
}
