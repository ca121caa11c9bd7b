/*
 * Covers the personal centre, personal data, settings, log-out and role choice against the
 * server's State data. setUp resets the static user, login type and tag on CaldaDexApplication,
 * since statics persist between tests in the same run. opens() clicks a button by its text and
 * returns the class name of the activity started, so the menu tables pair each label with its
 * expected screen by index. code() reads the newest verify code the server recorded, and text()
 * reads a TextView by id.
 */
package com.caldadex.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.about.AboutActivity;
import com.caldadex.activity.about.FeedBackActivity;
import com.caldadex.activity.about.RegisterTreatyActivity;
import com.caldadex.activity.about.YinsiActivity;
import com.caldadex.activity.main.HelpActivity;
import com.caldadex.activity.main.tehuiguan.ExperienceMyListActivity;
import com.caldadex.activity.utils.Utils;
import com.caldadex.liaisonmanger.LiaisonManagerActivity;
import com.caldadex.teacher.TeacherMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;

/** The personal centre, personal data, settings, log-out and the role choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Clearing the user first stops an earlier login from carrying over. tag starts at 0 and
		// is checked for 1 after the settings pages open.
		CaldaDexApplication.setUsers(null);
		CaldaDexApplication.LOGINTYPE = 1;
		CaldaDexApplication.tag = 0;
	}

	@Test
	public void thePersonalCentreShowsTheAccountAndOpensItsScreens() throws Exception {
		TestSupport.loginAs("1001");
		MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		// Account values arrive from the server after setup, so the test waits on the balance
		// before reading the other fields.
		TestSupport.waitUntil(() -> "128.50".equals(text(center, R.id.tv_money)));
		assertEquals("320", text(center, R.id.tv_point));
		assertEquals("50.00", text(center, R.id.tv_stockpile));
		assertEquals("student", text(center, R.id.tv_username));
		assertEquals("普通会员", text(center, R.id.tv_memberlevelname));
		String[] buttons = { "我的订单", "我的优惠券", "我的收藏", "我的心得", "我的试用", "我的约课", "约课奖励", "我的投诉", "讲师绑定", "设置" };
		Class<?>[] screens = { MyOrderListActivity.class, MyCouponsActivity.class, MyShouChangActivity.class,
				ExperienceMyListActivity.class, MyCastryoutActivity.class, MyYueKeListsActivity.class,
				MyYueKeJiangLiListsActivity.class, MyComplaintActivity.class, MyRelationLecturerActivity.class,
				SettingActivity.class };
		// buttons and screens are parallel arrays whose index i must match. The label is the
		// assertion message, so a failure names the button.
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(buttons[i], screens[i].getName(), opens(center, buttons[i]));
		}
	}

	@Test
	public void editPersonalDataWithANewPhoneAndItsSmsCode() throws Exception {
		// Users entry 2 is the account the test logs in as, 1003. Blanking its phone makes the
		// number typed below a new one for it.
		State.data().getJSONArray("users").getJSONObject(2).put("phone", "");
		TestSupport.loginAs("1003");
		MyPersonInfoActivity info = Robolectric.buildActivity(MyPersonInfoActivity.class).setup().get();
		TestSupport.waitUntil(() -> "liaison".equals(text(info, R.id.tv_username)));
		assertEquals("liaison@campus.example", text(info, R.id.ed_email));
		// For this account, which already has an email, the email field is read-only.
		assertFalse(info.findViewById(R.id.ed_email).isEnabled());
		TestSupport.type(info, R.id.ed_nickname, "阿刚");
		TestSupport.type(info, R.id.ed_phone, "13900000007");
		TestSupport.clickForToast(info, "获取验证码", "验证码已发送!");
		// The code typed is the newest verify_codes entry, which is the one just sent.
		TestSupport.type(info, R.id.ed_validay, code("13900000007"));
		TestSupport.clickForToast(info, "保存", "保存成功!");
		assertTrue(info.isFinishing());
		JSONObject user = State.data().getJSONArray("users").getJSONObject(2);
		assertEquals("阿刚", user.getString("nickname"));
		assertEquals("13900000007", user.getString("phone"));
		assertEquals("1", user.getString("gender"));
	}

	@Test
	public void personalDataRules() throws Exception {
		// Entry 0 is user 1001. With both phone and email blank, each save check below is reached
		// in turn.
		JSONObject seeded = State.data().getJSONArray("users").getJSONObject(0);
		seeded.put("phone", "").put("email", "");
		TestSupport.loginAs("1001");
		MyPersonInfoActivity info = Robolectric.buildActivity(MyPersonInfoActivity.class).setup().get();
		TestSupport.waitUntil(() -> "student".equals(text(info, R.id.tv_username)));
		TestSupport.type(info, R.id.ed_phone, "13800000002");
		// A phone number already held by another user is refused before any code is sent.
		TestSupport.clickForToast(info, "获取验证码", "该手机号已被使用!");
		TestSupport.type(info, R.id.ed_phone, "13900000007");
		// The checks come in this order: a missing code, then a wrong code, then, once the phone
		// is cleared, a required email.
		TestSupport.clickForToast(info, "保存", "请输入验证码!");
		TestSupport.type(info, R.id.ed_validay, "000000");
		TestSupport.clickForToast(info, "保存", "验证码不正确!");
		TestSupport.type(info, R.id.ed_phone, "");
		TestSupport.clickForToast(info, "保存", "请输入邮箱!");
		TestSupport.type(info, R.id.ed_email, "me@campus.example");
		TestSupport.type(info, R.id.ed_nickname, "");
		// An empty nickname makes save animate that field instead of sending, and the seeded email
		// stays blank.
		TestSupport.click(info, "保存");
		assertNotNull(info.findViewById(R.id.ed_nickname).getAnimation());
		assertEquals("", seeded.getString("email"));
	}

	@Test
	public void settingsCheckTheVersionSendFeedbackAndOpenTheirPages() throws Exception {
		TestSupport.loginAs("1001");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The version check reports the app is already current and opens no screen.
		TestSupport.clickForToast(setting, "版本更新", "当前已是最新版本!");
		String[] buttons = { "个人信息", "修改密码", "常用地址", "隐私协议", "注册协议", "关于", "意见反馈", "使用引导" };
		Class<?>[] screens = { MyPersonInfoActivity.class, UpdatePasswordActivity.class, AddressLsitActivity.class,
				YinsiActivity.class, RegisterTreatyActivity.class, AboutActivity.class, FeedBackActivity.class,
				HelpActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(buttons[i], screens[i].getName(), opens(setting, buttons[i]));
		}
		// After the pages are opened from settings, the static tag reads 1.
		assertEquals(1, CaldaDexApplication.tag);

		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// An empty feedback submit animates the content box instead of sending.
		TestSupport.click(feedback, "提交");
		assertNotNull(feedback.findViewById(R.id.edittext_feed_content).getAnimation());
		TestSupport.type(feedback, R.id.edittext_feed_content, "希望增加夜间配送");
		TestSupport.type(feedback, R.id.edittext_contacts, "13800000001");
		// clickForToast clicks and waits for the given toast. After success the screen finishes
		// and the server's first feedback entry holds the content.
		TestSupport.clickForToast(feedback, "提交", "感谢您的反馈!");
		assertTrue(feedback.isFinishing());
		JSONObject sent = State.data().getJSONArray("feedback").getJSONObject(0);
		assertEquals("希望增加夜间配送", sent.getString("content"));
	}

	@Test
	public void logOutUnbindsPushAndForgetsTheSavedUser() throws Exception {
		// Log-out is checked for a plain user and a lecturer, each seeded with one push binding of
		// the matching kind.
		String[][] cases = { { "1001", "user" }, { "1002", "lecturer" } };
		for (String[] c : cases) {
			State.data().put("push_bindings", new JSONArray().put(new JSONObject().put("userid", c[0]).put("kind", c[1])));
			TestSupport.loginAs(c[0]);
			SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
			TestSupport.click(setting, "退出登录");
			// Log-out removes the server binding, clears the saved Users preference and nulls the
			// static user.
			TestSupport.waitUntil(() -> State.data().getJSONArray("push_bindings").length() == 0);
			assertNull(Utils.getFromSP(setting, "Users", "Users"));
			assertNull(CaldaDexApplication.getUsers());
		}
	}

	@Test
	public void aRoleFourUserChoosesLiaisonManagerOrLecturer() throws Exception {
		// User 1004 may pick either role. A pick finishes the chooser, so a fresh chooser is built
		// for the second pick.
		TestSupport.loginAs("1004");
		ChooseRoleActivity choose = Robolectric.buildActivity(ChooseRoleActivity.class).setup().get();
		assertEquals(LiaisonManagerActivity.class.getName(), opens(choose, "联络员"));
		assertTrue(choose.isFinishing());
		choose = Robolectric.buildActivity(ChooseRoleActivity.class).setup().get();
		assertEquals(TeacherMainActivity.class.getName(), opens(choose, "讲师"));
	}

	/**
	 * getNextStartedActivity consumes the intent, so each call sees only the activity its own
	 * click started.
	 */
	private static String opens(Activity activity, String button) {
		TestSupport.click(activity, button);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static String code(String phone) throws Exception {
		JSONArray codes = State.data().getJSONArray("verify_codes");
		return codes.getJSONObject(codes.length() - 1).getString("verify");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
