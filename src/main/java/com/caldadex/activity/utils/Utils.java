package com.caldadex.activity.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class Utils {

	private static long lastClickTime;

	private Utils() {

	}

	/**
	 * Value of key in the preferences file, null when it was never saved.
	 */
	public static String getFromSP(Context context, String file, String key) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}

	public static void saveToSP(Context context, String file, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// commit writes synchronously and blocks until the write is done; its boolean result is
		// ignored.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * Clears every key of the preferences file.
	 */
	public static void deleteToSP(Context context, String file) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * Push bind state, kept in the same preferences file as the push ids.
	 */
	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences("Push_info", Context.MODE_PRIVATE);
		sp.edit().putBoolean("bind_flag", flag).commit();
	}

	/**
	 * Serializes the object to the file "name" in the app's files dir (Context.deleteFile(name)
	 * removes it).
	 */
	public static void saveDataToLocate(Context context, String name, Object object) {
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any earlier file of that name. The object and everything it
			// refers to must be Serializable, or the exception is only printed and the caller is
			// not told.
			out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			out.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The object saved by saveDataToLocate under name, null when there is none.
	 */
	public static Object loadDataFromLocate(Context context, String name) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(name));
			return in.readObject();
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 屏幕宽度，DisplayUtils.init之后才有值
	public static int getSceenWidth() {
		return Constants.displayWidth;
	}

	// 屏幕高度，DisplayUtils.init之后才有值
	public static int getSceenHeight() {
		return Constants.displayHeight;
	}

	public static int dip2px(int dip) {
		return DisplayUtils.dp2px(dip);
	}

	/**
	 * Unix time in seconds, e.g. "1425517200", as "yyyy-MM-dd HH:mm".
	 */
	public static String getStrTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Seconds times 1000 gives Date's milliseconds. The text is shown in the device's default
		// time zone. Long.valueOf throws NumberFormatException on null or non-digit text.
		return sdf.format(new Date(Long.valueOf(time) * 1000L));
	}

	/**
	 * A "yyyy-MM-dd" date as unix time in seconds; "" when the text is not such a date.
	 */
	public static String getTime(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Midnight in the default time zone, in seconds. "2015-03-05" gives 1425513600 at UTC
			// and 1425484800 at UTC+8. Parsing is lenient and stops after the date, so
			// "2015-13-01" becomes 2016-01-01 rather than "".
			return String.valueOf(sdf.parse(date).getTime() / 1000L);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 是否全是数字
	public static boolean isNumeric(String str) {
		// The * also matches the empty string, so "" counts as numeric. Only ASCII 0 to 9 match,
		// and null throws.
		return Pattern.compile("[0-9]*").matcher(str).matches();
	}

	// 手机号码格式
	public static boolean matchPhone(String phone) {
		// Exactly 11 digits: 1, then 3 to 9, then nine more. Spaces, a plus sign or a country code
		// make it fail.
		return Pattern.compile("^1[3-9]\\d{9}$").matcher(phone).matches();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null when there is no network at all.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when called again within a second of the last call that returned false.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// Only a false result moves lastClickTime, and it is shared by every caller. Taps at 0,
		// 600 and 1100 ms give false, true, false.
		if (time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * The picture as JPEG, Base64 encoded, for the picarr upload arrays.
	 */
	public static String uppic(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 of 100. Base64.DEFAULT puts line breaks into the encoded text.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
