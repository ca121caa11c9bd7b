/*
 * Robolectric tests of the account screens. They type into fields and click buttons by their label
 * through TestSupport, then check the results. setUp starts the server, clears the user and sets
 * CaldaDexApplication.LOGINTYPE to 1. Cases that set it to 0 take the first-start path, which
 * opens another screen and records a push binding on the server. Outcomes are confirmed by logging
 * in again through logIn and by reading verify codes, mails and bindings from State.data().
 * started waits for the next started Intent before a following screen is built from it.
 */
package com.caldadex.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.main.XZhuangMainViewpagerActivity;
import com.caldadex.activity.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Logging in, registering, member cards, forgotten and changed passwords. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		CaldaDexApplication.setUsers(null);
		// LOGINTYPE 1 matches what logIn uses: a successful login closes the login screen instead
		// of opening another.
		CaldaDexApplication.LOGINTYPE = 1;
	}

	@Test
	public void theFirstLoginBindsPushOpensTheRolesScreenAndComesBackNextStart() throws Exception {
		// LOGINTYPE 0 makes the login open MyCenterActivity and store a push binding of kind
		// "user" for user 1001.
		CaldaDexApplication.LOGINTYPE = 0;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.type(login, R.id.ed_user, "student");
		TestSupport.type(login, R.id.ed_pwd, "123456");
		TestSupport.click(login, "登录");
		assertEquals(MyCenterActivity.class.getName(), started(login).getComponent().getClassName());
		// The binding arrives after the screen change, so the test waits for it in the server
		// data.
		TestSupport.waitUntil(() -> binding("1001", "user") != null);

		// Clears the in-memory user. The home screen then starts nothing and still knows student,
		// so the login carries over to the next start.
		CaldaDexApplication.setUsers(null);
		XZhuangMainViewpagerActivity home = Robolectric.buildActivity(XZhuangMainViewpagerActivity.class).setup().get();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("student", CaldaDexApplication.getUsers().getUsername());
	}

	@Test
	public void loginChecksFieldsShowsTheServersMessageAndLeadsEachRoleOnItsWay() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.click(login, "登录");
		assertNotNull(login.findViewById(R.id.ed_user).getAnimation());
		assertFalse(logIn("student", "wrong"));
		assertEquals("用户名或密码错误!", ShadowToast.getTextOfLatestToast());
		// A phone number works as the user name, and this account has role 3.
		assertTrue(logIn("13800000003", "123456"));
		assertEquals("3", CaldaDexApplication.getUsers().getRole());

		CaldaDexApplication.LOGINTYPE = 0;
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.type(login, R.id.ed_user, "both");
		TestSupport.type(login, R.id.ed_pwd, "123456");
		TestSupport.click(login, "登录");
		// User both is sent to ChooseRoleActivity and gets a binding of kind "lecturer".
		assertEquals(ChooseRoleActivity.class.getName(), started(login).getComponent().getClassName());
		TestSupport.waitUntil(() -> binding("1004", "lecturer") != null);
	}

	@Test
	public void registerByPhoneWithTheSmsCodeOrByEmailAndLogIn() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TestSupport.type(register, R.id.ed_phone, "13900000009");
		TestSupport.clickForToast(register, "获取验证码", "验证码已发送!");
		// code reads the verify code the server stored for the phone, because no SMS can be
		// received.
		TestSupport.type(register, R.id.ed_validay, code("13900000009"));
		TestSupport.type(register, R.id.ed_pass, "abc123");
		TestSupport.type(register, R.id.ed_passagin, "abc123");
		TestSupport.click(register, "我已阅读并同意");
		TestSupport.click(register, "注册");
		assertEquals(MyCenterActivity.class.getName(), started(register).getComponent().getClassName());
		assertEquals("13900000009", CaldaDexApplication.getUsers().getUsername());
		// Logging in with the new password shows the account exists on the server and not only in
		// memory.
		assertTrue(logIn("13900000009", "abc123"));

		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The email form needs no verify code.
		TestSupport.click(register, "邮箱注册");
		TestSupport.type(register, R.id.ed_email, "new@campus.example");
		TestSupport.type(register, R.id.ed_pass, "mail123");
		TestSupport.type(register, R.id.ed_passagin, "mail123");
		TestSupport.click(register, "我已阅读并同意");
		TestSupport.click(register, "注册");
		assertEquals(MyCenterActivity.class.getName(), started(register).getComponent().getClassName());
		assertTrue(logIn("new@campus.example", "mail123"));
	}

	@Test
	public void registerRules() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TestSupport.type(register, R.id.ed_phone, "2390000000");
		// 2390000000 fails the phone format check, so no code is requested.
		TestSupport.clickForToast(register, "获取验证码", "手机格式不正确!");
		TestSupport.type(register, R.id.ed_phone, "13900000009");
		TestSupport.click(register, "注册");
		// Registering without a code animates the code field first.
		assertNotNull(register.findViewById(R.id.ed_validay).getAnimation());
		TestSupport.type(register, R.id.ed_validay, "000000");
		TestSupport.type(register, R.id.ed_pass, "abc123");
		TestSupport.type(register, R.id.ed_passagin, "abc124");
		// The checks go in this order: matching passwords, then the agreement box, then the code.
		// Each step fixes one field to reach the next check.
		TestSupport.clickForToast(register, "注册", "两次密码不一致!");
		TestSupport.type(register, R.id.ed_passagin, "abc123");
		TestSupport.clickForToast(register, "注册", "阅读并同意协议!");
		TestSupport.click(register, "我已阅读并同意");
		TestSupport.clickForToast(register, "注册", "验证码不正确!");
		TestSupport.click(register, "邮箱注册");
		TestSupport.type(register, R.id.ed_email, "student@campus.example");
		// An email that is already registered is refused.
		TestSupport.clickForToast(register, "注册", "该账号已注册!");
	}

	@Test
	public void activateAMemberCardAndCreateItsAccount() throws Exception {
		MemberCardActivity card = Robolectric.buildActivity(MemberCardActivity.class).setup().get();
		TestSupport.type(card, R.id.ed_membercard, "88880001");
		TestSupport.click(card, "下一步");
		// The activation screen is built from the Intent the first screen started, which carries
		// the card number.
		MemberCardJiHuoActivity jihuo = Robolectric.buildActivity(MemberCardJiHuoActivity.class, started(card)).setup().get();
		TestSupport.type(jihuo, R.id.ed_phone, "13900000008");
		TestSupport.clickForToast(jihuo, "获取验证码", "验证码已发送!");
		TestSupport.type(jihuo, R.id.ed_validay, code("13900000008"));
		TestSupport.type(jihuo, R.id.ed_pass, "card123");
		TestSupport.type(jihuo, R.id.ed_passagin, "card123");
		TestSupport.click(jihuo, "激活");
		assertEquals(MyCenterActivity.class.getName(), started(jihuo).getComponent().getClassName());
		// The new account takes the member level of card 88880001.
		assertEquals("金卡会员", CaldaDexApplication.getUsers().getMemberlevelname());
		// The card number itself works as a login name.
		assertTrue(logIn("88880001", "card123"));
		TestSupport.type(card, R.id.ed_membercard, "88880001");
		// The first screen is used again, and now the same card is refused as already activated.
		TestSupport.clickForToast(card, "下一步", "会员卡已激活!");
	}

	@Test
	public void memberCardRules() throws Exception {
		MemberCardActivity card = Robolectric.buildActivity(MemberCardActivity.class).setup().get();
		TestSupport.type(card, R.id.ed_membercard, "12345678");
		TestSupport.clickForToast(card, "下一步", "会员卡不存在!");
		MemberCardJiHuoActivity jihuo = Robolectric.buildActivity(MemberCardJiHuoActivity.class,
				new Intent().putExtra("card", "88880001")).setup().get();
		TestSupport.type(jihuo, R.id.ed_phone, "13900000008");
		TestSupport.type(jihuo, R.id.ed_validay, "000000");
		TestSupport.type(jihuo, R.id.ed_pass, "card123");
		TestSupport.type(jihuo, R.id.ed_passagin, "card124");
		TestSupport.clickForToast(jihuo, "激活", "两次密码不一致!");
		TestSupport.type(jihuo, R.id.ed_passagin, "card123");
		// 000000 was never issued, so once the passwords match the code is rejected.
		TestSupport.clickForToast(jihuo, "激活", "验证码不正确!");
	}

	@Test
	public void recoverThePasswordByPhone() throws Exception {
		ForgetPassword1Activity f1 = Robolectric.buildActivity(ForgetPassword1Activity.class).setup().get();
		// The user name goes into ed_phone. This user has a phone number, so the next screen is
		// the code screen.
		TestSupport.type(f1, R.id.ed_phone, "student");
		TestSupport.click(f1, "下一步");
		ForgetPassword2Activity f2 = Robolectric.buildActivity(ForgetPassword2Activity.class, started(f1)).setup().get();
		TestSupport.clickForToast(f2, "获取验证码", "验证码已发送!");
		// The code is looked up for 13800000001, the phone passed for student.
		TestSupport.type(f2, R.id.ed_validay, code("13800000001"));
		TestSupport.click(f2, "下一步");
		ForgetPassword3Activity f3 = Robolectric.buildActivity(ForgetPassword3Activity.class, started(f2)).setup().get();
		TestSupport.type(f3, R.id.ed_passnew, "reset1");
		TestSupport.type(f3, R.id.ed_passnewagine, "reset1");
		TestSupport.clickForToast(f3, "确定", "密码重置成功!");
		assertEquals(LoginActivity.class.getName(), started(f3).getComponent().getClassName());
		// After the reset the old password no longer works.
		assertFalse(logIn("student", "123456"));
		assertTrue(logIn("student", "reset1"));
	}

	@Test
	public void recoverThePasswordByEmail() throws Exception {
		// Clearing the first user's phone sends recovery to the email screen instead.
		State.data().getJSONArray("users").getJSONObject(0).put("phone", "");
		ForgetPassword1Activity f1 = Robolectric.buildActivity(ForgetPassword1Activity.class).setup().get();
		TestSupport.type(f1, R.id.ed_phone, "student");
		TestSupport.click(f1, "下一步");
		Intent next = started(f1);
		assertEquals(ForgetPasswordSendEmailActivity.class.getName(), next.getComponent().getClassName());
		ForgetPasswordSendEmailActivity mail = Robolectric.buildActivity(ForgetPasswordSendEmailActivity.class, next).setup().get();
		TestSupport.clickForToast(mail, "发送邮件", "新密码已发送至您的邮箱!");
		assertEquals(LoginActivity.class.getName(), started(mail).getComponent().getClassName());
		JSONArray mails = State.data().getJSONArray("mails");
		JSONObject sent = mails.getJSONObject(mails.length() - 1);
		assertEquals("student@campus.example", sent.getString("to"));
		assertFalse(logIn("student", "123456"));
		// The new password is taken from the mail record the server stored.
		assertTrue(logIn("student", sent.getString("password")));
	}

	@Test
	public void recoveryRules() throws Exception {
		ForgetPassword1Activity f1 = Robolectric.buildActivity(ForgetPassword1Activity.class).setup().get();
		TestSupport.type(f1, R.id.ed_phone, "nobody");
		TestSupport.clickForToast(f1, "下一步", "用户不存在!");
		// Supplies directly the extras the first screen would pass, so the second and third
		// screens are tested on their own.
		Intent extras = new Intent().putExtra("info", "13800000001").putExtra("username", "student")
				.putExtra("check_type", "phone").putExtra("userid", "1001");
		ForgetPassword2Activity f2 = Robolectric.buildActivity(ForgetPassword2Activity.class, extras).setup().get();
		TestSupport.type(f2, R.id.ed_validay, "000000");
		TestSupport.clickForToast(f2, "下一步", "验证码不正确!");
		ForgetPassword3Activity f3 = Robolectric.buildActivity(ForgetPassword3Activity.class,
				extras.putExtra("verify", "000000")).setup().get();
		TestSupport.type(f3, R.id.ed_passnew, "reset1");
		TestSupport.type(f3, R.id.ed_passnewagine, "reset2");
		TestSupport.clickForToast(f3, "确定", "两次密码不一致!");
		TestSupport.type(f3, R.id.ed_passnewagine, "reset1");
		// The verify extra 000000 was never issued, so the last step fails on the code once the
		// passwords match.
		TestSupport.clickForToast(f3, "确定", "验证码不正确!");
	}

	@Test
	public void changeThePassword() throws Exception {
		TestSupport.loginAs("1001");
		UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		TestSupport.type(update, R.id.ed_passold, "wrong");
		TestSupport.type(update, R.id.ed_passnew, "654321");
		TestSupport.type(update, R.id.ed_passnewagine, "654320");
		// Mismatched new passwords are caught before the old password is checked.
		TestSupport.clickForToast(update, "确认修改", "新密码不一致!");
		TestSupport.type(update, R.id.ed_passnewagine, "654321");
		TestSupport.clickForToast(update, "确认修改", "原密码不正确!");
		TestSupport.type(update, R.id.ed_passold, "123456");
		TestSupport.clickForToast(update, "确认修改", "密码修改成功!");
		assertTrue(update.isFinishing());
		assertFalse(logIn("student", "123456"));
		assertTrue(logIn("student", "654321"));
	}

	/** Logs in from a screen other than the start: true when the user is saved and the screen closes. */
	private static boolean logIn(String user, String pwd) throws Exception {
		// Forces LOGINTYPE 1 so a successful login closes the screen. It stays 1 for the rest of
		// the case.
		CaldaDexApplication.LOGINTYPE = 1;
		// Clears earlier toasts so the wait below ends on this attempt's reply and not on an older
		// message.
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Removes any saved user first, so a saved entry afterwards can only come from this login.
		Utils.deleteToSP(login, "Users");
		TestSupport.type(login, R.id.ed_user, user);
		TestSupport.type(login, R.id.ed_pwd, pwd);
		TestSupport.click(login, "登录");
		// Waits for either outcome: a saved user on success or any toast on failure.
		TestSupport.waitUntil(() -> Utils.getFromSP(login, "Users", "Users") != null || ShadowToast.getTextOfLatestToast() != null);
		// Success needs both the saved user and a finishing screen.
		return Utils.getFromSP(login, "Users", "Users") != null && login.isFinishing();
	}

	private static JSONObject binding(String userid, String kind) throws Exception {
		JSONArray bindings = State.data().optJSONArray("push_bindings");
		// A missing push_bindings array counts as no binding.
		for (int i = 0; bindings != null && i < bindings.length(); i++) {
			JSONObject b = bindings.getJSONObject(i);
			if (b.optString("userid").equals(userid) && b.optString("kind").equals(kind)) {
				return b;
			}
		}
		return null;
	}

	/** The code the replacement server keeps for the phone (no SMS is sent). */
	private static String code(String phone) throws Exception {
		JSONArray codes = State.data().getJSONArray("verify_codes");
		// Searches from the end so the newest code for the phone wins when several were sent.
		for (int i = codes.length() - 1; i >= 0; i--) {
			if (codes.getJSONObject(i).getString("phone").equals(phone)) {
				return codes.getJSONObject(i).getString("verify");
			}
		}
		// Reaching this line means no code was stored for the phone.
		throw new AssertionError("no code for " + phone);
	}

	private static Intent started(Activity activity) throws Exception {
		// peek leaves the Intent queued, so the get below returns the same one. Waiting covers
		// screens that start only after a server reply.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
