/*
 * Checks the push path. The receiver's bind callback stores the push ids in shared preferences,
 * and login then sends them to the server. A pushed message picks the screen to open and the
 * status each screen's filter starts on. The pushed JSON is held on the application through
 * setPushJosn and getPushJosn, so each test sets it right before building the screen it should
 * affect. button() searches a view tree for a Button by its text.
 */
package com.caldadex.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.caldadex.activity.CalendarActivity;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.utils.Utils;
import com.caldadex.activity.yueke.YuekeTest;
import com.caldadex.teacher.TeacherOrdersListActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The Robolectric application, used as context for the receiver, for preferences and for
	 * started-activity checks.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theIdsOfThePushBindGoWithTheLogin() throws Exception {
		// The bind delivery is idled on the main looper before the two preference keys are read.
		FrontiaPushMessageReceiver.deliverBind(app, "push-user-7", "push-channel-9");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("push-channel-9", Utils.getFromSP(app, "Push_info", "PushChannelid_info"));
		assertEquals("push-user-7", Utils.getFromSP(app, "Push_info", "PushUserid_info"));

		// LOGINTYPE is a static field, so it is set here before the login screen is built.
		CaldaDexApplication.LOGINTYPE = 0;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_user)).setText("student");
		((EditText) login.findViewById(R.id.ed_pwd)).setText("123456");
		// The login button has to be found by its text inside lay_content.
		button(login.findViewById(R.id.lay_content), "登录").performClick();
		// The binding reaches the server asynchronously, so the test waits until the array exists
		// and is non-empty before reading entry 0.
		TestSupport.waitUntil(() -> State.data().optJSONArray("push_bindings") != null
				&& State.data().getJSONArray("push_bindings").length() > 0);
		JSONObject binding = State.data().getJSONArray("push_bindings").getJSONObject(0);
		assertEquals("1001", binding.getString("userid"));
		assertEquals("push-channel-9", binding.getString("channel_id"));
		assertEquals("push-user-7", binding.getString("user_id"));
	}

	@Test
	public void aPushMessageOpensTheScreenItNamesWhichShowsIt() throws Exception {
		TestSupport.loginAs("1001");
		// A message naming MyOrderListActivity with status 3 makes the application start that
		// screen.
		FrontiaPushMessageReceiver.deliverMessage(app, new JSONObject().put("activity", "MyOrderListActivity")
				.put("status", "3").put("content", "您的订单已发货").toString());
		shadowOf(Looper.getMainLooper()).idle();
		Intent pushed = shadowOf(app).getNextStartedActivity();
		assertEquals(MyOrderListActivity.class.getName(), pushed.getComponent().getClassName());
		MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class, pushed).setup().get();
		// Status 3 selects the matching filter label, and the pushed content appears as a toast.
		assertEquals("待发货", ((Button) orders.findViewById(R.id.btn_top_right)).getText().toString());
		assertEquals("您的订单已发货", ShadowToast.getTextOfLatestToast());
		// Opening the screen empties the stored push JSON, so a later screen does not apply it
		// again.
		assertEquals("", CaldaDexApplication.getApplication().getPushJosn());

		// Each screen's filter or tab shows the pushed status whose rows it lists.
		CaldaDexApplication.getApplication().setPushJosn("{\"status\":\"1\"}");
		// The JSON is set again before each build, since the order screen above showed that a
		// screen opened from a push empties it.
		MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
		assertEquals("已使用", ((Button) coupons.findViewById(R.id.btn_top_right)).getText().toString());
		CaldaDexApplication.getApplication().setPushJosn("{\"status\":\"1\"}");
		MyCastryoutActivity trials = Robolectric.buildActivity(MyCastryoutActivity.class).setup().get();
		assertEquals("审核通过", ((Button) trials.findViewById(R.id.btn_top_right)).getText().toString());
		// The teacher order list belongs to user 1002, so the login changes first. Status 1 must
		// check its radio and load booking 5004 first.
		TestSupport.loginAs("1002");
		CaldaDexApplication.getApplication().setPushJosn("{\"status\":\"1\"}");
		TeacherOrdersListActivity lessons = Robolectric.buildActivity(TeacherOrdersListActivity.class).setup().get();
		assertTrue(((RadioButton) lessons.findViewById(R.id.radioYQR)).isChecked());
		YuekeTest.waitFirstRow(lessons, R.id.tv_id, "5004");
		// On the calendar, status 2 checks the month-after radio.
		CaldaDexApplication.getApplication().setPushJosn("{\"status\":\"2\"}");
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		assertTrue(((RadioButton) calendar.findViewById(R.id.radiomonthafter)).isChecked());
	}

	@Test
	public void aPushedStatusPastTheFiltersKeepsTheFirst() throws Exception {
		TestSupport.loginAs("1001");
		// Three screens are paired with their first filter labels. Status 3 is beyond these
		// filters, so each screen keeps its first label.
		List<Class<? extends Activity>> screens = Arrays.asList(MyCouponsActivity.class, MyCastryoutActivity.class,
				MyYueKeListsActivity.class);
		String[] firsts = { "未使用", "审核中", "已确认" };
		for (int i = 0; i < firsts.length; i++) {
			// This is set inside the loop because a built screen may empty the stored JSON.
			CaldaDexApplication.getApplication().setPushJosn("{\"status\":\"3\"}");
			Activity screen = Robolectric.buildActivity(screens.get(i)).setup().get();
			assertEquals(firsts[i], ((Button) screen.findViewById(R.id.btn_top_right)).getText().toString());
		}
	}

	@Test
	public void aPushNamingNoScreenOpensNothingAndAnyFlagOpensANamedOne() throws Exception {
		// checkActivities(true) makes starting an activity that cannot be resolved fail instead of
		// being recorded.
		shadowOf(app).checkActivities(true);
		FrontiaPushMessageReceiver.deliverMessage(app, new JSONObject().put("activity", "NoticeActivity").toString());
		shadowOf(Looper.getMainLooper()).idle();
		// A message naming a screen the receiver does not open starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		CaldaDexApplication.getApplication().setPushJosn(new JSONObject().put("activity", "MyCouponsActivity").toString());
		// Called directly with flag 1, pushActivity still opens the screen named in the stored
		// JSON.
		CaldaDexApplication.getApplication().pushActivity(1);
		assertEquals(MyCouponsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A depth-first search that returns the first Button whose text matches exactly, or null. A
	 * view that is not a ViewGroup ends the loop at once because the instanceof check fails.
	 */
	private static View button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
