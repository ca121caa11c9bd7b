/* Replacement server location beautiful/index/advert: SMS codes (sendVerify makes a code and keeps it in the state; no SMS is sent). */
package stubserver;

import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertAccount {

	/** Makes a six-digit code for the phone and keeps it in "verify_codes" (the latest one counts). */
	public String sendVerify(Map<String, String> request) throws JSONException {
		String phone = request.get("mobilePhone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return State.fail("1", "手机号码格式不正确!");
		}
		String code = String.valueOf(100000 + new Random().nextInt(900000));
		State.list("verify_codes").put(new JSONObject().put("phone", phone).put("verify", code));
		return new JSONObject(State.ok(new JSONObject().put("mobilePhone", phone))).put("message", "验证码已发送!").toString();
	}

	/** True when code is the latest one sent to the phone. */
	static boolean checkCode(String phone, String code) throws JSONException {
		JSONArray codes = State.list("verify_codes");
		for (int i = codes.length() - 1; i >= 0; i--) {
			if (codes.getJSONObject(i).optString("phone").equals(phone)) {
				return codes.getJSONObject(i).optString("verify").equals(code);
			}
		}
		return false;
	}
}
