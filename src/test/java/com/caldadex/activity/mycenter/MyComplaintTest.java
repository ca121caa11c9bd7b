package com.caldadex.activity.mycenter;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyComplaintTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void myComplaintsShowWithTheirStatus() throws Exception {
		TestSupport.loginAs("1001");
		MyComplaintActivity mine = Robolectric.buildActivity(MyComplaintActivity.class).setup().get();
		TestSupport.waitUntil(() -> MyCastryoutTest.rows(mine).getCount() == 1);
		View row = MyCastryoutTest.row(mine, 0);
		assertEquals("已受理|周老师|2001| 讲师迟到|上课迟到了二十分钟。", MyCastryoutTest.text(row, R.id.tv_status) + "|"
				+ MyCastryoutTest.text(row, R.id.tv_tname) + "|" + MyCastryoutTest.text(row, R.id.tv_bookid) + "|"
				+ MyCastryoutTest.text(row, R.id.tv_reason) + "|" + MyCastryoutTest.text(row, R.id.tv_content));
	}
}
