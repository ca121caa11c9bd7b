package com.caldadex.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.caldadex.activity.mode.Users;
import com.caldadex.activity.utils.Utils;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

/** Shared by the tests: the replacement server and waiting for the client's replies. */
public class TestSupport {

	/** Starts stubs/server (once) and gives it its seed state again; no user is logged in. */
	public static void startServer() throws Exception {
		StubServer.start();
		State.reset();
		// These statics outlive a single test, so they are reset here every time.
		CaldaDexApplication.setUsers(null);
		CaldaDexApplication.LOGINTYPE = 1;
	}

	/** Idles the main looper until the condition holds (replies come from the client's threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls for up to 10 s, idling the main looper every 20 ms so replies posted by the
		// client's threads get to run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			Thread.sleep(20);
		}
	}

	/** Logs a seeded user in as LoginActivity saves it (the "user" key the screens send). */
	public static Users loginAs(String userid) throws Exception {
		JSONArray users = State.data().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject json = users.getJSONObject(i);
			if (json.optString("userid").equals(userid)) {
				Users user = new Users();
				user.setMemberlevel(json.optString("memberlevel"));
				user.setMemberlevelname(json.optString("memberlevelname"));
				user.setRole(json.optString("role"));
				user.setUserid(userid);
				user.setUsername(json.optString("username"));
				user.setUsertoken(json.optString("token"));
				user.setLecturer_name(json.optString("lecturer_name"));
				user.setLc_token(json.optString("lc_token"));
				// Saved both ways the screens read it: the object store and the preferences.
				Utils.saveDataToLocate(CaldaDexApplication.getApplication(), "Users", user);
				// Works on a copy, so removing the password leaves the seed state untouched.
				JSONObject result = new JSONObject(json.toString());
				result.remove("password");
				Utils.saveToSP(CaldaDexApplication.getApplication(), "Users", "Users", result.toString());
				CaldaDexApplication.setUsers(user);
				return user;
			}
		}
		throw new IllegalArgumentException("no user " + userid);
	}

	/** Lets the client's requests of the last steps answer. */
	public static void settle() throws Exception {
		// Idles a fixed 600 ms (15 x 40 ms). Used where there is no condition to wait on, e.g. to
		// show that nothing arrives.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Types into the EditText with this id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the button with this text and waits for the toast. */
	public static void clickForToast(Activity activity, String button, String toast) throws Exception {
		// Reset first so that an earlier toast with the same text cannot satisfy the wait.
		ShadowToast.reset();
		click(activity, button);
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks the button with this text. */
	public static void click(Activity activity, String text) {
		View button = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, button);
		button.performClick();
	}

	private static View find(View view, String text) {
		// Depth-first search; the first Button whose text matches exactly wins.
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
