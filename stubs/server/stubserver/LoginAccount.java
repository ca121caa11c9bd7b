/* Replacement server location cas/index/login: accounts (login, register, member cards, password reset and change, profile, panel, feedback). */
package stubserver;

import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAccount {

	/** The user name, phone or e-mail with its password; the result is the user without the password. */
	public String login(Map<String, String> request) throws JSONException {
		JSONObject user = account(request.get("user"));
		if (user == null || !user.optString("password").equals(request.get("pwd"))) {
			return State.fail("1", "用户名或密码错误!");
		}
		return State.ok(result(user));
	}

	/** A new student by phone (with the SMS code) or by e-mail; logged in at once. */
	public String register(Map<String, String> request) throws JSONException {
		String type = request.get("type");
		String name = request.get("username");
		if ("mobile".equals(type) ? !name.matches("1\\d{10}") : !name.contains("@")) {
			return State.fail("1", "mobile".equals(type) ? "手机号码格式不正确!" : "邮箱格式不正确!");
		}
		if ("mobile".equals(type) && !AdvertAccount.checkCode(name, request.get("verify"))) {
			return State.fail("2", "验证码不正确!");
		}
		String bad = checkPassword(request);
		if (bad != null) {
			return State.fail("3", bad);
		}
		if (account(name) != null) {
			return State.fail("4", "该账号已注册!");
		}
		JSONObject user = newUser(name, request).put("mobile".equals(type) ? "phone" : "email", name);
		return ok(result(user), "注册成功!");
	}

	public String ckCard(Map<String, String> request) throws JSONException {
		JSONObject card = card(request.get("username"));
		if (card == null) {
			return State.fail("1", "会员卡不存在!");
		}
		if ("1".equals(card.optString("active"))) {
			return State.fail("2", "会员卡已激活!");
		}
		return State.ok(new JSONObject().put("card", card.optString("card"))
				.put("memberlevelname", card.optString("memberlevelname")));
	}

	/** Creates the account on the card (its user name is the card number) and logs it in. */
	public String activeCard(Map<String, String> request) throws JSONException {
		JSONObject card = card(request.get("username"));
		if (card == null || "1".equals(card.optString("active"))) {
			return State.fail("1", card == null ? "会员卡不存在!" : "会员卡已激活!");
		}
		String phone = request.get("mobile");
		if (!AdvertAccount.checkCode(phone, request.get("verify"))) {
			return State.fail("2", "验证码不正确!");
		}
		String bad = checkPassword(request);
		if (bad != null) {
			return State.fail("3", bad);
		}
		if (account(phone) != null) {
			return State.fail("4", "该手机号已注册!");
		}
		JSONObject user = newUser(card.optString("card"), request).put("phone", phone)
				.put("memberlevel", card.optString("memberlevel"))
				.put("memberlevelname", card.optString("memberlevelname"));
		card.put("active", "1").put("userid", user.optString("userid"));
		return ok(result(user), "激活成功!");
	}

	/** How the account's password is recovered: by phone when it has one, else by e-mail. */
	public String forgetPwd(Map<String, String> request) throws JSONException {
		JSONObject user = account(request.get("username"));
		if (user == null) {
			return State.fail("1", "用户不存在!");
		}
		boolean phone = user.optString("phone").length() > 0;
		return State.ok(new JSONObject().put("check_type", phone ? "phone" : "email")
				.put("phone", phone ? user.optString("phone") : "")
				.put("email", phone ? "" : user.optString("email"))
				.put("username", user.optString("username")).put("userid", user.optString("userid")));
	}

	public String verifyPhone(Map<String, String> request) throws JSONException {
		if (!AdvertAccount.checkCode(request.get("phone"), request.get("verify"))) {
			return State.fail("1", "验证码不正确!");
		}
		return State.ok("");
	}

	/** By phone: the new password with the SMS code; by e-mail: a new password is mailed ("mails"). */
	public String resetPwd(Map<String, String> request) throws JSONException {
		if ("phone".equals(request.get("type"))) {
			JSONObject user = find("phone", request.get("phone"));
			if (user == null || !AdvertAccount.checkCode(request.get("phone"), request.get("verify"))) {
				return State.fail("1", "验证码不正确!");
			}
			String bad = checkPassword(request);
			if (bad != null) {
				return State.fail("2", bad);
			}
			user.put("password", request.get("pwd"));
			return ok("", "密码重置成功!");
		}
		JSONObject user = find("email", request.get("emai"));
		if (user == null) {
			return State.fail("1", "邮箱不存在!");
		}
		String password = String.valueOf(100000 + new Random().nextInt(900000));
		user.put("password", password);
		State.list("mails").put(new JSONObject().put("to", user.optString("email"))
				.put("subject", "密码重置").put("password", password));
		return ok("", "新密码已发送至您的邮箱!");
	}

	public String casUpdatePwd(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("-1", "请先登录!");
		}
		if (!user.optString("password").equals(request.get("oldpassword"))) {
			return State.fail("1", "原密码不正确!");
		}
		if (request.get("newpassword").length() == 0) {
			return State.fail("2", "请输入新密码!");
		}
		user.put("password", request.get("newpassword"));
		return ok("", "密码修改成功!");
	}

	public String casUserInfo(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("-1", "请先登录!");
		}
		JSONObject info = new JSONObject().put("lvname", user.optString("memberlevelname"))
				.put("gender", user.optString("gender", "2"));
		for (String key : new String[] { "username", "nickname", "realname", "phone", "birthday", "email" }) {
			info.put(key, user.optString(key));
		}
		return State.ok(new JSONArray().put(info));
	}

	/** Keeps an SMS code for a new phone (as sendVerify does) and answers it to the screen, which checks it. */
	public String sendPhoneCode(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		String phone = request.get("phone");
		if (user == null) {
			return State.fail("-1", "请先登录!");
		}
		if (!phone.matches("1\\d{10}")) {
			return State.fail("1", "手机号码格式不正确!");
		}
		if (account(phone) != null) {
			return State.fail("2", "该手机号已被使用!");
		}
		String code = String.valueOf(100000 + new Random().nextInt(900000));
		State.list("verify_codes").put(new JSONObject().put("phone", phone).put("verify", code));
		return ok(new JSONObject().put("code", code), "验证码已发送!");
	}

	/** Saves the profile; a new phone needs its code, an e-mail is set only when sent. */
	public String saveUserInfo(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("-1", "请先登录!");
		}
		if (request.get("nickname").length() == 0) {
			return State.fail("1", "请输入昵称!");
		}
		String phone = request.get("phone");
		if (phone.length() > 0) {
			if (!AdvertAccount.checkCode(phone, request.get("code"))) {
				return State.fail("2", "验证码不正确!");
			}
			user.put("phone", phone);
		}
		if (request.get("email").length() > 0) {
			user.put("email", request.get("email"));
		}
		user.put("nickname", request.get("nickname")).put("realname", request.get("realname"))
				.put("gender", request.get("sex")).put("birthday", request.get("birthday"));
		return ok("", "保存成功!");
	}

	/** The personal centre's money, points and stockpile. */
	public String panel(Map<String, String> request) throws JSONException {
		JSONObject user = State.user(request);
		if (user == null) {
			return State.fail("-1", "请先登录!");
		}
		return State.ok(new JSONObject().put("money", user.optString("money", "0"))
				.put("point", user.optString("point", "0")).put("stockpile", user.optString("stockpile", "0")));
	}

	/** Feedback, kept in "feedback". */
	public String talkMe(Map<String, String> request) throws JSONException {
		if (request.get("content").length() == 0) {
			return State.fail("1", "请输入反馈内容!");
		}
		State.list("feedback").put(new JSONObject().put("content", request.get("content"))
				.put("contact", request.get("contact")));
		return ok("", "感谢您的反馈!");
	}

	private static String ok(Object result, String message) throws JSONException {
		return new JSONObject(State.ok(result)).put("message", message).toString();
	}

	private static String checkPassword(Map<String, String> request) {
		if (request.get("pwd").length() == 0) {
			return "请输入密码!";
		}
		return request.get("pwd").equals(request.get("pwd2")) ? null : "两次密码不一致!";
	}

	/** The login JSON the app saves: the user without the password. */
	private static JSONObject result(JSONObject user) throws JSONException {
		JSONObject result = new JSONObject(user.toString());
		result.remove("password");
		return result;
	}

	private static JSONObject newUser(String username, Map<String, String> request) throws JSONException {
		JSONArray users = State.list("users");
		int id = 0;
		for (int i = 0; i < users.length(); i++) {
			id = Math.max(id, users.getJSONObject(i).optInt("userid"));
		}
		String userid = String.valueOf(id + 1);
		JSONObject user = new JSONObject().put("userid", userid).put("username", username)
				.put("password", request.get("pwd")).put("role", "1").put("memberlevel", "1")
				.put("memberlevelname", "普通会员").put("token", "tk" + userid).put("lecturer_name", "")
				.put("lc_token", "").put("lecturer_sn", request.get("lecturer_sn"))
				.put("money", "0").put("point", "0").put("stockpile", "0");
		users.put(user);
		return user;
	}

	/** The user whose user name, phone or e-mail is name. */
	private static JSONObject account(String name) throws JSONException {
		for (String key : new String[] { "username", "phone", "email" }) {
			JSONObject user = find(key, name);
			if (user != null) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject find(String key, String value) throws JSONException {
		JSONArray users = State.list("users");
		for (int i = 0; value != null && value.length() > 0 && i < users.length(); i++) {
			if (users.getJSONObject(i).optString(key).equals(value)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject card(String number) throws JSONException {
		JSONArray cards = State.list("member_cards");
		for (int i = 0; i < cards.length(); i++) {
			if (cards.getJSONObject(i).optString("card").equals(number)) {
				return cards.getJSONObject(i);
			}
		}
		return null;
	}
}
